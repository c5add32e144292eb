package com.jalvirex.framework.support.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.thinkive.framework.storage.DatabaseStorage;
import com.jalvirex.framework.support.fingerprint.server.DefFingerEventIntercept;
import com.jalvirex.framework.support.fingerprint.server.FingerprintResultListener;
import com.jalvirex.framework.support.fingerprint.server.TkFingerprintAuthServer;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthTest {

    @Test
    public void matchStoresTheFingerprintSetAndNoEnrolmentIsReported() {
        ShadowFingerprintManager device = Shadow.extract( RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE));
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(2);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TkFingerprintAuthServer server = new TkFingerprintAuthServer(activity);
        assertTrue(server.isHardwareSupported());
        assertFalse(server.isOpenFingerprintAuth());

        server.authFingerprint(new FingerprintResultListener());
        shadowOf(Looper.getMainLooper()).idle();
        device.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // The framework's 50042 keeps the set encrypted in the app's database; 50043 reads it back.
        DatabaseStorage storage = new DatabaseStorage(activity);
        assertEquals("0|1|", storage.getDecryptData("localFingerprintIds"));
        assertNotEquals("0|1|", storage.loadData("localFingerprintIds"));
        assertTrue(server.isOpenFingerprintAuth());
        assertFalse(server.isFingerprintChanged());
        device.setDefaultFingerprints(3);
        assertTrue(server.isFingerprintChanged());

        server.clearLocalAuthFingerprintIds();
        assertFalse(server.isOpenFingerprintAuth());
        assertTrue(TkPluginMsgHelper.getInstance().call(50043, new JSONObject()).contains("-5004301"));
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
