/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelPrivateChatEvent {
    void OnEvsaVelPrivateRequestMessage(int dwSrcUserId, int dwUserData);
    void OnEvsaVelPrivateExitMessage(int dwCurrUsereId, int dwPeerUserId);
    void OnEvsaVelPrivateEchoMessage(int dwCurrUsereId, int dwPeerUserId);
}
