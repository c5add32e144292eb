package dalravex.carddom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dalravex.dom.CardInfo;
import dalravex.domEngine.EngineManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity openPage() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        DataCallBack callBack = new DataCallBack() {
            public void onRecParticularSuccess(ExStatus status, List<Parcelable> list) { }
            public void onRecSuccess(ExStatus status, List<CardInfo> list) { }
            public void onRecFailed(ExStatus status, Bitmap bitmap) { }
            public void onRecCanceled(ExStatus exStatus) { }
        };
        DomCardManager.getInstance().recognize(callBack, host,
                new EngineManager.cardType[]{EngineManager.cardType.DALRAVEXCardTypeIDCARD});
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    @Test
    public void scanStopsAtTheLicenceCheckWithItsMessage() {
        openPage();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请检查授权文件是否存在", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theCameraReopensAfterThePickerThoughTheSurfaceWasMadeAnewMeanwhile() {
        CaptureActivity page = openPage();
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
