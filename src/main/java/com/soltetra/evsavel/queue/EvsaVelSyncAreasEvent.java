package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of the area list.
 */
public interface EvsaVelSyncAreasEvent {
    void onSyncAreasDone(EvsaVelResult result, JSONObject data);
}
