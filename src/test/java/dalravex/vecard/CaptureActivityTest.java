package dalravex.vecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dalravex.CardFrames;
import dalravex.UnsettableCamera;
import dalravex.exocrengine.EXVECardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final StringBuilder events = new StringBuilder();
    private EXVECardResult card;

    private final VEManager.VECallBack callBack = new VEManager.VECallBack() {
        public void onCameraDenied() { events.append("denied"); }
        public void onRecSuccess(int code, EXVECardResult result) { events.append("success:").append(code); card = result; }
        public void onRecFailed(int code, Bitmap b) { events.append("failed:").append(code); }
        public void onRecCanceled(int code) { events.append("canceled:").append(code); }
    };

    @Test
    public void scanReadsTheVehicleLicence() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        VEManager.getInstance().recognize(callBack, host);
        Intent started = shadowOf(host).getNextStartedActivity();
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        CardFrames.feed(page, "VEpreview_view", "{\"plateNo\":\"京A12345\",\"vehicleType\":\"小型轿车\",\"owner\":\"张三\","
                + "\"vin\":\"LSVAM4187C2184847\",\"registerDate\":\"2012-05-01\"}", events);
        assertEquals("success:0", events.toString());
        assertEquals("京A12345", card.szPlateNo);
        assertEquals("LSVAM4187C2184847", card.szVIN);
    }

    @Test
    @Config(shadows = UnsettableCamera.class)
    public void aCameraThatRefusesItsSettingsIsDeniedAndReleased() {
        VEManager.getInstance().recognize(callBack, Robolectric.setupActivity(Activity.class));
        assertEquals("denied", events.toString());
        assertTrue(shadowOf(UnsettableCamera.refused).isReleased());
    }

    @Test
    public void theCameraReopensAfterThePickerThoughTheSurfaceWasMadeAnewMeanwhile() {
        Activity host = Robolectric.setupActivity(Activity.class);
        VEManager.getInstance().recognize(callBack, host);
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SurfaceHolder holder = ((SurfaceView) page.findViewById(page.getResources()
                .getIdentifier("VEpreview_view", "id", page.getPackageName()))).getHolder();
        page.surfaceCreated(holder);
        page.onPhotoBtnClickVE();
        page.surfaceDestroyed(holder);
        page.surfaceCreated(holder);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNotNull(CameraManager.get().getCamera());
    }
}
