// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the occlusion and mouth checks.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

public class ThresholdConfig {
    public final boolean mouthOcclusion;
    public final boolean browOcclusion;
    public final boolean eyeOcclusion;
    public final boolean mouthOpen;

    private ThresholdConfig(Builder b) {
        mouthOcclusion = b.mouthOcclusion;
        browOcclusion = b.browOcclusion;
        eyeOcclusion = b.eyeOcclusion;
        mouthOpen = b.mouthOpen;
    }

    /** No colourful-light check is configured by this app. */
    public Object getColorfulConfig() {
        return null;
    }

    public static class Builder {
        private boolean mouthOcclusion;
        private boolean browOcclusion;
        private boolean eyeOcclusion;
        private boolean mouthOpen;

        public Builder withMouthOcclusionEnable(boolean enable) {
            mouthOcclusion = enable;
            return this;
        }

        public Builder withBrowOcclusionEnable(boolean enable) {
            browOcclusion = enable;
            return this;
        }

        public Builder withEyeOcclusionEnable(boolean enable) {
            eyeOcclusion = enable;
            return this;
        }

        public Builder withMouthOpenEnable(boolean enable) {
            mouthOpen = enable;
            return this;
        }

        public ThresholdConfig build() {
            return new ThresholdConfig(this);
        }
    }
}
