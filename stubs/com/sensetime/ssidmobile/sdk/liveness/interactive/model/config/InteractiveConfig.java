// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the detector's settings,
// with its check that the licence file and the model files are there.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

import com.sensetime.ssidmobile.sdk.liveness.interactive.STException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InteractiveConfig {
    private final String licensePath;
    private final ModelsConfig modelsConfig;
    private final ThresholdConfig thresholdConfig;

    private InteractiveConfig(Builder builder) {
        licensePath = builder.licensePath;
        modelsConfig = builder.modelsConfig;
        thresholdConfig = builder.thresholdConfig;
    }

    public void check() throws STException {
        if (licensePath == null || !new File(licensePath).isFile()) {
            throw new STException("license file not found: " + licensePath, -1001);
        }
        if (modelsConfig == null || thresholdConfig == null) {
            throw new STException("modelsConfig and thresholdConfig can not be null", -1000);
        }
        modelsConfig.check();
    }

    public String getLicenseContent() throws STException {
        try {
            return new String(Files.readAllBytes(new File(licensePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new STException("license file unreadable: " + licensePath, -1001);
        }
    }

    public boolean isMultipleDetectEnable() {
        return false;
    }

    public ModelsConfig getModelsConfig() {
        return modelsConfig;
    }

    public ThresholdConfig getThresholdConfig() {
        return thresholdConfig;
    }

    public static class Builder {
        private String licensePath;
        private ModelsConfig modelsConfig;
        private ThresholdConfig thresholdConfig;

        public Builder withLicensePath(String path) {
            licensePath = path;
            return this;
        }

        public Builder withModelsConfig(ModelsConfig config) {
            modelsConfig = config;
            return this;
        }

        public Builder withThresholdConfig(ThresholdConfig config) {
            thresholdConfig = config;
            return this;
        }

        public InteractiveConfig build() {
            return new InteractiveConfig(this);
        }
    }
}
