/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelObjectEvent {
    void OnEvsaVelObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1, int dwParam2, int dwParam3, int dwParam4, String strParam);
}
