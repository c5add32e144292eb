package dalravex.bankcard;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Events of the scan page when the caller shows its own view over it (BankManager.setView).
 */
public interface ViewEvent {
    void onTimeOut(Bitmap bitmap);

    void onBankCardDetected(EXBankCardInfo info);

    Rect getRectByOrientation(int orientation);

    void invalideView(int type);

    void onBack();

    void onLightChanged(float light);

    void onCameraDenied();
}
