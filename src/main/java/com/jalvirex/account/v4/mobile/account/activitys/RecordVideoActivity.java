/*
 * Runs a camera preview screen that plays a spoken prompt, can run server face detection, and then
 * records an MP4 with an on-screen countdown. The result goes to a preview screen, or an error is
 * reported back to the caller. Once the GL surface reports that preview has started, initVideo
 * checks volume and permissions and, 1.5 s later, starts the prompt audio. When the prompt
 * finishes, either a FaceDetector starts or the start button is enabled. Recording is driven by a
 * one-second RecordTimerTask that unlocks stop at recordMinTime and clicks stop itself at
 * recordMaxTime. Preview frames feed the detector and save the first recorded frame, and detector
 * callbacks count failures against per-recording and cumulative limits.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.CallbackCompatActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.AudioRecordUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.record.liveness.FaceDetector;
import com.jalvirex.fxc.open.record.recorder.encoder.MediaEncoder;
import com.jalvirex.fxc.open.record.recorder.encoder.MediaMuxerManager;
import com.jalvirex.fxc.open.record.recorder.encoder.MediaVideoEncoder;
import com.jalvirex.fxc.open.record.recorder.glsurface.CameraGlSurfaceView;
import com.jalvirex.fxc.open.record.recorder.glsurface.MediaCodecRecordGlSurfaceView;
import com.jalvirex.fxc.open.record.utils.TiaoZiUtil;
import com.jalvirex.fxc.open.record.utils.YUVImageUtils;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoActivity extends CallbackCompatActivity {

    private static final String TAG = "RecordVideoActivity";
    /**
     * Its on-screen width and height, with the masking and title bar heights, define the face box
     * that getApertureRect maps into camera image pixels.
     */
    private View mLivenessBox;
    private TextView noticeTv, tipTv, tvNotice;
    private Button startRecord, stopRecord;
    private MediaCodecRecordGlSurfaceView mSurfaceView;
    /**
     * Set in onCreate under the external storage path plus "/opensdk". The file names are fixed,
     * so each run reuses the same video and JPEG paths, and startRecording deletes any old video
     * first.
     */
    private String imageFileName, videoFileName, path = null;
    private MediaMuxerManager mMediaMuxerManager;
    private final static int INIT_STATUS = -8;
    private Timer mTimer;
    private RecordTimerTask mRecordTimerTask;
    private TextView recordTimeTv;
    /**
     * Seconds elapsed since recording started. RecordTimerTask increments it on the UI thread, it
     * is compared against recordMinTime and recordMaxTime, and it is passed on as video_length.
     */
    private int mTimeCount;
    private ScrollView longScroll;
    private TextView longText;
    private Drawable redPoint;
    /**
     * Both are in seconds and come from the "shortestTime" and "longestTime" extras, which default
     * to 10 and 20.
     */
    private int recordMinTime, recordMaxTime;
    private String readString, readHtmlString, longReadString;
    private String moduleName;
    private String mPrepareWords;
    /**
     * Read from the "videoWidth" and "videoHeight" extras with the 480x640 defaults; initConfig
     * hands the DEFAULT_VIDEO_* constants to the muxer.
     */
    private int exVideoWidth, exVideoHeight;
    private String start_time;
    private MediaPlayer mMediaPlayer;
    /**
     * True while the prompt audio is playing. It keeps startMediaPlayer from starting twice, and
     * it is cleared on completion, on error, or when the user taps start.
     */
    private boolean mediaPlayer;
    private String resultType;

    /**
     * Per-recording counters that change only while startVideoRecorder is true. When one reaches
     * its max*FailureCount limit, the attempt is ended; otherwise the counts are forwarded to the
     * preview screen.
     */
    private int detectFailureCount = 0;
    private int compareFailureCount = 0;
    private String serverUrl;
    private String faceDetectFuncNo;
    private String faceDetectCompositeFuncNo;
    /**
     * Comes from the "faceDetectInterval" extra, default 2, and is passed unchanged to each new
     * FaceDetector.
     */
    private int faceDetectInterval;
    private String requestHeaders;
    /**
     * True only from a successful recording setup until stopRecording. It gates both failure
     * counting and first-frame capture, so callbacks that arrive before recording never end the
     * attempt.
     */
    private boolean startVideoRecorder;
    //当前单次最多可以检测失败的次数
    private int maxDetectFailureCount;
    /**
     * Per-recording compare limit, default 3. The detect limit above it defaults to 5.
     */
    private int maxCompareFailureCount;
    //总共累计检测失败的次数
    private int totalFaceDetectFailureCount;
    //总共累计对比失败的次数
    private int totalFaceCompareFailureCount;

    //记录失败次数，如果超限，跳转到H5
    private int currDetectFailureCount = 0;
    /**
     * These cumulative counters arrive through the intent, so a retry started from
     * RecordVideoFailedActivity resumes the count instead of restarting at zero.
     */
    private int currCompareFailureCount = 0;
    /**
     * Incremented on every multi-face callback, whether or not recording is active, and forwarded
     * to the preview screen.
     */
    private int moreThanOneCount = 0;
    private FaceDetector faceDetector;
    //默认提示语
    private static final String DEFAULT_PREPARE_WORDS = "请您保持全脸在人像框内。";

    //录制视频的默认分辨率
    private static final int DEFAULT_VIDEO_WIDTH = 480;
    private static final int DEFAULT_VIDEO_HEIGHT = 640;
    /**
     * True only when the "isRejectToH5" extra equals 1. In that case the first per-recording
     * failure is reported straight to the caller, with no retry screen.
     */
    private boolean isRejectToH5 = false;
    /**
     * Set to true by any detector callback of the matching kind, including a "1" flag in
     * onFaceChecking, and forwarded to the preview screen.
     */
    private boolean hasFaceDetect = false;
    private boolean hasFaceCompare = false;

    /**
     * The request code that onActivityResult checks before deleting the video and deciding whether
     * to finish or replay the prompt.
     */
    private static final int PREVIEW_CODE = 100;

    /**
     * Loads the beep in onCreate; the play calls use sound id 1 to refer to it. Released in
     * onDestroy.
     */
    private SoundPool soundPool;
    /**
     * True whenever serverUrl is non-empty. It decides whether the end of the prompt starts a
     * FaceDetector or just enables the start button.
     */
    private boolean useDetect;

    //跳动的文字
    private TiaoZiUtil tiaoZiUtil;

    /**
     * Shows the short start and end banners over the preview; it is hidden by delayed runnables.
     */
    private TextView tvReadyTip;

    private View mTopMasking, mTitleBar;
    private View questionLayout;
    private ImageView mLivenessBoxLine;
    /**
     * The same view that adjustPreviewSize looks up again by id and resizes to the screen width.
     */
    private RelativeLayout mframeLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy. Losing the network at any point ends
     * the screen with error -9.
     */
    private BroadcastReceiver mNetWorkChangReceiver;

    private String mainColor;

    /**
     * Holds the path returned by saveYuvImage. It stays null until the first preview frame after
     * recording starts, and is passed to the preview screen.
     */
    private String firstFrame;

    /**
     * The camera image size read from the surface in onSurfaceChanged. It is used for detector
     * input, JPEG saving and preview resizing.
     */
    private int realVideoHeight, realVideoWidth;
    private View tvBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. findViews must run before initViews, setListeners and initMainColor,
        // which use the views. initData must run before initViews and initMainColor, which read
        // readString, the prepare words and mainColor.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //增加屏幕常亮这个设置  已保证录制过程中屏幕不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        setContentView(R.layout.skin_fxc_kh_activity_new_video_record);
        findViews();
        initData();
        initViews();
        setListeners();

        initMainColor();

        initNetworkStatus();

        try {

            // getExtSDCardPath can throw IOException. On failure the screen ends through
            // finishWithCallback(null) with a toast, and returns before the sound pool is created.
            path = DirectoryLoader.getExtSDCardPath(this) + "/opensdk";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            videoFileName = path + "/openAccount.mp4";
            imageFileName = path + "/firstFrame.jpg";
        } catch (IOException e) {
            Toast.makeText(this, "启动视频失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return;
        }
        // Created once per activity and loaded with the beep that marks the start and end of
        // recording.
        if(null == soundPool) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(this, R.raw.tk_kh_record_video_beep, 1);
        }
    }

    /**
     * 初始化主色调
     */
    private void initMainColor() {
        // Runs only when a mainColor extra was given. Color.parseColor throws
        // IllegalArgumentException if the string is not a valid colour.
        if (!TextUtils.isEmpty(mainColor)) {
            StateListDrawable drawable = new StateListDrawable();
            Drawable startBtn = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_record_video_start_btn), mainColor);
            // A StateListDrawable uses the first state that matches. The enabled tinted image must
            // therefore be added before the empty state set, which matches every state and
            // supplies the disabled image.
            drawable.addState(new int[]{android.R.attr.state_enabled}, startBtn);
            drawable.addState(new int[]{},  ContextCompat.getDrawable(this,R.drawable.fxc_kh_record_video_start_btn_unable));
            startRecord.setBackground(drawable);

            StateListDrawable drawable2 = new StateListDrawable();
            Drawable stopBtn = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_record_video_stop), mainColor);
            drawable2.addState(new int[]{android.R.attr.state_enabled},stopBtn );
            drawable2.addState(new int[]{}, ContextCompat.getDrawable(this,R.drawable.fxc_kh_record_video_stop_unable) );
            stopRecord.setBackground(drawable2);

            noticeTv.setTextColor(Color.parseColor(mainColor));

            Drawable skinDrawable1 = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.fxc_kh_record_video_top_bg2, mainColor);
            questionLayout.setBackground(skinDrawable1);
            Drawable skinDrawable2 = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.fxc_kh_record_video_top_bg2, mainColor);
            tipTv.setBackground(skinDrawable2);

        }
    }

    private void initNetworkStatus() {
        //实例化之前的准备工作： 生成intentFilter对象，调用addAction方法，为intentFilter添加一个动作，可以响应多个动作
        IntentFilter intentFilter = new IntentFilter();

        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can fire right after
        // registration; a device with no network ends the screen at once.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        //实例化广播接收器
        mNetWorkChangReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //网络断开时结束录制
                if(!NetWorkUtil.isNetworkConnected(context)){
                    // The result is posted before finish, so the caller learns why the screen
                    // closed.
                    postWitnessResultToH5(-9, "网络不稳定，请切换网络再试");
                    finish();
                }
            }
        };

        registerReceiver(mNetWorkChangReceiver,intentFilter);
    }

    /**
     * 检测系统的声音
     */
    private boolean checkAudioState(){
        // If the music stream is below 70% of its maximum, it is raised to that level, rounded
        // half up. For example, with a max of 15 and a current level of 9 the ratio is 0.6, the
        // target is 10.5, and the level becomes (int)(11.0) = 11. The method always returns true.
        AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        float currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumeRatio=currentVolume/maxVolume;
        if(volumeRatio<0.7F){
            double currVolume=maxVolume * 0.7;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currVolume + 0.5), AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

    /**
     * 检测麦克风和摄像头使用权限是否开启
     */
    private boolean checkPermission(){

            //检测摄像头使用权限是否开启
            PackageManager pm = getPackageManager();
            // Checks whether RECORD_AUDIO and CAMERA are granted to this package. If either is
            // missing, the screen shows a toast and ends through finishWithCallback(null) with no
            // error JSON.
            boolean recordAudio = (pm.checkPermission(Manifest.permission.RECORD_AUDIO,
                    getApplicationContext().getPackageName())== PackageManager.PERMISSION_GRANTED);
            boolean hasCameraPermission = (pm.checkPermission(Manifest.permission.CAMERA,
                    getApplicationContext().getPackageName())== PackageManager.PERMISSION_GRANTED);
        if(recordAudio&&hasCameraPermission){
            // A state of 1 or 2 from AudioRecordUtils ends the screen with a matching microphone
            // toast. Any other value lets initVideo continue.
            int recordState=AudioRecordUtils.getRecordState();
            if(recordState==1){
                Toast.makeText(this,"打开麦克风失败，请检查麦克风权限是否开启" , Toast.LENGTH_SHORT).show();
                finishWithCallback(null);
                return false;
            }else if(recordState==2){
                Toast.makeText(this,"打开麦克风失败，请检查麦克风是否被占用" , Toast.LENGTH_SHORT).show();
                finishWithCallback(null);
                return false;
            }
        }else{
            Toast.makeText(this,"请授予相机和录音权限,否则不能进行录制！" , Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return false;
        }

        return true;
    }

    /**
     * Creates the player only on the first call and reuses it on later calls, such as after
     * RESULT_FIRST_USER. Each time the prompt completes, a new FaceDetector is built.
     */
    private void startMediaPlayer() {
        if(mediaPlayer){
            return;
        }
        mediaPlayer=true;
        if (mMediaPlayer == null) {

            mMediaPlayer = MediaPlayer.create(this, R.raw.fxc_kh_video_record_prepare);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer=false;
                    // With detection on, the start button stays disabled until onFaceChecking
                    // enables it. Without detection, it is enabled as soon as the prompt ends.
                    if (useDetect) {
                        faceDetector = new FaceDetector(RecordVideoActivity.this, serverUrl, faceDetectFuncNo, faceDetectCompositeFuncNo, faceDetectInterval, requestHeaders);
                        faceDetector.setDetectorListener(detectorListener);
                        faceDetector.start();
                    }else{
                        startRecord.setEnabled(true);
                        startRecord.setAlpha(1F);
                    }
                }
            });
            // Returning false lets MediaPlayer go on to call the OnCompletionListener, so a
            // playback error still leads to the detector or start-button path.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayer=false;
                    return false;
                }
            });
        }
        mMediaPlayer.start();
    }

    /**
     * Releases and nulls the player, so a later startMediaPlayer creates a new one instead of
     * reusing a released instance.
     */
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void findViews() {
        tvBack=findViewById(R.id.tv_back);
        noticeTv = (TextView) findViewById(R.id.fxc_kh_single_video_notice_text);
        tipTv = (TextView) findViewById(R.id.fxc_kh_single_video_tips);
        startRecord = (Button) findViewById(R.id.fxc_kh_single_video_record);
        stopRecord = (Button) findViewById(R.id.fxc_kh_single_video_stop);
        mSurfaceView = (MediaCodecRecordGlSurfaceView) findViewById(R.id.fxc_kh_single_video_surfaceview);
        recordTimeTv = (TextView) findViewById(R.id.fxc_kh_single_video__record_time);
        longScroll = (ScrollView) findViewById(R.id.fxc_kh_single_video_long_text_scroll);
        longText = (TextView) findViewById(R.id.fxc_kh_single_video_long_text);
        tvReadyTip = (TextView) findViewById(R.id.tv_ready_tip);
        tvNotice = (TextView) findViewById(R.id.tv_notice);

        mLivenessBox = findViewById(R.id.iv_liveness_box);
        mframeLayout= (RelativeLayout) findViewById(R.id.frame_local_area);

        mTopMasking = findViewById(R.id.v_top_masking);
        mTitleBar = findViewById(R.id.v_title_bar);
        mLivenessBoxLine = (ImageView) findViewById(R.id.iv_liveness_box_line);

        questionLayout = findViewById(R.id.fxc_kh_single_video_bottom_lay);

    }

    /**
     * Every value comes from the launching intent and has a default. An empty readString falls
     * back to a fixed sentence, and empty prepare words fall back to DEFAULT_PREPARE_WORDS.
     */
    protected void initData() {
        moduleName = getIntent().getStringExtra("moduleName");
        mainColor = getIntent().getStringExtra("mainColor");
        recordMaxTime = getIntent().getIntExtra("longestTime", 20);
        recordMinTime = getIntent().getIntExtra("shortestTime", 10);
        readString = getIntent().getStringExtra("readString");
        readHtmlString = getIntent().getStringExtra("readHtmlString");
        longReadString = getIntent().getStringExtra("longReadString");
        mPrepareWords = getIntent().getStringExtra("prepareWords");
        mPrepareWords = TextUtils.isEmpty(mPrepareWords) ? DEFAULT_PREPARE_WORDS : mPrepareWords;

        //获取上一级传入的视频宽高
        exVideoWidth = getIntent().getIntExtra("videoWidth", DEFAULT_VIDEO_WIDTH);
        exVideoHeight = getIntent().getIntExtra("videoHeight", DEFAULT_VIDEO_HEIGHT);
        resultType = getIntent().getStringExtra("resultType");

        if (TextUtils.isEmpty(readString))
            readString = "我自愿开立证券账户。";

        //人脸检测部分参数配置
        this.maxDetectFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceDetect", 5);
        this.maxCompareFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceCompare", 3);

        this.faceDetectFuncNo = getIntent().getStringExtra("faceDetectFuncNo");
        this.faceDetectCompositeFuncNo = getIntent().getStringExtra("faceDetectCompositeFuncNo");
        this.faceDetectInterval = getIntent().getIntExtra("faceDetectInterval", 2);
        this.requestHeaders = getIntent().getStringExtra("requestHeaders");

        this.totalFaceDetectFailureCount = getIntent().getIntExtra("totalFaceDetectFailureCount", 3);
        this.totalFaceCompareFailureCount = getIntent().getIntExtra("totalFaceCompareFailureCount", 3);

        this.currDetectFailureCount = getIntent().getIntExtra("currDetectFailureCount", 0);
        this.currCompareFailureCount = getIntent().getIntExtra("currCompareFailureCount", 0);

        // Each FaceDetector built after the prompt uses the detection settings above, and the two
        // curr* counters seed the cumulative checks in onDetectFailure and onCompareFailure.
        isRejectToH5 = 1 == getIntent().getIntExtra("isRejectToH5", 0);

        serverUrl = getIntent().getStringExtra("serverUrl");

        useDetect = !TextUtils.isEmpty(serverUrl);

        redPoint = getResources().getDrawable(R.drawable.fxc_kh_record_video_recording_point);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // recording dot would draw with zero size.
        redPoint.setBounds(0, 0, redPoint.getMinimumWidth(), redPoint.getMinimumHeight());
    }

    protected void initViews() {
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        // HTML text takes priority over plain readString. Either way, a TiaoZiUtil is built with a
        // 300 ms step and a highlight colour, and it starts after the "start" banner.
        if (!TextUtils.isEmpty(readHtmlString)) {
            noticeTv.setText(TextUtil.fromHtml(readHtmlString));
            tiaoZiUtil = new TiaoZiUtil(noticeTv, readHtmlString, 300L, Color.parseColor("#FCC006"));
        } else if (!TextUtils.isEmpty(readString)) {
            noticeTv.setText(readString);
            tiaoZiUtil = new TiaoZiUtil(noticeTv, readString, 300L, Color.parseColor("#FCC006"));
        }

        // Long text replaces the single notice line. After the first layout, the scroll view is
        // capped at 180dp. The listener removes itself, so the cap is applied once.
        if(!TextUtils.isEmpty(longReadString)){
            noticeTv.setVisibility(View.GONE);
            longScroll.setVisibility(View.VISIBLE);
            longText.setVisibility(View.VISIBLE);
            longText.setText(TextUtil.fromHtml(longReadString));

            longScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    longScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (longScroll.getMeasuredHeight() > ScreenUtil.dpToPx(RecordVideoActivity.this,180)) {
                        ViewGroup.LayoutParams layoutParams = longScroll.getLayoutParams();
                        layoutParams.height = (int) (ScreenUtil.dpToPx(RecordVideoActivity.this, 180));
                        longScroll.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        tipTv.setText(TextUtil.fromHtml(mPrepareWords));

        //设置预览监听
        mSurfaceView.setPreviewListener(new CameraGlSurfaceView.PreviewListener() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                onCameraPreviewFrame(data, camera);
            }

            // Permissions and audio are checked only after the camera preview is running, so a
            // preview failure never reaches initVideo.
            @Override
            public void onStartPreviewSuccess() {
                initVideo();
            }

            @Override
            public void onStartPreviewFail() {
                // The failure callback is moved onto the UI thread before the result is posted and
                // the screen finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postWitnessResultToH5(-2, "启动摄像头失败，请您检测下相机状态和相机权限！");
                        finish();
                    }
                });
            }

            @Override
            public void onSurfaceDestroyed() {
                MyLogger.e("surfaceDestroyed");
                // Recording and the prompt stop first. If the activity is not already finishing,
                // the surface loss counts as leaving the app and is reported as -2.
                stop();
                if (!isFinishing()){
                    postWitnessResultToH5(-2, "视频过程中请勿切换App或锁屏");
                    finish();
                }
            }

            @Override
            public void onSurfaceChanged() {
                // The image size is captured on the calling thread, and the layout change is
                // posted to the UI thread.
                realVideoHeight = mSurfaceView.getImageHeight();
                realVideoWidth = mSurfaceView.getImageWidth();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adjustPreviewSize();
                    }
                });
            }
        });

        // The title bar height is the status bar height plus 45dp. getApertureRect adds this
        // height to the masking height to find the face box top.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
        layoutParams.height = (int) (StatusBarUtil.getStatusBarHeight(this) + ScreenUtil.dpToPx(this, 45));
        mTitleBar.setLayoutParams(layoutParams);

    }

    //----------Camera Operation----------------------------------
    private void initVideo() {
        // The volume is raised before the prompt plays. Its return value is always true and is not
        // checked.
        checkAudioState();
        //此处检测麦克风和摄像头使用权限是否开启
        boolean checkResult = checkPermission();
        // The prompt starts 1500 ms later on the shared handler. The isFinishing check skips it if
        // the screen closed in the meantime.
        if (checkResult) {
            JalvirexInitializer
                    .getInstance()
                    .getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing()){
                                return;
                            }
                            startMediaPlayer();
                        }
                    }, 1500);
        }
    }

    public void setListeners() {

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user backing out is reported as -1 before the screen closes.
                postWitnessResultToH5(-1, "客户主动返回");
                finish();
            }
        });
        startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the prompt if it is still playing. The flag is cleared so startMediaPlayer
                // is not blocked later.
                if (mMediaPlayer != null && mediaPlayer) {
                    mMediaPlayer.stop();
                    mediaPlayer=false;
                }
                tipTv.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                tvReadyTip.setVisibility(View.VISIBLE);
                tvReadyTip.setText("开始");
                tvReadyTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvReadyTip.setVisibility(View.GONE);
                        if (tiaoZiUtil != null) {
                            tiaoZiUtil.start();
                        }
                    }
                }, 1500);
                // Recording starts immediately. The 1500 ms delay above only hides the banner and
                // starts the jumping text.
                startRecording();
            }
        });

        stopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until mTimeCount reaches recordMinTime, so this tip
                // guards only clicks that arrive before that point. The automatic click at
                // recordMaxTime passes when the minimum is no greater than the maximum.
                if (mTimeCount < recordMinTime ) {
                    Common.tips(RecordVideoActivity.this, "录制时间不得少于"+recordMinTime+"秒");
                    return;
                }
                if(soundPool != null) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
                // Disabling the button here prevents a second tap from stopping the recording
                // twice.
                stopRecord.setEnabled(false);
                stopRecord.setAlpha(0.5F);
                stopRecording();

                tvReadyTip.setVisibility(View.VISIBLE);
                tvReadyTip.setText("结束");

                tvReadyTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms, the screen copies the original extras and adds the
                        // recording results: start time, length, file paths and face counters. It
                        // opens the preview screen, then finishes this one.
                        Intent intent = new Intent(RecordVideoActivity.this, PreviewVideoActivity.class);
                        intent.putExtras(getIntent());
                        intent.putExtra("moduleName", moduleName);
                        intent.putExtra("start_time", start_time);
                        intent.putExtra("video_length", mTimeCount);
                        intent.putExtra("fileName", videoFileName);
                        intent.putExtra("firstFrame", firstFrame);
                        intent.putExtra("resultType", resultType);
                        intent.putExtra("detectFailureCount", detectFailureCount);
                        intent.putExtra("compareFailureCount", compareFailureCount);
                        intent.putExtra("moreThanOneCount", moreThanOneCount);
                        intent.putExtra("hasFaceDetect", hasFaceDetect);
                        intent.putExtra("hasFaceCompare", hasFaceCompare);
                        startActivity(intent);
                        finish();
                        tvReadyTip.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }

    /**
     * Returns the buttons and timer label to their pre-recording state. stop() calls this after
     * recording ends.
     */
    private void onReloadUIState() {
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        stopRecord.setEnabled(false);
        stopRecord.setAlpha(0.5F);
        recordTimeTv.setVisibility(View.GONE);
        recordTimeTv.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the GL surface. Pausing it is what leads to onSurfaceDestroyed
        // while recording.
        if (mSurfaceView != null) {
            mSurfaceView.onResume();
        }
        StatusBarUtil.setStatusBarDarkTheme(this,false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSurfaceView != null) {
            mSurfaceView.onPause();
        }
    }

    /**
     * Connects the video encoder to the GL surface once the encoder is prepared, and detaches it
     * when the encoder stops. Encoders that are not video encoders do not affect the surface.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mSurfaceView.setVideoEncoder((MediaVideoEncoder) encoder);
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mSurfaceView.setVideoEncoder(null);

        }

        @Override
        public void onReadAudio(byte[] buffer, int readSize) {

        }

    };

    /**
     * method when touch record button
     */
    private void startRecording() {
        // Any previous video at the fixed path is deleted first, so the muxer writes a fresh file.
        if (!TextUtils.isEmpty(videoFileName)) {
            File file = new File(videoFileName);
            if (file.exists()) {
                file.delete();//删除已录制好的视频;
            }
        }

        // The start time is formatted as yyyy-MM-dd HH:mm:ss in the default locale and passed on
        // as start_time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        start_time = sdf.format(new Date(System.currentTimeMillis()));
        mTimeCount = 0;
        startRecord.setVisibility(View.GONE);
        stopRecord.setVisibility(View.VISIBLE);
        // Stop stays disabled until the timer reaches recordMinTime.
        stopRecord.setEnabled(false);
        stopRecord.setAlpha(0.5F);
        try {
            if (soundPool != null){
                soundPool.play(1, 1, 1, 0, 0, 1);
            }
            initConfig();

            // A daemon Timer fires once per second after a one-second delay. Each tick counts one
            // elapsed second.
            mTimer = new Timer(true);
            mRecordTimerTask = new RecordTimerTask();
            // Starts the display at the full limit. For example, 20 shows "00:20".
            String text = refreshCountDown(recordMaxTime);
            recordTimeTv.setText(text);
            recordTimeTv.setCompoundDrawables(redPoint, null, null, null);
            recordTimeTv.setVisibility(View.VISIBLE);

            mTimer.schedule(mRecordTimerTask, 1000, 1000);

            // Set only after the muxer and timer are running, so first-frame capture and failure
            // counting begin with real recording.
            startVideoRecorder = true;
        } catch (Exception e) {
            // Any setup failure, including an IOException from initConfig, tears everything down
            // and reports -2 before finishing.
            e.printStackTrace();
            Common.tips(this, "视频录制异常，请重试！");
            stop();
            postWitnessResultToH5(-2, "录制异常，请重试！");
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void initConfig() throws IOException {

        // The muxer is built for the fixed video path at 480x640, with the same listener passed
        // for both listener arguments. prepare must precede startRecording.
        mMediaMuxerManager = new MediaMuxerManager(videoFileName, DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT,
                mMediaEncoderListener, mMediaEncoderListener);

        mMediaMuxerManager.prepare();
        mMediaMuxerManager.startRecording();

    }

    /**
     * method when touch stop button
     */
    private void stopRecording() {

        // The detector stops first, then both timer objects are cancelled, so no more ticks are
        // scheduled.
        if (faceDetector != null)
            faceDetector.stop();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
        }
        // 停止录制
        try {
            if (mMediaMuxerManager != null) {
                mMediaMuxerManager.stopRecording();
                // Nulling the muxer makes any tick already posted to the UI thread return early in
                // RecordTimerTask.
                mMediaMuxerManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //停止文字跳动
        if (tiaoZiUtil != null) {
            tiaoZiUtil.stop();
        }

        startVideoRecorder = false;
    }

    private void onCameraPreviewFrame(byte[] data, Camera camera) {
        // Called for every preview frame, and logs its size each time.
        Log.e(TAG, "onCameraPreviewFrame >> " + data.length);
        if (faceDetector != null) {
            int height = realVideoHeight;
            int width = realVideoWidth;
            // The face box is recomputed from the current view sizes on every frame. The frame is
            // passed with the stored height and width and a 270 rotation.
            faceDetector.setDetectRect(getApertureRect(height, width));

            faceDetector.inputData(data, height, width, 270);
        }

        // Saves only the first frame seen while recording. If saveYuvImage returns null,
        // firstFrame stays null and the next frame is tried.
        if(startVideoRecorder && firstFrame == null){
            firstFrame = YUVImageUtils.saveYuvImage(data, realVideoHeight, realVideoWidth, 270, false, imageFileName);
        }
    }

    /**
     * 获取人像框区域
     *
     */
    public Rect getApertureRect(int height, int width) {
        //预览宽高
        int previewWidth = mSurfaceView.getWidth();
        //人像框宽高
        int boxWidth = mLivenessBox.getWidth();
        int boxHeight = mLivenessBox.getHeight();
        //人像框距离顶部距离
        int top = mTopMasking.getHeight() + mTitleBar.getHeight();
        // Maps the centred face box from view pixels to image pixels using width / previewWidth.
        // For example, with previewWidth 1080, a 720x900 box, top 300 and width 480, the scale is
        // 0.444 and the result is left 80, top 133, right 400, bottom 533.
        float percentage = width / (float) previewWidth;
        Rect rect = new Rect();
        rect.left = (int) (((previewWidth - boxWidth) / 2) * percentage + 0.5f);
        rect.top = (int) (top * percentage + 0.5f);
        rect.right = (int) (((previewWidth - boxWidth) / 2 + boxWidth) * percentage + 0.5f);
        rect.bottom = (int) ((top + boxHeight) * percentage + 0.5f);
        return rect;
    }

    /**
     * Releases the prompt player, stops any recording, then restores the pre-recording buttons.
     */
    private void stop() {
        stopPlayer();
        stopRecording();
        onReloadUIState();
    }

    /**
     * Makes adjustPreviewSize run only once per activity, even if the surface changes several
     * times.
     */
    boolean adjustPreviewSize = false;

    public void adjustPreviewSize() {

        // Returns early after the first run, so later surface changes keep the first layout.
        if (adjustPreviewSize) {
            return;
        }
        Log.e(TAG, "adjustPreviewSize()");

        adjustPreviewSize = true;
        float imageHeight = realVideoHeight;
        float imageWidth = realVideoWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenHeight = mSurfaceView.getMeasuredHeight();
        // Scales the preview parent to the camera aspect ratio at the full surface height. For
        // example, a 480x640 image with a height of 1920 gives a width of 1440.
        float imageHeightToWidth = imageWidth * screenHeight / imageHeight;
        ViewGroup vg = (ViewGroup) mSurfaceView.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vg.getLayoutParams();
        lp.width = (int) imageHeightToWidth;
        lp.height = (int) screenHeight;

        //把预览窗口宽居中
        if (imageHeightToWidth>dm.widthPixels)
            lp.setMargins((int) -((imageHeightToWidth - dm.widthPixels)/2), 0, 0, 0);

        // A preview wider than the screen is shifted left by half the excess to centre it. With a
        // width of 1440 on a 1080-pixel screen, the left margin is -180.
        vg.setLayoutParams(lp);

        //确保人像框的大小和预览窗口一致
        RelativeLayout layoutArea = (RelativeLayout) findViewById(R.id.frame_local_area);
        android.view.ViewGroup.LayoutParams vlp = layoutArea.getLayoutParams();
        // The overlay area is set to the screen width and the preview height, so the face box
        // lines up with the visible preview.
        vlp.width = dm.widthPixels;
        vlp.height = (int) screenHeight;
        layoutArea.setLayoutParams(vlp);

    }

    /**
     * 删除已录制的视频，resultType 为 2 时保留
     */
    private void deleteVideo() {
        // Keeps the file when resultType is "2"; "2".equals also handles a null resultType.
        if(!"2".equals(resultType)){
            FileUtil.deleteFile(new File(videoFileName));
        }
    }

    /**
     * Formats a number of seconds as a mm:ss countdown. For example, 5 gives "00:05", 45 gives
     * "00:45", and 75 gives "01:15".
     */
    private String refreshCountDown(int remainTime) {
        String text;
        if (remainTime < 60) {
            if (remainTime < 10) {
                text = "00:0" + remainTime;
            } else {
                text = "00:" + remainTime;
            }
        } else {
            int second = remainTime % 60;
            int minute = remainTime / 60;
            if (second < 10) {
                text = "0" + minute + ":0" + second;
            } else {
                text = "0" + minute + ":" + second;
            }
        }
        return text;
    }


    /**
     * Runs on the Timer thread and posts each tick to the UI thread, so mTimeCount and the views
     * change only there.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null muxer means recording has already stopped. A tick queued before
                    // cancellation then does nothing.
                    if (mMediaMuxerManager == null) {
                        return;
                    }

                    // For example, with max 20 and min 10, the label reads "00:19" after the first
                    // tick, stop unlocks at tick 10, and tick 20 stops recording.
                    mTimeCount = mTimeCount + 1;
                    int remainTime = recordMaxTime - mTimeCount;
                    recordTimeTv.setText(refreshCountDown(remainTime));

                    //判断是否已达到录制最小时间，达到时"录制按钮相应后续操作"不在出现缓冲
                    if (mTimeCount >= recordMinTime) {
                        stopRecord.setEnabled(true);
                        stopRecord.setAlpha(1F);
                    }

                    // An exact match is enough because the click cancels the timer through
                    // stopRecording. performClick runs the listener even if the button is
                    // disabled.
                    if (mTimeCount == recordMaxTime) {
                        stopRecord.performClick();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for PREVIEW_CODE are handled here. The video at the fixed path is deleted
        // unless resultType is "2".
        if (requestCode == PREVIEW_CODE) {
            deleteVideo();
            // OK and cancel end this screen through the base callback. RESULT_FIRST_USER replays
            // the prompt, which restarts detection or re-enables start.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                finishWithCallback(null);
            } else if (resultCode == RESULT_FIRST_USER) {
                startMediaPlayer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound pool and unregisters the network receiver created in onCreate.
        if (null != soundPool){
          soundPool.release();
        }
        if (mNetWorkChangReceiver != null) {
            unregisterReceiver(mNetWorkChangReceiver);
        }
    }

    //创建人脸验证监听器
    private FaceDetector.FaceDetectorListener detectorListener = new FaceDetector.FaceDetectorListener() {
        // These callbacks update the flags directly, but every view change is posted to the UI
        // thread.
        @Override
        public void onFaceChecking(String faceDetectMote, String anotherMote, String faceCompareMote) {

            // A "1" in either detect argument marks face detection as used, and a "1" in the
            // compare argument marks face comparison as used.
            if ("1".equals(faceDetectMote)) {
                hasFaceDetect = true;
            }

            if("1".equals(anotherMote)) {
                hasFaceDetect = true;
            }

            if ("1".equals(faceCompareMote)) {
                hasFaceCompare = true;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The notice is cleared and hidden, and start is enabled once the detector
                    // reports checking.
                    tvNotice.setText("检测中");
                    tvNotice.setVisibility(View.GONE);
                    //检测开始
                    startRecord.setEnabled(true);
                    startRecord.setAlpha(1F);
                }
            });
        }

        @Override
        public void onFailed(final String errorNotice) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNotice.setText(errorNotice);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFaceMoreThanOne(final String check_desc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasFaceDetect = true;
                    moreThanOneCount += 1;

                    // Multiple faces during recording count as a detect failure. With the default
                    // limit of 5, the fifth failure ends the attempt with -3 instead of showing
                    // the message.
                    if (startVideoRecorder) {
                        detectFailureCount += 1;
                        if (detectFailureCount >= maxDetectFailureCount) {
                            String detectError = "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。";
                            onDetectFailure(-3, detectError);
                            return;
                        }
                    }

                    tvNotice.setText(check_desc);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFaceDetectorNotPass(final String check_desc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failures outside recording only show the message. During recording, they
                    // share detectFailureCount with the multi-face case.
                    hasFaceDetect = true;
                    if (startVideoRecorder) {
                        detectFailureCount += 1;
                        if (detectFailureCount >= maxDetectFailureCount) {
                            String detectError = "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。";
                            onDetectFailure(-3, detectError);
                            return;
                        }
                    }

                    tvNotice.setText(check_desc);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFaceCompareNotPass(final String check_desc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compare failures during recording have their own counter and limit. Reaching
                    // the limit ends the attempt with -4.
                    hasFaceCompare = true;
                    if (startVideoRecorder) {
                        compareFailureCount += 1;
                        if (compareFailureCount >= maxCompareFailureCount) {
                            String compareError = "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。";
                            onCompareFailure(-4, compareError);
                            return;
                        }
                    }

                    tvNotice.setText(check_desc);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * When isRejectToH5 is set, the first failure is posted straight to the caller, with no retry
     * screen.
     */
    private void onCompareFailure(int error_no, String compareError) {
        if(isRejectToH5) {
            postWitnessResultToH5(error_no, compareError);
            finish();
            return;
        }


        // For example, with a cumulative limit of 3 and currCompareFailureCount arriving as 2,
        // this third failure reports and finishes. Below the limit, the retry screen opens
        // instead.
        currCompareFailureCount += 1;

        if (currCompareFailureCount >= totalFaceCompareFailureCount){
            postWitnessResultToH5(error_no, compareError);
            finish();
            return;
        }

        // The original extras are copied first, so the updated error and counter extras added
        // afterwards override them in the retry intent.
        Intent intent = new Intent(this, RecordVideoFailedActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("error_no", error_no);
        intent.putExtra("error_info", compareError);
        intent.putExtra("currDetectFailureCount", currDetectFailureCount);
        intent.putExtra("currCompareFailureCount", currCompareFailureCount);
        startActivity(intent);

        finish();

    }

    /**
     * This mirrors onCompareFailure but uses the detect counters and limits.
     */
    private void onDetectFailure(int error_no, String detectError) {

        if(isRejectToH5) {
            postWitnessResultToH5(error_no, detectError);

            finish();
            return;
        }

        // The cumulative detect count is incremented and compared against
        // totalFaceDetectFailureCount, which defaults to 3.
        currDetectFailureCount += 1;

        if (currDetectFailureCount >= totalFaceDetectFailureCount){

            postWitnessResultToH5(error_no, detectError);

            finish();

            return;
        }

        Intent intent = new Intent(this, RecordVideoFailedActivity.class);

        // Copying the original extras first keeps every setting for the retry, and the updated
        // counters added after them take precedence.
        intent.putExtras(getIntent());

        intent.putExtra("error_no", error_no);
        intent.putExtra("error_info", detectError);
        intent.putExtra("currDetectFailureCount", currDetectFailureCount);
        intent.putExtra("currCompareFailureCount", currCompareFailureCount);

        startActivity(intent);

        finish();

    }

    /**
     * Builds an error_no and error_info JSON object. A JSONException here leaves the object partly
     * filled, and it is still sent.
     */
    private void postWitnessResultToH5(int error_no, String errorInfo) {
        JSONObject witData = new JSONObject();

        try {
            witData.put("error_no", error_no);
            witData.put("error_info", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the base class did not accept the result as a callback, it is sent instead as message
        // 60031 to moduleName, or to "open" when the name is empty.
        boolean callback = setCallbackResult(witData);
        if(!callback) {
            AppMessage message = new AppMessage(TextUtils.isEmpty(moduleName) ? "open" : moduleName, 60031, witData);
            MessageManager.getInstance(getApplicationContext()).sendMessage(message);
        }
    }
}
