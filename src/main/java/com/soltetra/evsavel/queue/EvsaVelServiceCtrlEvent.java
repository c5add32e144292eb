package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of an agent's service control.
 */
public interface EvsaVelServiceCtrlEvent {
    void onServiceCtrlDone(EvsaVelResult result, JSONObject data);
}
