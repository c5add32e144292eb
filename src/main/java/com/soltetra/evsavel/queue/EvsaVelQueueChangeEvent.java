package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;

/**
 * Changes of the area, the service notices and the agent's state.
 */
public interface EvsaVelQueueChangeEvent {
    void onAreaChanged(JSONObject data);
    void onServiceNotify(JSONObject data);
    void onAgentStatusChanged(JSONObject data);
    void onAgentServiceInfoNotify(JSONObject data);
}
