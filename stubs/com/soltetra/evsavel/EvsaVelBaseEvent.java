/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelBaseEvent {
    void OnEvsaVelConnectMessage(boolean bSuccess);
    void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode);
    void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode);
    void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId);
    void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter);
    void OnEvsaVelLinkCloseMessage(int dwErrorCode);
}
