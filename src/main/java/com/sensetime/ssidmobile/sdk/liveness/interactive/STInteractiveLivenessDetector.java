package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.STImageOrientation;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.STPixelFormat;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.InteractiveConfig;

/**
 * Interactive liveness detector.This class provides interactive liveness detect functions.
 */
public class STInteractiveLivenessDetector {

    /**
     * The interactive task server.
     */
    public InteractiveTaskServer mInteractiveTaskServer;
    /**
     * True only when the JNI library loaded. initWithConfig refuses to start otherwise.
     */
    public static boolean sLibraryLoaded = false;

    static {
        // A failure to load this first library is only logged. Only the second load decides
        // sLibraryLoaded.
        try {
            System.loadLibrary("llvminteractive");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        try {
            System.loadLibrary("ssid_interactive_jni");
            sLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            sLibraryLoaded = false;
        }
    }

    /**
     * Whether to enable the algorithm log.
     *
     * @param statuCT Whether to open the log,true or false
     * @param callback receives the log output
     */
    public static void enableLog(boolean statuCT, OnLogsCallback callback) {
        // Sets static state on Launcher and LogSwitch, so it affects every detector instance.
        Launcher.logsCallback = callback;
        LogSwitch.enabled = statuCT;
        Launcher.pmocn(statuCT);
    }

    /**
     * Requires initWithConfig first. Does nothing after the detector has been released.
     */
    public void cancel() {
        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        } else {
            if (mInteractiveTaskServer.detector != null) {
                mInteractiveTaskServer
                    .sendTask(2, new CancelTask(mInteractiveTaskServer));
            }
        }
    }

    /**
     * Destroy interactive detector and release its worker thread.
     */
    public void destroy() {
        // A second call does nothing, because the server is cleared at the end. The detector is
        // released before the worker thread stops.
        if (null != this.mInteractiveTaskServer) {

            LogSwitch.enabled = false;
            if (mInteractiveTaskServer.detector != null) {
                mInteractiveTaskServer.detector.destroy();
                mInteractiveTaskServer.detector = null;
            }
            // shut the library down once its usage count drops to zero
            if (--Launcher.instanceCount <= 0) {
                Launcher.fhqxecho();
                // Clamps the count at 0 so extra destroy calls cannot push it negative.
                Launcher.instanceCount = 0;
            }
            Handler taskHandler = mInteractiveTaskServer.taskHandler;
            if (taskHandler != null) {
                // Discards queued tasks so none of them run against the released detector.
                taskHandler.removeCallbacksAndMessages(null);
                mInteractiveTaskServer.taskHandler = null;
            }
            HandlerThread handlerThread = mInteractiveTaskServer.handlerThread;
            if (handlerThread != null) {
                // Quitting the looper drops any remaining messages and ends the worker thread.
                handlerThread.getLooper().quit();
                mInteractiveTaskServer.handlerThread = null;
            }

            mInteractiveTaskServer = null;
        }
    }

    /**
     * Init interactive detect,Load model and parameters to optimize detect.
     *
     * @param context                Application(Application Context) instance.
     * @param interactiveConfig      InteractiveConfig instance,can not be null.
     * @param onInteractiveLiveness interactive callback instance, can not be null.
     * @return 100 on success.
     */
    public int initWithConfig(Context context,
        final InteractiveConfig interactiveConfig, OnInteractiveLivenessListener onInteractiveLiveness) throws STException {

        // All argument checks run before any state is created.
        if (!sLibraryLoaded) {
            throw new STException("ABIs [armeabi] are not supported for platform. Supported ABIs are [arm64-v8a, armeabi-v7a].", -1002);
        }

        if (null == interactiveConfig) {
            throw new STException("interactiveConfig can not be null", -1000);
        }

        if (onInteractiveLiveness == null) {
            throw new IllegalArgumentException("Listener can not be null, please set valid listener for initialization");
        }

        // Config validation may throw here, before the server is created.
        interactiveConfig.check();

        if (null == mInteractiveTaskServer) {
            this.mInteractiveTaskServer = new InteractiveTaskServer();
        }

        Launcher.loadLicense(context, interactiveConfig.getLicenseContent());
        mInteractiveTaskServer.multipleDetectEnable = interactiveConfig.isMultipleDetectEnable();
        mInteractiveTaskServer.colorfulConfig = interactiveConfig.getThresholdConfig().getColorfulConfig();
        mInteractiveTaskServer.detector = new InteractiveDetector(interactiveConfig.getModelsConfig(),
                interactiveConfig.getThresholdConfig());
        mInteractiveTaskServer.detector.setInteractivePhaseStatusListener(mInteractiveTaskServer);
        mInteractiveTaskServer.listener = onInteractiveLiveness;
        // Optional callbacks are detected from the listener's runtime type.
        mInteractiveTaskServer.hasCalibrationListener = onInteractiveLiveness instanceof OnInteractiveCalibrationListener;
        mInteractiveTaskServer.hasColorfulListener = onInteractiveLiveness instanceof OnInteractiveColorfulListener;
        InteractiveDetector detector = mInteractiveTaskServer.detector;

        // A second init requires destroy() first. While the worker thread is still set, this
        // throws IllegalStateException.
        if (mInteractiveTaskServer.handlerThread != null) {
            throw new IllegalStateException("Service is started.");
        }
        // tasks run on a dedicated worker thread
        (mInteractiveTaskServer.handlerThread = new HandlerThread(mInteractiveTaskServer.threadName)).start();
        // Tasks for this detector run on the worker thread's looper.
        mInteractiveTaskServer.taskHandler = new TaskHandler<>(mInteractiveTaskServer.handlerThread.getLooper(), detector);

        // 100 is the success value returned to callers.
        return 100;
    }

