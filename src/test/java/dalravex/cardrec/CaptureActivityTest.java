package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dalravex.CardFrames;
import dalravex.UnsettableCamera;
import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.EXIDCardResult;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final StringBuilder events = new StringBuilder();
    private Parcelable card;

    private final DataCallBack callBack = new DataCallBack() {
        public void onRecParticularSuccess(Status status, Parcelable result) { card = result; }
        public void onRecSuccess(Status status, CardInfo result) { events.append(status); }
        public void onRecFailed(Status status, Bitmap bitmap) { events.append(status); }
        public void onRecCanceled(Status status) { events.append(status); }
        public void onCameraDenied() { events.append("denied"); }
    };

    private CaptureActivity openPage() {
        Activity host = Robolectric.setupActivity(Activity.class);
        RecCardManager.getInstance().recognize(callBack, host, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    @Test
    public void scanReadsTheIdCard() throws Exception {
        CaptureActivity page = openPage();
        CardFrames.feed(page, "native_IDpreview_view", "{\"name\":\"李四\",\"cardNum\":\"110101198001010022\"}", events);
        assertEquals("SCAN_SUCCESS", events.toString());
        assertEquals("110101198001010022", ((EXIDCardResult) card).cardnum);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureFailsTheScan() throws Exception {
        CaptureActivity page = openPage();
        page.onPhotoBtnClickID();
        Intent pick = shadowOf(page).getNextStartedActivity();
        File notes = new File(page.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes("UTF-8"));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        for (int i = 0; i < 100 && events.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("SCAN_FAILED", events.toString());
    }

    @Test
    @Config(shadows = UnsettableCamera.class)
    public void aCameraThatRefusesItsSettingsIsDeniedAndReleased() {
        RecCardManager.getInstance().recognize(callBack, Robolectric.setupActivity(Activity.class),
                RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        assertEquals("denied", events.toString());
        assertTrue(shadowOf(UnsettableCamera.refused).isReleased());
    }

    @Test
    public void theCameraReopensAfterThePickerThoughTheSurfaceWasMadeAnewMeanwhile() {
        CaptureActivity page = openPage();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SurfaceHolder holder = ((SurfaceView) page.findViewById(page.getResources()
                .getIdentifier("native_IDpreview_view", "id", page.getPackageName()))).getHolder();
        page.surfaceCreated(holder);
        page.onPhotoBtnClickID();
        page.surfaceDestroyed(holder);
        page.surfaceCreated(holder);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNotNull(CameraManager.get().getCamera());
    }
}
