package dalravex.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import dalravex.CardFrames;
import dalravex.UnsettableCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class CardRecoActivityTest {
    private final StringBuilder events = new StringBuilder();
    private EXBankCardInfo card;

    private final DataCallBack callBack = new DataCallBack() {
        public void onRecSuccess(int code, EXBankCardInfo info) { events.append("success:").append(code); card = info; }
        public void onRecCanceled(int code) { events.append("canceled:").append(code); }
        public void onRecFailed(int code, Bitmap b) { events.append("failed:").append(code); }
        public void onCameraDenied() { events.append("denied"); }
    };

    private CardRecoActivity openScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        BankManager.getInstance().setView(null);
        BankManager.getInstance().showLogo(false);
        BankManager.getInstance().recognize(callBack, host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CardRecoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CardRecoActivity.class, started).setup().get();
    }

    @Test
    public void frameWithCardGoesBackToCaller_trialLogoShows() throws Exception {
        CardRecoActivity screen = openScreen();
        int logo = screen.getResources().getIdentifier("bank_logo", "id", screen.getPackageName());
        assertEquals(View.VISIBLE, screen.findViewById(logo).getVisibility());
        Camera camera = Camera.open();
        screen.onPreviewFrame(CardFrames.nv21(null), camera);
        assertEquals("", events.toString());
        screen.onPreviewFrame(CardFrames.nv21(
                "{\"cardNum\":\"6222 0212 3456 7890 123\",\"bankName\":\"工商银行(ICBC)\",\"bankCardType\":\"借记卡\"}"), camera);
        assertEquals("success:0", events.toString());
        assertEquals("6222021234567890123", card.strNumbers);
        assertEquals("工商银行(ICBC)", card.strBankName);
        assertEquals("借记卡", card.strCardType);
        assertTrue(card.bitmap.getWidth() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backCancels() {
        CardRecoActivity screen = openScreen();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("canceled:1", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Implements(Camera.class)
    public static class DeniedCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = DeniedCamera.class)
    public void noCameraPermission() {
        Activity host = Robolectric.setupActivity(Activity.class);
        BankManager.getInstance().recognize(callBack, host);
        assertEquals("denied", events.toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    @Config(shadows = UnsettableCamera.class)
    public void aCameraThatRefusesItsSettingsIsDeniedAndReleased() {
        BankManager.getInstance().setView(null);
        BankManager.getInstance().recognize(callBack, Robolectric.setupActivity(Activity.class));
        assertEquals("denied", events.toString());
        assertTrue(shadowOf(UnsettableCamera.refused).isReleased());
    }
}
