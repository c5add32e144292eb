package com.jalvirex.fxc.evsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.account.v4.android.message.handler.Message70011;
import com.jalvirex.evsavel.R;
import com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivityNew;
import com.jalvirex.fxc.evsavel.activities.EvsaVelVideoWitnessActivityNew;
import com.jalvirex.fxc.evsavel.activities.EvsaVelVideoWitnessCommonAct;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.evsavel.v3.activities.ApplyVideoActivityNew;
import com.jalvirex.fxc.evsavel.v3.activities.VideoActivityNew;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page's 60005 (and 70011) as the page fragment's switch hands them on; the business server is
 * a 127.0.0.1 HTTP server, the seat is played through the video core's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoWitnessJobsTest {

    static final int SEAT = 77;
    static long lastCall;
    final List<AppMessage> toPage = new CopyOnWriteArrayList<>();
    final IModule open = new IModule() {
        public String onMessageReceive(AppMessage m) { toPage.add(m); return ""; }
        public void onModuleMessage(ModuleMessage m) { }
    };
    /** What the business server answers per funcNo, and the requests it got. */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    Application app;
    HttpServer biz;
    ServerSocket video;
    EvsaVelCoreSDK core;
    String url;
    ApplyVideoActivityNew v3;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (lastCall == 0) lastCall = System.currentTimeMillis(); // other classes' 60005 calls came before
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ModuleManager.getInstance().registerModule(open, "open");
        final byte[] png = png();
        biz = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        biz.createContext("/", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
            }
            requests.add(form);
            byte[] out = ex.getRequestURI().getPath().endsWith(".png") ? png
                    : answers.getOrDefault(form.get("funcNo"), "{\"error_no\":0,\"error_info\":\"\",\"results\":[]}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        biz.start();
        url = "http://127.0.0.1:" + biz.getAddress().getPort() + "/servlet/json";
        video = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        core = EvsaVelCoreSDK.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        if (v3 != null) v3.timerCancel(); // its polls would answer to the next test's screen
        ModuleManager.getInstance().unRegisterModule("open", open);
        core.Release();
        core.peerLeaveRoom(SEAT);
        biz.stop(0);
        video.close();
    }

    @Test
    public void v3QueueShowsPositionThenRoomAndSeatSuccessGoesToPageAs60051Flag0() throws Exception {
        assertEquals("0", v3ToRoomAndSeatSends("CHECK_SUCCESS").getString("videoFlag"));
    }

    @Test
    public void v3SeatFailureGoesToPageAs60051Flag1() throws Exception {
        assertEquals("1", v3ToRoomAndSeatSends("CHECK_FAILED").getString("videoFlag"));
    }

    @Test
    public void v3SeatForceQuitLeavesTheRoom() throws Exception {
        v3ToRoomAndSeat("SEAT_FORCE_QUIT");
        waitFor(() -> core.GetOnlineUser().length == 0);
    }

    @Test
    public void v3RoomOpenedBeforeTheSeatCountsDownUntilItEnters() throws Exception {
        queue("2");
        final ApplyVideoActivityNew q = v3Queue();
        waitFor(() -> q.getmApplyVideo().getText().toString().contains("第2位"));
        answers.put("501301", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"0\","
                + "\"server_roomNo\":\"127.0.0.1:" + video.getLocalPort() + ":58\"}]}");
        VideoActivityNew room = Robolectric.buildActivity(VideoActivityNew.class, nextStarted(q)).setup().get();
        final TextView msg = room.findViewById(R.id.tv_text_msg);
        waitFor(() -> msg.getText().toString().startsWith("等待坐席进入房间(") || room.isFinishing());
        assertFalse(room.isFinishing());
        core.peerEnterRoom(SEAT, "Li|007");
        core.peerTransBuffer(SEAT, URLEncoder.encode("CHECK_SUCCESS@@1", "UTF-8").getBytes());
        assertEquals("0", toPage(60051).getString("videoFlag"));
    }

    @Test
    public void v3BackInTheQueueCancelsAtTheServer() throws Exception {
        queue("2");
        final ApplyVideoActivityNew q = v3Queue();
        waitFor(() -> q.getmApplyVideo().getText().toString().contains("第2位"));
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> sent("501302") != null);
        assertEquals("u1", sent("501302").get("user_id"));
        assertTrue(q.isFinishing());
    }

    @Test
    public void queueAdFetchedBy70011IsWhatTheV3QueueShows() throws Exception {
        answers.put("501937", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"small_img\":\""
                + url.replace("servlet/json", "ad.png") + "\"}]}");
        ConfigManager.getInstance().loadConfig(app); // the app's configuration.xml (other tests feed their own)
        AppMessage fetch = new AppMessage("open", 70011, new JSONObject().put("url", url));
        fetch.setCurActivity(Robolectric.buildActivity(Activity.class).setup().get()); // the page's screen, as the web bridge sets it
        MessageManager.getInstance(app).sendMessage(fetch);
        final File ad = new File(new Message70011().getAdPath(app) + "/ekh.jpg");
        waitFor(() -> ad.length() > 0);
        answers.remove("501937");
        queue("2");
        assertTrue(v3Queue().findViewById(R.id.apply_video).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void eQueueRoomAndSeatResultGoToPageAs60051() throws Exception {
        core.peerEnterRoom(SEAT, "Li|007");
        answers.put("501301", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"0\","
                + "\"server_roomNo\":\"127.0.0.1:" + video.getLocalPort() + ":56\"}]}");
        Intent room = nextStarted(eQueue("\"isNewView\":\"0\","));
        assertEquals(EvsaVelVideoWitnessActivityNew.class.getName(), room.getComponent().getClassName());
        Robolectric.buildActivity(EvsaVelVideoWitnessActivityNew.class, room).setup();
        core.peerTransBuffer(SEAT, URLEncoder.encode("SYS:10000", "UTF-8").getBytes());
        assertEquals("0", toPage(60051).getString("videoFlag"));
    }

    @Test
    public void eQueueWithoutSeatShowsNoSeatMessage() throws Exception {
        answers.put("501301", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"staff_exist\":\"false\"}]}");
        final TextView hint = eQueue("").findViewById(R.id.tv_witnessing_hint); // the default route: the alias
        waitFor(() -> hint.getText().toString().matches("无.*在线"));
    }

    @Test
    public void commonActConnectsWaitsForTheSeatAndReturnsItsMessage() throws Exception {
        final EvsaVelVideoWitnessCommonAct act = commonAct();
        final TextView hint = act.findViewById(R.id.tv_witnessing_hint);
        waitFor(() -> hint.getText().toString().startsWith("等待客服进入...("));
        core.peerEnterRoom(SEAT, "Li|007");
        core.peerTransBuffer(SEAT, "witness passed".getBytes("UTF-8"));
        assertEquals("witness passed", toPage(60051).getString("message"));
    }

    @Test
    public void commonActWithoutSeatTimesOutWithApp10003() throws Exception {
        commonAct();
        assertEquals("app:10003", confirmDialog());
    }

    @Test
    public void seatLeavingEndsTheCommonActWithApp10004() throws Exception {
        core.peerEnterRoom(SEAT, "Li|007");
        commonAct();
        waitFor(() -> core.GetOnlineUser().length == 1);
        core.peerLeaveRoom(SEAT);
        assertEquals("app:10004", confirmDialog());
    }

    private String confirmDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.jalvirex.fxc.open.base.R.id.btn_right).performClick();
        return toPage(60051).getString("message");
    }

    private EvsaVelVideoWitnessCommonAct commonAct() {
        IntentTransformer t = new IntentTransformer();
        t.setModuleName("open");
        Intent start = new Intent(app, EvsaVelVideoWitnessCommonAct.class).putExtra("videoIp", "127.0.0.1")
                .putExtra("videoPort", video.getLocalPort()).putExtra("loginName", "u1").putExtra("loginPwd", "p")
                .putExtra("roomId", 57).putExtra("moduleName", "open").putExtra(BaseConstant.INTENT_TRANS_PARAMS, t);
        return Robolectric.buildActivity(EvsaVelVideoWitnessCommonAct.class, start).setup().get();
    }

    private Activity eQueue(String isNewView) throws Exception {
        Thread.sleep(Math.max(0, lastCall + 2100 - System.currentTimeMillis()));
        lastCall = System.currentTimeMillis();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new Message60005().handlerMessage(page, new AppMessage("open", 60005, new JSONObject("{\"version\":\"2.0\"," + isNewView
                + "\"moduleName\":\"open\",\"userId\":\"u1\",\"userName\":\"Zhang\",\"orgId\":\"9\",\"url\":\"" + url + "\"}")));
        Intent start = nextStarted(page);
        assertEquals(EvsaVelApplyWitnessActivityNew.class.getName(), app.getPackageManager().resolveActivity(start, 0).activityInfo.targetActivity == null
                ? start.getComponent().getClassName() : app.getPackageManager().resolveActivity(start, 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(EvsaVelApplyWitnessActivityNew.class, start).setup().get();
    }

    private JSONObject v3ToRoomAndSeatSends(String code) throws Exception {
        v3ToRoomAndSeat(code);
        return toPage(60051);
    }

    private void v3ToRoomAndSeat(String code) throws Exception {
        queue("2");
        final ApplyVideoActivityNew q = v3Queue();
        waitFor(() -> q.getmApplyVideo().getText().toString().contains("第2位"));
        core.peerEnterRoom(SEAT, "Li|007");
        answers.put("501301", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"0\","
                + "\"server_roomNo\":\"127.0.0.1:" + video.getLocalPort() + ":55\"}]}");
        Intent room = nextStarted(q);
        assertEquals(VideoActivityNew.class.getName(), room.getComponent().getClassName());
        assertEquals(SEAT, room.getIntExtra("user_id", 0));
        Robolectric.buildActivity(VideoActivityNew.class, room).setup();
        core.peerTransBuffer(SEAT, URLEncoder.encode(code + "@@1", "UTF-8").getBytes());
    }

    private void queue(String position) {
        answers.put("501301", "{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"" + position + "\"}]}");
    }

    private ApplyVideoActivityNew v3Queue() throws Exception {
        Thread.sleep(Math.max(0, lastCall + 2100 - System.currentTimeMillis())); // 60005 refuses a repeat within 2 s
        lastCall = System.currentTimeMillis();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new Message60005().handlerMessage(page, new AppMessage("open", 60005,
                new JSONObject("{\"userId\":\"u1\",\"userName\":\"Zhang\",\"orgId\":\"9\",\"url\":\"" + url + "\"}")));
        Intent start = nextStarted(page);
        assertEquals(ApplyVideoActivityNew.class.getName(), start.getComponent().getClassName());
        return v3 = Robolectric.buildActivity(ApplyVideoActivityNew.class, start).setup().get();
    }

    // ------------------------------------------------------------------ helpers

    Map<String, String> sent(String funcNo) {
        for (Map<String, String> r : requests) if (funcNo.equals(r.get("funcNo"))) return r;
        return null;
    }

    JSONObject toPage(final int funcNo) throws Exception {
        final AppMessage[] m = new AppMessage[1];
        waitFor(() -> {
            for (AppMessage a : toPage) if (a.getMsgId() == funcNo) m[0] = a;
            return m[0] != null;
        });
        return m[0].getContent();
    }

    static Intent nextStarted(Activity a) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> i[0] != null || (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Runs the main looper (its clock too) while the background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
        assertTrue(condition.call());
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static byte[] png() {
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
