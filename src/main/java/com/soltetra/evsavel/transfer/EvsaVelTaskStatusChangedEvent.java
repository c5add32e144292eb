package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Progress and end of a download.
 */
public interface EvsaVelTaskStatusChangedEvent {
    void OnTaskStatusChanged(JSONObject data);
    void onDownloadDone(EvsaVelResult result, JSONObject data);
}
