package com.jalvirex.account.v3.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import dalravex.carddom.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The v3 card screens: each reaches the engine and ends in its licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("intent_trans_params", "{\"imgType\":\"4\",\"clientId\":\"c1\",\"isUpload\":\"h5\"}")
                .putExtra("img_type", "4").putExtra("cardType", "2");
    }

    @Test
    public void scanOpensTheCaptureScreenWhichStopsAtTheLicenceCheck() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent(ScanActivity.class)).setup().get();
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(CaptureActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请检查授权文件是否存在", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aPickedPhotoGoesToTheEngineWhichRefusesIt() throws Exception {
        PhotoRecActivity rec = Robolectric.buildActivity(PhotoRecActivity.class, intent(PhotoRecActivity.class)).setup().get();
        Intent pick = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("无法识别，请重新选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
    }

    @Test
    public void aPickedPhotoThatCannotBeReadEndsTheScreen() throws Exception {
        PhotoRecActivity rec = Robolectric.buildActivity(PhotoRecActivity.class, intent(PhotoRecActivity.class)).setup().get();
        Intent pick = shadowOf(rec).getNextStartedActivity();
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取图片失败,请重新从相册选择", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
    }
}
