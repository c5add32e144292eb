package dalravex.vecard;

import android.content.Context;

/**
 * The scan page's camera: the one of carddom, which this package shares.
 */
final class CameraManager extends dalravex.carddom.CameraManager {
    private CameraManager(Context context) {
        super(context);
    }
}
