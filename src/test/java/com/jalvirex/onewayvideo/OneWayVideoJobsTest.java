package com.jalvirex.onewayvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.module.ModuleManager;
import com.jalvirex.account.v4.android.message.handler.Message60026;
import com.jalvirex.fxc.open.base.common.TKPluginHelper;
import com.jalvirex.onewayvideo.muxer.MediaMuxerActivity;
import com.jalvirex.onewayvideo.muxer.MediaMuxerActivityLan;
import com.yingke.mediacodec.recorder.glsurface.CameraGlSurfaceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The one-way video: the page's 60026 opens the host screen and its recorder; each question is
 * spoken, the microphone's answer goes to the transcriber, and the result goes back as 60027.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneWayVideoJobsTest {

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
    static final String QUESTIONS = "[{\"tipContent\":\"您是本人吗\",\"standardans\":\"是\",\"failans\":\"不\",\"waitTime\":\"30\"},"
            + "{\"tipContent\":\"您自愿开户吗\",\"standardans\":\"好\",\"failans\":\"没\",\"waitTime\":\"30\"}]";

    /** What the microphone says, then 2 s of silence, over and over (each character 10 ms of its code, 10 ms of silence). */
    static volatile String voice = "";

    Application app;
    Activity host, recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sent.clear();
        ModuleManager.getInstance().registerModule(OPEN, "open");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                String text = voice;
                for (int i = 0; i < size; i += 2, position += 2) {
                    int at = position % 640;
                    int said = position / 640 % (text.length() + 100);
                    char c = said < text.length() ? text.charAt(said) : 0;
                    data[offset + i] = (byte) (at < 320 ? c : 0);
                    data[offset + i + 1] = (byte) (at < 320 ? c >> 8 : 0);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ModuleManager.getInstance().unRegisterModule("open", OPEN);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static JSONObject next(int funcNo) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppMessage m = sent.poll(10, TimeUnit.MILLISECONDS);
            if (m != null && m.getMsgId() == funcNo) return m.getContent();
        }
        throw new AssertionError("no message " + funcNo);
    }

    /** The preview frame the front camera gives (NV21 of its preview size). */
    static void frame(Activity recorder) throws Exception {
        Field field = CameraGlSurfaceView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(recorder.findViewById(R.id.camera_preview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 120);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Plays the page's 60026, records with the recorder it opens and hands its result back. */
    <H extends Activity> H record(String params, Class<H> hostType, Class<? extends Activity> recorderType,
                                  Activity starter) throws Exception {
        if (params != null) {
            JSONObject content = new JSONObject(params);
            content.put("funcNo", 60026);
            Thread.sleep(2001); // 60026 drops a repeat within 2 s
            new Message60026().handlerMessage(host, new AppMessage("open", 60026, content));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(hostType.getName(), intent.getComponent().getClassName());
        H screen = Robolectric.buildActivity(hostType, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(recorderType.getName(), request.intent.getComponent().getClassName());
        recorder = Robolectric.buildActivity(recorderType, request.intent).setup().get();
        waitFor(() -> recorder.findViewById(R.id.camera_preview) != null);
        for (int i = 0; i < 300 && !recorder.findViewById(R.id.tv_start_video).isEnabled(); i++) {
            if (i % 50 == 0) frame(recorder);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        recorder.findViewById(R.id.tv_start_video).performClick();
        for (int i = 0; i < 3000 && !recorder.isFinishing(); i++) {
            if (i % 50 == 0) frame(recorder);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(recorder.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        return screen;
    }

    @Test
    public void twoQuestionsAnsweredRightReturnTheVideoAs60027() throws Exception {
        voice = "是好";
        String params = new JSONObject().put("moduleName", "open").put("iflyAsrParameter", "appid=test").put("questionArray", QUESTIONS)
                .put("beforeVideoArray", "[]").put("afterVideoArray", "[{\"tipContent\":\"结束\"}]")
                .put("resultType", "2").toString();
        SmartVideoActivity screen = record(params, SmartVideoActivity.class, MediaMuxerActivity.class, host);
        assertEquals("好", ((TextView) recorder.findViewById(R.id.tv_answer_result)).getText().toString()); // question 2's answer judged
        screen.findViewById(R.id.fxc_kh_smart_video_upload).performClick();
        JSONObject result = next(60027);
        assertEquals(result.toString(), 0, result.getInt("error_no"));
        assertTrue(result.getString("headBase64").startsWith("data:image/jpg;base64,"));
        assertTrue(new File(result.getString("filePath")).length() > 0);
    }

    @Test
    public void theLandscapeStarterRecordsThroughTheLandscapeScreens() throws Exception {
        voice = "是好";
        final Map<String, String>[] result = new Map[1];
        TKPluginHelper.videoRecordAuto(host).landscape(true).iflyAsrParameter("appid=test").iflyTtsParameter("appid=test").questionArray(QUESTIONS)
                .beforeVideoArray("[{\"tipContent\":\"请正视屏幕\"}]").start(new TKPluginHelper.IRecordVideoCallback() {
                    @Override
                    public void onVideoResult(Map<String, String> map) {
                        result[0] = map;
                    }
                });
        SmartVideoActivityLan screen = record(null, SmartVideoActivityLan.class, MediaMuxerActivityLan.class, host);
        assertEquals("好", ((TextView) recorder.findViewById(R.id.tv_answer_result)).getText().toString());
        screen.findViewById(R.id.fxc_kh_smart_video_upload).performClick();
        waitFor(() -> result[0] != null);
        assertEquals("0", result[0].get("error_no"));
        assertTrue(result[0].get("videoBase64").startsWith("data:video/mp4;base64,"));
    }

    @Test
    public void aWrongAnswerAtThePagesLimitEndsWithItsError() throws Exception {
        voice = "是没";
        String params = new JSONObject().put("moduleName", "open").put("iflyAsrParameter", "appid=test").put("questionArray", QUESTIONS)
                .put("totalWrongAnswerFailureCount", 1).toString();
        record(params, SmartVideoActivity.class, MediaMuxerActivity.class, host);
        assertEquals(-7, next(60027).getInt("error_no"));
    }

    @Test
    public void theServersFaceCheckFailingEndsWithItsError() throws Exception {
        voice = "是的";
        final AtomicInteger checks = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // the first check passes, which opens recording; the later ones fail
            byte[] body = ("{\"error_no\":\"0\",\"results\":[{\"face_pass\":\"" + (checks.getAndIncrement() == 0 ? 1 : 0)
                    + "\",\"check_desc\":\"no face\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String params = new JSONObject().put("moduleName", "open").put("iflyAsrParameter", "appid=test").put("questionArray", QUESTIONS)
                    .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/face").put("faceDetectInterval", 1)
                    .put("maxFailureCountPerFaceDetect", 1).put("isRejectToH5", 1).toString();
            record(params, SmartVideoActivity.class, MediaMuxerActivity.class, host);
            assertEquals(-4, next(60027).getInt("error_no"));
        } finally {
            server.stop(0);
        }
    }
}
