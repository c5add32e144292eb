package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * Result of BankManager.recPhoto / recPhotoAsync.
 */
public interface PhotoCallBack {
    void onPhotoRecFailed(Bitmap bitmap);

    void onPhotoRecSuccess(EXBankCardInfo info);
}
