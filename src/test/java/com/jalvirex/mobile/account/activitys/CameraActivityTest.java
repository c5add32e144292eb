package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.google.gson.Gson;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.sun.net.httpserver.HttpServer;

import dalravex.CardFrames;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The old line's OCR screen: the ID-card scan's reading and picture go to the upload server, its answer to the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private final LinkedBlockingQueue<JSONObject> page = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    private JSONObject next() throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject m = page.poll(10, TimeUnit.MILLISECONDS);
            if (m != null) return m;
        }
        throw new AssertionError("no 60050");
    }

    @Test
    public void frontScanIsUploadedAndItsReadingReachesThePage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            uploads.add(ex.getRequestHeaders().getFirst("Cookie") + "\n" + body.toString("UTF-8"));
            byte[] out = "{\"errorNo\":0,\"errorMsg\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        IModule open = new IModule() {
            public String onMessageReceive(AppMessage m) {
                if (m.getMsgId() == 60050) page.add(m.getContent());
                return null;
            }
            public void onModuleMessage(com.android.thinkive.framework.module.ModuleMessage m) { }
        };
        ModuleManager.getInstance().registerModule(open, "open");
        try {
            String params = "{\"clientId\":\"c1\",\"imgType\":\"4\",\"moduleName\":\"open\",\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/upload\",\"extParams\":{\"jsessionid\":\"s1\"}}";
            Intent intent = new Intent().putExtra("intent_trans_params", new Gson().fromJson(params, IntentTransformer.class));
            CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
            Intent scan = shadowOf(screen).getNextStartedActivity();
            dalravex.idcard.CaptureActivity capture = Robolectric.buildActivity(dalravex.idcard.CaptureActivity.class, scan).setup().get();
            capture.onPreviewFrame(CardFrames.nv21("{\"name\":\"张三\",\"gender\":\"男\",\"nation\":\"汉\",\"birth\":\"19900115\","
                    + "\"address\":\"北京市东城区1号\",\"cardNum\":\"110101199001150011\"}"), Camera.open());

            assertEquals(1, next().getInt("error_no"));
            JSONObject answer = next();
            String upload = uploads.poll(5, TimeUnit.SECONDS);
            assertTrue(upload.startsWith("JSESSIONID=s1;"));
            assertTrue(upload.contains("name=\"idcard_frontimg\"; filename=\"c1_4.jpg\""));
            assertTrue(upload.contains("name=\"idno\"\r\n\r\n110101199001150011"));
            assertEquals(0, answer.getInt("error_no"));
            assertEquals("110101199001150011", answer.getString("idNo"));
            assertEquals("1990-01-15", answer.getString("birthday"));
            assertTrue(answer.getString("base64").startsWith("data:image/jpg;base64,/9j/"));
            assertTrue(screen.isFinishing());
        } finally {
            ModuleManager.getInstance().unRegisterModule("open", open);
            server.stop(0);
        }
    }
}
