package com.jalvirex.account.v4.android.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Base64;
import com.jalvirex.framework.support.grand.PermissionFragment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.ByteArrayOutputStream;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.account.v4.mobile.account.activitys.TKPureSignatureActivity;
import com.jalvirex.fxc.open.base.common.IStatisticEventHandler;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.common.DefaultStatisticEventHandler;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.mobile.account.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The account page's messages, handed to the handlers as OpenWebFragment's switch does; what they
 * send on reaches the page's module "open".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountHandlersTest {

    static final LinkedBlockingQueue<AppMessage> sent = new LinkedBlockingQueue<>();
    static final IModule OPEN = new IModule() {
        @Override
        public String onMessageReceive(AppMessage appMessage) {
            sent.add(appMessage);
            return null;
        }

        @Override
        public void onModuleMessage(ModuleMessage message) {
        }
    };
    Application app;
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sent.clear();
        ModuleManager.getInstance().registerModule(OPEN, "open");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        ModuleManager.getInstance().unRegisterModule("open", OPEN);
    }

    <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup();
    }

    static AppMessage page(int funcNo, String json) throws Exception {
        JSONObject content = new JSONObject(json);
        content.put("funcNo", funcNo);
        return new AppMessage("open", funcNo, content);
    }

    /** The next message sent on with this number, waiting for background work. */
    static JSONObject next(int funcNo) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppMessage m = sent.poll(10, TimeUnit.MILLISECONDS);
            if (m != null && m.getMsgId() == funcNo) return m.getContent();
        }
        throw new AssertionError("no message " + funcNo);
    }

    @Test
    public void syncAnswersOf60043_60049_70019_70020_and60025OpensSettings() throws Exception {
        JSONObject status = new JSONObject(new Message60043().handlerMessage(app, page(60043, "{}")))
                .getJSONArray("results").getJSONObject(0);
        assertEquals("1", status.getString("cameraAuthStatus"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        status = new JSONObject(new Message60043().handlerMessage(app, page(60043, "{}")))
                .getJSONArray("results").getJSONObject(0);
        assertEquals("0", status.getString("cameraAuthStatus"));

        AppMessage probeMessage = page(60049, "{}");
        final String[] answered = new String[1];
        probeMessage.setIsJsCallBack("1");
        probeMessage.setCallBack(result -> answered[0] = result);
        String sync = new Message60049().handlerMessage(app, probeMessage);
        assertEquals("a page waiting on its callback gets the sync answer there", sync, answered[0]);
        JSONObject probe = new JSONObject(sync).getJSONArray("results").getJSONObject(0);
        assertEquals(0, probe.getInt("canTKPay"));
        assertTrue(probe.has("canIDCardOcr"));
        assertEquals("2", probe.getString("bankCardSDKType")); // only the dalravex bank engine is built in

        assertEquals(1, new JSONObject(new Message70020().handlerMessage(app, page(70020, "{}"))).getJSONArray("results").getInt(0));
        assertEquals(1, new JSONObject(new Message70019().handlerMessage(app, page(70019, "{\"canListense\":\"1\"}"))).getInt("error_no"));

        new Message60025().handlerMessage(app, page(60025, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void location60010AndPermissions60046AnswerGrantedOrDenied() throws Exception {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        new Message60010().handlerMessage(host, page(60010, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        ((PermissionFragment) host.getFragmentManager().findFragmentByTag("TKSupportPermission")).onRequestPermissionsResult(
                0x0111, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您关闭了定位权限，无法获取位置", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        assertEquals(1, new JSONObject(new Message60010().handlerMessage(host, page(60010, "{}"))).getJSONArray("results").getInt(0));
        JSONObject where = next(60056);
        assertEquals("116.4", where.getString("lon"));
        assertEquals("39.9", where.getString("lat"));
        assertEquals("0", where.getString("errorNo"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new Message60046().handlerMessage(host, page(60046, "{\"permissions\":\"android.permission.CAMERA\"}"));
        assertEquals("1", next(60047).getString("isGrant"));
        new Message60046().handlerMessage(host, page(60046, "{\"permissions\":\"android.permission.CAMERA|android.permission.RECORD_AUDIO\"}"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JSONObject denied = next(60047);
        assertEquals("0", denied.getString("isGrant"));
        assertEquals("[\"android.permission.RECORD_AUDIO\"]", denied.getJSONArray("deniedList").toString());
    }

    @Test
    public void image60017IsSavedInPicturesOrRefusedWithoutData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        assertEquals(1, new JSONObject(new Message60017().handlerMessage(app, page(60017, "{\"base64\":\"" + data + "\",\"fileName\":\"card\"}"))).getInt("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.png");
        assertTrue(saved.length() > 0);
        assertEquals(-6001401, new JSONObject(new Message60017().handlerMessage(app, page(60017, "{\"fileName\":\"card\"}"))).getInt("error_no"));
        assertEquals(-6001402, new JSONObject(new Message60017().handlerMessage(app, page(60017, "{\"base64\":\"" + data + "\"}"))).getInt("error_no"));
    }

    @Test
    public void statisticsEventOf60071ReachesTheEventHandler() throws Exception {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        TKStatisticEventHelper.getInstance().setEventHandler(new IStatisticEventHandler() {
            @Override
            public void onEvent(StatisticEvent event, Map<String, ?> params) {
            }

            @Override
            public void onH5Event(String eventId, JSONObject params) {
                events.add(eventId + " " + params);
            }
        });
        try {
            new Message60071().handlerMessage(app, page(60071, "{\"eventName\":\"open_click\",\"params\":{\"page\":\"id\"}}"));
            assertEquals("open_click {\"page\":\"id\"}", events.poll(5, TimeUnit.SECONDS));
        } finally {
            TKStatisticEventHelper.getInstance().setEventHandler(new DefaultStatisticEventHandler());
        }
    }

    @Test
    public void upload60044SendsProgressAndTheMappedAnswerOrItsErrors() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            byte[] out = ("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"size\":" + body.length()
                    + ",\"hasFile\":" + body.contains("filename=\"a.txt\"") + "}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            File file = new File(app.getCacheDir(), "a.txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("hello".getBytes());
            }
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
            String msg = "{\"urlAddress\":\"" + url + "\",\"useProgress\":1,\"files\":\"{\\\"file\\\":\\\"" + file.getPath()
                    + "\\\"}\",\"params\":\"{\\\"kind\\\":\\\"id\\\"}\"}";
            assertEquals(1, new JSONObject(new Message60044().handlerMessage(app, page(60044, msg))).getInt("error_no"));
            JSONObject progress = next(60045);
            assertEquals("1", progress.getString("error_no"));
            JSONObject result = progress;
            while (result.has("progress")) result = next(60045);
            assertEquals("0", result.getString("error_no"));
            assertEquals("ok", result.getString("error_info"));
            assertTrue(result.getJSONObject("result").getBoolean("hasFile"));

            assertEquals(-6004401, new JSONObject(new Message60044().handlerMessage(app, page(60044, "{}"))).getInt("error_no"));
            assertEquals(-6004402, new JSONObject(new Message60044().handlerMessage(app,
                    page(60044, "{\"urlAddress\":\"" + url + "\",\"files\":\"{\\\"f\\\":\\\"/no/such\\\"}\"}"))).getInt("error_no"));
            new Message60044().handlerMessage(app, page(60044, "{\"urlAddress\":\"http://127.0.0.1:1/up\",\"files\":\"{}\"}"));
            assertEquals(-6004404, next(60045).getInt("error_no"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void signatureScreenReturnsTheDrawnSignatureOrNullOnBack() throws Exception {
        final Object[] result = new Object[2];
        Activity host = keep(Robolectric.buildActivity(Activity.class)).get();
        for (int run = 0; run < 2; run++) {
            final int r = run;
            ActivityHelper.startActivityForCallback(host, new Intent(host, TKPureSignatureActivity.class),
                    new TkCallbackManager.OnCallbackListener() {
                        @Override
                        public void onCallback(Object data, Map extra) {
                            result[r] = data == null ? "null" : data;
                        }
                    });
            TKPureSignatureActivity screen = keep(Robolectric.buildActivity(TKPureSignatureActivity.class,
                    shadowOf(host).getNextStartedActivity())).get();
            View pad = screen.findViewById(R.id.signature_pad);
            if (run == 0) {
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 50, 0));
                screen.findViewById(R.id.btn_signature_complete).performClick();
            } else {
                screen.findViewById(R.id.btn_signature_complete).performClick();
                assertEquals(null, result[1]);
                screen.findViewById(R.id.back).performClick();
            }
            assertTrue(screen.isFinishing());
        }
        String base64 = ((JSONObject) result[0]).getString("signatureBase64");
        assertTrue(base64.startsWith("data:image/jpg;base64,/9j/"));
        assertEquals("null", result[1]);
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
