package com.jalvirex.fxc.tchat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.video.queue.QueuePresenter;
import com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity;
import com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivityNew;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct;
import com.jalvirex.tchat.ShadowTChatSdk;
import com.jalvirex.tchat.TChatSdk;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the two-way video witness on the tchat stack: page parameters as 60005 hands them on. */
@RunWith(RobolectricTestRunner.class)
public class TChatWitnessJobsTest {
    private static final int ROOM = 321, SEAT = 7;
    private HttpServer server;
    private int port;
    /** "funcNo|params|X-Token header" of each request the server got. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Object[] result = new Object[1];
    /** The queue position that the queue poll answers. */
    private volatile String queueLocation = "0";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** What reaches the page's module. */
    private final List<AppMessage> toPage = new CopyOnWriteArrayList<>();
    private final IModule page = new IModule() {
        public String onMessageReceive(AppMessage m) { toPage.add(m); return ""; }
        public void onModuleMessage(ModuleMessage m) { }
    };

    @Before
    public void setUp() throws Exception {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = URLDecoder.decode(new String(readAll(ex.getRequestBody()), "UTF-8"), "UTF-8");
            requests.add(body + "|" + ex.getRequestHeaders().getFirst("X-Token"));
            String answer = body.contains("funcNo=501301")
                    ? "{\"error_no\":0,\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"" + queueLocation + "\",\"server_roomNo\":\"127.0.0.1:" + port + ":" + ROOM + "\"}]}"
                    : "{\"error_no\":0}";
            byte[] out = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        TChatSdk.getInstance().Release();
        ModuleManager.getInstance().unRegisterModule("open", page);
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("in time", done.call());
    }

    private JSONObject content(String extra) throws Exception {
        return new JSONObject("{\"url\":\"http://127.0.0.1:" + port + "/servlet/json\",\"userId\":\"1001\","
                + "\"userName\":\"张三\",\"orgId\":\"8\",\"videoType\":\"0\",\"moduleName\":\"open\","
                + "\"requestHeaders\":\"{\\\"X-Token\\\":\\\"t1\\\"}\"" + extra + "}");
    }

    /** Starts a screen for a page as 60005 does (its params, transformer and callback id), with extras. */
    private Intent start(Class<? extends Activity> screen, String extra, Intent extras) throws Exception {
        JSONObject content = content(extra);
        HashMap<String, String> params = new HashMap<>();
        for (Iterator<String> it = content.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, content.optString(key));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = extras.setClass(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("intent_all_params", params)
                .putExtra(BaseConstant.INTENT_TRANS_PARAMS, new Gson().fromJson(content.toString(), IntentTransformer.class));
        ActivityHelper.startActivityForCallback(app, intent, (data, info) -> result[0] = data);
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    /** Queue until the room: connect, login and enter on the seat given, then the seat comes in. */
    private Intent queueToRoom(Class<? extends Activity> queue, Intent start) throws Exception {
        Activity activity = open(queue, start);
        idleUntil(() -> ShadowTChatSdk.roomOf() == ROOM);
        ShadowTChatSdk.seatEnter(ROOM, SEAT, "王坐席");
        idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pages60005OpensTheOldQueueAndTheSeatsResultReachesThePageAs60051() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ModuleManager.getInstance().registerModule(page, "open");
        Thread.sleep(2100); // 60005 refuses a repeat within 2 s (other classes' calls came before)
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Message60005().handlerMessage(host, new AppMessage("open", 60005,
                content(",\"version\":\"2.0\",\"logUrl\":\"http://127.0.0.1:" + port + "/log\"")));
        Intent[] queue = new Intent[1];
        idleUntil(() -> queue[0] != null || (queue[0] = shadowOf(host).getNextStartedActivity()) != null);
        Intent room = queueToRoom(TChatQueueWitnessActivity.class, queue[0]);
        assertEquals(TChatVideoWitnessActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(requests.get(0), requests.get(0).contains("funcNo=501301") && requests.get(0).endsWith("|t1"));
        Activity witness = open(TChatVideoWitnessActivity.class, room);
        ShadowTChatSdk.seatTransBuffer("SYS:10000");
        AppMessage[] flag = new AppMessage[1];
        idleUntil(() -> (flag[0] = toPage.stream().filter(m -> m.getMsgId() == 60051).findFirst().orElse(null)) != null);
        assertEquals("0", flag[0].getContent().getString("videoFlag"));
        assertTrue(witness.isFinishing());
        assertTrue(requests.stream().anyMatch(r -> r.contains("msg=TKMSG1003:" + ROOM + "|127.0.0.1:" + port)));
    }

    @Test
    public void aPollWithoutAPositionShowsTheSeatsBusyAndALaterPositionStillShows() throws Exception {
        queueLocation = "";
        TextView oldNotice = open(TChatQueueWitnessActivity.class, start(TChatQueueWitnessActivity.class, "", new Intent()))
                .findViewById(R.id.fxc_kh_two_way_video_notice);
        Activity queue = open(TChatQueueWitnessActivityNew.class, start(TChatQueueWitnessActivityNew.class, ",\"isNewView\":\"0\"", new Intent()));
        TextView newNotice = queue.findViewById(R.id.tv_witnessing_hint);
        idleUntil(() -> oldNotice.getText().toString().equals("坐席繁忙,请稍后...") && newNotice.getText().toString().contains("忙碌中"));
        queueLocation = "3";
        idleUntil(() -> oldNotice.getText().toString().contains("3")
                && ((TextView) queue.findViewById(R.id.tv_video_loading_count)).getText().toString().equals("3"));
    }

    @Test
    public void aSeatComingInAfterTheClientEndsTheQueuesWaitingTimeout() throws Exception {
        Intent room = queueToRoom(TChatQueueWitnessActivity.class, start(TChatQueueWitnessActivity.class, "", new Intent()));
        open(TChatVideoWitnessActivity.class, room);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(QueuePresenter.WAIT_SEAT_TIMEOUT + 1000));
        assertEquals(ROOM, ShadowTChatSdk.roomOf());
        assertNull(result[0]);
    }

    /** The room's exit dialog is confirmed: the cancel request goes out marked abnormal and the room closes. */
    private void confirmExit(Activity witness) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.jalvirex.fxc.open.base.R.id.btn_right).performClick();
        idleUntil(() -> requests.stream().anyMatch(r -> r.contains("funcNo=501302") && r.contains("abnormal_exit=1")));
        assertTrue(witness.isFinishing());
    }

