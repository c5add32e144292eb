/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelVideoCallEvent {
    void OnEvsaVelVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
