package com.jalvirex.framework.support.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.framework.support.fingerprint.server.DefFingerEventIntercept;
import com.jalvirex.framework.support.fingerprint.server.FingerprintResultListener;
import com.jalvirex.framework.support.fingerprint.server.TkFingerprintAuthServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthTest {

    /** The plugin's store (50042 save, 50043 read); "isEncrypt":"1" keeps the value encrypted. */
    private final Map<String, String> store = new HashMap<>();
    private final IModule storeModule = new IModule() {
        @Override
        public String onMessageReceive(AppMessage msg) {
            JSONObject c = msg.getContent();
            boolean enc = "1".equals(c.optString("isEncrypt"));
            try {
                if (msg.getMsgId() == 50042) {
                    store.put(c.getString("key"), (enc ? "enc:" : "") + c.getString("value"));
                    return "{\"error_no\":\"0\"}";
                }
                String v = store.containsKey(c.getString("key")) ? store.get(c.getString("key")) : "";
                v = enc ? v.replaceFirst("^enc:", "") : v;
                return new JSONObject().put("error_no", "0").put("results", new JSONArray().put(new JSONObject().put("value", v))).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onModuleMessage(ModuleMessage message) {
        }
    };

    @After
    public void tearDown() {
        ModuleManager.getInstance().unRegisterModule("store");
    }

    @Test
    public void matchStoresTheFingerprintSetAndNoEnrolmentIsReported() {
        ModuleManager.getInstance().registerModule(storeModule, "store");
        ShadowFingerprintManager device = Shadow.extract( RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE));
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(2);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TkFingerprintAuthServer server = new TkFingerprintAuthServer(activity);
        assertTrue(server.isHardwareSupported());

        server.authFingerprint(new FingerprintResultListener());
        shadowOf(Looper.getMainLooper()).idle();
        device.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("enc:0|1|", store.get("localFingerprintIds"));
        assertTrue(server.isOpenFingerprintAuth());
        assertFalse(server.isFingerprintChanged());
        device.setDefaultFingerprints(3);
        assertTrue(server.isFingerprintChanged());

        server.clearLocalAuthFingerprintIds();
        device.setDefaultFingerprints(0);
        final boolean[] noFinger = {false};
        server.authFingerprint(new FingerprintResultListener(), new DefFingerEventIntercept() {
            @Override
            public boolean onInterceptAddFingerEvent() {
                noFinger[0] = true;
                return true;
            }
        });
        assertTrue(noFinger[0]);
    }
}
