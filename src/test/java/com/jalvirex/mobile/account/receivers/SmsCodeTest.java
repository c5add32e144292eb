package com.jalvirex.mobile.account.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    private final List<String> sent = new ArrayList<String>();

    private void registerPage() {
        ModuleManager.getInstance().registerModule(new IWebModule() {
            public void sendMessageByWebModule(AppMessage m) { sent.add(m.getMsgId() + ":" + m.getContent().optString("smsCode")); }
            public String onMessageReceive(AppMessage m) { return null; }
            public void onModuleMessage(ModuleMessage m) { }
        }, "open");
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender with a 7-bit text body. */
    private static byte[] deliverPdu(String from, String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); out.write(4); out.write(from.length()); out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int lo = from.charAt(i) - '0';
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(hi << 4 | lo);
        }
        out.write(0); out.write(0);
        out.write(new byte[] {0x62, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] ud = GsmAlphabet.stringToGsm7BitPacked(body);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    public static class Inbox extends ContentProvider {
        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor inbox = new MatrixCursor(cols);
            inbox.addRow(new Object[] {9, "1069", "示例公司验证码 6053，销户用", 0});
            return inbox;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String w, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    @Test
    public void receiverAndObserverHandTheCodeToThePage() throws Exception {
        registerPage();
        // The shipped configuration's SMS_CHANNEL, as CoreApplication loads it, decides the senders.
        Intent other = new Intent(SMSReceiver.SMS_RECEIVED_ACTION);
        other.putExtra("pdus", new Object[] {deliverPdu("95500", "code 1234 ref 77")});
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), other);
        Intent sms = new Intent(SMSReceiver.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {deliverPdu("10690001", "code 4821 ref 77")});
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        new SMSObserver(activity, new Handler(Looper.getMainLooper())).onChange(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals("[60060:4821, 60060:6053]", sent.toString());
    }
}
