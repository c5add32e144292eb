package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;

/**
 * Told of a buffer received from another user: {userId, msg}.
 */
public interface EvsaVelReceiveBufferEvent {
    void onReceiveBuffer(JSONObject data);
}
