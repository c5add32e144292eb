package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of cancelling the queuing.
 */
public interface EvsaVelCancelQueuingEvent {
    void onCancelQueuingDone(EvsaVelResult result, JSONObject data);
}
