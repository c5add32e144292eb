package com.jalvirex.account.v4.android.message.handler;

import static com.jalvirex.account.v4.android.message.handler.AccountHandlersTest.next;
import static com.jalvirex.account.v4.android.message.handler.AccountHandlersTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.thinkive.framework.module.ModuleManager;
import com.jalvirex.account.v4.mobile.account.activitys.CredentialsPhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivityLandscape;
import com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity;
import com.jalvirex.fxc.open.base.tools.ActivityProxy;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.mobile.account.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

/**
 * The photo jobs: the page's message opens the capture screen; the camera's picture (fed as the
 * camera hands it over) is taken and sent back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPhotoJobsTest {

    Application app;
    Activity host;
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = keep(Robolectric.buildActivity(Activity.class)).get();
        AccountHandlersTest.sent.clear();
        ModuleManager.getInstance().registerModule(AccountHandlersTest.OPEN, "open");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        ModuleManager.getInstance().unRegisterModule("open", AccountHandlersTest.OPEN);
    }

    static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    <T extends Activity> T screen(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return keep(Robolectric.buildActivity(type, intent)).get();
    }

    <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup();
    }

    void shoot(Activity screen, int color, int takeId, int okId) {
        screen.findViewById(takeId).performClick();
        ((OpenJpegCallback) screen).onMyJpegCallback(picture(color), null);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(okId).performClick();
    }

    static final String ID = "{\"businessType\":\"1\",\"clientId\":\"c1\",\"userToken\":\"t\",\"imgType\":\"4,5\",\"photoType\":\"1\","
            + "\"action\":\"camera\",\"url\":\"%s\",\"moduleName\":\"open\",\"isAppUpload\":\"%s\"}";

    @Test
    public void idPhoto60013TakesFrontAndBackOrNamesTheMissingField() throws Exception {
        JSONObject answer = new JSONObject(new Message60013().handlerMessage(host, page(60013, String.format(ID, "http://127.0.0.1:1", "0"))));
        assertEquals(1, answer.getJSONArray("results").getInt(0));
        NewIdentityPhotoActivity screen = screen(NewIdentityPhotoActivity.class);
        shoot(screen, Color.RED, R.id.fxc_kh_takephoto_btn_takephoto, R.id.fxc_kh_takephoto_btn_upload);
        shoot(screen, Color.BLUE, R.id.fxc_kh_takephoto_btn_takephoto, R.id.fxc_kh_takephoto_btn_upload);
        JSONObject result = next(60050);
        assertTrue(result.getString("frontBase64").startsWith("data:image/jpg;base64,/9j/"));
        assertTrue(result.getString("backBase64").startsWith("data:image/jpg;base64,/9j/"));
        assertTrue(!result.getString("frontBase64").equals(result.getString("backBase64")));

        Thread.sleep(2100);
        new Message60013().handlerMessage(host, page(60013, String.format(ID, "u", "0")));
        screen = screen(NewIdentityPhotoActivity.class);
        File file = new File(app.getCacheDir(), "album.jpg");
        screen.findViewById(R.id.fxc_kh_takephoto_btn_selectphoto).performClick();
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture(color));
            }
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.fxc_kh_takephoto_btn_upload).performClick();
            if (color == Color.RED) { // the next pick is the back side's
                assertEquals("身份证国徽面", ((TextView) screen.findViewById(R.id.fxc_kh_takephoto_tv_notice1)).getText().toString());
            }
        }
        result = next(60050);
        assertTrue(!result.getString("frontBase64").equals(result.getString("backBase64")));

        JSONObject missing = new JSONObject(String.format(ID, "u", "0"));
        missing.remove("clientId");
        Thread.sleep(2100);
        answer = new JSONObject(new Message60013().handlerMessage(host, page(60013, missing.toString())));
        assertEquals(0, answer.getInt("error_no"));
        assertEquals("clientId不能为空", answer.getString("error_info"));
    }

    @Test
    public void idPhoto60013WithAppUploadSendsEachSideToTheServerAndReturnsItsReading() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ocr", ex -> {
            String body = new String(AccountHandlersTest.readAll(ex.getRequestBody()), "UTF-8");
            boolean front = body.contains("name=\"idcard_frontimg\"");
            String side = body.replaceAll("(?s).*name=\"img_type\".*?\r\n\r\n(\\S+).*", "$1");
            byte[] out = ("{\"errorNo\":0,\"errorMsg\":\"\",\"results\":" + (front && "4".equals(side)
                    ? "{\"id_no\":\"110101\",\"cust_name\":\"c1\",\"cust_gender\":\"1\",\"birthday\":\"1990\",\"id_address\":\"a\",\"cust_nation\":\"n\"}"
                    : "{\"id_validity\":\"2020_2030\",\"id_agency\":\"side " + side + "\"}") + "}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ocr";
            new Message60013().handlerMessage(host, page(60013, String.format(ID, url, "1")));
            NewIdentityPhotoActivity screen = screen(NewIdentityPhotoActivity.class);
            shoot(screen, Color.RED, R.id.fxc_kh_takephoto_btn_takephoto, R.id.fxc_kh_takephoto_btn_upload);
            assertEquals(1, next(60050).getInt("error_no"));
            JSONObject front = next(60050);
            assertEquals(front.toString(), "110101", front.optString("idNo"));
            shoot(screen, Color.BLUE, R.id.fxc_kh_takephoto_btn_takephoto, R.id.fxc_kh_takephoto_btn_upload);
            assertEquals(1, next(60050).getInt("error_no"));
            JSONObject back = next(60050);
            assertEquals("side 5", back.getString("policeOrg"));
            assertEquals("2030", back.getString("idEndDate"));
            assertTrue(screen.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void credentialPhoto60032ReturnsTheTakenOrPickedPhotoOrMinusOneOnBack() throws Exception {
        String msg = "{\"imgType\":\"5\",\"action\":\"camera\",\"moduleName\":\"open\"}";
        new Message60032().handlerMessage(host, page(60032, msg));
        CredentialsPhotoActivity screen = screen(CredentialsPhotoActivity.class);
        shoot(screen, Color.GREEN, R.id.fxc_kh_takephoto_btn_takephoto, R.id.fxc_kh_takephoto_btn_upload);
        JSONObject result = next(60050);
        assertTrue(result.getString("backBase64").startsWith("data:image/jpg;base64,"));

        Thread.sleep(2100);
        new Message60032().handlerMessage(host, page(60032, msg));
        screen(CredentialsPhotoActivity.class).findViewById(R.id.fxc_kh_takephoto_btn_back).performClick();
        assertEquals("-1", next(60050).getString("error_no"));

        Thread.sleep(2100);
        File file = new File(app.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture(Color.YELLOW));
        }
        new Message60032().handlerMessage(host, page(60032, "{\"imgType\":\"9\",\"action\":\"phone\"}"));
        ActivityProxy proxy = screen(ActivityProxy.class);
        Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(proxy).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        result = next(60050);
        assertEquals("9", result.getString("imgType"));
        assertTrue(result.getString("base64").startsWith("data:image/jpg;base64,/9j/"));
    }

    @Test
    public void image70015FromTheCameraComesBackAs60050() throws Exception {
        new Message70015().handlerMessage(host, page(70015, "{\"businessType\":\"1\",\"clientId\":\"c1\",\"userToken\":\"t\","
                + "\"imgType\":\"1\",\"photoType\":\"1\",\"action\":\"camera\",\"url\":\"u\",\"moduleName\":\"open\"}"));
        ActivityProxy proxy = screen(ActivityProxy.class);
        Intent camera = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(proxy).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(next(60050).getString("base64").startsWith("data:image/jpg;base64,/9j/"));
    }

    @Test
    public void headPhoto60028InPortraitAndLandscapeReturnsItsBase64() throws Exception {
        new Message60028().handlerMessage(host, page(60028, "{}"));
        FacePhotoActivity face = screen(FacePhotoActivity.class);
        face.findViewById(R.id.fxc_kh_face_photo_take).performClick();
        face.onMyJpegCallback(picture(Color.GRAY), null);
        face.findViewById(R.id.fxc_kh_face_photo_submit).performClick();
        JSONObject result = next(60029);
        assertEquals("0", result.getString("error_no"));
        assertTrue(result.getString("base64").startsWith("data:image/jpg;base64,/9j/"));

        Thread.sleep(2100);
        new Message60028().handlerMessage(host, page(60028, "{\"takeType\":\"1\"}"));
        FacePhotoActivityLandscape land = screen(FacePhotoActivityLandscape.class);
        land.onMyJpegCallback(picture(Color.GRAY), null);
        shadowOf(Looper.getMainLooper()).idle();
        land.findViewById(R.id.fxc_kh_face_photo_submit).performClick();
        assertTrue(next(60029).getString("base64").startsWith("data:image/jpg;base64,"));
    }
}
