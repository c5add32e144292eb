/* Stand-in for the video-call core's callback interface of the same name (native engine, not available here). */
package com.soltetra.evsavel;

public interface EvsaVelTransDataEvent {
    void OnEvsaVelSDKFilterData(byte[] lpBuf, int dwLen);
    void OnEvsaVelTransBuffer(int dwUserid, byte[] lpBuf, int dwLen);
    void OnEvsaVelTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam, int lParam, int dwTaskId);
    void OnEvsaVelTransFile(int dwUserid, String lpFileName, String lpTempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId);
}
