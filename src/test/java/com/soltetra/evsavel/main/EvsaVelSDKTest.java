package com.soltetra.evsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.detachableservice.EvsaVelDetachableService;
import com.soltetra.evsavel.detachableservice.EvsaVelHandleDetachableService;
import com.soltetra.evsavel.detachableservice.bean.EvsaVelDetachableServiceData;
import com.soltetra.evsavel.login.EvsaVelLoginEvent;
import com.soltetra.evsavel.queue.EvsaVelCancelQueuingEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterAreaEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterQueueEvent;
import com.soltetra.evsavel.queue.EvsaVelQueueChangeEvent;
import com.soltetra.evsavel.queue.EvsaVelQueueOpt;
import com.soltetra.evsavel.queue.EvsaVelSyncAreasEvent;
import com.soltetra.evsavel.record.EvsaVelRecordOpt;
import com.soltetra.evsavel.record.recordtag.EvsaVelRecordTag;
import com.soltetra.evsavel.record.recordtag.QuestionTagOpt;
import com.soltetra.evsavel.transfer.EvsaVelFileOpt;
import com.soltetra.evsavel.transfer.EvsaVelFileUploadEvent;
import com.soltetra.evsavel.transfer.EvsaVelFileUploadOpt;
import com.soltetra.evsavel.transfer.EvsaVelReceiveBufferEvent;
import com.soltetra.evsavel.transfer.EvsaVelTransBufferReceivedEvent;
import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.video.EvsaVelVideoCallEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The facade's jobs against the core's stand-in; the test plays the server side and the peers. */
@RunWith(RobolectricTestRunner.class)
public class EvsaVelSDKTest {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private EvsaVelSDK login(int port) throws Exception {
        EvsaVelSDK.setLogPath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        EvsaVelInitOpt opt = new EvsaVelInitOpt();
        opt.setServerIp("127.0.0.1");
        opt.setServerPort(port);
        opt.setNickName("A1");
        opt.setUserId("1001");
        opt.setLoginEvent(new EvsaVelLoginEvent() {
            public void onLogin(int userId) { events.add(userId); }
            public void onDisconnect(EvsaVelResult result) { events.add(result); }
        });
        EvsaVelSDK sdk = EvsaVelSDK.getInstance(RuntimeEnvironment.getApplication()).sdkInit(opt);
        waitFor(() -> !events.isEmpty());
        return sdk;
    }

