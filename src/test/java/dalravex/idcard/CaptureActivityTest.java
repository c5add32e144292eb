package dalravex.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import dalravex.CardFrames;
import dalravex.exocrengine.EXIDCardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String FRONT = "{\"name\":\"张三\",\"gender\":\"男\",\"nation\":\"汉\",\"birth\":\"19900115\","
            + "\"address\":\"北京市东城区1号\",\"cardNum\":\"110101199001150011\"}";
    private static final String BACK = "{\"issuance\":\"北京市公安局东城分局\",\"validDate\":\"20200101-20400101\"}";
    private final StringBuilder events = new StringBuilder();
    private EXIDCardResult card;

    private final IDCardManager.IDCallBack callBack = new IDCardManager.IDCallBack() {
        public void onCameraDenied() { events.append("denied"); }
        public void onRecSuccess(int code, EXIDCardResult result) { events.append("success:").append(code); card = result; }
        public void onRecFailed(int code, Bitmap b) { events.append("failed:").append(code); }
        public void onRecCanceled(int code) { events.append("canceled:").append(code); }
    };

    private CaptureActivity openScreen(boolean front) {
        Activity host = Robolectric.setupActivity(Activity.class);
        IDCardManager.getInstance().recognizeWithSide(callBack, host, front);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(front, started.getBooleanExtra("isFont", !front));
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    @Test
    public void frontScanSkipsTheBackAndReadsTheFront() throws Exception {
        CaptureActivity screen = openScreen(true);
        Camera camera = Camera.open();
        screen.onPreviewFrame(CardFrames.nv21(BACK), camera);
        assertEquals("", events.toString());
        assertFalse(screen.isFinishing());
        screen.onPreviewFrame(CardFrames.nv21(FRONT), camera);
        assertEquals("success:0", events.toString());
        assertEquals(1, card.type);
        assertEquals("张三", card.name);
        assertEquals("110101199001150011", card.cardnum);
        assertEquals("19900115", card.birth);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backScanReadsTheBack() throws Exception {
        CaptureActivity screen = openScreen(false);
        screen.onPreviewFrame(CardFrames.nv21(BACK), Camera.open());
        assertEquals("success:0", events.toString());
        assertEquals(2, card.type);
        assertEquals("20200101-20400101", card.validdate);
        assertEquals("北京市公安局东城分局", card.office);
    }
}
