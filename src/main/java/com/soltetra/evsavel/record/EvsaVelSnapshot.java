package com.soltetra.evsavel.record;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.json.JSONObject;

/**
 * One snapshot of a user's video: asks the core for it and hands the file to the event.
 */
public class EvsaVelSnapshot {
    private EvsaVelSnapshotEvent event;

    public int takeSnapShot(EvsaVelSnapshotOpt opt, EvsaVelSnapshotEvent callbackEvent) {
        event = callbackEvent;
        if (opt.getFileName() != null) {
            EvsaVelCoreSDK.SetSDKOptionString(13, opt.getFileName());
        }
        return EvsaVelCoreSDK.getInstance(null).SnapShot(opt.getUserId(), 0, 0);
    }

    public void OnEvsaVelSnapshotEvent(int userId, int errorCode, String fileName, int flags, int param, String userStr) {
        if (event == null) return;
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("filePath", fileName);
        event.onSnapshotDone(new EvsaVelResult(errorCode), data);
    }
}
