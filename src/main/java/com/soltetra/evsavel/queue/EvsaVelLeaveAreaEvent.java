package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of leaving the area.
 */
public interface EvsaVelLeaveAreaEvent {
    void onLeaveAreaDone(EvsaVelResult result, JSONObject data);
}