    @Test
    public void oldRoomEndsOnLinkClose() throws Exception {
        Intent room = queueToRoom(TChatQueueWitnessActivity.class, start(TChatQueueWitnessActivity.class, "", new Intent()));
        Activity witness = open(TChatVideoWitnessActivity.class, room);
        ShadowTChatSdk.linkClose(105);
        confirmExit(witness);
    }

    @Test
    public void newScreensShowTheSeatsNoticeAndToastAndEndWhenTheSeatLeaves() throws Exception {
        Intent room = queueToRoom(TChatQueueWitnessActivityNew.class, start(TChatQueueWitnessActivityNew.class, ",\"isNewView\":\"0\"", new Intent()));
        assertEquals(TChatVideoWitnessActivityNew.class.getName(), room.getComponent().getClassName());
        Activity witness = open(TChatVideoWitnessActivityNew.class, room);
        ShadowTChatSdk.seatText("USR:1001:{\"title\":\"提示\",\"content\":\"请出示身份证\"}");
        ShadowTChatSdk.seatText("USR:1002:请正对镜头");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, witness.findViewById(R.id.dialog_notice_layout).getVisibility());
        assertEquals("请出示身份证", ((TextView) witness.findViewById(R.id.dialog_notice_content)).getText().toString());
        assertEquals("请正对镜头", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message_content)).getText().toString());
        ShadowTChatSdk.seatLeave();
        confirmExit(witness);
    }

    @Test
    public void twoPageRoomReturnsTheSeatsTransparentMessage() throws Exception {
        Intent extras = new Intent().putExtra("videoIp", "127.0.0.1").putExtra("videoPort", port)
                .putExtra("loginName", "1001").putExtra("loginPwd", "pw").putExtra("roomId", ROOM);
        Activity room = open(TChatVideoWitnessCommonAct.class, start(TChatVideoWitnessCommonAct.class, "", extras));
        idleUntil(() -> ShadowTChatSdk.roomOf() == ROOM);
        ShadowTChatSdk.seatEnter(ROOM, SEAT, "王坐席");
        ShadowTChatSdk.seatTransBuffer("SYS:20001:证件不清");
        idleUntil(() -> result[0] != null);
        assertEquals("SYS:20001:证件不清", ((JSONObject) result[0]).getString("message"));
        assertTrue(room.isFinishing());
    }
}
