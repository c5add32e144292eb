package com.android.thinkive.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The quote-push service against a push server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PricePushServiceTest {

    private ServerSocket server;
    private ServiceController<PricePushService> service;

    @After
    public void stop() throws Exception {
        server.close();
        if (service != null) {
            service.destroy();
        }
        // the destroyed service has stopped the push thread, which closes its connection and ends
        TcpClient.sTcpClient.close();
    }

    private static ByteBuffer frame(DataInputStream in, int size) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        in.readFully(b.array());
        return b;
    }

    /** Accepts the client, sends the challenge, checks its login and answers it with the given code. */
    private DataInputStream login(int answer) throws Exception {
        Socket s = server.accept();
        assertFalse(broadcast("PUSH_CONNECT_SUCCESS_ACTION")); // no login accepted before this one
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        s.getOutputStream().write(ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put("TH".getBytes()).putInt(1).putInt(8).put("12345678".getBytes()).array());
        ByteBuffer login = frame(in, 38);
        assertEquals(2, login.getInt(2));
        assertEquals(28, login.getInt(6));
        assertEquals("push_user", new String(login.array(), 10, 20).trim());
        s.getOutputStream().write(ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                .put("TH".getBytes()).putInt(2).putInt(4).putInt(answer).array());
        return in;
    }

    private static boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refusedLoginIsRetriedThenSuccessIsBroadcastAndHeartbeatSent() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        PricePushService.ip = "127.0.0.1";
        PricePushService.port = server.getLocalPort();
        service = Robolectric.buildService(PricePushService.class).create().startCommand(0, 1);

        login(1);
        DataInputStream in = login(0);
        ByteBuffer request = frame(in, 10);
        assertEquals("TH", new String(request.array(), 0, 2));
        assertEquals(101, request.getInt(2));
        assertTrue(broadcast("PUSH_CONNECT_SUCCESS_ACTION"));
    }

    @Test
    public void destroyedServiceClosesItsConnectionAndDoesNotReconnect() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        PricePushService.ip = "127.0.0.1";
        PricePushService.port = server.getLocalPort();
        service = Robolectric.buildService(PricePushService.class).create().startCommand(0, 1);
        DataInputStream in = login(0);
        frame(in, 10);

        service.destroy();
        service = null;
        long end = System.currentTimeMillis() + 5000;
        int read;
        while ((read = in.read()) != -1 && System.currentTimeMillis() < end) {
            // heartbeats, until the client closes the connection
        }
        assertEquals(-1, read);
        server.setSoTimeout(3000);
        assertThrows(SocketTimeoutException.class, server::accept);
    }
}
