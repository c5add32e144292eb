package com.android.thinkive.framework.message.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.PluginTempActivity;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.gesturelock.GestureLockActivity;
import com.jalvirex.framework.support.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Framework handlers that open native screens, played from the page through the web view's JS interface. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MyWebView page = new MyWebView(activity);

    private int send(String json) throws Exception {
        MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        return new JSONObject(js.sendMessage(json)).getInt("error_no");
    }

    private JSONObject answer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(page).getLastLoadedUrl();
        return new JSONObject(url.substring("javascript:callMessage(".length(), url.length() - 1));
    }

    /** The phone's contacts: contact 7, Li Lei, with one number. */
    public static class Contacts extends ContentProvider {
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (uri.getPath().endsWith("/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("contact_id = 7".equals(selection)) {
                    phones.addRow(new Object[]{"13800000000"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "Li Lei", "1"});
            return contact;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The page asks for a contact; the contact screen opens and the user picks contact 7. */
    private void pickContact() throws Exception {
        assertEquals(0, send("{\"funcNo\":\"50222\"}"));
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        PluginTempActivity temp = Robolectric.buildActivity(PluginTempActivity.class, screen).setup().get();
        Intent picker = shadowOf(temp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(temp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /** The user answers the system's READ_CONTACTS request. */
    private void answerPermission(int result) {
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.READ_CONTACTS, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void page50222GetsThePickedContactOnlyWithReadContacts() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        pickContact();
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(page).getLastLoadedUrl());

        pickContact();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        JSONObject answer = answer();
        assertEquals(50222, answer.getInt("funcNo"));
        assertEquals("Li Lei", answer.getString("name"));
        assertEquals("13800000000", answer.getString("phone"));
    }

    @Test
    public void page50230SharesFromTheDialogToTheChosenPlatform() throws Exception {
        assertEquals(-5023002, send("{\"funcNo\":\"50230\",\"title\":\"T\",\"link\":\"http://127.0.0.1/s\"}"));
        assertEquals(0, send("{\"funcNo\":\"50230\",\"title\":\"T\",\"content\":\"c\",\"link\":\"http://127.0.0.1/s\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("T", ((TextView) dialog.findViewById(R.id.tv_share_title)).getText().toString());
        assertEquals("http://127.0.0.1/s", ((TextView) dialog.findViewById(R.id.tv_share_link)).getText().toString());
        ((ViewGroup) dialog.findViewById(R.id.ll_share_platforms)).getChildAt(1).performClick();
        JSONObject answer = answer();
        assertEquals(50230, answer.getInt("funcNo"));
        assertEquals("WechatMoments", answer.getString("shareType"));
        assertEquals("1", answer.getString("flag"));
    }

    @Test
    public void page50231SharesToTheNamedPlatformAndSends50232() throws Exception {
        final List<AppMessage> common = new ArrayList<AppMessage>();
        ModuleManager.getInstance().registerModule(new IModule() {
            public String onMessageReceive(AppMessage msg) {
                common.add(msg);
                return "";
            }

            public void onModuleMessage(ModuleMessage message) {
            }
        }, "common");
        assertEquals(-5023101, send("{\"funcNo\":\"50231\",\"content\":\"c\"}"));
        assertEquals(-5023102, send("{\"funcNo\":\"50231\",\"shareType\":\"22\"}"));
        assertEquals(0, send("{\"funcNo\":\"50231\",\"moduleName\":\"news\",\"shareType\":\"22\",\"content\":\"c\",\"imgUrl\":\"/no.png\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        ModuleManager.getInstance().unRegisterModule("common");
        assertEquals(1, common.size());
        assertEquals(50232, common.get(0).getMsgId());
        assertEquals("news", common.get(0).getSourceModule());
        assertEquals("Wechat", common.get(0).getContent().getString("shareType"));
        assertEquals("1", common.get(0).getContent().getString("flag"));
    }

    @Test
    public void page50252ShowsAColumnPerLevelAndAnswersTheChosenValues() throws Exception {
        assertEquals(0, send("{\"funcNo\":\"50252\",\"column\":2,\"selector\":\"s\",\"data\":[{\"label\":\"A\",\"value\":\"a\","
                + "\"children\":[{\"label\":\"X\",\"value\":\"x\"},{\"label\":\"B\",\"value\":\"b\"}]},{\"label\":\"C\",\"value\":\"c\",\"children\":[]}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        NumberPicker second = (NumberPicker) popup.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_options2);
        assertArrayEquals(new String[]{"A", "C"}, ((NumberPicker) popup.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_options1)).getDisplayedValues());
        assertArrayEquals(new String[]{"X", "B"}, second.getDisplayedValues());
        assertEquals(View.GONE, popup.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_options3).getVisibility());
        second.setValue(1);
        popup.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_btn_submit).performClick();
        JSONObject answer = answer();
        assertEquals(50253, answer.getInt("funcNo"));
        assertEquals("a|b", answer.getString("value"));
        assertEquals("s", answer.getString("selector"));
    }

    private GestureLockActivity lockScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(GestureLockActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** A stroke through the dots, by index (row by row). */
    private static void draw(GestureLockActivity screen, int... dots) {
        View grid = screen.findViewById(com.android.thinkive.gesturelock.R.id.gesture_pattern);
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3, y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private String tip(GestureLockActivity screen) {
        return ((TextView) screen.findViewById(com.android.thinkive.gesturelock.R.id.tv_gesture_tip)).getText().toString();
    }

    @Test
    public void page50260SetsGesturePassword50261VerifiesIt50264CancelsIt() throws Exception {
        assertEquals(0, send("{\"funcNo\":\"50260\",\"account\":\"u1\"}"));
        GestureLockActivity screen = lockScreen();
        draw(screen, 0, 1, 2, 5);
        draw(screen, 0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", tip(screen));
        draw(screen, 0, 1, 2, 5);
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        JSONObject answer = answer();
        assertEquals(50265, answer.getInt("funcNo"));
        assertEquals("0", answer.getString("result"));
        assertEquals("1", answer.getString("flag"));

        String verify = "{\"funcNo\":\"50261\",\"account\":\"u1\",\"errorNum\":\"2\"}";
        send(verify);
        screen = lockScreen();
        draw(screen, 6, 7, 8, 5);
        assertEquals("密码错误，还可以再输入1次", tip(screen));
        draw(screen, 0, 1, 2, 5);
        assertEquals("0", answer().getString("result"));
        assertEquals("3", answer().getString("flag"));
        send(verify);
        screen = lockScreen();
        draw(screen, 6, 7, 8, 5);
        draw(screen, 6, 7, 8, 5);
        assertEquals("-1", answer().getString("result"));

        send("{\"funcNo\":\"50264\",\"account\":\"u1\",\"flag\":\"0\"}");
        draw(lockScreen(), 0, 1, 2, 5);
        answer = answer();
        assertEquals("0", answer.getString("result"));
        assertEquals("0", answer.getString("flag"));
        send(verify);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
