package com.soltetra.evsavel.main;

import com.soltetra.evsavel.util.json.JSONObject;

/**
 * Result of an asynchronous call such as enterRoom.
 */
public interface EvsaVelCallbackEvent {
    void onCallback(EvsaVelResult result, JSONObject data);
}
