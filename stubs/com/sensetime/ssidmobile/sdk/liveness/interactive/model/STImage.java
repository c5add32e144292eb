// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): an image with its format.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

public class STImage {
    public int format;
    public byte[] data;
    public int width;
    public int height;
    public int orientation;
}
