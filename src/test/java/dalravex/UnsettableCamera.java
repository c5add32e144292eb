package dalravex;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera on a device whose camera opens but refuses its own parameters. */
@Implements(Camera.class)
public class UnsettableCamera extends ShadowCamera {
    /** The camera whose parameters were last refused. */
    public static Camera refused;
    @RealObject Camera real;

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        refused = real;
        throw new RuntimeException("setParameters failed");
    }
}
