/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.core;

import com.soltetra.evsavel.main.EvsaVelResult;

public interface LoginCallback {
    void onLoginSuccess(String userId);

    void onLoginFailed(EvsaVelResult result);
}
