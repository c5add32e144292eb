package com.jalvirex.tchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvirex.tchat.event.NotifyEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TChatSdkTest {
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onNotify(NotifyEvent e) {
        events.add(e.getNotifyMsg() + ":" + e.getWparam());
    }

    /** InitSDK's receiver tells the SDK of a lost network; the link close comes back as event 1231. */
    @Test
    public void networkLossClosesTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TChatSdk sdk = TChatSdk.getInstance();
        EventBus.getDefault().register(this);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            sdk.InitSDK(app, 0);
            sdk.Connect("127.0.0.1", server.getLocalPort());
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, NetworkInfo.State.DISCONNECTED));
            }
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[1225:1, 1231:105]", events.toString());
        } finally {
            sdk.Release();
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeAllStickyEvents();
        }
    }
}
