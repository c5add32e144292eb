/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.core;

public interface ConnectionListener {
    void onConnectionError(int errorCode, String errorMsg);

    void onNotify(String msg);
}
