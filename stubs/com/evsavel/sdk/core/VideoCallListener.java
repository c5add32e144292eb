/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.core;

import com.soltetra.evsavel.util.json.JSONObject;

public interface VideoCallListener {
    void onCallRequest(JSONObject data);

    void onCallStart(String msg);

    void onCallEnd(JSONObject data);

    void onCallError(JSONObject data);
}
