package com.soltetra.evsavel.videomeeting;

/**
 * Meeting commands from the core.
 */
public interface EvsaVelMeetingEvent {
    void OnEvsaVelCoreSDKEvent(int eventType, String json);
}
