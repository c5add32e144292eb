package com.soltetra.evsavel.video;

import com.soltetra.evsavel.util.json.JSONObject;

/**
 * Video-call events: request, start, finish and error.
 */
public interface EvsaVelVideoCallEvent {
    void onReceiveVideoCallRequest(JSONObject data);
    void onReceiveVideoCallStart(JSONObject data);
    void onReceiveVideoCallFinish(JSONObject data);
    void onReceiveVideoCallError(JSONObject data);
}
