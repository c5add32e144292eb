package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.CardFrames;
import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.EXIDCardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final StringBuilder events = new StringBuilder();
    private Parcelable card;

    @Test
    public void scanReadsTheIdCard() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        RecCardManager.getInstance().recognize(new DataCallBack() {
            public void onRecParticularSuccess(Status status, Parcelable result) { card = result; }
            public void onRecSuccess(Status status, CardInfo result) { events.append(status); }
            public void onRecFailed(Status status, Bitmap bitmap) { events.append(status); }
            public void onRecCanceled(Status status) { events.append(status); }
            public void onCameraDenied() { events.append("denied"); }
        }, host, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        Intent started = shadowOf(host).getNextStartedActivity();
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        CardFrames.feed(page, "native_IDpreview_view", "{\"name\":\"李四\",\"cardNum\":\"110101198001010022\"}", events);
        assertEquals("SCAN_SUCCESS", events.toString());
        assertEquals("110101198001010022", ((EXIDCardResult) card).cardnum);
    }
}
