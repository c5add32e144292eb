/*
 * Picks a camera preview size, together with a picture size of the same shape, that comes closest
 * to a requested width and height. generateValidPreviewSizeList reads the camera's supported
 * preview and picture sizes and pairs each preview size with the first picture size whose aspect
 * ratio matches. selectSizePair then scores every pair by its distance from the request and
 * returns the best one. When no preview size has a matching picture size, each preview size is
 * offered on its own.
 */
package com.jalvirex.fxc.open.base.tools;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    /**
     * Fixed width and height copied out of a Camera.Size, so callers keep the values without
     * holding the camera's own objects.
     */
    public static class Size {
        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Size[Width: " + width + ", Height: " + height + "]";
        }
    }

    public static class SizePair {
        private Size mPreview;
        private Size mPicture;

        /**
         * The preview size is required, but the picture size may be null; in that case
         * pictureSize() returns null, which happens for pairs built by the fallback path.
         */
        public SizePair(Camera.Size previewSize, Camera.Size pictureSize) {
            mPreview = new Size(previewSize.width, previewSize.height);
            if (pictureSize != null) {
                mPicture = new Size(pictureSize.width, pictureSize.height);
            }
        }

        public Size previewSize() {
            return mPreview;
        }

        public Size pictureSize() {
            return mPicture;
        }
    }

    private static final String TAG = "CameraUtil";
    /**
     * Largest difference in width/height ratio still counted as the same shape, e.g. 1920x1080 and
     * 1280x720 are both about 1.7778 and match.
     */
    private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

    /**
     * Returns null when the camera reports no preview sizes. The search checks only preview sizes,
     * and on a tie the earlier pair in the list wins.
     */
    public static SizePair selectSizePair(Camera camera, int desiredWidth,
                                          int desiredHeight) {
        List<SizePair> validList = generateValidPreviewSizeList(camera);
        SizePair selectedPair = null;
        int minDiff = Integer.MAX_VALUE;
        for (SizePair sizePair : validList) {
            Size size = sizePair.previewSize();
            // The score is the sum of the width and height gaps: for a 1280x720 request, 1280x960
            // scores 0+240=240 and 1920x1080 scores 640+360=1000, so 1280x960 is chosen.
            int diff = Math.abs(size.getWidth() - desiredWidth)
                    + Math.abs(size.getHeight() - desiredHeight);
            if (diff < minDiff) {
                selectedPair = sizePair;
                minDiff = diff;
            }
        }
        return selectedPair;
    }

    private static List<SizePair> generateValidPreviewSizeList(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters
                .getSupportedPreviewSizes();
        List<Camera.Size> supportPictureSizes = parameters
                .getSupportedPictureSizes();
        List<SizePair> validPreviewSizes = new ArrayList<SizePair>();

        for (Camera.Size previewSize : supportedPreviewSizes) {
            float previewAspectRatio = (float) previewSize.width
                    / (float) previewSize.height;
            for (Camera.Size pictureSize : supportPictureSizes) {
                float pictureAspectRatio = (float) pictureSize.width
                        / (float) pictureSize.height;
                if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                    validPreviewSizes
                            .add(new SizePair(previewSize, pictureSize));
                    // Only the first matching picture size, in the camera's reported order, is
                    // kept for each preview size.
                    break;
                }
            }
        }

        // With no ratio matches at all, every preview size is returned with a null picture size,
        // so a preview can still be chosen.
        if (validPreviewSizes.isEmpty()) {
            for (Camera.Size previewSize : supportedPreviewSizes) {
                SizePair sizePair = new SizePair(previewSize, null);
                validPreviewSizes.add(sizePair);
            }
        }

        return validPreviewSizes;
    }
}
