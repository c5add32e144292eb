package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Progress and end of a file upload.
 */
public interface EvsaVelFileUploadEvent {
    void onFileUploadDone(EvsaVelResult result, JSONObject data);
    void OnTaskStatusChanged(JSONObject data);
}
