package com.iflytek.aipsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.aipsdk.asr.RecognizerListener;
import com.iflytek.aipsdk.asr.RecognizerResult;
import com.iflytek.aipsdk.asr.SpeechRecognizer;
import com.iflytek.aipsdk.audio.AudioHelper;
import com.iflytek.aipsdk.audio.AudioListener;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.ivw.IvwAudioHelper;
import com.iflytek.aipsdk.ivw.IvwAudioListener;
import com.iflytek.aipsdk.nlp.NlpHelper;
import com.iflytek.aipsdk.personal.IPersResListener;
import com.iflytek.aipsdk.personal.PersRes;
import com.iflytek.aipsdk.session.SessionHelper;
import com.iflytek.aipsdk.translate.Translate;
import com.iflytek.aipsdk.tts.SpeechSynthesizer;
import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.tts.SpeakSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpeechUtility.createUtility(app, null);
    }

    /** PCM in the stand-ins' form: each character as 10 ms of its code, then 10 ms of silence. */
    static byte[] pcm(String text) {
        byte[] out = new byte[text.length() * 640];
        for (int c = 0; c < text.length(); c++) {
            for (int i = c * 640; i < c * 640 + 320; i += 2) {
                out[i] = (byte) text.charAt(c);
                out[i + 1] = (byte) (text.charAt(c) >> 8);
            }
        }
        return out;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static class Heard implements RecognizerListener {
        final List<String> results = new CopyOnWriteArrayList<>();
        final List<SpeechError> errors = new CopyOnWriteArrayList<>();
        public void onError(SpeechError error) { errors.add(error); }
        public void onBeginOfSpeech() {}
        public void onEndOfSpeech() {}
        public void onVolumeChanged(int volume, byte[] data) {}
        volatile boolean last;
        public void onResult(RecognizerResult result, boolean isLast) { results.add(result.getResultString()); last |= isLast; }
        /** The text of all results: each carries only what no earlier one did. */
        String text() throws Exception {
            StringBuilder text = new StringBuilder();
            for (String r : results) text.append(r.isEmpty() ? "" : new JSONObject(r).getString("result"));
            return text.toString();
        }
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
        public void onRecordBuffer(byte[] audio) {}
    }

    @Test
    public void recognizerHearsTextInWrittenPcmAndReportsEngineErrors() throws Exception {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(app, null);
        recognizer.setParameter("param", "appid=test");
        recognizer.setParameter("audio_source", "-2");
        Heard heard = new Heard();
        assertEquals(0, recognizer.startListening(heard));
        byte[] audio = pcm("你好");
        assertEquals(0, recognizer.writeAudio(audio, 0, audio.length));
        recognizer.stopListening();
        waitFor(() -> heard.last);
        assertEquals("你好", heard.text());
        assertTrue(heard.errors.isEmpty());

        Heard silence = new Heard();
        recognizer.startListening(silence);
        recognizer.writeAudio(new byte[3200], 0, 3200);
        recognizer.stopListening();
        waitFor(() -> !silence.errors.isEmpty());
        assertEquals(10118, silence.errors.get(0).getErrorCode());
        assertTrue(silence.errors.get(0).getErrorDescription().startsWith("您好像没有说话哦"));

        Thread worker = recognizer.mRecognizer.workerThread;
        assertTrue(recognizer.destroy());
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    static class Spoken implements SynthesizerListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        public void onSpeakBegin() { events.add("begin"); }
        public void onSpeakPaused() { events.add("paused"); }
        public void onSpeakResumed() { events.add("resumed"); }
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) { events.add("buffer"); }
        public void onSpeakProgress(float percent, int beginPos, int endPos) { events.add("progress"); }
        public void onCompleted(SpeechError error) { events.add("completed " + (error == null ? null : error.getErrorCode())); }
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { events.add("event " + eventType); }
        public void onBufferCompleted(String audioPath, int audioBytes) {}
        public void onPreError(int code) {}
    }

    @Test
    public void synthesizerPlaysThroughAudioTrackAndPausesResumesStops() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // synthesized audio is held (its 21001 notice waits) until the test has paused, so the
        // pause lands before the player can have anything to write
        Semaphore held = new Semaphore(0);
        Spoken listener = new Spoken() {
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                if (eventType == 21001) { held.acquireUninterruptibly(); held.release(); }
                super.onEvent(eventType, arg1, arg2, obj);
            }
        };
        List<String> events = listener.events;
        SpeechSynthesizer tts = new SpeechSynthesizer(app, null);
        tts.setParameter("tts_data_notify", "true");
        assertEquals(0, tts.startSpeaking("你好", listener));
        tts.mImpl.pauseSpeaking();
        held.release();
        waitFor(() -> events.contains("begin") && events.contains("paused"));
        Thread.sleep(100);
        assertEquals(0, played.get());
        assertTrue(tts.isSpeaking());

        tts.mImpl.resumeSpeaking();
        waitFor(() -> events.contains("completed null"));
        // 120 ms of 16 kHz 16-bit audio per character
        assertEquals(2 * 3840, played.get());
        assertTrue(events.contains("resumed") && events.contains("buffer") && events.contains("progress"));

        held.drainPermits();
        events.clear();
        tts.startSpeaking("再见", listener);
        tts.mImpl.pauseSpeaking();
        held.release();
        waitFor(() -> events.contains("begin")); // its player runs, held by the pause
        tts.stopSpeaking();
        assertFalse(tts.isSpeaking());
        Thread.sleep(100);
        assertEquals(2 * 3840, played.get());
    }

    @Test
    public void aPlayerErrorReachesTheListenerAndAnUnstartedSessionResumesQuietly() throws Exception {
        Spoken listener = new Spoken();
        SpeechSynthesizer tts = new SpeechSynthesizer(app, null);
        tts.startSpeaking("你好", listener);
        tts.mImpl.pauseSpeaking();
        waitFor(() -> listener.events.contains("begin"));
        // the player fails while speaking: the session is cancelled and the caller told why
        tts.mImpl.speakingSession.playListener.onError(new SpeechError(20011));
        waitFor(() -> listener.events.contains("completed 20011"));

        SpeakSession unstarted = new SpeakSession(app);
        unstarted.resumeSpeaking();
        assertFalse(unstarted.isSpeaking());
    }

    @Test
    public void wakeHelperWakesOnlyOnAudioCarryingTheWord() throws Exception {
        StringBuilder params = new StringBuilder("res=1");
        for (String name : new String[] {"mlp", "filler", "keyword", "gram", "content"}) {
            File file = new File(app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.equals("keyword") ? "小飞小飞\n".getBytes("UTF-8") : name.equals("content") ? new byte[0] : new byte[] {1});
            }
            params.append(',').append(name).append("_resource=").append(file.getAbsolutePath());
        }
        List<String> inits = new CopyOnWriteArrayList<>();
        List<String> wakes = new CopyOnWriteArrayList<>();
        IvwAudioHelper ivw = new IvwAudioHelper(app);
        ivw.initIvw(params.toString(), (message, code) -> inits.add(code + " " + message));
        assertEquals("0 init success", inits.get(inits.size() - 1));
        IvwAudioListener listener = new IvwAudioListener() {
            public void onRecordStart() {}
            public void onWakeUp(String result, int beam) { wakes.add(result); }
            public void onRecordBuffer(byte[] buffer, int length) {}
            public void onRecordReleased() {}
            public void onError(int error) { wakes.add("error " + error); }
        };
        ivw.startAudio(pcm("你好"), listener);
        assertTrue(wakes.isEmpty());
        ivw.startAudio(pcm("小飞小飞"), listener);
        assertEquals("小飞小飞", new JSONObject(wakes.get(0)).getString("keyword"));
    }

    @Test
    public void audioHelperReportsSpeechStartAndEndFromMicrophone() throws Exception {
        byte[] speech = pcm("好的好的好的");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int count = Math.max(0, Math.min(size, speech.length - position));
                System.arraycopy(speech, position, data, offset, count);
                java.util.Arrays.fill(data, offset + count, offset + size, (byte) 0);
                position += count;
                try {
                    Thread.sleep(10); // a microphone gives a frame every 40 ms
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        List<Integer> states = new CopyOnWriteArrayList<>();
        AudioHelper helper = new AudioHelper(app);
        AudioListener listener = new AudioListener() {
            public void onError(int error) { states.add(-error); }
            public void onRecordBuffer(byte[] buffer, int status) { states.add(status); }
        };
        assertEquals(0, helper.startRecord("mi=40", listener));
        waitFor(() -> states.contains(3));
        helper.stopRecord();
        assertEquals(Integer.valueOf(2), states.get(0));
        assertTrue(states.indexOf(3) > states.lastIndexOf(1));
    }

    @Test
    public void nlpTranslateSessionAndPersonalHelpersAnswerFromTheirInput() throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        new NlpHelper().getResult("", "你好 世界", (result, error) -> answers.add(error + " " + result));
        String nlp = answers.poll(5, TimeUnit.SECONDS);
        assertTrue(nlp.startsWith("0 "));
        assertEquals("世界", new JSONObject(nlp.substring(2)).getJSONArray("words").getString(1));

        new Translate().translate("from=cn,to=en", "你好", (result, error) -> answers.add(result));
        assertEquals("ni hao", new JSONObject(answers.poll(5, TimeUnit.SECONDS)).getString("dst"));

        assertEquals("{\"rc\":0,\"csid\":\"abc\"}", new SessionHelper().initSession("", "abc"));

        BlockingQueue<Object> pers = new LinkedBlockingQueue<>();
        IPersResListener listener = new IPersResListener() {
            public void onDownloadResult(byte[] data, int error) { pers.add(data); }
            public void onLoginResult(String result, int error) { pers.add(error); }
            public void onUploadResult(String result, int error) { pers.add(error); }
        };
        PersRes persRes = new PersRes();
        persRes.upload("user1", new byte[] {7, 8, 9}, null, listener);
        assertEquals(0, pers.poll(5, TimeUnit.SECONDS));
        persRes.download("user1", null, listener);
        assertArrayEquals(new byte[] {7, 8, 9}, (byte[]) pers.poll(5, TimeUnit.SECONDS));
    }
}
