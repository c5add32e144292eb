package com.soltetra.evsavel.record;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Status notices of a running recording.
 */
public interface EvsaVelRecordNotifyEvent {
    void onRecordStatusDone(EvsaVelResult result, JSONObject data);
}
