package com.sensetime.ssidmobile.sdk.liveness.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jalvirex.faceliveness.util.FileUtil;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.InteractiveConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ThresholdConfig;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class STInteractiveLivenessDetectorTest {

    @Test
    public void initStopsAtTheMissingLicenseFile() {
        Context context = RuntimeEnvironment.getApplication();
        String license = FileUtil.copyAssetsToFile(context, "sensetime/interactive/SSID_LVENESS_INTERACTIVE.lic",
                context.getCacheDir() + "/models/");
        assertNull(license);
        STInteractiveLivenessDetector detector = new STInteractiveLivenessDetector();
        try {
            detector.initWithConfig(context, new InteractiveConfig.Builder().withLicensePath(license)
                    .withModelsConfig(new ModelsConfig.Builder().build())
                    .withThresholdConfig(new ThresholdConfig.Builder().build()).build(), (OnInteractiveLivenessListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{OnInteractiveLivenessListener.class}, (p, m, a) -> null));
            fail();
        } catch (STException e) {
            assertEquals(-1001, e.getCode());
            assertTrue(e.getMessage().startsWith("license file not found"));
        }
        try {
            detector.setDetectMotionTypes(new int[]{1});
            fail();
        } catch (IllegalStateException expected) {
            // the detector never started
        }
    }
}
