package com.jalvirex.mobile.account.activitys.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.google.gson.Gson;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.jalvirex.mobile.account_cjcl.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The takephoto screens: the camera screen opens the photograph screen, whose camera view takes the
 * photo; the camera screen shows it with its data and uploads it, and the server's reading goes to
 * the page as 60050.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TakePhotoJobsTest.FocusingCamera.class)
public class TakePhotoJobsTest {

    /** Robolectric's camera, which focuses at once and whose shutter gives a JPEG of the scene. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        static int scene = Color.RED;
        @RealObject Camera real;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, real);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(scene);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    final LinkedBlockingQueue<AppMessage> page = new LinkedBlockingQueue<>();
    final IModule open = new IModule() {
        public String onMessageReceive(AppMessage message) {
            page.add(message);
            return null;
        }

        public void onModuleMessage(ModuleMessage message) {
        }
    };
    ActivityController<CameraActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        ModuleManager.getInstance().unRegisterModule("open", open);
        FocusingCamera.scene = Color.RED;
    }

    /** The window gives the photograph screen its surface, and the user takes a photo. */
    static PhotographActivity shoot(PhotographActivity photo) {
        SurfaceView surface = photo.findViewById(R.id.photo_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        photo.findViewById(R.id.btn_get_photo).performClick();
        assertEquals(View.VISIBLE, photo.findViewById(R.id.btn_photo_ok).getVisibility());
        return photo;
    }

    /** Opens the camera screen for the page's parameters and takes a photo on the photograph screen. */
    CameraActivity takePhoto(String url) {
        IntentTransformer params = new Gson().fromJson("{\"clientId\":\"c1\",\"imgType\":\"4\",\"url\":\"" + url
                + "\",\"extParams\":{\"jsessionid\":\"s1\"}}", IntentTransformer.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("intent_trans_params", params);
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        Intent toPhoto = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals("4", toPhoto.getStringExtra("img_type"));
        screen.pause().stop();
        ActivityController<PhotographActivity> photoScreen = Robolectric.buildActivity(PhotographActivity.class, toPhoto).setup();
        PhotographActivity photo = shoot(photoScreen.get());
        photo.findViewById(R.id.btn_photo_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        photoScreen.pause().stop().destroy();
        screen.restart();
        shadowOf(screen.get()).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        screen.resume();
        for (int i = 0; i < 500 && screen.get().findViewById(CameraActivity.OK_BUTTON_ID) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        return screen.get();
    }

    @Test
    public void theCameraScreenShowsThePhotoTakenOnThePhotographScreenWithItsData() throws Exception {
        CameraActivity camera = takePhoto("http://127.0.0.1:1/upload");
        assertNotNull(((ImageView) camera.findViewById(R.id.image_photo)).getDrawable());
        assertTrue(CameraActivity.base64Str.startsWith("data:image/jpg;base64,/9j/"));
        assertTrue(camera.getFileBody().getFile().length() > 0);
        assertEquals("c1", camera.getParameter().getString("client_id"));
    }

    @Test
    public void aRetakeOnThePhotographScreenReturnsTheNewShot() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class).putExtra("img_type", "5");
        PhotographActivity photo = shoot(Robolectric.buildActivity(PhotographActivity.class, start).setup().get());
        photo.findViewById(R.id.btn_photo_cancel).performClick();
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.btn_photo_ok).getVisibility());
        FocusingCamera.scene = Color.BLUE;
        photo.findViewById(R.id.btn_get_photo).performClick();
        byte[] shot = State.getState().getByteImage();
        int pixel = BitmapFactory.decodeByteArray(shot, 0, shot.length).getPixel(5, 5);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void uploadSendsThePhotoToTheServerAndItsReadingToThePage() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            received.add(ex.getRequestHeaders().getFirst("Cookie") + new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
            byte[] out = ("{\"errorNo\":0,\"results\":{\"id_no\":\"110101\",\"cust_name\":\"Zhang\",\"cust_gender\":\"1\","
                    + "\"birthday\":\"19900101\",\"id_address\":\"Beijing\"}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        ModuleManager.getInstance().registerModule(open, "open");
        try {
            CameraActivity camera = takePhoto("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
            AppMessage message = null;
            for (int i = 0; i < 1000 && message == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                message = page.poll(10, TimeUnit.MILLISECONDS);
            }
            String request = received.poll();
            assertTrue(request.startsWith("JSESSIONID=s1;"));
            assertTrue(request.contains("name=\"idcard_frontimg\"; filename=\"c1_4.jpg\""));
            assertEquals(60050, message.getMsgId());
            JSONObject reading = message.getContent();
            assertEquals("110101", reading.getString("idNo"));
            assertEquals("Beijing", reading.getString("native"));
            assertTrue(reading.getString("base64").startsWith("data:image/jpg;base64,"));
            assertTrue(camera.isFinishing());
            assertTrue(!camera.getFileBody().getFile().exists());
        } finally {
            server.stop(0);
        }
    }
}
