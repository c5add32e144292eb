package com.android.thinkive.framework.network.check;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.config.TestConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** The network diagnosis screen, its checks pointed at servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {

    private ServerSocket gateway;
    private HttpServer web;

    @After
    public void stop() throws IOException {
        gateway.close();
        web.stop(0);
    }

    @Test
    public void checkScreenRunsDnsSocketAndHttpChecksAndShowsReport() throws Exception {
        final AtomicInteger speedPackets = new AtomicInteger();
        gateway = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            public void run() {
                while (!gateway.isClosed()) {
                    try (Socket s = gateway.accept()) {
                        ByteBuffer header = ByteBuffer.allocate(12);
                        new DataInputStream(s.getInputStream()).readFully(header.array());
                        if (header.getInt() == 98) {
                            speedPackets.incrementAndGet();
                        }
                        s.getOutputStream().write(ByteBuffer.allocate(13).putInt(99).putInt(1).putInt(1).put((byte) '1').array());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
        final AtomicInteger gets = new AtomicInteger();
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/check", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                gets.incrementAndGet();
                exchange.sendResponseHeaders(200, 2);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("ok".getBytes());
                }
            }
        });
        web.start();
        int sp = gateway.getLocalPort();
        String http = "http://127.0.0.1:" + web.getAddress().getPort() + "/check";
        TestConfig.load("<group name=\"address\"><item name=\"quote\" value=\"127.0.0.1:" + sp + "\" domain=\"localhost:" + sp + "\"/></group>"
                + "<catalog name=\"networkTest\"><item name=\"socket\" value=\"quote|gone\"/><item name=\"http\" value=\"" + http + "|gone\"/></catalog>");

        Application app = RuntimeEnvironment.getApplication();
        TkNetworkCheckUtil.startNetworkTestActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        TkNetworkCheckActivity screen = Robolectric.buildActivity(TkNetworkCheckActivity.class, started).setup().get();
        TextView report = screen.findViewById(R.id.tv_content);
        for (int i = 0; i < 400 && !report.getText().toString().contains("网络诊断已结束"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = report.getText().toString();
        assertTrue(((TextView) screen.findViewById(R.id.tv_herder)).getText().toString().contains("开始网络诊断"));
        assertTrue(text, text.contains("诊断域名:   localhost:" + sp + "\nDNS解析耗时:"));
        assertTrue(text, text.contains("IPV4解析结果:   127.0.0.1"));
        assertTrue(text, text.contains("诊断地址:   127.0.0.1:" + sp) && text.contains("诊断地址:   localhost:" + sp));
        assertTrue(text, text.contains("诊断地址:   " + http) && text.endsWith("网络诊断已结束...\n"));
        assertTrue(speedPackets.get() == 2 && gets.get() == 1);
    }
}
