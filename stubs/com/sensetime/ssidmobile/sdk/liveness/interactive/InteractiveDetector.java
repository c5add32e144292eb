// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the engine. It reads the NV21 frames it is given: the face is the region
// whose brightness stands off the frame's border; a motion is seen when, over successive frames,
// the eye band (blink) or mouth band (mouth) changes brightness, or the face moves up/down (nod)
// or sideways (shake), and then returns.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ThresholdConfig;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class InteractiveDetector {
    static final int STATUS_DETECTING = 0;
    static final int STATUS_OUT_OF_BOUND = 2008;
    static final int STATUS_NO_FACE = 3003;
    static final int ERROR_MOTION_TIMEOUT = 104;
    static final int ERROR_READY_TIMEOUT = 105;

    int[] motions = new int[0];
    int orientation;
    Rect targetRect;
    private InteractiveTaskServer server;
    private final List<InteractiveResult> results = new ArrayList<>();
    private int index;
    private long phaseStart;
    private float base;
    private boolean moved;

    public InteractiveDetector(ModelsConfig modelsConfig, ThresholdConfig thresholdConfig) {
        Launcher.instanceCount++;
    }

    public void setInteractivePhaseStatusListener(InteractiveTaskServer server) {
        this.server = server;
    }

    public void destroy() {
        server = null;
    }

    void reset() {
        results.clear();
        index = -1;
        phaseStart = System.currentTimeMillis();
    }

    void input(byte[] frame, int width, int height) {
        InteractiveTaskServer s = server;
        if (s == null) {
            return;
        }
        Rect face = faceRegion(frame, width, height);
        long limit = s.state == 0 ? s.readyTimeout : s.motionTimeout;
        if (System.currentTimeMillis() - phaseStart > limit) {
            s.onEnd(s.state == 0 ? ERROR_READY_TIMEOUT : ERROR_MOTION_TIMEOUT, null);
            return;
        }
        Location location = face == null ? null : new Location(face.left, face.top, face.right, face.bottom);
        if (face == null || targetRect != null && !targetRect.contains(face.centerX(), face.centerY())) {
            s.onFace(location, face == null ? STATUS_NO_FACE : STATUS_OUT_OF_BOUND);
            return;
        }
        s.onFace(location, STATUS_DETECTING);
        if (s.state == 0) {
            // the face is in place: keep this frame as the best face, then ask for the first motion
            results.add(result(frame, width, height));
            s.state = 1;
            nextMotion(s);
            return;
        }
        int motion = motions[index];
        float value = feature(motion, frame, width, face);
        float threshold = motion == 3 ? face.height() * 0.1f : motion == 4 ? face.width() * 0.1f : 20f;
        if (Float.isNaN(base)) {
            base = value;
        } else if (!moved) {
            moved = Math.abs(value - base) > threshold;
            if (moved) {
                results.add(result(frame, width, height));
            }
        } else if (Math.abs(value - base) < threshold / 2) {
            nextMotion(s);
        }
    }

    private void nextMotion(InteractiveTaskServer s) {
        if (++index == motions.length) {
            s.onEnd(0, results.toArray(new InteractiveResult[0]));
            return;
        }
        moved = false;
        base = Float.NaN;
        phaseStart = System.currentTimeMillis();
        s.onMotionSet(index, motions[index]);
    }

    /** Blink and mouth: mean brightness of the eye or mouth band; nod and shake: the face centre. */
    private float feature(int motion, byte[] frame, int width, Rect face) {
        if (motion == 3) {
            return face.exactCenterY();
        }
        if (motion == 4) {
            return face.exactCenterX();
        }
        float from = motion == 1 ? 0.25f : 0.65f;
        int top = face.top + (int) (face.height() * from);
        int bottom = face.top + (int) (face.height() * (from + 0.2f));
        long sum = 0;
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = face.left; x < face.right; x++) {
                sum += frame[y * width + x] & 0xff;
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /** The box of the pixels whose brightness differs from the border's mean by more than 40. */
    static Rect faceRegion(byte[] frame, int width, int height) {
        long border = 0;
        for (int x = 0; x < width; x++) {
            border += (frame[x] & 0xff) + (frame[(height - 1) * width + x] & 0xff);
        }
        int background = (int) (border / (2L * width));
        Rect box = null;
        int count = 0;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                if (Math.abs((frame[y * width + x] & 0xff) - background) > 40) {
                    count++;
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        return count * 4 < width * height / 50 ? null : box;
    }

    private static InteractiveResult result(byte[] frame, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(jpeg);
            return new InteractiveResult(jpeg, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
