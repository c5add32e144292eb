package com.jalvirex.faceliveness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.faceliceness.R;
import com.jalvirex.faceliveness.camera.SenseCameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessActivityTest {

    @Before
    public void frontCameraAndPrompts() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Opens the screen as 60007 does and lets the camera surface come up; returns what it gives back. */
    private Intent run(String... granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        Intent intent = new Intent(app, FaceLivenessActivity.class).putExtra("actionGroup", "0,3")
                .putExtra("isNeedRecord", "1");
        Activity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        SenseCameraPreview preview = activity.findViewById(R.id.camera_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void licenseCheckStopsTheLivenessCheck() throws Exception {
        Intent result = run(Manifest.permission.CAMERA);
        assertEquals("-2", result.getStringExtra("error_no"));
        assertEquals("活体识别启动失败，请重试。", result.getStringExtra("error_info"));
    }

    @Test
    public void cameraDeniedEndsTheScreen() throws Exception {
        Intent result = run();
        assertEquals("-4", result.getStringExtra("error_no"));
    }
}
