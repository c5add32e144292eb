package dalravex.idcard;

import dalravex.exocrengine.EXIDCardResult;

/**
 * Events of the ID-card scan page when the caller shows its own view over it (IDCardManager.setView).
 */
public interface ViewEvent {
    void onTimeOut();

    void onBack();

    void onLightChanged(float light);

    void onCardDetected(EXIDCardResult result);

    void onRecoErrorWithWrongSide();

    void onCameraDenied();

    void refreshScanViewByRecoContnueWithSide(boolean isFront);

    void onPauseRecognize();
}
