package com.jalvirex.mobile.account.base;

/**
 * State the account screens share: the JPEG bytes of the last photo the camera view took
 * (EditPhotoView sets them, the takephoto CameraActivity reads them in its background task).
 */
public class State {

    private static final State STATE = new State();

    private volatile byte[] byteImage;

    public static State getState() {
        return STATE;
    }

    public byte[] getByteImage() {
        return byteImage;
    }

    public void setByteImage(byte[] byteImage) {
        this.byteImage = byteImage;
    }
}
