/*
 * Wraps an interactive face-liveness detector SDK behind ISilentLiveness. init turns a
 * comma-separated action list into detector motion codes, then copies the license and model assets
 * into the cache and configures and starts the detector on a dedicated "quality" HandlerThread.
 * Camera frames given to inputData are posted to that same thread, and detector work there is
 * serialized by synchronizing on this instance. An anonymous listener translates the detector's
 * status, motion, success and failure callbacks into LivenessEventListener calls, saving result
 * JPEGs on success. The flags initialized and mStartInputData gate frame input, and start,
 * reBegin, stop and release toggle them.
 */
package com.jalvirex.faceliveness.liveness.impl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.sensetime.ssidmobile.sdk.liveness.interactive.OnInteractiveLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.interactive.OnLogsCallback;
import com.sensetime.ssidmobile.sdk.liveness.interactive.STInteractiveLivenessDetector;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.FaceStatus;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.STImage;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.InteractiveConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ThresholdConfig;
import com.jalvirex.faceliveness.liveness.ISilentLiveness;
import com.jalvirex.faceliveness.liveness.LivenessBaseView;
import com.jalvirex.faceliveness.liveness.LivenessEventListener;
import com.jalvirex.faceliveness.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SenseInteractiveLivenessV3Impl implements ISilentLiveness,OnLogsCallback{
    private static final String TAG = "SSIDV3";
    /**
     * Both static finals are assigned at the end of the static block, after assestFilePath has
     * been resolved.
     */
    public static final String MODEL_HUNTER_FILE_NAME;
    public static final String MODEL_RGB_GENERAL_FILE_NAME;

    /**
     * Orientation code handed to setOrientation in init, start and reBegin, so every (re)start
     * uses the same value.
     */
    private final int mFaceOrientation = 3;
    /**
     * Set true only after the detector has been configured and started on the quality thread, so
     * frames sent earlier are dropped.
     */
    public boolean initialized = false;
    /**
     * Whether frames are forwarded to the detector; init, start and reBegin set it, while stop and
     * a failed init clear it.
     */
    protected boolean mStartInputData = false;

    private HandlerThread qualityThread;
    private Handler qualityHandler;

    private final float tempThreshold = 0.12F;

    /**
     * -1 means the detector has not yet reported a motion; onStatusUpdate only sends
     * onFaceChecking once onMotionSet has stored an index here.
     */
    private int mCurrentMotionIndex = -1;
    private int mLastMotion;

    /**
     * Static and rebuilt by every init call, so all instances share the latest action list;
     * indices from onMotionSet point into it.
     */
    static int[] MOTIONS;
    private Context mContext;
    private STInteractiveLivenessDetector mDetector;
    private Location faceLocation;
    /**
     * Resolved by the static block, which runs before any instance exists, so the instance path
     * fields below already see the configured or default prefix.
     */
    public static String assestFilePath;
    public String FACE_LICENSE_FILE_NAME = assestFilePath + "SSID_LVENESS_INTERACTIVE.lic";
    /**
     * faceCount and faceLocation are written by detector callbacks and read by onStatusUpdate to
     * tell an out-of-bounds face from a missing one.
     */
    private int faceCount = 0;
    public String MODEL_ALIGN_FILE_NAME = assestFilePath + "KM_Align_occlusion_106_1.19.6.model";
    public String MODEL_AUGUST_FACE_FILE_NAME = assestFilePath + "KM_August_Face_Gray_PPL_2.6.3_half_compression_v2_origin.model";
    public String MODEL_EYESTATE_FILE_NAME = assestFilePath + "KM_eyestate_ppl_3.6.1_half_compression_v2_origin.model";
    public String MODEL_HEADPOSE_FILE_NAME = assestFilePath + "KM_Headpose_106_ppl_2.3.0_half_compression_v2_origin.model";
    public String MODEL_PAGEANT_FILE_NAME = assestFilePath + "KM_Pageant_88id_Fcfp32_ppl_1.0.7_half_compression_v2_origin.model";

    static {
        // Model prefix comes from the "senseModelFilePath" system config; a null value or any
        // Throwable falls back to the default. Names are appended directly, so a configured prefix
        // needs its own trailing separator.
        String path = null;
        try{
            path = ConfigManager.getInstance().getSystemConfigValue("senseModelFilePath");
            if (path != null) {
                assestFilePath = path;
            }else {
                assestFilePath = "sensetime/interactive/";
            }
        }catch (Throwable e) {
            assestFilePath = "sensetime/interactive/";
        }
        MODEL_HUNTER_FILE_NAME = assestFilePath + "KM_Hunter_SmallFace_Gray_ppl_9.6.1_half_compression_v1_weak.model";
        MODEL_RGB_GENERAL_FILE_NAME = assestFilePath + "KM_RGB_Liveness_General_Face_FP32_12.1.44_half_compression_v2_origin.model";
    }

    public String filesPath;
    private LivenessEventListener eventListener;

    /**
     * Receives the detector's callbacks and forwards each to eventListener when one is set; it
     * shares faceCount, faceLocation and the motion fields with the outer class.
     */
    private final OnInteractiveLivenessListener mLivenessListener = new OnInteractiveLivenessListener() {
        // Reused on every onSuccess call and cleared first; the sign list handed to onCompleted is
        // this same instance, so the next success empties it.
        public final List<byte[]> mSTImages = new ArrayList<>();
        public final ArrayList<String> mSTImagesSign = new ArrayList<>();

        @Override
        public void onFaceCount(int i) {
            faceCount = i;
            Log.d(TAG + ">>onFaceCount ::: " + i);
        }

        @Override
        public void onFaceLocation(Location location) {
            Log.d(TAG + ">>onFaceLocation ::: " + location);
            faceLocation = location;
        }

        @Override
        public void onStatusUpdate(@FaceStatus int status) {
            Log.d(TAG + ">>track_callback status :::" + status);
            // Each known status maps to one listener method; any status not listed falls through
            // to the last branch, which reports the current motion only when one has been set.
            if (status == 3003){
                if (eventListener != null) eventListener.onFaceMiss();
            } else if (status == 2006) {
                if (eventListener != null) eventListener.onOcclusionBrow();
            } else if (status == 2003) {
                if (eventListener != null) eventListener.onOcclusionEye();
            } else if (status == 2005) {
                if (eventListener != null) eventListener.onOcclusionMouth();
            } else if (status == 2004) {
                if (eventListener != null) eventListener.onOcclusionNose();
            } else if (status == 2010) {
                if (eventListener != null) eventListener.onFaceTooClose();
            } else if (status == 2009) {
                if (eventListener != null) eventListener.onFaceTooFar();
            } else if (status == 2008) {
                if (eventListener != null ) {
                    // Status 2008 counts as out of bounds only if a face was counted or located
                    // since the last stop; otherwise it is reported as a missed face.
                    if (faceCount > 0 || faceLocation != null) {
                        eventListener.onFaceOutOfBound();
                    }else {
                        eventListener.onFaceMiss();
                    }
                }
            } else if (status == 3002) {
                if (eventListener != null)eventListener.onFaceAngleFail();
            } else if (status == 33) {
                if (eventListener != null)  eventListener.onOtherErrorTip("\u68c0\u6d4b\u5230\u591a\u5f20\u4eba\u8138");
            }else if (mCurrentMotionIndex != -1) {
                if (eventListener != null) eventListener.onFaceChecking(conver2TKMotion(MOTIONS[mCurrentMotionIndex]));
            }
        }

        @Override
        public void onSuccess(InteractiveResult[] results) {
            Log.d(TAG + ">>onSuccess()");
            // The first image is saved under a plain timestamp name; each later image adds "_" and
            // its index, e.g. index 2 gives a name ending "_2.jpg".
            String bestFace = filesPath + System.currentTimeMillis() + ".jpg";
            ArrayList<String> actions = new ArrayList<>();
            mSTImages.clear();
            mSTImagesSign.clear();
            // With null or empty results nothing is saved and onCompleted is not called; null
            // entries inside the array are skipped.
            if (results != null && results.length > 0) {
                for (InteractiveResult result : results) {
                    if (result != null) {
                        mSTImages.add(result.resultJPEGImage);
                        mSTImagesSign.add(result.resultJPEGImageSign);
                    }
                }
                // Image 0 becomes the best face, while images 1 and up become the action list, so
                // actions has one entry fewer than the sign list.
                FileUtil.saveBytes(mSTImages.get(0), bestFace);
                for (int i = 1; i < mSTImages.size(); i++) {
                    String  action = filesPath + System.currentTimeMillis() +"_" + i +  ".jpg";
                    FileUtil.saveBytes( mSTImages.get(i), action );
                    actions.add(action);
                }
                if (eventListener != null) eventListener.onCompleted(bestFace, actions, mSTImagesSign);
            }
        }

        @Override
        public void onFailure(int errorCode, InteractiveResult[] results) {
            Log.d(TAG + ">>onFailure(" + errorCode + ")");
            // Detector error codes are mapped to string codes: 103 to -303, 105 to -301, 104 to
            // -302, 30 to -300, 102 to -307, and anything else to -200. The results array is not
            // used.
            if (errorCode == 103)
            {
                if (eventListener != null) eventListener.onFailed("-303", "\u4eba\u8138\u8bc6\u522b\u4e0d\u901a\u8fc7\uff0c\u8bf7\u91cd\u8bd5\u3002");
            } else if (errorCode == 105)
            {
                if (eventListener != null) eventListener.onFailed("-301", "\u7531\u4e8e\u957f\u65f6\u95f4\u6d3b\u4f53\u8bc6\u522b\u672a\u901a\u8fc7\uff0c\u672c\u6b21\u4eba\u8138\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u68c0\u6d4b\u3002");//长时间活体识别失败
            } else if (errorCode == 104)
            {
                if (eventListener != null) eventListener.onFailed("-302", "\u7531\u4e8e\u957f\u65f6\u95f4\u6d3b\u4f53\u8bc6\u522b\u672a\u901a\u8fc7\uff0c\u672c\u6b21\u4eba\u8138\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u68c0\u6d4b\u3002");//长时间活体识别失败
            } else if (errorCode == 30)
            {
                if (eventListener != null) eventListener.onFailed("-300", "\u4eba\u8138\u8bc6\u522b\u4e0d\u901a\u8fc7\uff0c\u8bf7\u91cd\u8bd5\u3002");
            } else if (errorCode == 102) {
                if (eventListener != null) eventListener.onFailed("-307", "\u68c0\u6d4b\u5230\u6709\u4ed6\u4eba\u51fa\u73b0\uff0c\u8bf7\u91cd\u8bd5\u3002");//检测到有他人出现
            } else {
                if (eventListener != null) eventListener.onFailed("-200", "\u4eba\u8138\u8bc6\u522b\u4e0d\u901a\u8fc7\uff0c\u8bf7\u91cd\u8bd5\u3002");
            }
        }

        @Override
        public void onMotionSet(int index, int motion) {
            Log.d(TAG + ">>onMotionSet(index=" + index + ", motion" + motion + ")");
            // Stores the raw detector motion and its index into MOTIONS, then reports the motion
            // in the caller's numbering via conver2TKMotion.
            mLastMotion = motion;
            mCurrentMotionIndex = index;
            if (eventListener != null) {
                eventListener.onMotionUpdate(mCurrentMotionIndex, conver2TKMotion(mLastMotion));
            }
        }
    };

    private Rect targetRect = null;
    @Override
    public void init(Context context, Map<String, String> params, LivenessBaseView preview) throws Exception {
        // Only the application context is kept, because it is used later on the quality thread for
        // asset copying and detector setup.
        mContext = context.getApplicationContext();
        mDetector = new STInteractiveLivenessDetector();
        String actionGroup = params.get("actionGroup");
        // params must contain actionGroup as comma-separated integers; for example "2,0" becomes
        // MOTIONS {3, 1}. A missing key or a non-numeric entry throws out of init.
        String[] actions = actionGroup.split(",");
        MOTIONS = new int[actions.length];
        for (int i = 0;i < actions.length;i++) {
            int action = Integer.parseInt(actions[i]);
            MOTIONS[i] = conver2STMotion(action);
        }
        Log.d(TAG + ">> actionGroup " + actionGroup);
        //开启工作线程
        qualityThread = new HandlerThread("quality");
        qualityThread.start();
        // The handler is bound to the thread's looper, so every posted Runnable, whether setup or
        // frames, runs in posting order on that single thread.
        qualityHandler = new Handler(qualityThread.getLooper());
        // Must run before the post below, because the setup Runnable reads filesPath to build the
        // models output folder.
        initResultFile();

        qualityHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the instance lock for the whole setup keeps start, reBegin, release
                    // and frame Runnables from touching mDetector until it is configured.
                    synchronized (SenseInteractiveLivenessV3Impl.this) {
                        // A "senseLicenseFileName" system config overrides the license asset; an
                        // empty or missing value falls back to the default name.
                        String licenseName =  ConfigManager.getInstance().getSystemConfigValue("senseLicenseFileName");
                        if (TextUtils.isEmpty(licenseName)) {
                            licenseName = FACE_LICENSE_FILE_NAME;
                        }
                        // License and models are copied out of the assets into a "models" folder
                        // under filesPath, and the detector is given the copied file paths.
                        String assetsOutPath = String.format("%s/models/", filesPath);
                        Log.d(TAG + MODEL_ALIGN_FILE_NAME);
                        Log.d(TAG + MODEL_AUGUST_FACE_FILE_NAME);
                        Log.d(TAG + MODEL_EYESTATE_FILE_NAME);

                        String licensePath = FileUtil.copyAssetsToFile(mContext, licenseName, assetsOutPath);
                        String alignModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_ALIGN_FILE_NAME, assetsOutPath);
                        String augustFaceModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_AUGUST_FACE_FILE_NAME, assetsOutPath);
                        String eyeStateModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_EYESTATE_FILE_NAME, assetsOutPath);
                        String headPoseModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_HEADPOSE_FILE_NAME, assetsOutPath);
                        String hunterModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_HUNTER_FILE_NAME, assetsOutPath);
                        String pageantModelPath = FileUtil.copyAssetsToFile(mContext, MODEL_PAGEANT_FILE_NAME, assetsOutPath);
                        String rgbGernerlModelPath = FileUtil.copyAssetsToFile(mContext,MODEL_RGB_GENERAL_FILE_NAME,assetsOutPath);
                        Log.d(TAG + assetsOutPath);
                        Log.d(TAG + licensePath);
                        Log.d(TAG + alignModelPath);
                        Log.d(TAG + rgbGernerlModelPath);

                        ThresholdConfig thresholdConfig = null;
                        String clarity = ConfigManager.getInstance().getSystemConfigValue("FXC.useSenseQuality");
                        // Only the exact string "true" turns on the mouth, brow and eye occlusion
                        // checks and the mouth-open check; any other value, or none, turns all
                        // four off.
                        if ("true".equals(clarity)) {
                            thresholdConfig = new ThresholdConfig.Builder()
                                    .withMouthOcclusionEnable(true)
                                    .withBrowOcclusionEnable(true)
                                    .withEyeOcclusionEnable(true)
                                    .withMouthOpenEnable(true)
                                    .build();
                        }else {
                            thresholdConfig = new ThresholdConfig.Builder()
                                    .withMouthOcclusionEnable(false)
                                    .withBrowOcclusionEnable(false)
                                    .withEyeOcclusionEnable(false)
                                    .withMouthOpenEnable(false)
                                    .build();
                        }
                        //输出调试信息
                        try {
                            // SDK logging is routed to onLogs in this class; a failure here is
                            // only printed, so setup carries on without logs.
                            STInteractiveLivenessDetector.enableLog(true, SenseInteractiveLivenessV3Impl.this);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // The listener passed here is the one that receives every status, motion,
                        // success and failure callback described above.
                        mDetector.initWithConfig(mContext, new InteractiveConfig.Builder()
                                .withLicensePath(licensePath)
                                .withModelsConfig(new ModelsConfig.Builder()
                                        .withAlignModelPath(alignModelPath)
                                        .withAugustModelPath(augustFaceModelPath)
                                        .withEyeStateModelPath(eyeStateModelPath)
                                        .withHeadPoseModelPath(headPoseModelPath)
                                        .withHunterModelPath(hunterModelPath)
                                        .withPageantModelPath(pageantModelPath)
                                        .withLivenessModelPath(rgbGernerlModelPath)
                                        .build())
                                .withThresholdConfig(thresholdConfig)
                                .build(), mLivenessListener);

                        mDetector.setOrientation(mFaceOrientation);
                        // 动作等待时间
                        mDetector.setMotionTimeoutDuration(10000);
                        // The ready timeout is 15000 ms, on top of the 10000 ms wait per motion
                        // set just above.
                        mDetector.setReadyTimeoutDuration(15000L);
                        mDetector.setDetectMotionTypes(MOTIONS);
                        // 设置检测区域
                        mDetector.setTargetRect(new Rect(48, 128, 432, 512));
                        mDetector.start();
                        Log.d(TAG + ">>mDetector.init()");
                        // Both flags are set only after start() succeeds, so any exception above
                        // leaves initialized false and frames keep being dropped.
                        initialized = true;
                        mStartInputData = true;
                    }
                } catch (Exception e) {
                    Log.e("\u521d\u59cb\u5316\u5546\u6c64SDK\u5f02\u5e38", e);
                    // Input stays off after a setup failure, and the error message is delivered
                    // through onError.
                    mStartInputData = false;
                    // The error is posted to the handler taken from JalvirexInitializer, so the
                    // listener is not called on the quality thread.
                    JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener != null) eventListener.onError(e.getLocalizedMessage());
                        }
                    });
                }
            }
        });

    }
    private void initResultFile() throws IOException {
        // Result images and copied models live under the app cache directory; mkdirs creates
        // missing parents, and its result is not checked.
        filesPath = mContext.getCacheDir().getAbsolutePath() + "/silent_liveness";
        File file = new File(filesPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    private void saveSTImage2File(STImage image, String path) {
        if (image.format == 3) {
            FileUtil.saveNV21Bitmap2File(image.data, image.width, image.height, image.orientation,path);
        } else if (image.format == 5) {
            FileUtil.saveBGRBitmap2File(image.data, image.width, image.height, image.orientation,path);
        } else {
            throw new IllegalStateException("\u6682\u4e0d\u652f\u6301\u8be5\u683c\u5f0f");
        }


    }
    @Override
    public void reBegin() {
        synchronized (this) {
            // Acts only when setup has finished and input is paused, so right after init it does
            // nothing until stop has cleared mStartInputData.
            if (isInitialized() && !mStartInputData) {
                mStartInputData = true;
                mDetector.setOrientation(mFaceOrientation);
                mDetector.setDetectMotionTypes(MOTIONS);
                mDetector.start();
                Log.d(TAG + ">>reBegin()");
            }
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            // Same steps as reBegin: it reapplies orientation and the current MOTIONS before
            // starting, so a changed action list takes effect here.
            if (isInitialized() && !mStartInputData) {
                mStartInputData = true;
                mDetector.setOrientation(mFaceOrientation);
                mDetector.setDetectMotionTypes(MOTIONS);
                mDetector.start();
                Log.d(TAG + ">>start()");
            }
        }
    }

    @Override
    public void stop() {
        Log.d(TAG + ">>stop()");
        // Only local state is reset: input is paused and motion and face tracking are cleared so
        // stale values cannot affect the next run's status mapping.
        mStartInputData = false;
        mCurrentMotionIndex = -1;
        mLastMotion = 0;
        faceLocation = null;
        faceCount = 0;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setEventListener(LivenessEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void inputData(byte[] data, int width, int height, Rect targetRect, int orientation) {

        // Checked once here to avoid posting while paused, and again inside the Runnable because
        // stop or release may run before it executes.
        if (initialized && mStartInputData) {
            qualityHandler.post(new Runnable() {
                @Override
                public void run() {
                    //只在初始化完成并且开始后才执行
                    synchronized (SenseInteractiveLivenessV3Impl.this) {
                        // data is posted without copying, so the caller's buffer is read later on
                        // the quality thread; format 3 is fixed here and the rect and orientation
                        // arguments are not passed on.
                        if (initialized && mStartInputData) {
                            Log.d(TAG + ">>mDetector.input(,,,)");
                            // 3: NV21 格式
                            mDetector.input(data, 3, width, height);
                        }
                    }
                }
            });
        }
    }

    private Rect addTemp(int width, int height, Rect targetRect) {
        int margin = (int)((float)(targetRect.right - targetRect.left) * tempThreshold + 0.5F);
        int left = Math.max(targetRect.left - margin, 0);
        int top = Math.max(targetRect.top - margin, 0);
        int right = Math.min(targetRect.right + margin, width);
        int bottom = Math.min(targetRect.bottom + margin, height);
        return new Rect(left, top, right, bottom);
    }
    @Override
    public void release() {
        synchronized (this) {
            // Guarded by initialized, so destroy runs at most once per successful setup; clearing
            // the flag first makes queued frame Runnables skip the detector.
            if (isInitialized()) {
                initialized = false;
                targetRect = null;
                mDetector.destroy();
                Log.d(TAG + ">>mDetector.destroy()");
            }
        }
    }

    /**
     * Converts detector motions 1-4 to the caller's actions 0-3; any other value becomes 0. For
     * example, 3 becomes 2.
     */
    private int conver2TKMotion(int mCurrentMotion) {
        Log.d(TAG + ">>conver2TKMotion: " + mCurrentMotion);
        if (mCurrentMotion == 1) {
            return 0;
        } else if (mCurrentMotion == 2) {
            return 1;
        } else if (mCurrentMotion == 3) {
            return 2;
        } else if (mCurrentMotion == 4) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onLogs(int level, String log) {
        // Called by the SDK once logging is enabled in init; the level is ignored and every
        // message goes to debug.
        Log.d(TAG + ">>" + log);
    }

    /**
     * Inverse of conver2TKMotion for actions 0-3, mapping them to 1-4; any other action falls back
     * to 1, so an unknown action is treated like action 0.
     */
    private int conver2STMotion(int action) {
        if (action == 0) {
            return 1;
        } else if (action == 1) {
            return 2;
        } else if (action == 2) {
            return 3;
        } else if (action == 3) {
            return 4;
        }
        //默认
        return 1;
    }
}
