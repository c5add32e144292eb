package com.soltetra.evsavel.main;

/**
 * Told of the server's session-keep messages.
 */
public interface EvsaVelSessionKeepEvent {
    void onSessionKeep(EvsaVelResult result);
}
