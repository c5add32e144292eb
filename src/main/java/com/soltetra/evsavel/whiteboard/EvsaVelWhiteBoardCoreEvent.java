package com.soltetra.evsavel.whiteboard;

/**
 * Whiteboard commands from the core.
 */
public interface EvsaVelWhiteBoardCoreEvent {
    void OnEvsaVelCoreSDKEvent(int eventType, String json);
}
