/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelTextMsgEvent {
    void OnEvsaVelTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String lpMsgBuf);
}
