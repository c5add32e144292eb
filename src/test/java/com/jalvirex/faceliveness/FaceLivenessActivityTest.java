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

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.faceliceness.R;
import com.jalvirex.faceliveness.camera.SenseCameraPreview;
import com.jalvirex.fxc.open.base.tools.ActivityProxy;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

    /** Lets the camera surface of the screen come up and waits for it to end; returns what it gives back. */
    private static Intent run(Activity activity) throws Exception {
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
    public void page60007OpensTheScreenWhoseLicenceCheckStopsItAndThePageGets60055() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SharedPrefsUtil.putBoolean(app, "hasDic", true); // the host downloads no OCR dictionary
        Robolectric.buildActivity(OpenMainActivity.class,
                new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MyWebView page = ((BaseWebFragment) ModuleManager.getInstance().getModule("open")).getWebView();
        page.setIsLoadComplete(true);
        MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        js.sendMessage("{\"funcNo\":\"60007\",\"moduleName\":\"open\",\"actionGroup\":\"0,3\",\"isNeedRecord\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Activity proxy = Robolectric.buildActivity(ActivityProxy.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FaceLivenessActivity.class, request.intent).setup().get();
        Intent result = run(screen);
        shadowOf(proxy).receiveResult(request.intent, shadowOf(screen).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();

        String last = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject toPage = new JSONObject(last.substring("javascript:callMessage(".length(), last.length() - 1));
        assertEquals(60055, toPage.getInt("funcNo"));
        assertEquals("-2", toPage.getString("error_no"));
        assertEquals("活体识别启动失败，请重试。", toPage.getString("error_info"));
    }

    @Test
    public void cameraDeniedEndsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FaceLivenessActivity.class).putExtra("actionGroup", "0,3").putExtra("isNeedRecord", "1");
        Intent result = run(Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get());
        assertEquals("-4", result.getStringExtra("error_no"));
    }
}
