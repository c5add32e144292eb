package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.exocrengine.CardInfo;

/**
 * Result of the default scan page, given to RecCardManager.recognize. The particular result is the
 * card type's own (EXIDCardResult, EXDRCardResult or EXVECardResult).
 */
public interface DataCallBack {
    void onRecParticularSuccess(Status status, Parcelable result);

    void onRecSuccess(Status status, CardInfo result);

    void onRecFailed(Status status, Bitmap bitmap);

    void onRecCanceled(Status status);

    void onCameraDenied();
}
