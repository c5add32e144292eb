/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelDataEncDecEvent {
    int OnEvsaVelDataEncDec(int dwOperType, int dwUserId, byte[] lpSrcBuffer, int dwSrcLen, EvsaVelOutParam outParam);
}
