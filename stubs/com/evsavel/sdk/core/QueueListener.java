/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.core;

import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.json.JSONObject;

public interface QueueListener {
    void onEnterQueue(JSONObject data);

    void onQueueUpdate(JSONObject data);

    void onQueueError(EvsaVelResult result);

    void onAgentServiceStart(JSONObject data);
}
