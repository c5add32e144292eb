/*
 * Runs a front-camera face liveness check, feeds each preview frame to a shared liveness helper
 * and, when requested, to a video muxer, and returns the outcome to the caller as a result Intent.
 * onCreate reads the intent extras, builds and starts the camera, and lays out the views. Once the
 * preview starts, it checks the camera permission, initializes the helper and checks the media
 * volume, then plays a prompt audio. When that audio completes or fails, detection starts, and so
 * does recording if it was requested. The startSilentLiveness and startVideoRecorder flags decide
 * which consumers receive frames. Each call to finishVideo follows a setResult carrying either
 * error_no/error_info or the result images.
 */
package com.jalvirex.faceliveness;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.faceliceness.R;
import com.jalvirex.faceliveness.base.Size;
import com.jalvirex.faceliveness.camera.SenseCamera;
import com.jalvirex.faceliveness.camera.SenseCameraPreview;
import com.jalvirex.faceliveness.liveness.LivenessBaseView;
import com.jalvirex.faceliveness.liveness.LivenessEventListener;
import com.jalvirex.faceliveness.liveness.LivenessHelper;
import com.jalvirex.faceliveness.muxer.MediaMuxerRecorder;
import com.jalvirex.faceliveness.util.MediaController;
import com.jalvirex.faceliveness.view.AbstractOverlayView;
import com.jalvirex.faceliveness.view.GifView;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.Log;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FaceLivenessActivity extends SkinCompatActivity implements Camera.PreviewCallback {

    /**
     * Frame rate passed to the muxer in initMediaRecorder; it is independent of the actual camera
     * delivery rate.
     */
    private static final int FRAME_RATE = 44;
    private static final String TAG = FaceLivenessActivity.class.getSimpleName();
    // 拍摄视频文件名
    private static final String VIDEO_FILE_NAME = "FaceLivenessVideo.mp4";
    private static final String READY_TEXT = "请您正对手机屏幕，开始刷脸。";
    /**
     * Extra keys of the RESULT_OK Intent built in onSilentLivenessSuccess; the three video keys
     * below are only filled when isNeedRecord is true.
     */
    public static final String RESULT_IMAGE_PATH = "faceImage";
    private static final String RESULT_ACTION_PATH = "actionImage";

    private static final String RESULT_ACTION_IMAGE_SIGN = "faceImageSign";

    public static final String RESULT_VIDEO_PATH = "videoPath";
    public static final String RESULT_START_TIME = "startTime";
    public static final String RESULT_VIDEO_LENGTH = "videoLength";

    private SenseCameraPreview mCameraPreviewView;
    private AbstractOverlayView mOverlayView;
    private ImageView mLivenessBox;
    private ImageView mLivenessBoxLine;
    private SenseCamera mSenseCamera;
    /**
     * True only when initSilentLiveness returned without an exception; startLiveness checks it so
     * detection never starts on a failed init.
     */
    private boolean initLiveness;
    /**
     * Gates onPreviewFrame's writes to the muxer; it is set after startMuxer succeeds and cleared
     * first thing in stopMediaRecorder.
     */
    private boolean startVideoRecorder;
    private View mTopMasking;
    private TextView tvActionTips;
    private TextView tvNotice;
    private ImageView ivPrepareFace;
    private View bottomBar;
    private GifView ivSmilingFace;
    /**
     * True only when the "isNeedRecord" extra is exactly the string "1"; it controls recording and
     * whether the video extras are returned.
     */
    boolean isNeedRecord;
    private String mainColor;
    private String prepareTip;
    private String prepareTipAudio;


    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Requested preview size from the extras, defaulting to 480x640; the camera builder receives
     * them in (height, width) order.
     */
    private int exVideoWidth;
    private int exVideoHeight;

    private MediaPlayer mMediaPlayer;
    /**
     * Set on the first startMediaPlayer call and not reset anywhere in this class, so the prompt
     * audio is started at most once.
     */
    public boolean mediaPlayer = false;

    /**
     * Fraction of the maximum media volume that checkAudioState enforces.
     */
    private float defaultVolume = 0.7f;
    /**
     * startTime is taken when the muxer starts and videoLength is computed in stopMediaRecorder,
     * both in milliseconds.
     */
    private long startTime;
    private long videoLength;
    private MediaMuxerRecorder mediaRecorder;
    /**
     * Only created when the config value is "11"; onDestroy unregisters it only when non-null for
     * that reason.
     */
    private BroadcastReceiver mNetWorkChangReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        setContentView(R.layout.skin_tk_kh_activity_faceliveness);
        mCameraPreviewView = (SenseCameraPreview) findViewById(R.id.camera_preview);
        mOverlayView = (AbstractOverlayView) findViewById(R.id.overlay_silent);
        mLivenessBox = (ImageView) findViewById(R.id.iv_liveness_box);
        mLivenessBoxLine = (ImageView) findViewById(R.id.iv_liveness_box_line);
        mTopMasking = findViewById(R.id.v_top_masking);
        tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        bottomBar = findViewById(R.id.video_bottom_bar);
        ivSmilingFace = (GifView) findViewById(R.id.iv_smiling_face);
        ivPrepareFace = (ImageView) findViewById(R.id.iv_prepare_face);
        exVideoWidth = getIntent().getIntExtra("videoWidth", 480);
        exVideoHeight = getIntent().getIntExtra("videoHeight", 640);
        actionGroup = getIntent().getStringExtra("actionGroup");
        isNeedRecord = "1".equals(getIntent().getStringExtra("isNeedRecord"));
        // The extra is an integer percent, so 70 gives 0.7 and 50 gives 0.5; a missing extra falls
        // back to 70.
        defaultVolume = getIntent().getIntExtra("defaultVolume", 70) / 100f;
        mainColor = getIntent().getStringExtra("mainColor");
        prepareTip = getIntent().getStringExtra("prepareTip");
        prepareTipAudio = getIntent().getStringExtra("prepareTipAudio");
        // Disconnection monitoring is only enabled for interactive live type "11" from the system
        // config.
        if ("11".equals(ConfigManager.getInstance().getSystemConfigValue("FXC.InteractiveLiveType"))) {
            initNetworkStatus();
        }
        // This builds and starts the camera; if it fails it has already called finishVideo, but
        // the rest of onCreate still runs its view setup.
        initPreviewLayout();
        initMainColor();
        startBottomBarAnimation();
        View backView = findViewById(R.id.tv_back);
        // Content draws under the translucent status bar, so the back button is pushed down by the
        // status bar height plus 12dp and in from the left by 20dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
            .LayoutParams(backView.getLayoutParams());
        layoutParams.topMargin = (int) (StatusBarUtil.getStatusBarHeight(this) + ScreenUtil
            .dpToPx(this, 12));
        layoutParams.leftMargin = (int) ScreenUtil.dpToPx(this, 20);
        backView.setLayoutParams(layoutParams);
        // A caller-provided prepare tip replaces the layout's default action tip and is parsed as
        // HTML.
        if (!TextUtils.isEmpty(prepareTip)) {
            tvActionTips.setText(TextUtil.fromHtml(prepareTip));
        }
    }

    /**
     * Any connectivity broadcast that finds no connected network cancels with error -9 and
     * sub-error -900 and closes the screen; reconnect broadcasts are ignored.
     */
    private void initNetworkStatus() {
        mNetWorkChangReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("error_no", "-9");
                    intent1.putExtra("sub_error_no", "-900");
                    intent1.putExtra("error_info", "网络不稳定，请切换网络再试");
                    FaceLivenessActivity.this.setResult(Activity.RESULT_CANCELED, intent1);
                    finishVideo();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangReceiver, filter);
    }

    private void initPreviewLayout() {
        mCameraPreviewView.setPreviewListener(new SenseCameraPreview.PreviewListener() {
            @Override
            public void onStartPreviewSuccess() {
                // The permission check happens only after the preview starts. initLiveness is
                // stored before the volume check, and if the volume stays low the prompt waits
                // until the dialog's confirm calls restart().
                if (hasPermissions()) {
                    initLiveness = initSilentLiveness();
                    if (checkAudioState()) {
                        startMediaPlayer();
                    }
                } else {
                    Intent success = new Intent();
                    success.putExtra("error_no", "-4");
                    success.putExtra("error_info", "摄像头权限已被禁用");
                    setResult(Activity.RESULT_CANCELED, success);
                    finishVideo();
                }
            }

            @Override
            public void onStartPreviewFail() {
                Toast.makeText(FaceLivenessActivity.this, "启动摄像头失败", Toast.LENGTH_SHORT).show();
                Intent success = new Intent();
                success.putExtra("error_no", "-2");
                success.putExtra("error_info", "启动摄像头失败");
                setResult(Activity.RESULT_CANCELED, success);
                finishVideo();
            }

            @Override
            public void onSurfaceDestroyed() {
                Log.w(TAG, "enter surfaceDestroyed method");
                // isFinishing is checked because the surface is also destroyed during a normal
                // finish, and that must not overwrite the result already set. Otherwise losing the
                // surface means the user left the app or locked the screen.
                if (!isFinishing()) {
                    Intent result = new Intent();
                    result.putExtra("error_no", "-4");
                    result.putExtra("error_info", "视频过程中请勿切换App或锁屏");
                    setResult(Activity.RESULT_CANCELED, result);
                    finishVideo();
                }
            }

            @Override
            public void onSurfaceChanged() {
                // Resizes the preview container on every surface change, because the sizing reads
                // the preview view's measured height.
                adjustLocalVideo();
            }
        });
        // On IOException the method returns before the camera is built, so no preview callbacks or
        // frames will follow.
        try {
            mFileVideoName = DirectoryLoader.getExtSDCardPath() + "/opensdk/" + VIDEO_FILE_NAME;
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            Intent success = new Intent();
            success.putExtra("error_no", "-2");
            success.putExtra("error_info", "启动拍照失败，请检查是否开启SD卡读写权限");
            setResult(Activity.RESULT_CANCELED, success);
            finishVideo();
            return;
        }

        try {
            // Height is passed before width, so the default extras request (640, 480).
            mSenseCamera = new SenseCamera.Builder(this)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(exVideoHeight, exVideoWidth)
                .build();
            mCameraPreviewView.start(mSenseCamera);
            // Frames reach onPreviewFrame from here on, but they are ignored until detection or
            // recording sets its flag.
            mSenseCamera.setOnPreviewFrameCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "摄像头启动失败", Toast.LENGTH_SHORT).show();
            Intent success = new Intent();
            success.putExtra("error_no", "-2");
            success.putExtra("error_info", "摄像头启动失败");
            setResult(Activity.RESULT_CANCELED, success);
            finishVideo();
        }
    }

    /**
     * 设置预览画面自适应
     */
    public void adjustLocalVideo() {
        // Scales the preview container to the preview view's measured height, using the preview's
        // height/width ratio for the width (the frame is displayed rotated). For example, preview
        // 640x480 and measured height 1920 give a width of 1920*480/640 = 1440. On a 1080px-wide
        // screen that exceeds the width, so the left margin becomes (1080-1440)/2 = -180, which
        // centers it and crops both sides.
        Size previewSize = mSenseCamera.getPreviewSize();
        float videoWidth = previewSize.getWidth();
        float videoHeight = previewSize.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float defaultWidth = mCameraPreviewView.getMeasuredHeight() * videoHeight / videoWidth;
        float defaultHeight = mCameraPreviewView.getMeasuredHeight();
        ViewGroup layout = ((ViewGroup) mCameraPreviewView.getParent());
        // The cast assumes the preview's parent sits inside a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        lp.width = (int) defaultWidth;
        lp.height = (int) defaultHeight;
        if (defaultWidth > metrics.widthPixels) {
            lp.setMargins((int) ((metrics.widthPixels - defaultWidth) / 2f), 0, 0, 0);
        }
        layout.setLayoutParams(lp);
        RelativeLayout view = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The local area keeps the full screen width and matches the container height, so an
        // overflowing preview is clipped to the screen.
        params.width = metrics.widthPixels;
        params.height = lp.height;
        view.setLayoutParams(params);
    }

    /**
     * Only tints the action-tip background when a main color was passed; otherwise the drawable
     * from the layout stays.
     */
    private void initMainColor() {
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable drawable = getResources().getDrawable(R.drawable.fxc_kh_live_topbar_bg2);
            Drawable changeDrawable = PictureUtils.setDrawableColor(drawable, mainColor);
            tvActionTips.setBackground(changeDrawable);
        }
    }

    /**
     * 判断媒体音量是否过小，如果过小，要求或者自动调节
     */
    private boolean checkAudioState() {
        // The threshold is (int)(max * defaultVolume + 0.5), which rounds to the nearest step: max
        // 15 at 0.7 gives (int)11.0 = 11. The volume is raised once, then read again to confirm
        // the change took effect. If it is still below the threshold, the dialog is shown and the
        // method returns false so no audio starts.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音乐音量
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前音乐音量
        if (streamVolume < (int) (streamMaxVolume * defaultVolume + 0.5f)) {
            // 当系统设置的媒体音量低于默认值时，自动提高到默认值
            am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (streamMaxVolume * defaultVolume + 0.5f), AudioManager.FLAG_SHOW_UI); // tempVolume:音量绝对值
        }
        streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume < (int) (streamMaxVolume * defaultVolume + 0.5f)) {
            // 提示调整音量
            showStreamVolumeDialog();
            return false;
        }
        return true;
    }

    /**
     * The prompt comes from the prepareTipAudio file when set and loadable. MediaPlayer.create
     * returns null on failure, so the bundled raw prompt is used otherwise.
     */
    private void startMediaPlayer() {
        if (mediaPlayer) {
            return;
        }
        mediaPlayer = true;
        if (mMediaPlayer == null) {
            if (!TextUtils.isEmpty(prepareTipAudio)) {
                mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(prepareTipAudio)));
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(this, R.raw.fxc_faceliveness_prepare);
            }
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startLiveness();
                }
            });
            // Returning true marks the error as handled, so the completion listener does not also
            // fire. Either way startLiveness runs exactly once, and a broken audio file does not
            // block detection.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    startLiveness();
                    return true;
                }
            });
        }
        mMediaPlayer.start();
    }

    /**
     * Nulling the field lets stopPlayer be called again from both finishVideo and onDestroy. The
     * notice player singleton is released on every call.
     */
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        MediaController.getInstance().release();
    }

    private void startBottomBarAnimation() {
        //准备一个平移动画，从自身高度的下方移动到原位置
        TranslateAnimation translateAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        //设置动画持续时长
        translateAnimation.setDuration(800);
        //设置动画不重复
        translateAnimation.setRepeatCount(0);
        //保持动画开始时的状态
        translateAnimation.setFillBefore(true);
        //设置动画重复模式
        translateAnimation.setRepeatMode(Animation.RESTART);
        //让底部栏执行这个动画
        bottomBar.startAnimation(translateAnimation);
    }

    /**
     * Routes the back view's click through onBackPressed, so both back paths return the same
     * user-cancel result.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * super is not called; the screen closes through finishVideo after the -1 user-cancel result
     * is set.
     */
    @Override
    public void onBackPressed() {
        Intent success = new Intent();
        success.putExtra("error_no", "-1");
        success.putExtra("error_info", "用户取消");
        setResult(Activity.RESULT_CANCELED, success);
        finishVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the status bar icons stay light over the camera preview.
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    /**
     * Detection, audio and recording are stopped before finish, so no further frames or callbacks
     * act on the closing screen.
     */
    private void finishVideo() {
        stopForce();
        finish();
    }

    /**
     * stopSilentLiveness already stops the recorder when isNeedRecord is set. The second
     * stopMediaRecorder then finds mediaRecorder null and only clears the flag.
     */
    private void stopForce() {
        stopSilentLiveness();
        stopPlayer();
        stopMediaRecorder();
    }

    /**
     * Called from the prompt audio's completion or error listener; a failed helper init leaves
     * detection off.
     */
    private void startLiveness() {
        if (initLiveness) {
            startSilentLiveness();
        }
    }

    /**
     * stopPlayer and stopMediaRecorder null-check their objects, so the player and recorder
     * already released by finishVideo are skipped here. The camera, the helper singleton and the
     * optional receiver are released only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraPreviewView.stop();
        mCameraPreviewView.release();
        stopPlayer();
        stopMediaRecorder();
        LivenessHelper.getInstance().release();
        if (mNetWorkChangReceiver != null) {
            unregisterReceiver(mNetWorkChangReceiver);
        }
    }

    /**
     * Shows a tip naming the disabled permission before returning false; the caller then cancels
     * with error -4.
     */
    private boolean hasPermissions() {
        if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.CAMERA)) {
            Common.tips(this, String.format(Locale.getDefault(), "%s权限已被禁用，无法使用摄像头功能",
                    PermissionsUtil.getOpenNeedPermissionsName(Manifest.permission.CAMERA)));
            return false;
        }
        return true;
    }

    /**
     * Called from the volume dialog's confirm button; it repeats the volume check, so a still-low
     * volume shows the dialog again.
     */
    private void restart() {
        if (checkAudioState()) {
            startMediaPlayer();
        }
    }

    /**
     * Each frame goes to the muxer first, then to detection, and each consumer has its own gate.
     * Either can receive a frame while the other is off.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mediaRecorder != null && startVideoRecorder) {
            mediaRecorder.addVideoData(data);
        }
        inputData2SilentLiveness(data);
    }

    /**
     * ---------------------------------------------------活体检测相关代码
     * -------------------------------------------
     */
    private String actionGroup;
    /**
     * Adapter through which the liveness helper reads the camera, its id and rotation, the preview
     * layout, and the face box in frame coordinates.
     */
    private LivenessBaseView livenessView = new LivenessBaseView() {

        @Override
        public Camera getCurrentCamera() {
            return mSenseCamera.getCamera();
        }

        @Override
        public int getCurrentCameraId() {
            return mSenseCamera.getRequestedCameraId();
        }

        @Override
        public int getCurrentRotateState() {
            return mSenseCamera.getRotationDegrees();
        }

        @Override
        public RelativeLayout getReflectLayout() {
            return mCameraPreviewView;
        }

        // Maps the on-screen liveness box into preview-frame pixels. The box is centered
        // horizontally with its top at the top mask's height. The axes are swapped, since frame
        // width pairs with view height and frame height with view width. For example, a 640x480
        // frame in a 1440x1920 view gives both ratios as 1/3. A 900-wide box yields left 270 and
        // right 1170 on screen, which map to 90 and 390.
        @Override
        public Rect getApertureRect() {
            Rect apertureRect = new Rect();
            Size previewSize = mSenseCamera.getPreviewSize();
            int previewWidth = previewSize.getWidth();
            int previewHeight = previewSize.getHeight();
            int videoViewWidth = mCameraPreviewView.getWidth();
            int videoViewHeight = mCameraPreviewView.getHeight();
            int livenessWidth = mLivenessBox.getWidth();
            int livenessHeight = mLivenessBox.getHeight();
            int maskHeight = mTopMasking.getHeight();
            float widthProportion = previewWidth / (float) videoViewHeight;
            float heightProportion = previewHeight / (float) videoViewWidth;
            int left = (videoViewWidth - livenessWidth) / 2;
            int top = maskHeight;
            int right = left + livenessWidth;
            int bottom = top + livenessHeight;
            // Adding 0.5 before the int cast rounds each edge to the nearest frame pixel instead
            // of truncating.
            apertureRect.left = (int) (left * widthProportion + 0.5f);
            apertureRect.top = (int) (top * heightProportion + 0.5f);
            apertureRect.right = (int) (right * widthProportion + 0.5f);
            apertureRect.bottom = (int) (bottom * heightProportion + 0.5f);
            return apertureRect;
        }
    };
    /**
     * Holds only actionGroup, which is null when the extra was not passed.
     */
    private Map<String, String> livenessParams;
    /**
     * Gate for inputData2SilentLiveness; it is set in startSilentLiveness and cleared in
     * stopSilentLiveness.
     */
    private boolean startSilentLiveness = false;
    private LivenessEventListener livenessEventListener = new LivenessEventListener() {

        @Override
        public void actionPass() {

        }

        @Override
        public void actionNotpass() {

        }

        // Each face problem callback shows its message and plays the notice with id -1;
        // onOtherErrorTip does the same with the helper's own text.
        @Override
        public void onFaceMiss() {
            tvNotice.setText(R.string.fxc_liveness_face_not_found);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onFaceOutOfBound() {
            tvNotice.setText(R.string.fxc_liveness_face_out_bound);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onFaceAngleFail() {
            tvNotice.setText(R.string.fxc_liveness_face_angle_fail);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onFaceTooFar() {
            tvNotice.setText(R.string.fxc_liveness_face_too_far);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onFaceTooClose() {
            tvNotice.setText(R.string.fxc_liveness_face_too_close);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionBrow() {
            tvNotice.setText(R.string.fxc_liveness_covered_brow);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionEye() {
            tvNotice.setText(R.string.fxc_liveness_covered_eye);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionMouth() {
            tvNotice.setText(R.string.fxc_liveness_covered_mouth);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionNose() {
            tvNotice.setText(R.string.fxc_liveness_covered_nose);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionChin() {
            tvNotice.setText(R.string.fxc_liveness_covered_chin);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOcclusionFace() {
            tvNotice.setText(R.string.fxc_liveness_covered_face);
            tvNotice.setVisibility(View.VISIBLE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        @Override
        public void onOtherErrorTip(String tip) {
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(tip);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, -1);
        }

        // pro is passed straight to the notice player, and the problem notice is hidden while
        // checking goes on.
        @Override
        public void onFaceChecking(int pro) {
            tvNotice.setVisibility(View.GONE);
            MediaController.getInstance().playNotice(FaceLivenessActivity.this, pro);
        }

        // The UI work is posted with runOnUiThread. Motion codes 0 to 3 select the blink, mouth,
        // nod and yaw tip and animation. Any other code still swaps the prepare image for the
        // animation view and plays the notice, but leaves the tip text and animation unchanged.
        // index is not read.
        @Override
        public void onMotionUpdate(int index, int motion) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivSmilingFace.setVisibility(View.VISIBLE);
                    ivPrepareFace.setVisibility(View.GONE);
                    if (motion == 0) {
                        tvActionTips.setText(R.string.fxc_liveness_blink_description);
                        ivSmilingFace.setMovieResource(R.drawable.tk_live_blink);
                    } else if (1 == motion) {
                        tvActionTips.setText(R.string.fxc_liveness_mouth_description);
                        ivSmilingFace.setMovieResource(R.drawable.tk_live_mouth);
                    } else if (2 == motion) {
                        tvActionTips.setText(R.string.fxc_liveness_nod_description);
                        ivSmilingFace.setMovieResource(R.drawable.tk_live_nod);
                    } else if (3 == motion) {
                        tvActionTips.setText(R.string.fxc_liveness_yaw_description);
                        ivSmilingFace.setMovieResource(R.drawable.tk_live_shake);
                    }
                    MediaController.getInstance().playNotice(FaceLivenessActivity.this, motion);
                }
            });
        }

        // Shows the reporting text and releases the notice player so no prompt plays during the
        // upload.
        @Override
        public void processStart() {
            tvActionTips.setText(R.string.fxc_liveness_net_reporting);
            MediaController.getInstance().release();
        }

        @Override
        public void processFinish() {
            tvNotice.setTextColor(Color.parseColor("#FF0000"));
            tvNotice.setVisibility(View.GONE);
        }

        // Detection is stopped first, and with it the recorder, so videoLength is already set when
        // the success Intent reads it. An empty best image counts as a failed check (-3).
        @Override
        public void onCompleted(String imageBest, ArrayList<String> actionImages,
            ArrayList<String> imageSigns) {
            stopSilentLiveness();
            if (TextUtils.isEmpty(imageBest)) {
                Log.i("livenessEvent", "人脸检测失败");
                Intent errorIntent = new Intent();
                errorIntent.putExtra("error_no", "-3");
                errorIntent.putExtra("error_info", "人脸识别不通过，请重试。");
                setResult(Activity.RESULT_CANCELED, errorIntent);
                finishVideo();
            } else {
                Log.i("livenessEvent", "活体检测成功");
                onSilentLivenessSuccess(imageBest, actionImages, imageSigns);
            }
        }

        // Cancels with -2 and a fixed message; errorMsg only reaches the log.
        @Override
        public void onError(String errorMsg) {
            Log.i("livenessEvent", "活体检测异常");
            Intent errorIntent = new Intent();
            errorIntent.putExtra("error_no", "-2");
            errorIntent.putExtra("error_info", "活体识别启动失败，请重试。");
            setResult(Activity.RESULT_CANCELED, errorIntent);
            finishVideo();


        }

        // Keeps the helper's own code as sub_error_no and its message as error_info under the
        // common -3.
        @Override
        public void onFailed(String errorNo, String errorMsg) {
            Log.i("livenessEvent", errorMsg);
            Intent errorIntent = new Intent();
            errorIntent.putExtra("error_no", "-3");
            errorIntent.putExtra("sub_error_no", errorNo);
            errorIntent.putExtra("error_info", errorMsg);
            setResult(Activity.RESULT_CANCELED, errorIntent);
            finishVideo();


        }
    };

    /**
     * 初始化活体检测组件
     */
    private boolean initSilentLiveness() {
        // Any exception during setup cancels with -2 and finishes. It returns false, so
        // startLiveness will not start detection.
        try {
            livenessParams = new HashMap<>();
            livenessParams.put("actionGroup", actionGroup);
            LivenessHelper.getInstance().init(this, livenessParams, livenessView);
            LivenessHelper.getInstance().setEventListener(livenessEventListener);
        } catch (Exception e) {
            Log.e(TAG, "初始化活体检测组件失败", e);
            Toast.makeText(this, "初始化活人检测组件失败，请重试", Toast.LENGTH_SHORT).show();
            Intent errorIntent = new Intent();
            errorIntent.putExtra("error_no", "-2");
            errorIntent.putExtra("error_info", "初始化活人检测组件失败");
            setResult(Activity.RESULT_CANCELED, errorIntent);
            finishVideo();
            return false;
        }
        return true;
    }

    /**
     * 输入数据给活体检测组件
     */
    private void inputData2SilentLiveness(byte[] data) {
        //当前检测状态是否为检测中
        if (!startSilentLiveness) {
            // Frames are dropped until detection has started and the helper is initialized. The
            // aperture rect is recomputed for every frame from the current view sizes.
            return;
        }
        if (!LivenessHelper.getInstance().isInitialized()) {
            return;
        }
        Size previewSize = mSenseCamera.getPreviewSize();
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();
        if (LivenessHelper.getInstance().isInitialized()) {
            LivenessHelper.getInstance()
                .inputData(data, previewWidth, previewHeight, livenessView.getApertureRect(),
                    mSenseCamera.getRotationDegrees());
        }
    }

    /**
     * 开始静默活体检测
     */
    private void startSilentLiveness() {
        // The flag is set before start so the next frame is fed. A recorder IOException is only
        // printed, and detection continues without video.
        startSilentLiveness = true;
        LivenessHelper.getInstance().start();
        if (isNeedRecord) {
            try {
                startMediaRecorder();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 重新开始静默活体检测，所有状态重新开始，不会触发检测成功或者失败
     */
    private void restartSilentLiveness() {
        startSilentLiveness = true;
        LivenessHelper.getInstance().reBegin();
        if (isNeedRecord) {
            try {
                startMediaRecorder();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 停止静默活体检测
     */
    private void stopSilentLiveness() {
        // Clearing the flag first stops onPreviewFrame from feeding the helper while it is being
        // stopped.
        startSilentLiveness = false;
        LivenessHelper.getInstance().stop();
        if (isNeedRecord) {
            stopMediaRecorder();
        }

    }


    /**
     * --------------------------------------------------- 响应组件结果相关操作
     * ---------------------------------------------
     */

    /**
     * 静默活体检测成功
     */
    private void onSilentLivenessSuccess(String imageBest, ArrayList<String> actionImages,
        ArrayList<String> imageSigns) {
        // The second setResult replaces the first, so the caller receives RESULT_OK with the image
        // extras. startTime and videoLength come from the recorder and are only meaningful when
        // recording ran.
        setResult(Activity.RESULT_OK);
        Intent success = new Intent();
        success.putExtra(RESULT_IMAGE_PATH, imageBest);
        success.putStringArrayListExtra(RESULT_ACTION_IMAGE_SIGN, imageSigns);
        success.putStringArrayListExtra(RESULT_ACTION_PATH, actionImages);
        if (isNeedRecord) {
            success.putExtra(RESULT_VIDEO_PATH, mFileVideoName);
            success.putExtra(RESULT_START_TIME, startTime);
            success.putExtra(RESULT_VIDEO_LENGTH, videoLength);
        }
        setResult(Activity.RESULT_OK, success);
        finishVideo();
    }

    private void showStreamVolumeDialog() {
        // Skipped while finishing so no dialog opens on a closing screen. The click listener is
        // set through a static method on CommonAlertDialog before showDialog.
        if (isFinishing()) {
            return;
        }
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {

            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // This choice ends with a cancelled result.
                    case CommonAlertDialog.btnCancelId:
                        Intent intent = new Intent();
                        intent.putExtra("error_no", "-2");
                        intent.putExtra("error_info", "设备音量过小");
                        setResult(RESULT_CANCELED, intent);
                        finishVideo();
                        break;
                    case CommonAlertDialog.btnConfirmId:
                        // Confirm re-runs the volume check via restart() rather than starting the
                        // audio directly.
                        restart();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(mainColor);
        CommonAlertDialog
            .showDialog(this, "设备音量过小", "程序将自动调节您的设备音量", "确认", "取消", true);
    }


    /**
     * ---------------------------------------------------拍摄视频相关代码
     * -------------------------------------------
     */

    // 视频路径
    private String mFileVideoName;

    /**
     * The recording flag is set only after startMuxer returns, so no frame is added to an
     * unstarted muxer; startTime marks that moment.
     */
    private void startMediaRecorder() throws IOException {
        initMediaRecorder();
        mediaRecorder.startMuxer();
        startVideoRecorder = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * 启动线程编码处理初始化数据
     */
    private void initMediaRecorder() {
        // A recorder is only built when none exists; stopMediaRecorder nulls it, so each start
        // creates a new one writing to the same path. The bit rate is width*height*3/4, e.g.
        // 640x480 gives 230400.
        if (mediaRecorder == null) {
            Size previewSize = mSenseCamera.getPreviewSize();
            mVideoWidth = previewSize.getWidth();  //视频帧宽度
            mVideoHeight = previewSize.getHeight();//视频帧高度
            mediaRecorder = new MediaMuxerRecorder();
            //输出文件路径
            mediaRecorder.setOutputFile(mFileVideoName);
            mediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
            //码率， 当然是越大的码率视频越清晰，文件也更大
            int bitRate = mVideoWidth * mVideoHeight * 3 / 4;
            mediaRecorder.setVideoBitRate(bitRate);
            //视频的帧率，很低的帧率会很不流畅
            mediaRecorder.setVideoFrameRate(FRAME_RATE);
            //参数设置完成后调用 prepare 进行配置
            mediaRecorder.prepare();
        }
    }

    private void stopMediaRecorder() {
        // The flag is cleared before stopping so onPreviewFrame adds no data to a stopping muxer.
        // videoLength is only updated when a recorder existed, e.g. 5000 ms after startTime gives
        // 5000.
        startVideoRecorder = false;
        if (mediaRecorder != null) {
            mediaRecorder.stopMuxer();
            videoLength = System.currentTimeMillis() - startTime;
        }
        mediaRecorder = null;
    }
}
