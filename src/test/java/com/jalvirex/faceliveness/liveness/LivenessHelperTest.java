package com.jalvirex.faceliveness.liveness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivenessHelperTest {

    @Test
    public void licenseCheckStopsTheDetector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String[] error = new String[1];
        ISilentLiveness liveness = LivenessHelper.getInstance();
        liveness.init(app, Collections.singletonMap("actionGroup", "0,3"), null);
        liveness.setEventListener((LivenessEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LivenessEventListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onError")) {
                        error[0] = (String) a[0];
                    }
                    return null;
                }));
        for (int i = 0; i < 200 && error[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(error[0], error[0].startsWith("license file not found"));
        assertFalse(liveness.isInitialized());
    }
}
