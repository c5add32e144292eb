/*
 * Runs one landscape video-recording step. It reads its settings from the launching Intent, shows
 * a camera preview on a GL surface, plays a spoken prompt, can run a FaceDetector on preview
 * frames, and writes an MP4 through MediaMuxerManager. Control goes from onCreate to the
 * preview-started callback, then initVideo, then a delayed startMediaPlayer; when the prompt
 * finishes, it either starts face detection or enables the start button. A once-per-second timer
 * task counts the recording time between the start and stop clicks, and stopping passes the file,
 * first frame and detection counters to PreviewVideoActivityLan. Back presses, lost network, lost
 * surface and repeated detection failures report an error code and text through
 * postWitnessResultToH5 and then finish.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

public class RecordVideoActivityLan extends CallbackCompatActivity {

    private static final String TAG = "RecordVideoActivity";

    /**
     * Request code checked in onActivityResult to recognise a return from the preview screen.
     */
    private static final int PREVIEW_CODE = 100;
    /**
     * Used as the Intent fallback for exVideoWidth, as the size given to MediaMuxerManager, and,
     * together with the height, as the 480/640 = 0.75 ratio in adjustPreviewSize.
     */
    private static final int DEFAULT_VIDEO_WIDTH = 480;
    private static final int DEFAULT_VIDEO_HEIGHT = 640;


    /**
     * HTML prompt shown in tipTv when the Intent carries no non-empty "prepareWords" extra.
     */
    private static final String DEFAULT_PREPARE_WORDS = "请<font style=\"font-size:20px;\" color=\"#F84730\">“经办人”</font>与<font style=\"font-size:20px;\" color=\"#F84730\">“见证人”</font>保持全脸在相框内";

    private static final int INIT_STATUS = -8;
    /**
     * Set in onCreate to a fixed name under the opensdk directory, so each new recording replaces
     * the previous one: startRecording deletes the file before writing.
     */
    private String videoFileName;
    private MediaMuxerManager mMediaMuxerManager;
    /**
     * 录制首帧图片路径
     */
    private String imageFileName;
    private MediaPlayer mMediaPlayer;
    private Timer mTimer;
    private MediaCodecRecordGlSurfaceView mSurfaceView;
    private View tvBack;
    private TextView noticeTv;
    private TextView tipTv;
    private View questionLayout;
    private TextView tvReadyTip;
    private TextView tvNotice;
    private Button startRecord;
    private Button stopRecord;
    private TextView recordTimeTv;
    /**
     * Both the timer and this task are created anew on every startRecording and cancelled in
     * stopRecording.
     */
    private RecordTimerTask mRecordTimerTask;
    /**
     * Whole seconds recorded so far. RecordTimerTask increments it on the UI thread, and it is
     * compared against recordMinTime and recordMaxTime.
     */
    private int mTimeCount;
    /**
     * Created in initViews from the notice text, started 1.5 s after recording begins, and stopped
     * in stopRecording.
     */
    private TiaoZiUtil tiaoZiUtil;
    private ScrollView longScroll;
    private TextView longText;
    private String readString;
    private String readHtmlString;
    private String longReadString;

    private String moduleName;
    private String mainColor;
    /**
     * Both limits are in seconds and come from the "longestTime" and "shortestTime" extras,
     * defaulting to 20 and 10.
     */
    private int recordMaxTime;
    private int recordMinTime;
    private SoundPool soundPool;
    private Drawable redPoint;
    /**
     * Camera image size reported by the surface in onSurfaceChanged. It is used as the frame size
     * for face detection and for saving the first frame.
     */
    private int realVideoWidth;
    private int realVideoHeight;
    /**
     * True only between a successful startRecording and the next stopRecording. It decides whether
     * detector failures are counted and whether a first frame is saved.
     */
    private boolean startVideoRecorder;
    private int exVideoWidth;
    private int exVideoHeight;
    private String start_time;
    private String path = null;

    private String mPrepareWords;
    private String serverUrl;
    private String faceDetectFuncNo;
    private String faceDetectCompositeFuncNo;
    private int faceDetectInterval;
    private String requestHeaders;
    /**
     * Per-recording limits and counts. A count reaching its limit ends this attempt through
     * onDetectFailure or onCompareFailure.
     */
    private int maxDetectFailureCount;
    private int maxCompareFailureCount;
    private int detectFailureCount = 0;
    private int compareFailureCount = 0;

    /**
     * Path returned by saveYuvImage. It stays null until the first preview frame seen during
     * recording is saved, so only one frame is written per activity.
     */
    private String firstFrame;
    /**
     * Totals across attempts. The curr values arrive in the Intent and are passed on to
     * RecordVideoFailedActivityLan, so the count carries over between retries.
     */
    private int totalFaceDetectFailureCount;
    private int totalFaceCompareFailureCount;
    private int currDetectFailureCount = 0;
    private int currCompareFailureCount = 0;
    private String resultType;
    private BroadcastReceiver mNetWorkChangReceiver;
    /**
     * Incremented on every multi-face report, whether or not recording is running, and passed to
     * the preview screen.
     */
    private int moreThanOneCount = 0;
    /**
     * When true, a failure reaching its per-recording limit is reported at once instead of opening
     * the retry screen.
     */
    private boolean isRejectToH5 = false;
    private boolean hasFaceDetect = false;
    private boolean hasFaceCompare = false;

    /**
     * True when a non-empty serverUrl was supplied. It decides whether the end of the prompt
     * starts a FaceDetector or enables the start button directly.
     */
    private boolean useDetect;

    private FaceDetector faceDetector;
    /**
     * True while the prompt audio is playing. It keeps startMediaPlayer from starting playback a
     * second time.
     */
    private boolean mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are found before initData and initViews run, and initData runs before initViews
        // and initMainColor, because those read the extras it stores.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        setContentView(R.layout.skin_fxc_kh_activity_new_video_record_lan);
        findViews();
        initData();
        initViews();
        setListeners();
        initMainColor();
        // 监听网络状态
        initNetworkStatus();
        //文件路径
        try {
            // An IOException from the external-storage lookup ends the activity with a toast and a
            // null callback, before any sound is loaded.
            path = DirectoryLoader.getExtSDCardPath(this) + "/opensdk";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoFileName = path + "/openAccount.mp4";
            imageFileName = path + "/firstFrame.jpg";
        } catch (IOException e) {
            Toast.makeText(this, "启动视频失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return;
        }
        if (soundPool == null) {
            // Up to 10 simultaneous streams on the music stream. The loaded beep is played when
            // recording starts and when it stops.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(this, R.raw.tk_kh_record_video_beep, 1);
        }
    }

    /**
     * Does nothing unless a main colour was passed. Color.parseColor throws
     * IllegalArgumentException on a colour string it cannot parse.
     */
    private void initMainColor() {
        if (!TextUtils.isEmpty(mainColor)) {
            StateListDrawable startBgDrawable = new StateListDrawable();
            Drawable button_bg = getResources().getDrawable(R.drawable.fxc_kh_record_video_start_btn);
            Drawable startEnDrawable = PictureUtils.setDrawableColor(button_bg, mainColor);
            //正常状态
            startBgDrawable.addState(new int[]{android.R.attr.state_enabled}, startEnDrawable);
            //不可用状态
            startBgDrawable.addState(new int[]{}, ContextCompat.getDrawable(this, R.drawable.fxc_kh_record_video_start_btn_unable_lan));
            startRecord.setBackground(startBgDrawable);

            StateListDrawable stopBgDrawable = new StateListDrawable();
            Drawable stop = getResources().getDrawable(R.drawable.fxc_kh_record_video_stop);
            Drawable stopEnDrawable = PictureUtils.setDrawableColor(stop, mainColor);
            //正常状态
            stopBgDrawable.addState(new int[]{android.R.attr.state_enabled}, stopEnDrawable);
            //不可用状态
            stopBgDrawable.addState(new int[]{}, ContextCompat.getDrawable(this, R.drawable.fxc_kh_record_video_stop_unable_lan));
            stopRecord.setBackground(stopBgDrawable);

            noticeTv.setTextColor(Color.parseColor(mainColor));

            Drawable questionDrawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.fxc_kh_record_video_top_bg2, mainColor);
            questionLayout.setBackground(questionDrawable);

            Drawable tipDrawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.fxc_kh_record_video_top_bg2, mainColor);
            tipTv.setBackground(tipDrawable);
        }
    }

    /**
     * Any connectivity broadcast that finds no connection reports -9 and closes the screen. The
     * receiver is unregistered in onDestroy.
     */
    private void initNetworkStatus() {
        mNetWorkChangReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    postWitnessResultToH5(-9, "网络不稳定，请切换网络再试");
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangReceiver, filter);
    }

    /**
     * 媒体音量低于最大值的70%时调高音量
     */
    private boolean checkAudioState() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        float currentVolumeIndex = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolumeIndex = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float index = (currentVolumeIndex / maxVolumeIndex);
        if (index < 0.7f) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolumeIndex * 0.7 + 0.5), AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

    /**
     * Reads the granted state through PackageManager without asking for permissions. On any
     * failure it shows a toast, finishes with a null callback and returns false, so initVideo does
     * not start the prompt.
     */
    private boolean checkPermission() {
        boolean hasLuYin;
        boolean hasCamera;
        PackageManager pm = getPackageManager();
        hasLuYin = (pm.checkPermission(
                Manifest.permission.RECORD_AUDIO,
                getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        hasCamera = (pm.checkPermission(
                Manifest.permission.CAMERA,
                getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);

        if (!hasLuYin || !hasCamera) {
            Toast.makeText(this, "请授予相机和录音权限,否则不能进行录制！", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return false;
        }

        // Codes 1 and 2 end the screen with different messages; any other value counts as success.
        int recordState = AudioRecordUtils.getRecordState();
        if (recordState == 1) {
            Toast.makeText(this, "打开麦克风失败，请检查麦克风权限是否开启", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return false;
        }
        if (recordState == 2) {
            Toast.makeText(this, "打开麦克风失败，请检查麦克风是否被占用", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
            return false;
        }
        return true;
    }


    /**
     * The player is built once and reused, so a later call, such as after the preview screen
     * returns RESULT_FIRST_USER, replays the same clip. When useDetect is set, the start button
     * stays disabled until the detector reports onFaceChecking.
     */
    private void startMediaPlayer() {
        if (mediaPlayer) {
            return;
        }
        mediaPlayer = true;
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.fxc_kh_video_record_prepare);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer = false;
                    if (useDetect) {
                        faceDetector = new FaceDetector(RecordVideoActivityLan.this, serverUrl, faceDetectFuncNo, faceDetectCompositeFuncNo, faceDetectInterval, requestHeaders);
                        faceDetector.setDetectorListener(detectorListener);
                        faceDetector.start();
                    } else {
                        startRecord.setEnabled(true);
                        startRecord.setAlpha(1f);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener too, so after
                    // an error detection still starts or the start button is still enabled.
                    mediaPlayer = false;
                    return false;
                }
            });
        }
        mMediaPlayer.start();
    }

    /**
     * Releasing and nulling the player makes the next startMediaPlayer build a fresh one.
     */
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void findViews() {
        tvBack = findViewById(R.id.tv_back);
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
        questionLayout = findViewById(R.id.fxc_kh_single_video_bottom_lay);
    }

    /**
     * Every setting is read from the launching Intent. Missing ints fall back to the literal
     * defaults shown here, and readString is given a default so the notice text is never empty.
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

        exVideoWidth = getIntent().getIntExtra("videoWidth", DEFAULT_VIDEO_WIDTH);
        exVideoHeight = getIntent().getIntExtra("videoHeight", DEFAULT_VIDEO_HEIGHT);

        resultType = getIntent().getStringExtra("resultType");

        if (TextUtils.isEmpty(readString)) {
            readString = "我自愿开立证券账户。";
        }

        maxDetectFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceDetect", 5);
        maxCompareFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceCompare", 3);
        faceDetectFuncNo = getIntent().getStringExtra("faceDetectFuncNo");
        faceDetectCompositeFuncNo = getIntent().getStringExtra("faceDetectCompositeFuncNo");
        faceDetectInterval = getIntent().getIntExtra("faceDetectInterval", 2);
        requestHeaders = getIntent().getStringExtra("requestHeaders");

        totalFaceDetectFailureCount = getIntent().getIntExtra("totalFaceDetectFailureCount", 3);
        totalFaceCompareFailureCount = getIntent().getIntExtra("totalFaceCompareFailureCount", 3);

        currDetectFailureCount = getIntent().getIntExtra("currDetectFailureCount", 0);
        currCompareFailureCount = getIntent().getIntExtra("currCompareFailureCount", 0);
        isRejectToH5 = (1 == getIntent().getIntExtra("isRejectToH5", 0));
        serverUrl = getIntent().getStringExtra("serverUrl");
        // Face detection is turned on only by a non-empty serverUrl; the function numbers and
        // headers are used only when it is on.
        useDetect = !TextUtils.isEmpty(serverUrl);
        redPoint = getResources().getDrawable(R.drawable.fxc_kh_record_video_recording_point);
        redPoint.setBounds(0, 0, redPoint.getMinimumWidth(), redPoint.getMinimumHeight());
    }

    protected void initViews() {
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        // HTML text takes priority over plain text. Because initData always fills readString, one
        // of the two branches always creates tiaoZiUtil.
        if (!TextUtils.isEmpty(readHtmlString)) {
            noticeTv.setText(TextUtil.fromHtml(readHtmlString));
            tiaoZiUtil = new TiaoZiUtil(noticeTv, readHtmlString, 300, Color.parseColor("#FCC006"));
        } else if (!TextUtils.isEmpty(readString)) {
            noticeTv.setText(readString);
            tiaoZiUtil = new TiaoZiUtil(noticeTv, readString, 300, Color.parseColor("#FCC006"));
        }
        if (!TextUtils.isEmpty(longReadString)) {
            noticeTv.setVisibility(View.GONE);
            longScroll.setVisibility(View.VISIBLE);
            longText.setVisibility(View.VISIBLE);
            longText.setText(TextUtil.fromHtml(longReadString));
            // The listener removes itself first, so it runs only on the first layout. If the long
            // text is taller than 180 dp, the scroll view is capped at 180 dp.
            longScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    longScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (longScroll.getMeasuredHeight() > ScreenUtil.dpToPx(RecordVideoActivityLan.this, 180)) {
                        ViewGroup.LayoutParams layoutParams = longScroll.getLayoutParams();
                        layoutParams.height = (int) ScreenUtil.dpToPx(RecordVideoActivityLan.this, 180);
                        longScroll.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        tipTv.setText(TextUtil.fromHtml(mPrepareWords));
        // Preview callbacks may arrive off the UI thread, which is why the failure and size-change
        // handlers post their UI work with runOnUiThread.
        mSurfaceView.setPreviewListener(new CameraGlSurfaceView.PreviewListener() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                onCameraPreviewFrame(bytes, camera);
            }

            @Override
            public void onStartPreviewSuccess() {
                initVideo();
            }

            @Override
            public void onStartPreviewFail() {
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
                // Leaving the app or locking the screen destroys the surface. Recording is stopped
                // first, and then, unless the activity is already closing, the attempt is reported
                // as -2.
                stop();
                if (!isFinishing()) {
                    postWitnessResultToH5(-2, "视频过程中请勿切换App或锁屏");
                    finish();
                }
            }

            @Override
            public void onSurfaceChanged() {
                // The camera image size is stored before the layout is adjusted, because
                // getApertureRect and the first-frame save depend on it.
                RecordVideoActivityLan.this.realVideoHeight = mSurfaceView.getImageHeight();
                RecordVideoActivityLan.this.realVideoWidth = mSurfaceView.getImageWidth();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adjustPreviewSize();
                    }
                });
            }
        });

    }

    /**
     * The prompt starts 1.5 s after the preview begins, and only if checkPermission passes. The
     * isFinishing check covers the case where the screen closed during the delay.
     */
    private void initVideo() {
        checkAudioState();
        if (checkPermission()) {
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //排除执行回调方法时页面已关闭的操作
                    if (RecordVideoActivityLan.this.isFinishing()) {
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
            public void onClick(View view) {
                postWitnessResultToH5(-1, "客户主动返回");
                finish();
            }
        });
        // Recording starts at once. Only the "开始" banner and the start of tiaoZiUtil wait the 1.5
        // s delay.
        startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止音乐播放
                if (mMediaPlayer != null && mediaPlayer) {
                    mMediaPlayer.stop();
                    mediaPlayer = false;
                }
                tipTv.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                tvReadyTip.setVisibility(View.VISIBLE);//显示提示语提示“开始”字样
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
                startRecording();
            }
        });
        stopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a minimum of 10 and 7 seconds recorded, the tip "录制时间不得少于10秒" is
                // shown and recording continues.
                if (mTimeCount < recordMinTime) {
                    Common.tips(RecordVideoActivityLan.this, "录制时间不得少于" + recordMinTime + "秒");
                    return;
                }
                if (soundPool != null) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
                // The stop button is disabled straight away so a second tap cannot run
                // stopRecording and open the preview twice.
                stopRecord.setEnabled(false);
                stopRecord.setAlpha(0.5f);
                stopRecording();
                tvReadyTip.setVisibility(View.VISIBLE);//显示提示语提示“结束”字样
                tvReadyTip.setText("结束");
                //延迟启动预览页面
                tvReadyTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(RecordVideoActivityLan.this, PreviewVideoActivityLan.class);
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
     * Returns the buttons and the time label to their pre-recording state.
     */
    private void onReloadUIState() {
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        stopRecord.setEnabled(false);
        stopRecord.setAlpha(0.5f);
        recordTimeTv.setBackground(null);
        recordTimeTv.setText("00:00");
    }

    /**
     * The GL surface view follows the activity lifecycle, so pausing the activity pauses the
     * preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSurfaceView != null) {
            mSurfaceView.onResume();
        }
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSurfaceView != null) {
            mSurfaceView.onPause();
        }

    }

    /**
     * The previous file is deleted, start_time is stamped as "yyyy-MM-dd HH:mm:ss", and the
     * countdown starts at the full length, for example 20 → "00:20". The daemon timer first fires
     * after 1 s and then every second.
     */
    private void startRecording() {
        if (!TextUtils.isEmpty(videoFileName)) {
            File recordFile = new File(videoFileName);
            if (recordFile.exists()) {
                recordFile.delete();
            }
        }


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        start_time = simpleDateFormat.format(new Date(System.currentTimeMillis()));


        mTimeCount = 0;
        startRecord.setVisibility(View.GONE);
        stopRecord.setVisibility(View.VISIBLE);
        stopRecord.setEnabled(false);
        stopRecord.setAlpha(0.5f);
        try {
            if (soundPool != null) {
                soundPool.play(1, 1, 1, 0, 0, 1);
            }
            initConfig();
            mTimer = new Timer(true);
            mRecordTimerTask = new RecordTimerTask();

            String timeCount = refreshCountDown(recordMaxTime);
            recordTimeTv.setText(timeCount);
            recordTimeTv.setBackgroundResource(R.drawable.fxc_kh_record_video_recording_bg);
            mTimer.schedule(mRecordTimerTask, 1000, 1000);

            // The flag is set last, so it stays false if any earlier step throws.
            startVideoRecorder = true;
        } catch (Exception e) {
            e.printStackTrace();
            Common.tips(this, "视频录制异常，请重试！");
            stop();
            postWitnessResultToH5(-2, "录制异常，请重试！");
            finish();
        }

    }

    /**
     * 创建合成类，以录制视频保存路径开始录制
     *
     * @throws IOException
     */
    @SuppressLint("NewApi")
    private void initConfig() throws IOException {
        mMediaMuxerManager = new MediaMuxerManager(videoFileName, DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT,
                mMediaEncoderListener, mMediaEncoderListener);
        mMediaMuxerManager.prepare();
        mMediaMuxerManager.startRecording();
    }

    /**
     * Each resource is null-checked, so this can run after a partial start or a second time.
     * Nulling the muxer makes any pending timer tick return early. An exception from the muxer is
     * caught so the teleprompter is still stopped and the flag still cleared.
     */
    private void stopRecording() {
        if (faceDetector != null) {
            faceDetector.stop();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
        }
        try {
            if (mMediaMuxerManager != null) {
                mMediaMuxerManager.stopRecording();
                mMediaMuxerManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tiaoZiUtil != null) {
            tiaoZiUtil.stop();
        }
        startVideoRecorder = false;
    }

    /**
     * Each callback that touches state does so inside runOnUiThread, so the counters and views
     * change only on the UI thread. onFaceChecking is the only place that enables the start button
     * when detection is on.
     */
    private FaceDetector.FaceDetectorListener detectorListener = new FaceDetector.FaceDetectorListener() {
        @Override
        public void onFaceChecking(String faceDetectFlag, String faceDetectCompositeFlag, String faceCompareFlag) {
            if ("1".equals(faceDetectFlag)) {
                hasFaceDetect = true;
            }
            if ("1".equals(faceDetectCompositeFlag)) {
                hasFaceDetect = true;
            }
            if ("1".equals(faceCompareFlag)) {
                hasFaceCompare = true;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNotice.setText("检测中");
                    tvNotice.setVisibility(View.GONE);
                    startRecord.setEnabled(true);
                    startRecord.setAlpha(1f);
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
                    moreThanOneCount++;
                    // Multi-face and not-pass reports share detectFailureCount and count only
                    // while recording. With a limit of 5, the fifth report ends the attempt with
                    // -3.
                    if (startVideoRecorder) {
                        detectFailureCount++;
                        if (detectFailureCount >= maxDetectFailureCount) {
                            onDetectFailure(-3, "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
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
                    hasFaceDetect = true;
                    if (startVideoRecorder) {
                        detectFailureCount++;
                        if (detectFailureCount >= maxDetectFailureCount) {
                            onDetectFailure(-3, "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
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
                    hasFaceCompare = true;
                    // Example: with the default limit of 3, the third compare failure during
                    // recording ends the attempt with -4; failures before recording only update
                    // the notice.
                    if (startVideoRecorder) {
                        compareFailureCount++;
                        if (compareFailureCount >= maxCompareFailureCount) {
                            onCompareFailure(-4, "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。");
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
     * The detection rectangle is worked out on the first frame and then reused. Frames go to the
     * detector with rotation 0 at the size reported by the surface.
     */
    private void onCameraPreviewFrame(byte[] data, Camera camera) {
        Log.e(TAG, "onCameraPreviewFrame >> " + data.length);
        if (faceDetector != null) {
            int width = realVideoWidth;
            int height = realVideoHeight;
            faceDetector.setDetectRect(getApertureRect(width, height));
            faceDetector.inputData(data, width, height, 0);
        }
        if (startVideoRecorder) {
            if (firstFrame == null) {
                //录制中，保存第一帧.
                firstFrame = YUVImageUtils.saveYuvImage(data, realVideoWidth, realVideoHeight, 0, false, imageFileName);
            }
        }
    }

    Rect rect;

    /**
     * The result is cached after the first call, so later size changes do not update it. Only the
     * height factor is used. Example: a 1080 px high surface with 480-high images gives a factor
     * of 0.444; an 800×600 frame then gives ty = 240 and the rectangle (0, 107, 356, 373).
     */
    public Rect getApertureRect(int realWidth, int realHeight) {
        if (rect == null) {
            View frame = findViewById(R.id.record_view);
            int vw = mSurfaceView.getWidth();
            int vh = mSurfaceView.getHeight();
            float zFactor = ((float) realHeight) / (float) vh;
            int aw = frame.getWidth();
            int ah = frame.getHeight();

            int ty = (vh - ah) / 2;

            rect = new Rect();
            rect.left = (int) ((0) * zFactor + 0.5f);
            rect.top = (int) (ty * zFactor + 0.5f);
            rect.right = (int) ((aw + 0) * zFactor + 0.5f);
            rect.bottom = (int) ((ty + ah) * zFactor + 0.5f);
        }
        return rect;
    }

    /**
     * 录制结束，重新装载预览界面
     */
    private void stop() {
        stopPlayer();
        stopRecording();
        onReloadUIState();
    }

    /**
     * Set on the first call so the layout is adjusted only once, even if the surface changes size
     * again.
     */
    private boolean adjustPreviewSize = false;

    /**
     * Example: a 2340×1080 screen has a ratio of 2.17, which is above 1.9, so 130 dp (390 px at
     * density 3) is subtracted. The frame height is then (2340 − 390) × 0.75 = 1462, and the top
     * margin is −(1462 − 1080) / 2 = −191, which centres the taller frame vertically.
     */
    public void adjustPreviewSize() {
        if (this.adjustPreviewSize) {
            return;
        }
        Log.e(TAG, "adjustPreviewSize()");
        this.adjustPreviewSize = true;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        boolean longScreen;
        double aspectRatio = displayMetrics.widthPixels / (double) displayMetrics.heightPixels;
        longScreen = aspectRatio > 1.9;

        int frameHeight = (int) ((int) (displayMetrics.widthPixels - (longScreen ? ScreenUtil.dpToPx(this, 130) : ScreenUtil.dpToPx(this, 80))) * (float) DEFAULT_VIDEO_WIDTH / (float) DEFAULT_VIDEO_HEIGHT);


        RelativeLayout localAreaFrame = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup localAreaParentLayout = (ViewGroup) localAreaFrame.getParent();
        ViewGroup.LayoutParams layoutParams = localAreaParentLayout.getLayoutParams();

        FrameLayout.LayoutParams frameLayoutlayoutParams = (FrameLayout.LayoutParams) layoutParams;
        frameLayoutlayoutParams.height = frameHeight;

        int offset = -((frameHeight - displayMetrics.heightPixels) / 2);
        frameLayoutlayoutParams.setMargins(0, offset, 0, 0);

        if (longScreen) {
            localAreaParentLayout.setPadding(0, 0, (int) ScreenUtil.dpToPx(this, 50), 0);//长屏时，需要处理右边的空白
        }
        localAreaParentLayout.setLayoutParams(frameLayoutlayoutParams);

        ViewGroup.LayoutParams layoutParams2 = localAreaFrame.getLayoutParams();
        layoutParams2.width = displayMetrics.widthPixels;
        layoutParams2.height = displayMetrics.heightPixels;
        localAreaFrame.setLayoutParams(layoutParams2);
    }

    /**
     * The file is kept when resultType is "2" and deleted for any other value.
     */
    private void deleteVideo() {
        if (!"2".equals(resultType)) {
            FileUtil.deleteFile(new File(videoFileName));
        }
    }

    /**
     * Handing the video encoder to the surface view lets rendered frames reach it. The reference
     * is cleared when that encoder stops.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                mSurfaceView.setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                mSurfaceView.setVideoEncoder(null);
            }
        }

        @Override
        public void onReadAudio(byte[] data, int size) {

        }
    };

    /**
     * Runs on the Timer thread and posts each tick to the UI thread. Example: with a maximum of 20
     * and a minimum of 10, tick 10 shows "00:10" and enables stop, and tick 20 stops the recording
     * through performClick, which passes the minimum check.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMediaMuxerManager == null) {
                        return;
                    }
                    mTimeCount++;
                    int countdown = recordMaxTime - mTimeCount;
                    String timeCount = refreshCountDown(countdown);
                    recordTimeTv.setText(timeCount);
                    if (mTimeCount >= recordMinTime) {
                        stopRecord.setEnabled(true);
                        stopRecord.setAlpha(1f);
                    }
                    if (mTimeCount == recordMaxTime) {
                        stopRecord.performClick();
                    }
                }
            });

        }
    }

    /**
     * Formats seconds as mm:ss with zero padding. Example: 75 → 1 min 15 s → "01:15"; 5 → "00:05".
     */
    private String refreshCountDown(int countdown) {
        String time;
        if (countdown < 60) {
            if (countdown < 10) {
                time = "00:0" + countdown;
            } else {
                time = "00:" + countdown;
            }
        } else {
            int forTiem = countdown % 60;
            int forMin = countdown / 60;
            String newForMin = "0" + forMin;
            if (forTiem < 10) {
                time = newForMin + ":0" + forTiem;
            } else {
                time = newForMin + ":" + forTiem;
            }
        }
        return time;
    }


    /**
     * Any return from the preview deletes the video unless resultType is "2". OK or cancelled
     * closes this screen with a null callback, and RESULT_FIRST_USER replays the prompt so the
     * user can record again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PREVIEW_CODE) {
            deleteVideo();
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                finishWithCallback(null);
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                startMediaPlayer();
            }
        }
    }


    /**
     * Frees the sound pool and removes the network receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
        if (mNetWorkChangReceiver != null) {
            unregisterReceiver(mNetWorkChangReceiver);
        }
    }

    /**
     * Example: with a total limit of 3 and currCompareFailureCount at 2 from the Intent, this
     * failure makes the count 3, so the result is reported and the screen closes. A lower count
     * opens the retry screen with both running totals.
     */
    private void onCompareFailure(int errorCode, String errorMessage) {
        if (isRejectToH5) {
            postWitnessResultToH5(errorCode, errorMessage);
            finish();
        } else {
            currCompareFailureCount++;
            if (currCompareFailureCount >= totalFaceCompareFailureCount) {
                postWitnessResultToH5(errorCode, errorMessage);
                finish();
            } else {
                Intent intent = new Intent(RecordVideoActivityLan.this, RecordVideoFailedActivityLan.class);
                intent.putExtras(getIntent());
                intent.putExtra("error_no", errorCode);
                intent.putExtra("error_info", errorMessage);
                intent.putExtra("currDetectFailureCount", currDetectFailureCount);
                intent.putExtra("currCompareFailureCount", currCompareFailureCount);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Same flow as onCompareFailure, using the face-detection counters instead.
     */
    private void onDetectFailure(int errorCode, String errorMessage) {
        if (isRejectToH5) {
            postWitnessResultToH5(errorCode, errorMessage);
            finish();
        } else {
            currDetectFailureCount++;
            if (currDetectFailureCount >= totalFaceDetectFailureCount) {
                postWitnessResultToH5(errorCode, errorMessage);
                finish();
            } else {
                Intent intent = new Intent(RecordVideoActivityLan.this, RecordVideoFailedActivityLan.class);
                intent.putExtras(getIntent());
                intent.putExtra("error_no", errorCode);
                intent.putExtra("error_info", errorMessage);
                intent.putExtra("currDetectFailureCount", currDetectFailureCount);
                intent.putExtra("currCompareFailureCount", currCompareFailureCount);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Builds {error_no, error_info}. If setCallbackResult does not accept it, the same JSON is
     * sent as message 60031 to moduleName, or to "open" when no module name was given.
     */
    private void postWitnessResultToH5(int errorCode, String errorMessage) {
        JSONObject message = new JSONObject();
        try {
            message.put("error_no", errorCode);
            message.put("error_info", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!setCallbackResult(message)) {
            AppMessage appMessage = new AppMessage(
                    TextUtils.isEmpty(moduleName) ? "open" : moduleName,
                    60031, message);
            MessageManager.getInstance(getApplicationContext()).sendMessage(appMessage);
        }
    }
}
