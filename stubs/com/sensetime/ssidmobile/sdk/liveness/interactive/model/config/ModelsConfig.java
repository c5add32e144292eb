// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the model file paths.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

import com.sensetime.ssidmobile.sdk.liveness.interactive.STException;

import java.io.File;

public class ModelsConfig {
    private final String[] paths;

    private ModelsConfig(String[] paths) {
        this.paths = paths;
    }

    void check() throws STException {
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                throw new STException("model file not found: " + path, -1003);
            }
        }
    }

    public static class Builder {
        // align, august, eye state, head pose, hunter, pageant, liveness
        private final String[] paths = new String[7];

        private Builder with(int i, String path) {
            paths[i] = path;
            return this;
        }

        public Builder withAlignModelPath(String path) {
            return with(0, path);
        }

        public Builder withAugustModelPath(String path) {
            return with(1, path);
        }

        public Builder withEyeStateModelPath(String path) {
            return with(2, path);
        }

        public Builder withHeadPoseModelPath(String path) {
            return with(3, path);
        }

        public Builder withHunterModelPath(String path) {
            return with(4, path);
        }

        public Builder withPageantModelPath(String path) {
            return with(5, path);
        }

        public Builder withLivenessModelPath(String path) {
            return with(6, path);
        }

        public ModelsConfig build() {
            return new ModelsConfig(paths.clone());
        }
    }
}
