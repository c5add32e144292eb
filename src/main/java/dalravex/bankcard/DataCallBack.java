package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * Result of the default scan page, given to BankManager.recognize.
 */
public interface DataCallBack {
    void onRecSuccess(int resultCode, EXBankCardInfo info);

    void onRecCanceled(int resultCode);

    void onRecFailed(int resultCode, Bitmap failedBitmap);

    void onCameraDenied();
}
