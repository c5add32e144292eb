/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelStateChgEvent {
    void OnEvsaVelMicStateChgMessage(int dwUserId, boolean bOpenMic);
    void OnEvsaVelCameraStateChgMessage(int dwUserId, int dwCameraState);
    void OnEvsaVelActiveStateChgMessage(int dwUserId, int dwActiveState);
    void OnEvsaVelP2PConnectStateMessage(int dwUserId, int dwConnectState);
    void OnEvsaVelChatModeChgMessage(int dwUserId, boolean bTextMsgMode);
}
