package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of entering a queue, then the changes of the position.
 */
public interface EvsaVelEnterQueueEvent {
    void onEnqueueDone(EvsaVelResult result, JSONObject data);
    void onProcessChanged(JSONObject data);
}
