package com.soltetra.evsavel.login;

import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Login result: the user id, or the connect/login error.
 */
public interface EvsaVelLoginEvent {
    void onLogin(int userId);
    void onDisconnect(EvsaVelResult result);
}
