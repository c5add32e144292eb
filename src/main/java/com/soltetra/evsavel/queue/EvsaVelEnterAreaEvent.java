package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of entering an area.
 */
public interface EvsaVelEnterAreaEvent {
    void onEnterAreaDone(EvsaVelResult result, JSONObject data);
}
