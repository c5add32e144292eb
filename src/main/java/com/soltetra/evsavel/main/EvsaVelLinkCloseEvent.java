package com.soltetra.evsavel.main;

/**
 * Told when the server link closes, with the code and its text.
 */
public interface EvsaVelLinkCloseEvent {
    void onLinkCloseStatus(int code, String msg);
}
