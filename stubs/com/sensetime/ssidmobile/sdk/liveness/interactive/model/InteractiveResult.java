// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): one result image and its signature.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

public class InteractiveResult {
    public byte[] resultJPEGImage;
    public String resultJPEGImageSign;

    public InteractiveResult(byte[] resultJPEGImage, String resultJPEGImageSign) {
        this.resultJPEGImage = resultJPEGImage;
        this.resultJPEGImageSign = resultJPEGImageSign;
    }
}
