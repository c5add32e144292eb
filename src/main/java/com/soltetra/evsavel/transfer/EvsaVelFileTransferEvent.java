package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Progress and end of a file sent to a user.
 */
public interface EvsaVelFileTransferEvent {
    void onFileTransferDone(EvsaVelResult result, JSONObject data);
    void OnTaskStatusChanged(JSONObject data);
}