    /**
     * Input frame data for interactive detect.
     *
     * @param frameData  frame imageData.
     * @param pixelFormat format in {@link STPixelFormat}.
     * @param width      the width of frameData.
     * @param height     the height of frameData.
     */
    public void input(byte[] frameData, @STPixelFormat int pixelFormat, int width,
        int height) throws STException{

        // Frames are accepted only after init and while state is 0 or 1. Other frames are dropped
        // without an error.
        if (mInteractiveTaskServer != null && mInteractiveTaskServer.detector != null && (
            mInteractiveTaskServer.state == 1 || mInteractiveTaskServer.state == 0)) {

            // skip the frame while a previous one is still queued
            if (null == mInteractiveTaskServer.taskHandler || !mInteractiveTaskServer.taskHandler
                .hasMessages(3)) {
                mInteractiveTaskServer.sendTask(3, new InputFrameTask(
                        mInteractiveTaskServer, frameData, pixelFormat, width, height));
            }
        }
    }

    /**
     * @deprecated Cancels the current detection and starts it again.
     */
    @Deprecated
    public void reStart() {
        // Queues a cancel followed by a restart.
        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        } else {
            if (mInteractiveTaskServer.detector != null) {
                mInteractiveTaskServer
                    .sendTask(2, new CancelTask(mInteractiveTaskServer));
            }

            if (mInteractiveTaskServer.detector != null) {
                mInteractiveTaskServer
                        .sendTask(7, new RestartTask(mInteractiveTaskServer));
            }

        }
    }

    /**
     * Set the motion types to detect.
     *
     * @param actionList motion types, each one of 1, 2, 3 or 4
     */
    public void setDetectMotionTypes(int[] actionList) throws RuntimeException {
        // The list must be non-empty, and every entry must be 1, 2, 3 or 4. The caller's array is
        // kept by reference.
        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        }

        if (actionList == null || actionList.length == 0) {
            throw new IllegalArgumentException("motionList NOT NULL");
        }

        for (int i : actionList) {
            if (i != 4 && i != 1 && i != 2
                && i != 3) {
                throw new IllegalArgumentException("motion in the range Motion");
            }
        }

        // Ignored once the detector has been released.
        if (mInteractiveTaskServer.detector != null) {
            mInteractiveTaskServer.motionTypes = actionList;
            mInteractiveTaskServer
                    .sendTask(2, new MotionTypesTask(mInteractiveTaskServer, actionList));
        }

    }

    /**
     * Set the timeout duration of a motion.
     *
     * @param motionTimeOutLimit timeout duration, must not be negative.
     */
    public void setMotionTimeoutDuration(int motionTimeOutLimit) throws RuntimeException {
        // Zero is accepted; only negative values are rejected. The value is only stored here, and
        // no task is queued.
        if (motionTimeOutLimit < 0) {
            throw new IllegalArgumentException("TimeOutLimit greater than 0");
        }

        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        }

        mInteractiveTaskServer.motionTimeout = motionTimeOutLimit;
    }

    /**
     * Set the face orientation relative to the normal orientation of the phone
     * @param orientation has a value in {@link STImageOrientation}
     */
    public void setOrientation(@STImageOrientation int orientation) throws RuntimeException {
        // Accepts only values from 0 to 3.
        if (orientation != 0 && orientation != 2
            && orientation != 1 && orientation != 3) {
            throw new IllegalArgumentException("orientation in the range STImageOrientation");
        }

        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        } else {
            if (mInteractiveTaskServer.detector != null) {
                mInteractiveTaskServer.sendTask(2, new OrientationTask(mInteractiveTaskServer, orientation));
            }
        }
    }

    /**
     * Set the ready timeout duration.
     *
     * @param readyTimeoutLimit timeout duration, must not be negative.
     */
    public void setReadyTimeoutDuration(long readyTimeoutLimit) throws IllegalStateException {
        // Zero is accepted; only negative values are rejected. The value is only stored here, and
        // no task is queued.
        if (readyTimeoutLimit < 0) {
            throw new IllegalArgumentException("TimeOutLimit greater than 0");
        }

        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        }

        mInteractiveTaskServer.readyTimeout = readyTimeoutLimit;
    }

    /**
     * Set detect area rect or face bound check rect.
     *
     * @param targetRect detect area rect or face bound check rect
     */
    public void setTargetRect(Rect targetRect) throws IllegalStateException {

        // Unlike the other setters, this queues the task even after the detector is released.
        // targetRect is passed on as given, including null.
        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        } else {
            mInteractiveTaskServer
                .sendTask(2, new TargetRectTask(mInteractiveTaskServer, targetRect));
        }

    }

    /**
     * Start or Restart interactive detector  and start detect progress.
     */
    public void start() {
        // Queues a restart without a preceding cancel, unlike reStart().
        if (null == this.mInteractiveTaskServer) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        if (mInteractiveTaskServer.detector != null) {
            mInteractiveTaskServer
                    .sendTask(7, new RestartTask(mInteractiveTaskServer));
        }
    }

    /**
     * Get SDK Version name.
     *
     * @return SDK Version name.
     */
    public String getVersion() {
        return "3.0.9";
    }

    /**
     * Load the license content.
     *
     * @param context Application(Application Context) reference.
     */
    public void loadLicense(Context context, String liveLicense)
        throws STException {
       // Performs the same license loading that initWithConfig does.
       Launcher.loadLicense(context, liveLicense);
    }
}
