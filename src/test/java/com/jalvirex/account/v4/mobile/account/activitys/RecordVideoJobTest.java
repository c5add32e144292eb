package com.jalvirex.account.v4.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.account.v4.android.message.handler.Message60030;
import com.jalvirex.fxc.open.record.recorder.glsurface.MediaCodecRecordGlSurfaceView;
import com.jalvirex.mobile.account.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 60030, handed to the handler as OpenWebFragment's switch does: the record screen, a recording
 * fed with camera frames, the preview's submit (60031), and the face check's failure screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordVideoJobTest {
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
    Activity host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ModuleManager.getInstance().registerModule(OPEN, "open");
        // the device's H.264 encoder and the prompt's length
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2,
                (in, out) -> out.put(in)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sent.clear();
    }

    @After
    public void tearDown() {
        ModuleManager.getInstance().unRegisterModule("open", OPEN);
    }

    <T extends Activity> T screen(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    RecordVideoActivity open(String extra) throws Exception {
        JSONObject content = new JSONObject("{\"readString\":\"本人自愿开户\",\"prepareWords\":\"请正对屏幕\","
                + "\"shortestTime\":1,\"longestTime\":5" + extra + "}");
        new Message60030().handlerMessage(host, new AppMessage(60030, content));
        RecordVideoActivity record = screen(host, RecordVideoActivity.class);
        assertEquals("本人自愿开户", ((TextView) record.findViewById(R.id.fxc_kh_single_video_notice_text)).getText().toString());
        assertEquals("请正对屏幕", ((TextView) record.findViewById(R.id.fxc_kh_single_video_tips)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600)); // the prompt plays and ends
        return record;
    }

    /** Camera frames for a while, as the preview hands them over. */
    static void frames(RecordVideoActivity record, int millis) throws Exception {
        MediaCodecRecordGlSurfaceView view = record.findViewById(R.id.fxc_kh_single_video_surfaceview);
        for (int t = 0; t < millis && shadowOf(record).peekNextStartedActivity() == null; t += 100) {
            view.onPreviewFrame(new byte[view.getImageWidth() * view.getImageHeight() * 3 / 2], null);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static JSONObject next(int funcNo) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppMessage m = sent.poll(10, TimeUnit.MILLISECONDS);
            if (m != null && m.getMsgId() == funcNo) return m.getContent();
        }
        throw new AssertionError("no " + funcNo);
    }

    @Test
    public void recordingReachesPreviewWhoseSubmitReturns60031() throws Exception {
        RecordVideoActivity record = open("");
        assertTrue(record.findViewById(R.id.fxc_kh_single_video_record).isEnabled());
        record.findViewById(R.id.fxc_kh_single_video_record).performClick();
        record.findViewById(R.id.fxc_kh_single_video_stop).performClick();
        assertEquals("录制时间不得少于1秒", ShadowToast.getTextOfLatestToast());
        frames(record, 1500);
        record.findViewById(R.id.fxc_kh_single_video_stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PreviewVideoActivity preview = screen(record, PreviewVideoActivity.class);
        preview.findViewById(R.id.fxc_kh_single_video_upload).performClick();
        JSONObject result = next(60031);
        assertEquals("0", result.getString("error_no"));
        assertTrue(result.getString("videoBase64").startsWith("data:video/mp4;base64,") && result.getString("videoBase64").length() > 1000);
        assertTrue(result.getInt("video_length") >= 1);
        assertTrue(result.getString("start_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void failedFaceCheckShowsFailureScreenWhoseRetryRecordsAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error_no\":\"0\",\"results\":[{\"is_single_face\":\"1\",\"face_pass\":\"0\",\"check_desc\":\"未检测到人脸\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RecordVideoActivity record = open(",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                    + "/face\",\"maxFailureCountPerFaceDetect\":1");
            frames(record, 300); // the first check answers: recording may start
            record.findViewById(R.id.fxc_kh_single_video_record).performClick();
            frames(record, 10000); // until the checks fail
            RecordVideoFailedActivity failed = screen(record, RecordVideoFailedActivity.class);
            assertEquals("由于长时间未检测到面部在框，本次视频录制失败，请重新录制。",
                    ((TextView) failed.findViewById(R.id.tv_error_info)).getText().toString());
            failed.findViewById(R.id.fxc_kh_single_video_reload).performClick();
            Intent again = shadowOf(failed).getNextStartedActivity();
            assertEquals(RecordVideoActivity.class.getName(), again.getComponent().getClassName());
            assertEquals(1, again.getIntExtra("currDetectFailureCount", 0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closedPreviewLeavesNoTimerNorRetryRunning() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "v.mp4"), broken = new File(dir, "broken.mp4"), frame = new File(dir, "frame.jpg");
        video.createNewFile();
        broken.createNewFile();
        try (FileOutputStream out = new FileOutputStream(frame)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("cannot be prepared"));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (Class<? extends Activity> type : Arrays.asList(PreviewVideoActivity.class, PreviewVideoActivityLan.class)) {
            for (File file : Arrays.asList(video, broken)) {
                Intent intent = new Intent().putExtra("fileName", file.getPath()).putExtra("firstFrame", frame.getPath());
                ActivityController<? extends Activity> preview = Robolectric.buildActivity(type, intent).setup();
                preview.get().findViewById(R.id.fxc_kh_single_video_play_btn).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // played to its end, or retried
                preview.get().findViewById(R.id.fxc_kh_single_video_play_btn).performClick(); // and again
                preview.get().onBackPressed();
                preview.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        Thread.sleep(300);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), before.contains(thread) || !thread.getName().startsWith("Timer-"));
        }
    }
}
