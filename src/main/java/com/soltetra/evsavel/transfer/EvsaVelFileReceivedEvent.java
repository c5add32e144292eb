package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;

/**
 * Told of a file received from another user.
 */
public interface EvsaVelFileReceivedEvent {
    void onFileReceived(JSONObject data);
}
