package com.evsavel.acs.activity;

import static com.soltetra.evsavel.main.EvsaVelSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.evsavel.acs.config.ConnectionState;
import com.jalvirex.mobile.account_cjcl.R;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The queue screen with its extras, the agent (played through the core's stand-in) and the video screen's result. */
@RunWith(RobolectricTestRunner.class)
public class AcsScreensTest {

    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        EvsaVelSDK.getInstance().release();
        server.close();
    }

    @Test
    public void queueThenVideoResultGoesToOpenModuleAs60051() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        final EvsaVelCoreSDK core = EvsaVelCoreSDK.getInstance(null);
        core.serverAddArea(8, "Hall", "");
        core.serverAddQueue(8, 81, "Witness", "");
        core.serverAddAgent(8, 601, "Agent Wang");
        final List<AppMessage> toOpen = new CopyOnWriteArrayList<>();
        ModuleManager.getInstance().registerModule(new IModule() {
            public String onMessageReceive(AppMessage m) { toOpen.add(m); return ""; }
            public void onModuleMessage(ModuleMessage m) { }
        }, "open");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), QueueActivity.class)
                .putExtra("phoneNum", "13800000000").putExtra("CapitalAccount", "A1")
                .putExtra("clientInfo", "{\"timeStamp\":\"123\"}").putExtra("businessInfo", "{\"bizType\":\"open\"}")
                .putExtra("content_json", "{\"hallId\":\"8\",\"queueId\":\"81\",\"acInternetIp\":\"127.0.0.1\",\"appId\":\"app\",\"acInternetPort\":\""
                        + server.getLocalPort() + "\"}");
        final QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, start).setup().get();
        waitFor(() -> ConnectionState.isLoggedIn);
        queue.findViewById(R.id.btn_apply_video).performClick();
        waitFor(() -> "1".equals(((TextView) queue.findViewById(R.id.tv_Num)).getText().toString()));

        core.agentServe(601, 81);
        final ShadowActivity shadowQueue = shadowOf(queue);
        waitFor(() -> shadowQueue.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowQueue.getNextStartedActivityForResult();
        Object[] sent = core.sentToPeers.get(core.sentToPeers.size() - 1);
        assertEquals(601, sent[0]);
        assertTrue(URLDecoder.decode(new String((byte[]) sent[2], "UTF-8"), "UTF-8").contains("CMD_BUSINESS_DATA"));

        final OpenVideoActivity video = Robolectric.buildActivity(OpenVideoActivity.class, next.intent).setup().get();
        core.peerVideoCall(1, 601, 0, 0, "");
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));   // the call replaces the wait
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> core.sentToPeers.get(core.sentToPeers.size() - 1)[1].equals("call"));

        String result = "{\"cmd\":\"CMD_BUSINESS_RESULT\",\"data\":{\"errorCode\":\"0\",\"errorMsg\":\"ok\",\"custId\":\"C1\",\"fileNum\":\"F7\",\"sourceNos\":\"S3\"}}";
        core.peerTransBuffer(601, Base64.encode(("9#" + URLEncoder.encode(result, "UTF-8")).getBytes("UTF-8"), Base64.NO_WRAP));
        waitFor(video::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        shadowQueue.receiveResult(next.intent, Activity.RESULT_OK, shadowOf(video).getResultIntent());
        assertEquals(60051, toOpen.get(0).getMsgId());
        assertEquals("C1", toOpen.get(0).getContent().getString("custId"));
        assertEquals("S3", toOpen.get(0).getContent().getString("sourceNos"));
        assertTrue(queue.isFinishing());
    }

    @Test
    public void endQueueDialogDismissedByBackAsksAgainOnTheNextTap() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        EvsaVelCoreSDK.getInstance(null).serverAddArea(8, "Hall", "");
        EvsaVelCoreSDK.getInstance(null).serverAddQueue(8, 81, "Witness", "");
        ConnectionState.isLoggedIn = false;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QueueActivity.class)
                .putExtra("phoneNum", "13800000000").putExtra("CapitalAccount", "A1")
                .putExtra("clientInfo", "{\"timeStamp\":\"123\"}").putExtra("businessInfo", "{\"bizType\":\"open\"}")
                .putExtra("content_json", "{\"hallId\":\"8\",\"queueId\":\"81\",\"acInternetIp\":\"127.0.0.1\",\"appId\":\"app\",\"acInternetPort\":\""
                        + server.getLocalPort() + "\"}");
        final QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, start).setup().get();
        waitFor(() -> ConnectionState.isLoggedIn);
        queue.findViewById(R.id.btn_apply_video).performClick();
        queue.findViewById(R.id.btn_apply_video).performClick();   // end queue?
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.cancel();                                              // back key: stay in the queue
        shadowOf(Looper.getMainLooper()).idle();
        queue.findViewById(R.id.btn_apply_video).performClick();
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