    private EvsaVelSDK loggedIn() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        EvsaVelSDK sdk = login(server.getLocalPort());
        events.clear();
        return sdk;
    }

    @After
    public void tearDown() throws Exception {
        EvsaVelSDK.getInstance().release();
        if (server != null) server.close();
    }

    @Test
    public void loginGivesUserIdAndWrongServerTheConnectError() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        login(server.getLocalPort());
        assertEquals(1001, events.get(0));
        EvsaVelSDK.getInstance().release();
        int closedPort = server.getLocalPort();
        server.close();
        events.clear();
        login(closedPort);
        assertEquals(108, ((EvsaVelResult) events.get(0)).errCode);
    }

    @Test
    public void queueToAgentCall() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        EvsaVelCoreSDK core = EvsaVelCoreSDK.getInstance(null);
        core.serverAddArea(7, "Hall", "");
        core.serverAddQueue(7, 71, "Open", "");
        core.serverAddAgent(7, 501, "Agent Li");
        core.peerEnterQueue(71, 2002);
        sdk.initQueueOpt(new EvsaVelQueueOpt());
        final JSONObject[] last = new JSONObject[1];
        sdk.getAreas(new EvsaVelSyncAreasEvent() {
            public void onSyncAreasDone(EvsaVelResult r, JSONObject data) { last[0] = data; }
        });
        waitFor(() -> last[0] != null);
        assertTrue(last[0].toString().contains("{\"id\":\"7\",\"name\":\"Hall\""));
        sdk.enterArea("7", new EvsaVelEnterAreaEvent() {
            public void onEnterAreaDone(EvsaVelResult r, JSONObject data) { events.add(data.toString()); }
        });
        waitFor(() -> events.size() == 1);
        assertTrue(events.get(0).toString().contains("\"queues\":[{\"id\":\"71\""));
        EvsaVelEnterQueueEvent queueEvent = new EvsaVelEnterQueueEvent() {
            public void onEnqueueDone(EvsaVelResult r, JSONObject data) { events.add("pos" + data.optInt("currentPos")); }
            public void onProcessChanged(JSONObject data) { events.add("pos" + data.optInt("currentPos")); }
        };
        sdk.enterQueue("71", queueEvent);
        waitFor(() -> events.contains("pos1"));
        core.agentServe(501, 71);                       // the customer ahead is served
        waitFor(() -> events.contains("pos0"));
        sdk.cancelQueuing(new EvsaVelCancelQueuingEvent() {
            public void onCancelQueuingDone(EvsaVelResult r, JSONObject data) { events.add("left" + r.errCode); }
        });
        waitFor(() -> events.contains("left0"));
        assertEquals(0, sdk.getQueueLength("71"));

        sdk.registerQueueChangeEvent(new EvsaVelQueueChangeEvent() {
            public void onAreaChanged(JSONObject data) { }
            public void onServiceNotify(JSONObject data) { events.add("agent" + data.optInt("agentId")); }
            public void onAgentStatusChanged(JSONObject data) { }
            public void onAgentServiceInfoNotify(JSONObject data) { }
        });
        sdk.registerVideoCallEvent(new EvsaVelVideoCallEvent() {
            public void onReceiveVideoCallRequest(JSONObject data) { events.add("call" + data.optInt("userId")); }
            public void onReceiveVideoCallStart(JSONObject data) { events.add("start" + data.optInt("userId")); }
            public void onReceiveVideoCallFinish(JSONObject data) { }
            public void onReceiveVideoCallError(JSONObject data) { }
        });
        sdk.enterQueue("71", queueEvent);
        core.agentServe(501, 71);
        waitFor(() -> events.contains("agent501"));
        core.peerVideoCall(1, 501, 0, 0, "");
        waitFor(() -> events.contains("call501"));
        sdk.acceptVideoCall(501);
        waitFor(() -> events.contains("start501"));
    }

    @Test
    public void recordReturnsFileAndTags() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        EvsaVelRecordOpt opt = new EvsaVelRecordOpt();
        opt.setLocalFilePath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        opt.setFileName("rec1");
        opt.setTagFlag(true);
        opt.setTagFilename("tags1");
        opt.setStrJson("{\"tradeNo\":\"T9\"}");
        assertEquals(0, sdk.startRecord(opt, new com.soltetra.evsavel.record.EvsaVelRecordEvent() {
            public void onRecordStart(EvsaVelResult r, JSONObject data) { events.add("started"); }
            public void onRecordDone(EvsaVelResult r, JSONObject data) { events.add(data); }
        }));
        waitFor(() -> events.contains("started"));
        QuestionTagOpt question = new QuestionTagOpt();
        question.setTitle("Q1");
        question.setCheckQuestion("Is this your account?");
        question.setUserData("{}");
        assertEquals(0, EvsaVelRecordTag.getInstance().addQuestionTag(question));
        assertEquals(0, sdk.completeRecord());
        waitFor(() -> events.size() == 2);
        JSONObject done = (JSONObject) events.get(1);
        assertTrue(new File(done.getString("filePath")).isFile());
        assertTrue(done.opt("recordTagData").toString().contains("\"title\":\"Q1\""));
    }

    @Test
    public void recordWithoutDoneListenerCompletes() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        EvsaVelRecordOpt opt = new EvsaVelRecordOpt();
        opt.setLocalFilePath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        opt.setFileName("rec2");
        assertEquals(0, sdk.startRecord(opt, null));
        assertEquals(0, sdk.completeRecord());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec2.mp4").isFile());
    }

    @Test
    public void buffersBothWaysAndUploadProgress() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        EvsaVelCoreSDK core = EvsaVelCoreSDK.getInstance(null);
        core.sentToPeers.clear();
        sdk.transBuffer("hello", Arrays.asList(2002), 5, new EvsaVelTransBufferReceivedEvent() {
            public void transBufferStatus(boolean received) { events.add("acked" + received); }
        });
        String sent = new String(Base64.decode((byte[]) core.sentToPeers.get(0)[2], Base64.NO_WRAP), "UTF-8");
        assertTrue(sent.endsWith("#hello"));
        // No receive listener yet: the ack of our send and the reply to the peer's message need none.
        core.peerTransBuffer(2002, Base64.encode(sent.split("#")[0].getBytes("UTF-8"), Base64.NO_WRAP));
        core.peerTransBuffer(2002, Base64.encode("77#hi there".getBytes("UTF-8"), Base64.NO_WRAP));
        waitFor(() -> events.contains("ackedtrue") && core.sentToPeers.size() == 2);
        assertEquals("77", new String(Base64.decode((byte[]) core.sentToPeers.get(1)[2], Base64.NO_WRAP), "UTF-8"));
        sdk.registerTransBufferEvent(new EvsaVelReceiveBufferEvent() {
            public void onReceiveBuffer(JSONObject data) { events.add(data.optInt("userId") + ":" + data.optString("msg")); }
        });
        core.peerTransBuffer(2002, Base64.encode("78#hi there".getBytes("UTF-8"), Base64.NO_WRAP));
        waitFor(() -> events.contains("2002:hi there"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[48 * 1024]);
        }
        sdk.initFileOpt(new EvsaVelFileOpt());
        EvsaVelFileUploadOpt up = new EvsaVelFileUploadOpt();
        up.setLocalPath(file.getPath());
        up.setIntervalTime(1);
        up.setMaxBitrate(192);                          // 24 KB/s: about two seconds
        final JSONObject[] done = new JSONObject[1];
        sdk.createFileUploadTask(up, new EvsaVelFileUploadEvent() {
            public void onFileUploadDone(EvsaVelResult r, JSONObject data) { done[0] = r.errCode == 0 ? data : null; }
            public void OnTaskStatusChanged(JSONObject data) { events.add(((Number) data.opt("process")).doubleValue()); }
        }).start();
        waitFor(() -> done[0] != null);
        assertTrue(events.stream().anyMatch(e -> e instanceof Double && (Double) e > 0 && (Double) e < 100));
        assertEquals(file.length(), new File(done[0].getString("TempFilePath")).length());
    }

    @Test
    public void detachableServiceDataGoesToItsServiceAndDataWithoutServiceIsSkipped() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        EvsaVelDetachableServiceData svc = new EvsaVelDetachableServiceData();
        svc.setDetachableId("s1");
        svc.setEvsaVelDetachableServiceReceiveEvent(new EvsaVelDetachableService.EvsaVelDetachableServiceReceiveEvent() {
            public void onEvsaVelDetachableServiceReceiveData(String id, String data) { events.add(id + ":" + data); }
            public void onEvsaVelDetachableServiceConnect(String id, int errorCode) { }
            public void onEvsaVelDetachableServiceDisConnect(String id, int errorCode) { }
        });
        EvsaVelDetachableService.getInstance().registerDetachableService(svc);
        Field handler = EvsaVelSDK.class.getDeclaredField("evsaVelHandleDetachableService");
        handler.setAccessible(true);
        EvsaVelHandleDetachableService h = (EvsaVelHandleDetachableService) handler.get(sdk);
        h.handleDetachableServiceData(104, "{\"eventtype\":3,\"databuf\":\"x\"}");
        h.handleDetachableServiceData(104, "{\"eventtype\":3,\"serverobject\":\"s1\"}");
        assertEquals(Arrays.asList("s1:{\"eventtype\":3,\"serverobject\":\"s1\"}"), events);
        EvsaVelDetachableService.getInstance().unRegisterDetachableService(svc);
    }

    @Test
    public void uploadThatCannotStartReportsItsError() throws Exception {
        EvsaVelSDK sdk = loggedIn();
        sdk.initFileOpt(new EvsaVelFileOpt());
        EvsaVelFileUploadOpt up = new EvsaVelFileUploadOpt();
        up.setLocalPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.bin").getPath());
        sdk.createFileUploadTask(up, new EvsaVelFileUploadEvent() {
            public void onFileUploadDone(EvsaVelResult r, JSONObject data) { events.add(r.errCode); }
            public void OnTaskStatusChanged(JSONObject data) { }
        }).start();
        assertEquals(Arrays.asList(100710), events);
    }
}
