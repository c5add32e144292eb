/*
 * Runs a scripted one-way video recording: it reads spoken prompts, records the camera and
 * microphone, checks spoken answers and optionally checks the user's face, then returns the video
 * file and its statistics to the caller. onCreate parses intent extras into three tip lists
 * (before, questions, after) and sets up speech synthesis, speech recognition, face detection and
 * volume, then starts the before-video tips once the question panel has been measured. Each tip is
 * spoken by the synthesizer, and its play-completed callback reads currStep to choose the next
 * move, so currStep is the state that links the UI, the speech engines and the recorder. Recording
 * starts when the user taps the start button, runs through the question list and stops before the
 * after-video tips are spoken. Any failure path sets a result intent and calls finishVideo, which
 * stops all engines before finishing.
 */
package com.jalvirex.onewayvideo.muxer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.onewayvideo.BaseVideoTip;
import com.jalvirex.onewayvideo.QuestionJson;
import com.jalvirex.onewayvideo.R;
import com.jalvirex.onewayvideo.VideoQuestionJson;
import com.jalvirex.onewayvideo.liveness.FaceDetector;
import com.jalvirex.onewayvideo.speech.AbsSpeechSynListener;
import com.jalvirex.onewayvideo.speech.ISpeechSynthesis;
import com.jalvirex.onewayvideo.speech.ISpeechTranscriber;
import com.jalvirex.onewayvideo.speech.SpeechSynListener;
import com.jalvirex.onewayvideo.speech.SpeechSynthesisHelper;
import com.jalvirex.onewayvideo.speech.SpeechTranscriptionHelper;
import com.jalvirex.onewayvideo.speech.SpeechTranscriptionListener;
import com.jalvirex.onewayvideo.util.MediaController;
import com.jalvirex.onewayvideo.util.RecordTimerTask;
import com.jalvirex.onewayvideo.util.YUVImageUtils;
import com.jalvirex.onewayvideo.view.gifview.GifImageView;
import com.yingke.mediacodec.recorder.encoder.MediaEncoder;
import com.yingke.mediacodec.recorder.encoder.MediaMuxerManager;
import com.yingke.mediacodec.recorder.encoder.MediaVideoEncoder;
import com.yingke.mediacodec.recorder.glsurface.CameraGlSurfaceView;
import com.yingke.mediacodec.recorder.glsurface.MediaCodecRecordGlSurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用mediacodec和mediamuxer实现录制
 */
public class MediaMuxerActivityLan extends AppCompatActivity {

    private static final String TAG = "MediaMuxerActivityLan";

    /**
     * These single-string extras are read only as fallbacks: EXTRA_QUESTION_JSON when
     * EXTRA_QUESTION_ARRAY is empty, EXTRA_QUESTION_WORDS when both are empty, EXTRA_PREPARE_WORDS
     * when EXTRA_BEFORE_VIDEO_ARRAY is empty, and EXTRA_END_WORDS when EXTRA_AFTER_VIDEO_ARRAY is
     * empty.
     */
    @Deprecated
    public static final String EXTRA_PREPARE_WORDS = "prepareWords";
    @Deprecated
    public static final String EXTRA_QUESTION_WORDS = "questionWords";
    @Deprecated
    public static final String EXTRA_QUESTION_JSON = "questionJson";
    @Deprecated
    public static final String EXTRA_READY_WORDS = "readyWords";
    @Deprecated
    public static final String EXTRA_END_WORDS = "endWords";

    /**
     * The array extras hold JSON arrays that VideoQuestionJson.formatQuestionArr and
     * BaseVideoTip.formatVideoTipArr parse. The error tip extra is a JSON object read by four keys
     * into the over*CountTip fields.
     */
    public static final String EXTRA_QUESTION_ARRAY  = "questionArray";
    public static final String EXTRA_BEFORE_VIDEO_ARRAY = "beforeVideoArray";
    public static final String EXTRA_AFTER_VIDEO_ARRAY = "afterVideoArray";
    public static final String EXTRA_ERROR_TIP_JSON = "errorTipJson";


    /**********************************启动视频时传递的参数**************************************/
    public static final String EXTRA_ALIYUN_TOKEN = "aliYunToken";
    /**
     * The speech-service constants are intent extra keys, and they are also reused as keys in the
     * parameter maps passed to SpeechSynthesisHelper.get and SpeechTranscriptionHelper.get.
     * Changing a value changes both the intent contract and what the helpers look up.
     */
    public static final String EXTRA_ALIYUN_KEY = "aliYunKey";
    public static final String EXTRA_ALIYUN_URL = "aliYunUrl";
    public static final String EXTRA_ALIYUN_ASR_KEY = "aliYunAsrUrl";
    public static final String EXTRA_ALI_FONTNAME = "aliFontName";
    public static final String EXTRA_ALI_SPEEDLEVEL = "aliSpeedLevel";
    public static final String EXTRA_ALI_VOCABULARYID = "aliVocabularyId";
    public static final String EXTRA_ALI_UNIFYPOSTRULEID = "aliUnifyPostRuleId";
    public static final String EXTRA_IFLY_APPID = "iflyAppId";
    public static final String EXTRA_IFLY_ASR_PARAM = "iflyAsrParameter";
    public static final String EXTRA_IFLY_TTS_PARAM = "iflyTtsParameter";
    public static final String EXTRA_TENCENT_APP_ID = "tencentYunAppId";
    public static final String EXTRA_TENCENT_SECRET_ID = "tencentYunSecretId";
    public static final String EXTRA_TENCENT_SECRET_KEY = "tencentYunSecretKey";
	public static final String EXTRA_SENSETIME_KEY = "senseTimeKey";
    public static final String EXTRA_SENSETIME_SECRET = "senseTimeSecret";

    /**
     * 录制结果回调的参数
     */
    public static final String RESULT_START_TIME = "startTime";
    /**
     * recordSuccess puts these keys in the RESULT_OK intent. RESULT_FAILED_TYPE is used only with
     * RESULT_CODE_FAILED, and its value is one of the failure types declared below.
     */
    public static final String RESULT_VIDEO_PATH = "videoPath";
    public static final String RESULT_VIDEO_LENGTH = "videoLength";
    public static final String RESULT_VIDEO_WIDTH = "videoWidth";
    public static final String RESULT_VIDEO_HEIGHT = "videoHeight";
    public static final String RESULT_FAILED_TYPE = "failedType";
    public static final String RESULT_IMAGE_PATH = "imagePath";

    /**
     * Values for RESULT_FAILED_TYPE. Both the too-many-faces limit and the face-detect limit
     * report FACE_DETECT_FAILED, so the caller cannot tell those two apart.
     */
    public static final int ANSWER_FAILED = 0;
    public static final int NOT_ANSWER = 1;/*未回答*/
    public static final int FACE_DETECT_FAILED = 2;/*人脸检测未通过*/
    public static final int FACE_COMPARE_FAILED = 3;/*人脸比对未通过*/

    /**
     * These codes go into the "error_no" extra of a RESULT_CANCELED intent, with a message in
     * "error_info". In this class, back press and the volume dialog's cancel set CODE_USER_CANCEL.
     * Camera and storage failures set CODE_RECORD_FAILED, a destroyed surface sets
     * CODE_RECORD_BREAK, the failure dialog's cancel sets CODE_RECORD_ERROR, lost connectivity
     * sets CODE_NETWORK_ERROR, and detector token errors set CODE_TOKEN_FAILED.
     */
    public static final int CODE_RECORD_SUCCESS = 0;
    public static final int CODE_USER_CANCEL = -1;
    public static final int CODE_RECORD_FAILED = -2;
    public static final int CODE_RECORD_BREAK = -3;
    public static final int CODE_DETECT_FAILED = -4;
    public static final int CODE_COMPARE_FAILED = -5;
    public static final int CODE_NOT_ANSWER = -6;
    public static final int CODE_ANSWER_FAILED = -7;
    public static final int CODE_RECORD_ERROR = -8;
    public static final int CODE_NETWORK_ERROR = -9;
    public static final int CODE_TOKEN_FAILED = -10;/*Token异常*/
    public static final int CODE_START_TIMEOUT = -12;/*视频初始化超时*/

    /**
     * Milliseconds of answering with no recognized text before the no-answer notice appears, used
     * when a question gives no noAnswerPromptTime of its own.
     */
    private static final int READY_TIME = 3000;

    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0). Intents sent
     * with it carry RESULT_FAILED_TYPE instead of error_no/error_info.
     */
    public static final int RESULT_CODE_FAILED = 2;

    /**
     * Joined to the output directory in initVideo, so every session writes to the same path. The
     * caller gets that path back through RESULT_VIDEO_PATH.
     */
    private static final String VIDEO_FILE_NAME = "OneWayVideo.mp4";

    /**
     * 视频录制流程
     * 执行顺序： default -> prepare -> ready -> start_recording -> start_answering -> answer_success / answer_failed
     * ->（is_more_question / is_last_question） is_after_video -> record_success / record_failed -> complete
     * 任何阶段遇到异常时 UI_STEP_DEFAULT
     */

    /**
     * 初始化
     */
    private static final int UI_STEP_DEFAULT = 0;
    /**
     * 正在执行prepareWords
     */
    private static final int UI_STEP_PREPARE = 1;
    /**
     * 等待点击
     */
    private static final int UI_STEP_READY = 4;
    /**
     * 正在录制
     */
    private static final int UI_STEP_START_RECORDING = 5;
    /**
     * 正在提问, 等待回答
     */
    private static final int UI_STEP_START_ANSWER = 6;
    /**
     * 录制成功
     */
    private static final int UI_STEP_RECORD_SUCCESS = 7;
    /**
     * 阅读afterVideo
     */
    private static final int UI_STEP_RECORD_AFTER= 8;
    /**
     * 回答成功
     */
    private static final int UI_STEP_ANSWER_PASSED = 9;
    /**
     * 回答失败
     */
    private static final int UI_STEP_ANSWER_FAILED = 10;
    /**
     * 超时, 无声音
     */
    private static final int UI_STEP_NOT_ANSWER = 11;
    /**
     * 超出无声音次数
     */
    private static final int UI_STEP_NOT_ANSWER_MORE = 12;
    /**
     * 超出检测多个人脸次数
     */
    private static final int UI_STEP_OTHERS_MORE = 13;
    /**
     * 超出人脸检测失败次数
     */
    private static final int UI_STEP_DETECT_FAILED_MORE = 14;
    /**
     * 超出人脸比对失败次数
     */
    private static final int UI_STEP_COMPARE_FAILED_MORE = 15;
    /**
     * 等待 pauseTime 时间
     */
    private static final int UI_STEP_PAUSE_TIME = 16;
    /**
     * 等待点击继续播报
     */
    private static final int UI_STEP_LONG_PAUSE = 17;

    /**
     * Created lazily by startPauseTimeTask and set back to null by stopPauseTimeTask. Because
     * start reuses any existing instance, the task must be stopped between pauses, or the next
     * pause would run with the earlier duration.
     */
    private RecordTimerTask pauseTimerTask;

    /**
     * 语音识别
     */
    ISpeechTranscriber speechTranscriber;
    /**
     * 语音合成
     */
    private ISpeechSynthesis speechSynthesiser;
    /**
     * 面部识别
     */
    private FaceDetector faceDetector;

    /**
     * Disabled and half transparent in the default step. In the ready step it is enabled at once
     * when face detection is off; otherwise it waits for onFaceChecking to enable it.
     */
    private View mStartVideo;
    /**
     * Visible only in the long-pause step. Its label comes from the question's longPauseBtn, and
     * continueVideo(View) moves on to the next question.
     */
    private TextView mContinueVideo;

    private TextView tvActionTips;//准备阶段
    private View questionLayout;
    private ScrollView questionScroller;//问题栏外容器
    private TextView tvQuestion;//问题栏
    /**
     * setUIStep switches this image between the talking drawable and the answering drawable,
     * depending on whether the app is speaking or listening.
     */
    private GifImageView serviceSpeakingGif;
    private TextView tvAnswerTips;//回答提示
    private TextView tvAnswerResult;//语音识别结果
    private ImageView tvAnswerResultIc;
    private TextView tvNoAnswerNotice;
    private TextView tvAnswerTimer;//回答计时
    private TextView tvRecordTime;
    private TextView tvNotice;
    /**
     * Its maximum is the question count plus one. Progress is the index of the current question
     * plus one, and it is set to the maximum when the questions end.
     */
    private ProgressBar questionProgress;
    private View bottomBar;

    /**
     * 视频准备的提示文字数组
     */
    private List<BaseVideoTip> mBeforeVideoArray;
    /**
     * 点击播报的问题数组
     */
    private List<VideoQuestionJson> mQuestionArray;
    /**
     * 视频结束的结束文字数组, 除mQuestionArray外添加, 用于ui和音频处理
     */
    private List<BaseVideoTip> mAfterVideoArray;
    /**
     * 录制异常时的提示文字
     */
    private BaseVideoTip overPresonCountTip;
    private BaseVideoTip overScreenCountTip;
    private BaseVideoTip overCompareCountTip;
    private BaseVideoTip overNoVoiceCountTip;

    /**
     * 准备阶段的首条提示文字
     */
    private String mPrepareWords;
    /**
     * mPrepareWords参数是否为旧参数
     */
    private boolean isOldPrepareWords;

    /**
     * The item currently being spoken from each list. currQuestion is also read by the answer,
     * timeout and pause handlers to find that question's follow-up tips and timings.
     */
    private BaseVideoTip currPrepareVideo;
    private VideoQuestionJson currQuestion;
    private BaseVideoTip currAfterVideo;

    /**
     * Each index starts at -1 and is reset to -1 before its list is run, because the matching
     * next*() method increments before reading, so the first call reads element 0.
     */
    private int currPrepareIndex = -1;
    private int currQuestionIndex = -1;
    private int currAfterVideoIndex = -1;

    /**
     * adjustPreviewSize sets it to the full display size, while its parent is resized to the
     * preview height.
     */
    private RelativeLayout mFrameLocalArea;

    /**
     * 当前ui步骤
     */
    private int currStep;

    /**
     * onCreate replaces these empty defaults with getStringExtra, which returns null for an absent
     * extra, so the speech parameter maps can hold null values.
     */
    private String aliYunToken = "";
    private String aliYunKey = "";
    private String aliYunUrl = "";
    private String aliYunAsrUrl;

    private String aliFontName = "";
    private String aliUnifyPostRuleId;
    private String aliSpeedLevel = "";
    private String aliVocabularyId;
    private String tencentYunAppId = "";
    private String tencentYunSecretId = "";
    private String tencentYunSecretKey = "";
    private String iflyAppId;
    private String iflyAsrParameter;
    private String iflyTtsParameter;
    /**
     * A color string for Color.parseColor that tints buttons, the question panel, text and the
     * progress bar. When it is empty the layout colors stay unchanged.
     */
    private String mainColor;
    private String mFileVideoName;
    private String path;
    private String imageFileName;
    /**
     * Path of the first preview frame saved after recording starts. It stays null until then, and
     * the null check in onPreviewFrame means only one frame is saved per session.
     */
    private String firstFrame;
    /**
     * Only the exact value "1" creates the SoundPool, so playBeep does nothing otherwise.
     */
    private String needPlayBeep;
    /**
     * 语音识别转化的关键字
     */
    private String convertWords;

    /**
     * exVideoWidth and exVideoHeight are the encoder size requested from MediaMuxerManager
     * (default 480x640). realVideoWidth and realVideoHeight come from the surface's camera image
     * size in onSurfaceChanged and are used for frame processing and the result.
     */
    private int exVideoWidth;
    private int exVideoHeight;
    private int realVideoWidth;
    private int realVideoHeight;
    /**
     * The failure counters are compared with the max* limits only while recording.
     * moreThanOneCount uses maxDetectFailureCount because there is no separate limit for it.
     */
    private int maxDetectFailureCount;
    private int maxCompareFailureCount;
    private int detectFailureCount;
    private int compareFailureCount;
    private int moreThanOneCount;
    private int mMaxNoVoiceFailureCount;

    /**
     * Passed to the FaceDetector constructor. Face detection is switched on only when the "url"
     * extra (serverUrl) is non-empty.
     */
    private String faceDetectFuncNo;
    private String requestHeaders;
    private String faceDetectCompositeFuncNo;
    private int faceDetectInterval;
    private boolean useDetect;
    private boolean saveImage;

    /**
     * 1.默认音量值
     * 2.设备最低音量值
     */
    private float defaultVolume = 0.7f;
    /**
     * Fractions of the music stream's maximum volume. Intent extras give percentages, so the
     * default 70 becomes 0.7.
     */
    private float deviceMinVolume = defaultVolume;

    /**
     * startTime is the value returned by startRecording and videoLength is the value returned by
     * stopRecording. Both are passed through unchanged in the success result.
     */
    private long startTime;
    private long videoLength;

    /**
     * 流程跟踪的状态
     */
    private boolean start;
    /**
     * Guards adjustPreviewSize so the layout change is applied only once, even if several layout
     * passes call it.
     */
    boolean adjustPreviewSize = false;

    private static final String CHECK_SUCCESS_TEXT = "请您保持全脸在人像框内";
    private static final String RECORD_SUCCESS_TEXT = "录制完毕，感谢您的配合。";

    /**
     * 滚动字幕的动画
     */
    ValueAnimator questionScrollAnim;

    /**
     * Scrolls question text that needs more than two lines. It scrolls at a steady rate from 0 to
     * the TextView's full height over (lines - 2) × 6700 ms; for example, five lines take 20100
     * ms.
     */
    private Runnable scrollerTask = new Runnable(){
        @Override
        public void run() {
            if (tvQuestion.getVisibility()!= View.VISIBLE || tvQuestion.getLineCount() <= 2){
                return;
            }

            // This is the full height of the whole TextView, not the height of one line, so the
            // scroll ends when the text has moved up by its whole height.
            int lineHeight = tvQuestion.getHeight();

            questionScrollAnim = ValueAnimator.ofInt(0, lineHeight);
            //匀速改变
            questionScrollAnim.setInterpolator(new LinearInterpolator());
            questionScrollAnim.setDuration((tvQuestion.getLineCount()-2) * 6700);
            questionScrollAnim.addUpdateListener(updateListener);
            questionScrollAnim.start();
        }
    };

    /**
     * Applies each animated offset as the scroll position of the question ScrollView.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            questionScroller.scrollTo(0, animatedValue);
        }
    };

    /**
     * 录制计时
     */
    private Timer mTimer;
    /**
     * Seconds elapsed since recording started. It is reset in startRecordTimerTask and increased
     * once per tick of MyRecordTimerTask.
     */
    private int mTimeCount;
    private MyRecordTimerTask mRecordTimerTask;

    /**
     * 提示音
     */
    private SoundPool soundPool;
    /**
     * 网络跟踪
     */
    private BroadcastReceiver mNetWorkChangReceiver;
    /**
     * 耳机插入的广播
     */
    private BroadcastReceiver mReceiver;
    /**
     * Non-null only while recording. stopMediaRecorder sets it to null, and MyRecordTimerTask
     * skips ticks when it is null.
     */
    private MediaMuxerManager mMediaMuxerManager;

    /**
     * Stays null until the idle handler inflates the ViewStub, which is why onResume and onPause
     * check it first.
     */
    private MediaCodecRecordGlSurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during the whole session so the screen does not turn off in the
        // middle of a recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.tk_kh_activity_smart_media_muxer_lan);


        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        // Inflates the camera surface only when the main message queue is idle, after the first
        // frame of the layout. Returning false removes the handler, so it runs once. The overlay
        // fades out over 600 ms and is then removed from layout.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_surfaceview);
                viewStub.inflate();

                mSurfaceView = (MediaCodecRecordGlSurfaceView) findViewById(R.id.camera_preview);

                final View overlay = findViewById(R.id.camera_preview_overlay);
                overlay.animate().alpha(0.f).setDuration(600).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlay.setVisibility(View.GONE);
                    }
                });

                // Must run after mSurfaceView is assigned, because it attaches the preview
                // listener to that view.
                initPreviewLayout();
                return false;
            }
        });

        tvQuestion = (TextView) findViewById(R.id.tv_question_content);
        tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
        tvAnswerResult = (TextView) findViewById(R.id.tv_answer_result);
        tvAnswerResultIc = (ImageView) findViewById(R.id.iv_answer_result_ic);
        tvNoAnswerNotice = (TextView) findViewById(R.id.tv_no_answer_notice);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        questionScroller = (ScrollView) findViewById(R.id.question_scroller);
        // Consumes every touch so the user cannot scroll the question text; only scrollerTask
        // moves it.
        questionScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        serviceSpeakingGif = (GifImageView) findViewById(R.id.iv_server_gif);
        questionLayout = findViewById(R.id.question_layout);
        tvAnswerTips = (TextView) findViewById(R.id.tv_answer_tips);
        tvAnswerTimer = (TextView) findViewById(R.id.tv_answer_timer);

        tvNotice = (TextView) findViewById(R.id.tv_notice);

        mStartVideo = findViewById(R.id.tv_start_video);
        mContinueVideo = (TextView) findViewById(R.id.tv_continue_video);
        bottomBar = findViewById(R.id.video_bottom_bar);
        questionProgress = (ProgressBar) findViewById(R.id.question_progress);


        mFrameLocalArea = (RelativeLayout) findViewById(R.id.frame_local_area);


        // Questions come from the first extra that is present, in this order: the JSON question
        // array, then a single question JSON converted to the array form, then a plain question
        // string wrapped with fixed defaults.
        String questionArrayJson = getIntent().getStringExtra(EXTRA_QUESTION_ARRAY);
        if(!TextUtils.isEmpty(questionArrayJson)) {
            mQuestionArray = VideoQuestionJson.formatQuestionArr(questionArrayJson);
        } else {
            String questionJson = getIntent().getStringExtra(EXTRA_QUESTION_JSON);
            if(!TextUtils.isEmpty(questionJson)) {
                QuestionJson oldQuestion = QuestionJson.formatFromJson(questionJson);
                mQuestionArray = VideoQuestionJson.convertFromQuestionJson(Collections.singletonList(oldQuestion));
            } else {

                if(getIntent().hasExtra(EXTRA_QUESTION_WORDS)) {
                    String questionWords = getIntent().getStringExtra(EXTRA_QUESTION_WORDS);
                    VideoQuestionJson question = new VideoQuestionJson();
                    question.setTipContent(questionWords);
                    // Defaults for a plain question string: a 5-second answer window, a prompt,
                    // and the regular expressions used as accepted and failing answers.
                    question.setWaitTime("5");
                    question.setPrompt("请回答是的/不是");
                    question.setStandardans("^((?!不).)*[是对4事四思室市氏士似]((?!不).)*");
                    question.setFailans("[不否部布步]");
                    List<VideoQuestionJson> singleList = Collections.singletonList(question);
                    // 结束语可能还会追加到问题列表中, 需可修改的列表
                    mQuestionArray = new ArrayList<>(singleList);
                }
            }
        }


        // With a before-video array, the first tip's title, or its content when the title is
        // empty, becomes mPrepareWords.
        String beforeVideoJson = getIntent().getStringExtra(EXTRA_BEFORE_VIDEO_ARRAY);
        if(!TextUtils.isEmpty(beforeVideoJson)) {
            mBeforeVideoArray = BaseVideoTip.formatVideoTipArr(beforeVideoJson);
            if (mBeforeVideoArray != null && !mBeforeVideoArray.isEmpty() && mBeforeVideoArray.get(0) != null) {
                String prepareWord = mBeforeVideoArray.get(0).getTipContent();
                String tipTitle = mBeforeVideoArray.get(0).getTipTitle();
                mPrepareWords = TextUtils.isEmpty(tipTitle) ? prepareWord : tipTitle;
            }
        } else {
            // Without that array, a single tip is built from the prepare-words extra, or from
            // CHECK_SUCCESS_TEXT when it is empty. The spoken content is the plain text from
            // Html.fromHtml, and the title keeps the markup for display. isOldPrepareWords sends
            // this text to tvActionTips instead of the question panel.
            mPrepareWords = getIntent().getStringExtra(EXTRA_PREPARE_WORDS);
            mPrepareWords = TextUtils.isEmpty(mPrepareWords) ? CHECK_SUCCESS_TEXT : mPrepareWords;
            BaseVideoTip prepareTip = new BaseVideoTip();
            prepareTip.setTipContent(Html.fromHtml(mPrepareWords).toString());
            prepareTip.setTipTitle(mPrepareWords);
            List<BaseVideoTip> singleList = Collections.singletonList(prepareTip);
            mBeforeVideoArray = singleList;
            isOldPrepareWords = true;
        }

        // Without an after-video array, the end words are appended as one more question instead.
        // They are then spoken while still recording and count toward the progress bar.
        String afterVideoJson = getIntent().getStringExtra(EXTRA_AFTER_VIDEO_ARRAY);
        if(!TextUtils.isEmpty(afterVideoJson)) {
            mAfterVideoArray = BaseVideoTip.formatVideoTipArr(afterVideoJson);
        } else {
            String endWord = getIntent().getStringExtra(EXTRA_END_WORDS);
            endWord = TextUtils.isEmpty(endWord) ? RECORD_SUCCESS_TEXT : endWord;
            VideoQuestionJson endTip = new VideoQuestionJson();
            endTip.setTipContent(endWord);
            if (mQuestionArray == null) {
                mQuestionArray = new ArrayList<>();
            }
            mQuestionArray.add(endTip);
        }

        // Any of the four tips left null makes its limit handler finish at once with
        // RESULT_CODE_FAILED instead of speaking a tip first. A JSON parse error leaves all four
        // null.
        String errorTipJson = getIntent().getStringExtra(EXTRA_ERROR_TIP_JSON);
        if(!TextUtils.isEmpty(errorTipJson)) {
            try {
                JSONObject json = new JSONObject(errorTipJson);
                overNoVoiceCountTip = BaseVideoTip.formatVideoTip(json.optString("overNoVoiceCountTip"));
                overPresonCountTip = BaseVideoTip.formatVideoTip(json.optString("overPresonCountTip"));
                overScreenCountTip = BaseVideoTip.formatVideoTip(json.optString("overScreenCountTip"));
                overCompareCountTip = BaseVideoTip.formatVideoTip(json.optString("overCompareCountTip"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        aliYunToken = getIntent().getStringExtra(EXTRA_ALIYUN_TOKEN);
        aliYunKey = getIntent().getStringExtra(EXTRA_ALIYUN_KEY);
        aliYunAsrUrl = getIntent().getStringExtra(EXTRA_ALIYUN_ASR_KEY);
        aliYunUrl = getIntent().getStringExtra(EXTRA_ALIYUN_URL);
        aliFontName = getIntent().getStringExtra(EXTRA_ALI_FONTNAME);
        aliSpeedLevel = getIntent().getStringExtra(EXTRA_ALI_SPEEDLEVEL);
        aliVocabularyId = getIntent().getStringExtra(EXTRA_ALI_VOCABULARYID);
        aliUnifyPostRuleId = getIntent().getStringExtra(EXTRA_ALI_UNIFYPOSTRULEID);
        tencentYunAppId = getIntent().getStringExtra(EXTRA_TENCENT_APP_ID);
        tencentYunSecretId = getIntent().getStringExtra(EXTRA_TENCENT_SECRET_ID);
        tencentYunSecretKey = getIntent().getStringExtra(EXTRA_TENCENT_SECRET_KEY);
        iflyAsrParameter = getIntent().getStringExtra(EXTRA_IFLY_ASR_PARAM);
        iflyTtsParameter = getIntent().getStringExtra(EXTRA_IFLY_TTS_PARAM);
        needPlayBeep = getIntent().getStringExtra("needPlayBeep");
        mainColor = getIntent().getStringExtra("mainColor");
        // Intent defaults: a 480x640 encoder size, 5 face-detect failures, 3 face-compare
        // failures, 3 no-voice retries and a face-detect interval of 2.
        exVideoWidth = getIntent().getIntExtra("videoWidth", 480);
        exVideoHeight = getIntent().getIntExtra("videoHeight", 640);
        maxDetectFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceDetect", 5);
        maxCompareFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceCompare", 3);
        mMaxNoVoiceFailureCount = getIntent().getIntExtra("maxFailureCountPerAsrNoVoice", 3);
        faceDetectFuncNo = getIntent().getStringExtra("faceDetectFuncNo");
        requestHeaders = getIntent().getStringExtra("requestHeaders");
        faceDetectCompositeFuncNo = getIntent().getStringExtra("faceDetectCompositeFuncNo");
        faceDetectInterval = getIntent().getIntExtra("faceDetectInterval", 2);
        // Percent to fraction, for example 70 becomes 0.7. initStreamVolume and the volume
        // receiver compare these with current/max stream volume.
        defaultVolume = getIntent().getIntExtra("defaultVolume", 70) / 100f;
        deviceMinVolume = getIntent().getIntExtra("deviceMinVolume", 70) / 100f;
        serverUrl = getIntent().getStringExtra("url");
        convertWords = getIntent().getStringExtra("convertWords");
        // useDetect decides whether a FaceDetector is built, whether the start button waits for a
        // face check, and whether detection is started and stopped.
        useDetect = !TextUtils.isEmpty(serverUrl);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // The pool is created only when needPlayBeep is "1". playBeep plays this sample before
        // each listening window.
        if (soundPool == null && "1".equals(this.needPlayBeep)) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(this, R.raw.tk_kh_beep, 1);
        }

        // initVideo must come after the extras are read, because it uses serverUrl, useDetect and
        // the speech credentials.
        initMainColor();
        initNetworkStatus();
        initVideo();
        // Shows the first prepare title before the first layout pass, so the global layout
        // listener below can measure the line height from real text.
        if (!isOldPrepareWords && mBeforeVideoArray != null && mBeforeVideoArray.size() > 0) {
            String prepareWordTemp = mBeforeVideoArray.get(0).getTipContent();
            String tipTitle = mBeforeVideoArray.get(0).getTipTitle();
            String prepareWord = TextUtils.isEmpty(tipTitle) ? prepareWordTemp : tipTitle;
            tvQuestion.setText(TextUtil.fromHtml(prepareWord));
        }


        // Waits until the question text has laid out lines, then removes itself so it runs once.
        // It sets the panel height to exactly two lines plus padding; for example, a height of 120
        // with 3 lines gives 40 per line and an 80-pixel content area. It then resets the UI and
        // starts the flow 380 ms later.
        tvQuestion.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onGlobalLayout() {
                if ( tvQuestion.getLineCount() > 0) {
                    tvQuestion.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = questionLayout.getLayoutParams();
                    int padding = questionLayout.getPaddingTop() + questionLayout.getPaddingBottom();
                    int singleHeight = tvQuestion.getHeight() / tvQuestion.getLineCount();
                    if(layoutParams.height - padding != singleHeight * 2){
                        layoutParams.height = padding + singleHeight * 2;
                        questionLayout.setLayoutParams(layoutParams);
                    }
                    setUIStep(UI_STEP_DEFAULT);

                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startVideo();
                        }
                    }, 380);
                }
            }
        });

        // Sizes the preview after the first layout pass of the camera area; the listener removes
        // itself on the first call.
        mFrameLocalArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mFrameLocalArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustPreviewSize();

            }
        });

    }

    /**
     * The shared Handler from JalvirexInitializer. Every delayed step in this class is posted
     * through it.
     */
    public Handler getHandler() {
        return JalvirexInitializer.getInstance().getHandler();
    }

    private void initPreviewLayout() {

        // Connects camera frames to first-frame capture and face detection, and turns preview
        // failures and surface loss into cancel results.
        mSurfaceView.setPreviewListener(new CameraGlSurfaceView.PreviewListener() {

            Rect rect;

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {

                // Saves one frame as an image once recording has started. YUVImageUtils returns
                // the path, which is stored in firstFrame and reported as RESULT_IMAGE_PATH.
                if (startVideoRecorder && firstFrame == null) {
                    firstFrame = YUVImageUtils.saveYuvImage(data, realVideoWidth, realVideoHeight, 0, saveImage, imageFileName);
                }

                // Each preview frame goes to the detector along with the on-screen face frame
                // converted to image coordinates.
                if (faceDetector != null) {
                    int width = realVideoWidth;
                    int height = realVideoHeight;
                    faceDetector.setDetectRect(getApertureRect(width, height));
                    faceDetector.inputData(data, width, height, 0);
                }

            }

            // Converts record_view's on-screen bounds into image pixels using imageHeight /
            // surfaceHeight, with the left edge at 0 and the top centred vertically. For example,
            // image height 480, surface 960, and a 600x700 view give a ratio of 0.5, a top of 130,
            // and the rect (0, 65, 300, 415). The result is computed once and cached.
            public Rect getApertureRect(int imageWidth, int imageHeight) {

                if (rect == null) {

                    View recordView = findViewById(R.id.record_view);

                    int surfaceHeight = mSurfaceView.getHeight();
                    int recordViewWidth = recordView.getWidth();
                    int recordViewHeight = recordView.getHeight();

                    float ratioYuv2Surface = (float) imageHeight / surfaceHeight;

                    int left = 0;
                    int top = (surfaceHeight - recordViewHeight) / 2;

                    //取整数，产生一定的误差
                    int rectLeft = (int) (left * ratioYuv2Surface + 0.5f);
                    int rectTop = (int) (top * ratioYuv2Surface + 0.5f);
                    int rectRight = (int) ((left + recordViewWidth) * ratioYuv2Surface + 0.5f);
                    int rectBottom = (int) ((top + recordViewHeight) * ratioYuv2Surface + 0.5f);

                    rect = new Rect();
                    rect.left = rectLeft;
                    rect.top = rectTop;
                    rect.right = rectRight;
                    rect.bottom = rectBottom;
                }
                return rect;
            }

            @Override
            public void onStartPreviewSuccess() {
            }

            // Preview start is reported off the UI thread, so the cancel result is set on the UI
            // thread with CODE_RECORD_FAILED before the session ends.
            @Override
            public void onStartPreviewFail() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent tIntent = new Intent();
                        tIntent.putExtra("error_no", CODE_RECORD_FAILED);
                        tIntent.putExtra("error_info", "启动摄像头失败");
                        setResult(Activity.RESULT_CANCELED, tIntent);
                        finishVideo();

                    }
                });

            }

            // A surface lost while the activity is not already finishing means the user left the
            // app or locked the screen. That case ends with CODE_RECORD_BREAK. The isFinishing
            // check keeps a normal finish from overwriting the result it already set.
            @Override
            public void onSurfaceDestroyed() {

                Log.w(TAG, "enter surfaceDestroyed method");

                if(!isFinishing()) {
                    Intent tIntent = new Intent();
                    tIntent.putExtra("error_no", CODE_RECORD_BREAK);
                    tIntent.putExtra("error_info", "视频过程中请勿切换App或锁屏");
                    setResult(Activity.RESULT_CANCELED, tIntent);
                    finishVideo();
                }

            }

            // Updates the actual camera image size, which frame handling and the success result
            // use.
            @Override
            public void onSurfaceChanged() {
                realVideoHeight = mSurfaceView.getImageHeight();
                realVideoWidth = mSurfaceView.getImageWidth();
            }

        });
    }

    /**
     * Applies mainColor only when it is set. The start button uses the tinted drawable when
     * enabled and a separate disabled drawable otherwise. The progress bar is rebuilt as three
     * layers, with ids marking the fixed translucent background, the secondary progress and the
     * progress, the last two tinted with mainColor.
     */
    private void initMainColor() {
        if (!TextUtils.isEmpty(mainColor)) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable normal = getResources().getDrawable(R.drawable.fxc_kh_smartvideo_start_btn);
            normal = PictureUtils.setDrawableColor(normal, mainColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateListDrawable.addState(new int[]{}, ContextCompat.getDrawable(this, R.drawable.fxc_kh_smartvideo_start_btn_unable_lan));
            mStartVideo.setBackground(stateListDrawable);
            mContinueVideo.setBackground(normal);
            tvQuestion.setTextColor(Color.parseColor(mainColor));
            tvAnswerTips.setTextColor(Color.parseColor(mainColor));
            tvAnswerResult.setTextColor(Color.parseColor(mainColor));
            tvNoAnswerNotice.setTextColor(Color.parseColor(mainColor));
            Drawable drawable = getResources().getDrawable(R.drawable.fxc_kh_smart_video_topbar_bg2);
            drawable = PictureUtils.setDrawableColor(drawable, mainColor);
            questionLayout.setBackground(drawable);
            tvActionTips.setBackground(drawable);

            Drawable drawable_default =  getResources().getDrawable(R.drawable.fxc_kh_smart_video_progressbar_bg);
            drawable_default = PictureUtils.setDrawableColor(drawable_default, "#7dBDDBFA");
            Drawable drawable_progress =  getResources().getDrawable(R.drawable.fxc_kh_smart_video_progressbar_progress);
            drawable_progress = PictureUtils.setDrawableColor(drawable_progress, mainColor);
            Drawable[] layer={drawable_default, drawable_progress, drawable_progress};
            LayerDrawable layerDrawable = new LayerDrawable(layer);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            questionProgress.setProgressDrawable(layerDrawable);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Any connectivity broadcast that finds
     * no network, at any step, ends the session with CODE_NETWORK_ERROR.
     */
    private void initNetworkStatus() {
        mNetWorkChangReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    Intent tIntent = new Intent();
                    tIntent.putExtra("error_no", CODE_NETWORK_ERROR);
                    tIntent.putExtra("error_info", "网络不稳定，请切换网络再试");
                    MediaMuxerActivityLan.this.setResult(Activity.RESULT_CANCELED, tIntent);
                    finishVideo();
                }
            }
        };
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangReceiver, netIntentFilter);
    }

    /**
     * Screens wider than 1.9:1 reserve 130dp instead of 80dp and get 50dp of right padding. The
     * parent's height is (width - reserve) × 480/640, and a negative top margin of half the
     * overflow centres it. For example, 2340x1080 at a density of 3 gives (2340 - 390) × 0.75 =
     * 1462, so the top margin is -(1462 - 1080)/2 = -191.
     */
    public void adjustPreviewSize() {
        if (adjustPreviewSize) {
            return;
        }
        adjustPreviewSize = true;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		int previewWidth;

        boolean isBigScreen = (double)mDisplayMetrics.widthPixels / (double)mDisplayMetrics.heightPixels > 1.9;
		if (isBigScreen) {
	        previewWidth = (int)((int) (mDisplayMetrics.widthPixels - ScreenUtil.dpToPx(this, 130))
                    * (float) 480 / (float) 640);
        } else {
            previewWidth = (int)((int) (mDisplayMetrics.widthPixels - ScreenUtil.dpToPx(this, 80))
                    * (float) 480 / (float) 640);
		}

		ViewGroup parent = (ViewGroup)mFrameLocalArea.getParent();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)parent.getLayoutParams();
        params.height = previewWidth;
        int diffMargin = previewWidth - mDisplayMetrics.heightPixels;
        params.setMargins(0, -diffMargin / 2, 0, 0);

		if (isBigScreen) {
            parent.setPadding(0, 0, (int)ScreenUtil.dpToPx(this, 50), 0);
		}

		parent.setLayoutParams(params);


		ViewGroup.LayoutParams frameParams = mFrameLocalArea.getLayoutParams();
		frameParams.width = mDisplayMetrics.widthPixels;
		frameParams.height = mDisplayMetrics.heightPixels;
		mFrameLocalArea.setLayoutParams(frameParams);
    }

    /**
     * The surface may still be null if the idle handler has not run yet.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(mSurfaceView != null){
            mSurfaceView.onResume();
        }

        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    /**
     * 视频录制流程，ui变化
     *
     * 可能会出现退出当前流程的操作：
     * 1.录制开始前 - 无声停留、多张人脸、设备静音等
     * 2.录制开始 - 录制失败或即将退出视频录制流程,直接提示,不能继续播放语音合成
     *
     */
    private void setUIStep(int step) {
        // currStep is stored first because the synthesizer's play-completed callback reads it to
        // choose the next action.
        currStep = step;
        // Reset state: the prepare text goes to tvActionTips or the question panel depending on
        // which extra supplied it, the answer widgets are cleared, the start button is shown but
        // disabled, and the timer reads 00:00.
        if (step == UI_STEP_DEFAULT) {
            if (isOldPrepareWords) {
                questionLayout.setVisibility(View.GONE);
                tvActionTips.setVisibility(View.VISIBLE);
            } else {
                questionLayout.setVisibility(View.VISIBLE);
                tvActionTips.setVisibility(View.GONE);
                questionScroller.setVisibility(View.VISIBLE);
                serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_talk);
                tvAnswerTips.setVisibility(View.GONE);
                tvAnswerTimer.setVisibility(View.GONE);
                tvAnswerResult.setVisibility(View.GONE);
                tvAnswerResult.setText("");
                tvAnswerResultIc.setVisibility(View.GONE);
                tvNoAnswerNotice.setVisibility(View.GONE);
            }
            mStartVideo.setVisibility(View.VISIBLE);
            mStartVideo.setEnabled(false);
            mStartVideo.setAlpha(0.5f);
            questionProgress.setVisibility(View.GONE);
            tvNotice.setVisibility(View.GONE);
            tvRecordTime.setBackground(null);
            tvRecordTime.setText("00:00");
            mContinueVideo.setVisibility(View.GONE);
        } else if (step == UI_STEP_PREPARE) {
            questionScroller.setVisibility(View.VISIBLE);
        } else if (step == UI_STEP_READY) {
            mStartVideo.setVisibility(View.VISIBLE);
            if (useDetect) {
                mStartVideo.setEnabled(false);
                mStartVideo.setAlpha(0.5f);
            } else {
                mStartVideo.setEnabled(true);
                mStartVideo.setAlpha(1f);
            }
        } else if (step == UI_STEP_START_RECORDING
                || step == UI_STEP_ANSWER_PASSED || step == UI_STEP_ANSWER_FAILED
                || step == UI_STEP_NOT_ANSWER
                || step == UI_STEP_NOT_ANSWER_MORE || step == UI_STEP_RECORD_AFTER
                || step == UI_STEP_OTHERS_MORE || step == UI_STEP_DETECT_FAILED_MORE
                || step == UI_STEP_COMPARE_FAILED_MORE) {
            // These steps show text being spoken in the question panel and hide every answer
            // widget and button.
            questionScroller.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.VISIBLE);
            tvActionTips.setVisibility(View.GONE);
            tvAnswerTips.setVisibility(View.GONE);
            tvAnswerTimer.setVisibility(View.GONE);
            tvAnswerResult.setVisibility(View.GONE);
            tvAnswerResultIc.setVisibility(View.GONE);
            tvNoAnswerNotice.setVisibility(View.GONE);
            mStartVideo.setVisibility(View.GONE);
            mContinueVideo.setVisibility(View.GONE);
            serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_talk);
            // The after-video and over-limit steps happen after recording has stopped, so they
            // hide the progress bar. The other steps in this group show the recording background
            // on the timer.
            if (step == UI_STEP_RECORD_AFTER || step == UI_STEP_OTHERS_MORE
                    || step == UI_STEP_DETECT_FAILED_MORE || step == UI_STEP_COMPARE_FAILED_MORE
                    || step == UI_STEP_NOT_ANSWER_MORE) {
                questionProgress.setVisibility(View.GONE);
            } else {
                tvRecordTime.setBackgroundResource(R.drawable.fxc_kh_smart_video_recording_bg);
                questionProgress.setVisibility(View.VISIBLE);
            }
        } else if (step == UI_STEP_START_ANSWER) {
            // Listening: the question text is swapped for the answer prompt and countdown, and the
            // image switches to the answering drawable.
            tvAnswerTips.setVisibility(View.VISIBLE);
            questionScroller.setVisibility(View.GONE);
            tvAnswerTimer.setVisibility(View.VISIBLE);
            tvAnswerResult.setVisibility(View.GONE);
            tvAnswerResultIc.setVisibility(View.GONE);
            tvNoAnswerNotice.setVisibility(View.GONE);
            serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_answer_ic);
        } else if (step == UI_STEP_PAUSE_TIME) {
            // Same layout as listening, but with the talking image, while the fixed pause
            // countdown runs.
            tvAnswerTips.setVisibility(View.VISIBLE);
            questionScroller.setVisibility(View.GONE);
            tvAnswerTimer.setVisibility(View.VISIBLE);
            tvAnswerResult.setVisibility(View.GONE);
            tvAnswerResultIc.setVisibility(View.GONE);
            tvNoAnswerNotice.setVisibility(View.GONE);
            serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_talk);
        } else if (step == UI_STEP_LONG_PAUSE) {
            // Like the pause step, plus the continue button, which lets the user end the pause
            // early.
            tvAnswerTips.setVisibility(View.VISIBLE);
            questionScroller.setVisibility(View.GONE);
            tvAnswerTimer.setVisibility(View.VISIBLE);
            tvAnswerResult.setVisibility(View.GONE);
            tvAnswerResultIc.setVisibility(View.GONE);
            tvNoAnswerNotice.setVisibility(View.GONE);
            mContinueVideo.setVisibility(View.VISIBLE);
            serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_talk);
        } else if (step == UI_STEP_RECORD_SUCCESS) {
            // Final step: shows the question panel again and hides every answer widget while
            // stopVideoRecord finishes.
            tvAnswerTips.setVisibility(View.GONE);
            questionScroller.setVisibility(View.VISIBLE);
            tvAnswerTimer.setVisibility(View.GONE);
            tvAnswerResult.setVisibility(View.GONE);
            tvAnswerResultIc.setVisibility(View.GONE);
            tvNoAnswerNotice.setVisibility(View.GONE);
            mContinueVideo.setVisibility(View.GONE);
            serviceSpeakingGif.setImageId(R.drawable.fxc_kh_smart_video_talk);
        }
    }

    /**
     * Routes a view click through onBackPressed, so it sets the same user-cancel result.
     */
    public void back(View v) {
        onBackPressed();
    }

    /**
     * When checkAudioState finds a headset, Bluetooth audio or low volume, it schedules a dialog
     * and nothing starts. start is set only after the prepare tips begin, and the audio receiver
     * ignores broadcasts while start is false.
     */
    public void startVideo() {

        if (!checkAudioState()) {
            return;
        }

        startVideoPrepare();
        start = true;
    }

    /**
     * Also the entry point used by restart, so the prepare tips always replay from the first one.
     */
    public void startVideoPrepare() {
        Log.d(TAG, "startVideoPrepare()");
        currPrepareIndex = -1;
        nextPrepareVideo();
    }

    /**
     * Speaks one before-video tip per call; the play-completed callback in the prepare step calls
     * this again for the next one. Running past the end, or reaching a null element, goes to
     * onPrepareSuccess, so a null element skips the tips after it.
     */
    private void nextPrepareVideo() {
        currPrepareIndex++;
        if(mBeforeVideoArray != null && mBeforeVideoArray.size() > currPrepareIndex) {
            currPrepareVideo = mBeforeVideoArray.get(currPrepareIndex);
            if(currPrepareVideo != null) {
                String prepareWordTemp = currPrepareVideo.getTipContent();
                String tipTitle = currPrepareVideo.getTipTitle();
                String prepareWord = TextUtils.isEmpty(tipTitle) ? prepareWordTemp : tipTitle;
                setUIStep(UI_STEP_PREPARE);
                if (!isOldPrepareWords) {
                    setQuestionText(prepareWord);
                } else {
                    tvActionTips.setText(TextUtil.fromHtml(prepareWord));
                }
                startSynthesizer(prepareWordTemp);
                Log.d(TAG, "nextPrepare : " + prepareWordTemp);
                return;
            }
        }
        onPrepareSuccess();
    }

    /**
     * Starting the detector here means frames from onPreviewFrame are analysed only after the
     * prepare tips finish.
     */
    private void onPrepareSuccess() {
        Log.d(TAG, "onPrepareSuccess()");
        setUIStep(UI_STEP_READY);
        if (useDetect) {
            faceDetector.start();
        }
    }

    /**
     * Stopping the pause timer first keeps its onCountStop from calling nextQuestions a second
     * time.
     */
    public void continueVideo(View view) {
        stopPauseTimeTask();
        nextQuestions();
    }


    /**
     * startMediaRecorder catches its own IOException and calls breakInRecoding, which leaves
     * startVideoRecorder false. The check stops the questions in that case, and any other
     * exception is caught here.
     */
    public void startRecordVideo(View v) {

        try {
            startMediaRecorder();
            if (!startVideoRecorder) {
                return;
            }
            startQuestions();
        } catch (Exception e) {
            Log.e(TAG, "开始录制视频失败", e);
            breakInRecoding("温馨提示", "录制视频失败");
        }
    }

    /**
     * Does nothing unless needPlayBeep created the pool.
     */
    private void playBeep() {
        if (soundPool != null) {
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
    }



    /**
     * With 3 questions the maximum is 4; progress shows 1, 2 and 3 while they are spoken, then 4
     * when they end.
     */
    private void startQuestions() {
        currQuestionIndex = -1;
        questionProgress.setMax(mQuestionArray.size() + 1);
        nextQuestions();
    }

    /**
     * Speaks one question per call and starts recording-step UI. The play-completed callback then
     * picks listening, a pause or the next question. Running past the end, or reaching a null
     * element, ends the question phase.
     */
    private void nextQuestions() {
        currQuestionIndex++;
        if(mQuestionArray != null && mQuestionArray.size() > currQuestionIndex) {
            currQuestion = mQuestionArray.get(currQuestionIndex);
            if(currQuestion != null) {
                String questionWords = currQuestion.getTipContent();
                String questionTitle = currQuestion.getTipTitle();
                String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
                setUIStep(UI_STEP_START_RECORDING);
                setQuestionText(questionTitleNew);
                startSynthesizer(questionWords);
                questionProgress.setProgress(currQuestionIndex + 1);
                return;
            }
        }

        questionProgress.setProgress(mQuestionArray != null ?  mQuestionArray.size() + 1 : 0);
        onQuestionsEnd();
    }

    /**
     * Cancels any running or pending scroll and resets the scroll position. It then adds a one-off
     * TextWatcher that removes itself after the new text is set and, when that text needs more
     * than two lines, schedules scrollerTask 9000 ms later.
     */
    private void setQuestionText(String text){
        final boolean isScrollTextAnim = questionScrollAnim != null && questionScrollAnim.isRunning();
        if (isScrollTextAnim) {
            questionScrollAnim.cancel();
        }
        questionScroller.setVisibility(View.VISIBLE);
        questionScroller.scrollTo(0, 0);
        tvQuestion.removeCallbacks(scrollerTask);
        tvQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvQuestion.removeTextChangedListener(this);
                if (tvQuestion.getLineCount() > 2){
                    tvQuestion.postDelayed(scrollerTask, 9000);
                }
            }
        });
        tvQuestion.setText(TextUtil.fromHtml(text));
    }

    /**
     * With no after-video tips the session ends at once. Otherwise recording is stopped first, so
     * those tips are spoken without being recorded.
     */
    private void onQuestionsEnd() {
        if(mAfterVideoArray == null || mAfterVideoArray.isEmpty()){
            onAfterVideoEnd();
        } else {
            setUIStep(UI_STEP_RECORD_AFTER);
            preStopVideoRecord();
            currAfterVideoIndex = -1;
            onNextQuestionsEnd();
        }
    }

    /**
     * Speaks the after-video tips one per call, driven by the play-completed callback in the
     * after-video step. Running past the end, or reaching a null element, finishes successfully.
     */
    private void onNextQuestionsEnd() {
        currAfterVideoIndex++;
        if(mAfterVideoArray != null && mAfterVideoArray.size() > currAfterVideoIndex) {
            currAfterVideo = mAfterVideoArray.get(currAfterVideoIndex);
            if(currAfterVideo != null) {
                String questionWords = currAfterVideo.getTipContent();
                String questionTitle = currAfterVideo.getTipTitle();
                String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
                setUIStep(UI_STEP_RECORD_AFTER);
                setQuestionText(questionTitleNew);
                startSynthesizer(questionWords);
                Log.d(TAG, "onNextQuestionsEnd : " + questionWords);
                return;
            }
        }

        onAfterVideoEnd();
    }

    /**
     * The recording-success step is set before stopping, so a play completion that arrives in this
     * step also ends in stopVideoRecord.
     */
    private void onAfterVideoEnd() {
        Log.d(TAG, "onAfterVideoEnd()");
        setUIStep(UI_STEP_RECORD_SUCCESS);
        stopVideoRecord();
    }

    /**
     * Stops recognition, detection and the recorder but leaves speech synthesis running, so a
     * closing or over-limit tip can still be spoken after recording ends. The transcriber is
     * copied to a local variable before the null check.
     */
    private void preStopVideoRecord() {
        ISpeechTranscriber tempTranscriber = speechTranscriber;
        if(tempTranscriber != null) {
            tempTranscriber.stopTranscribe();
        }

        if(useDetect && faceDetector != null) {
            faceDetector.stop();
        }

        stopMediaRecorder();
    }

    /**
     * After 300 ms, stops every engine and then delivers the success result, which recordSuccess
     * posts after another 500 ms.
     */
    private void stopVideoRecord() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForce();
                recordSuccess();
            }
        }, 300);
    }

    /**
     * notAnswerCount is increased before the comparison and is never reset, so it counts timeouts
     * across all questions. With a limit of 3, the first two timeouts replay the question's
     * no-voice tip and the third reaches the limit. A question with no no-voice tip reaches the
     * limit on its first timeout.
     */
    private void onAnswerTimeout() {
        if((++notAnswerCount) < mMaxNoVoiceFailureCount && currQuestion != null && currQuestion.getNoVoiceTip() != null) {
            String questionWords = currQuestion.getNoVoiceTip().getTipContent();
            String questionTitle = currQuestion.getNoVoiceTip().getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            setUIStep(UI_STEP_NOT_ANSWER);
            setQuestionText(questionTitleNew);
            startSynthesizer(questionWords);
            Log.d(TAG, "onAnswerTimeout : " + questionWords);
        } else {
            // At the limit, recording stops. The over-limit tip is spoken first when configured,
            // and its play completion sets the NOT_ANSWER failure; otherwise the failure result is
            // set at once.
            preStopVideoRecord();

            if(overNoVoiceCountTip != null){
                String questionWords = overNoVoiceCountTip.getTipContent();
                String questionTitle = overNoVoiceCountTip.getTipTitle();
                String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
                setUIStep(UI_STEP_NOT_ANSWER_MORE);
                setQuestionText(questionTitleNew);
                startSynthesizer(questionWords);
                Log.d(TAG, "onAnswerTimeoutMore : " + questionWords);
            } else {
                Intent intent = new Intent();
                intent.putExtra(RESULT_FAILED_TYPE, NOT_ANSWER);
                setResult(RESULT_CODE_FAILED, intent);
                finishVideo();
            }
        }
    }

    /**
     * A wrong answer is never retried. Either the question's error tip is spoken and its
     * completion finishes with ANSWER_FAILED, or the session finishes immediately.
     */
    private void onAnswerFailed() {
        if(currQuestion != null && currQuestion.getErrorTip() != null) {
            String questionWords = currQuestion.getErrorTip().getTipContent();
            String questionTitle = currQuestion.getErrorTip().getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            setUIStep(UI_STEP_ANSWER_FAILED);
            setQuestionText(questionTitleNew);
            startSynthesizer(questionWords);
            Log.d(TAG, "onAnswerFailed : " + questionWords);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FAILED_TYPE, ANSWER_FAILED);
            setResult(RESULT_CODE_FAILED, intent);
            finishVideo();
        }
    }

    /**
     * A question's standard-answer tip is spoken before moving on; without one, the next question
     * starts at once.
     */
    private void onAnswerPassed() {
        if(currQuestion != null && currQuestion.getStandardansTip() != null) {
            String questionWords = currQuestion.getStandardansTip().getTipContent();
            String questionTitle = currQuestion.getStandardansTip().getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            setUIStep(UI_STEP_ANSWER_PASSED);
            setQuestionText(questionTitleNew);
            startSynthesizer(questionWords);
            Log.d(TAG, "onAnswerPassed : " + questionWords);
        } else{
            nextQuestions();
        }
    }

    /**
     * Reached when detectFailureCount hits its limit during recording. Recording stops, then an
     * optional tip is spoken, or the session finishes at once with FACE_DETECT_FAILED.
     */
    public void stopVideoMoreDetectFailure() {
        preStopVideoRecord();

        if(overScreenCountTip != null){
            String questionWords = overScreenCountTip.getTipContent();
            String questionTitle = overScreenCountTip.getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            startSynthesizer(questionWords);
            setUIStep(UI_STEP_DETECT_FAILED_MORE);
            setQuestionText(questionTitleNew);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FAILED_TYPE, FACE_DETECT_FAILED);
            setResult(RESULT_CODE_FAILED, intent);
            finishVideo();
        }
    }

    /**
     * Same pattern for face comparison failures. The result type is FACE_COMPARE_FAILED.
     */
    public void stopVideoMoreCompareFailure(){
        preStopVideoRecord();

        if(overCompareCountTip != null){
            String questionWords = overCompareCountTip.getTipContent();
            String questionTitle = overCompareCountTip.getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            startSynthesizer(questionWords);
            setUIStep(UI_STEP_COMPARE_FAILED_MORE);
            setQuestionText(questionTitleNew);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FAILED_TYPE, FACE_COMPARE_FAILED);
            setResult(RESULT_CODE_FAILED, intent);
            finishVideo();
        }
    }

    /**
     * Same pattern for too many faces in frame, reported as FACE_DETECT_FAILED.
     */
    public void stopVideoMoreThanOneFailure(){
        preStopVideoRecord();

        if(overPresonCountTip != null){
            String questionWords = overPresonCountTip.getTipContent();
            String questionTitle = overPresonCountTip.getTipTitle();
            String questionTitleNew = TextUtils.isEmpty(questionTitle) ? questionWords : questionTitle;
            startSynthesizer(questionWords);
            setUIStep(UI_STEP_OTHERS_MORE);
            setQuestionText(questionTitleNew);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FAILED_TYPE, FACE_DETECT_FAILED);
            setResult(RESULT_CODE_FAILED, intent);
            finishVideo();
        }
    }

    /**
     * Calls finish() directly rather than finishVideo, because stopVideoRecord has already run
     * stopForce and videoLength is already set by then.
     */
    private void recordSuccess() {
        Log.d(TAG, "recordSuccess()");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(RESULT_VIDEO_PATH, mFileVideoName);
                intent.putExtra(RESULT_START_TIME, startTime);
                intent.putExtra(RESULT_VIDEO_LENGTH, videoLength);
                intent.putExtra(RESULT_VIDEO_WIDTH, realVideoWidth);
                intent.putExtra(RESULT_VIDEO_HEIGHT, realVideoHeight);
                intent.putExtra(RESULT_IMAGE_PATH, firstFrame);
                intent.putExtra("detectFailureCount", detectFailureCount);
                intent.putExtra("compareFailureCount", compareFailureCount);
                intent.putExtra("moreThanOneCount", moreThanOneCount);
                intent.putExtra("hasFaceDetect", hasFaceDetect);
                intent.putExtra("hasFaceCompare", hasFaceCompare);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, 500);
    }

    /**
     * Sets the user-cancel result before stopping, so the caller gets CODE_USER_CANCEL whatever
     * step was active.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("error_no", CODE_USER_CANCEL);
        intent.putExtra("error_info", "用户取消");
        setResult(Activity.RESULT_CANCELED, intent);
        finishVideo();
    }

    private void finishVideo() {
        stopForce();
        finish();
    }

    /**
     * Safe to call more than once: each engine stop is guarded, and stopMediaRecorder sets the
     * manager to null after its first stop. Clearing start makes the audio receiver ignore later
     * broadcasts.
     */
    private void stopForce() {
        start = false;
        if(speechSynthesiser != null) {
            speechSynthesiser.stopSynthesizer();
        }

        if(speechTranscriber != null) {
            speechTranscriber.stopTranscribe();
        }

        if(faceDetector != null) {
            faceDetector.stop();
        }
        stopMediaRecorder();
    }

    /**
     * Files go under "/opensdk" on the storage path from DirectoryLoader. If that call throws
     * IOException, the session ends before any engine is created. The face detector is built only
     * when useDetect is true, and its listener is attached at once.
     */
    private void initVideo() {
        try {
            path = DirectoryLoader.getExtSDCardPath() + "/opensdk";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            mFileVideoName = path + "/" + VIDEO_FILE_NAME;
            imageFileName = path + "/" + "firstFrame.jpg";
        } catch (IOException e) {
            Intent intent = new Intent();
            intent.putExtra("error_no", CODE_RECORD_FAILED);
            intent.putExtra("error_info", "存储卡读取失败");
            setResult(Activity.RESULT_CANCELED, intent);
            finishVideo();
            return;
        }

        if (useDetect) {
            faceDetector = new FaceDetector(MediaMuxerActivityLan.this, serverUrl, faceDetectFuncNo, faceDetectCompositeFuncNo, faceDetectInterval, requestHeaders);
            faceDetector.setDetectorListener(detectorListener);
        }

        initSpeechSynthesis();
        initSpeechTranscriber();
        initStreamVolume();

    }

    /**
     * Does nothing unless the flow has started. Plugging in a wired headset (state 1) interrupts
     * the session. When the music stream drops below deviceMinVolume it is raised back; for
     * example, a maximum of 15 and 0.7 gives (int)(10.5 + 0.5) = 11.
     */
    class AudioStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!start) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1) {
                    breakInRecoding("温馨提示", "您当前在使用耳机，请移除耳机后重试");
                }
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                if(intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC){
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // 当前音量
                    float currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // 系统最大值
                    float maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (currVolume / maxSystemVolume < deviceMinVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxSystemVolume * deviceMinVolume + 0.5f), AudioManager.FLAG_SHOW_UI);
                    }
                }
            }
        }
    }

    /**
     * 蓝牙耳机连接状态检测
     */
    private Runnable checkBluetoothConnectStateTask = new Runnable() {
        // Checks every 2000 ms while neither Bluetooth audio route is on. Once one is on, it
        // interrupts the session and does not reschedule itself; checkAudioState restarts the
        // polling on the next start.
        @Override
        public void run(){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean isBluetoothScoOn = audioManager.isBluetoothScoOn();
            boolean isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
            if (!isBluetoothScoOn && !isBluetoothA2dpOn) {
                getHandler().postDelayed(checkBluetoothConnectStateTask, 2000);
            } else {
                breakInRecoding("温馨提示", "您当前已连接蓝牙耳机，请断开蓝牙耳机后重试");
            }

        }
    };

    /**
     * 录制回调
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onReadAudio(byte[] buffer, int size) {

            // Audio that arrives before the transcriber exists is dropped.
            if (speechTranscriber == null) {
                return;
            }
            // Every encoded audio buffer is also fed to the speech transcriber, so recognition
            // listens to the same microphone stream that is being recorded.
            if(speechTranscriber.sendAudio(buffer, size) < 0) {
                Log.i(TAG, "Failed to send audio!");
            }
        }

        // The video encoder is handed to the GL surface when it is prepared and removed when it
        // stops, so frames are drawn into the encoder only while it is running.
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                mSurfaceView.setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                mSurfaceView.setVideoEncoder(null);
            }
        }
    };

    /**
     * 语音合成
     */
    private SpeechSynListener speechSynListener = new AbsSpeechSynListener() {
        // Synthesis failures interrupt the session with a retry dialog.
        @Override
        public void onSynthesisReady(String s, int i) {
            Log.i("speechSynListener", "语音合成就绪");
        }

        @Override
        public void onSynthesisFailed(String s, int i) {
            Log.i("speechSynListener", "语音合成失败");
            breakInRecoding("温馨提示", "语音合成失败");
        }

        // Decides what follows each spoken tip from currStep. Work that touches views or continues
        // the flow is moved onto the UI thread or posted through the handler.
        @Override
        public void onPlayCompleted(int i) {
            Log.i("speechSynListener", "语音播放完成");
            if (currStep == UI_STEP_PREPARE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextPrepareVideo();
				    }
                });

            } else if (currStep == UI_STEP_RECORD_AFTER) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNextQuestionsEnd();
                    }
                });
            } else if (currStep == UI_STEP_READY) {
                //do nothing
            }  else if (currStep == UI_STEP_START_RECORDING) {
                // After 200 ms, the question's fields decide the next step, in this priority: a
                // standard answer starts listening with a beep; pauseTime runs a countdown of that
                // many seconds; longPauseTime waits for the continue button; otherwise the next
                // question starts. For example, a pauseTime of "3" runs a 3000 ms countdown
                // starting at "(3)".
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(currQuestion.getStandardans())) {
                            playBeep();
                            startTranscription(null);
                            setUIStep(UI_STEP_START_ANSWER);
                        } else if (!TextUtils.isEmpty(currQuestion.getPauseTime())) {
                            setUIStep(UI_STEP_PAUSE_TIME);
                            int pauseTime = Integer.parseInt(currQuestion.getPauseTime());
                            tvAnswerTips.setText(TextUtil.fromHtml(currQuestion.getPrompt()));
                            tvAnswerTimer.setText(String.format("(%s)", pauseTime));
                            startPauseTimeTask(pauseTime * 1000);
                        } else if (!TextUtils.isEmpty(currQuestion.getLongPauseTime())) {
                            setUIStep(UI_STEP_LONG_PAUSE);
                            int longPauseTime = Integer.parseInt(currQuestion.getLongPauseTime());
                            // A long pause of more than 2 seconds also runs a countdown that moves
                            // on by itself; a shorter one waits only for the continue button, with
                            // the timer text cleared.
                            if (longPauseTime > 2) {
                                tvAnswerTips.setText(TextUtil.fromHtml(currQuestion.getPrompt()));
                                tvAnswerTimer.setText(String.format("(%s)", longPauseTime));
                                startPauseTimeTask(longPauseTime * 1000);
                            } else {
                                tvAnswerTimer.setText("");
                            }
                            mContinueVideo.setText(TextUtils.isEmpty(currQuestion.getLongPauseBtn()) ? "继续播报" : currQuestion.getLongPauseBtn());
                            tvAnswerTips.setText(TextUtil.fromHtml(currQuestion.getPrompt()));
                        } else {
                            nextQuestions();
                        }
                    }
                }, 200);
            } else if (currStep == UI_STEP_ANSWER_PASSED) {
                nextQuestions();
            } else if (currStep == UI_STEP_ANSWER_FAILED) {
                // The error tip has been spoken, so the wrong answer now ends the session.
                Intent intent = new Intent();
                intent.putExtra(RESULT_FAILED_TYPE, ANSWER_FAILED);
                setResult(RESULT_CODE_FAILED, intent);
                finishVideo();
            } else if (currStep == UI_STEP_NOT_ANSWER) {
                // Replays the listening window for the same question after its no-voice tip has
                // been spoken.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBeep();
                        startTranscription(null);
                        setUIStep(UI_STEP_START_ANSWER);
                    }
                }, 200);
            } else if (currStep == UI_STEP_NOT_ANSWER_MORE) {
                // The remaining branches end the session after the over-limit tip has been spoken,
                // each with its matching failure type.
                Intent intent = new Intent();
                intent.putExtra(RESULT_FAILED_TYPE, NOT_ANSWER);
                setResult(RESULT_CODE_FAILED, intent);
                finishVideo();
            } else if (currStep == UI_STEP_OTHERS_MORE || currStep == UI_STEP_DETECT_FAILED_MORE) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_FAILED_TYPE, FACE_DETECT_FAILED);
                setResult(RESULT_CODE_FAILED, intent);
                finishVideo();
            } else if (currStep == UI_STEP_COMPARE_FAILED_MORE) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_FAILED_TYPE, FACE_COMPARE_FAILED);
                setResult(RESULT_CODE_FAILED, intent);
                finishVideo();
            } else if (currStep == UI_STEP_RECORD_SUCCESS) {//end
                stopVideoRecord();
            }
        }

        @Override
        public void onFftDataCapture(byte[] bytes, int i) {
            super.onFftDataCapture(bytes, i);
        }
    };

    /**
     * Switches the audio mode back to normal, then runs synthesis on a new thread for each call.
     * An exception interrupts the session with a retry dialog.
     */
    public void startSynthesizer(final String param) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null){
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        new Thread() {
            public void run() {
                try {
                    speechSynthesiser.startSynthesizer(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    breakInRecoding("温馨提示", "语音合成异常");
                }
            }
        }.start();

    }

     /**
     * 语音识别
     */
    private int notAnswerCount;
    private SimpleDateFormat formatter = new SimpleDateFormat("ss:SS");
    /** 回答时超过此时间仍未识别到结果，显示未回答提示 */
    private int noAnswerPromptTime = READY_TIME;

    /**
     * 问答时才会调用此方法
     */
    public void startTranscription(View view) {
        // Creates the transcriber if it is missing. waitTime is in seconds (5 when not given) and
        // is passed to startTranscribe. noAnswerPromptTime is converted to milliseconds; for
        // example, "4" becomes 4000. The failing answers are passed before the accepted ones.
        if (speechTranscriber == null) {
            initSpeechTranscriber();
        }
        String vocabulary = currQuestion.getStandardans();
        String failVocabulary = currQuestion.getFailans();
        int waitTime = TextUtils.isEmpty(currQuestion.getWaitTime()) ? 5 : Integer.parseInt(currQuestion.getWaitTime());
        noAnswerPromptTime = TextUtils.isEmpty(currQuestion.getNoAnswerPromptTime()) ? READY_TIME : Integer.parseInt(currQuestion.getNoAnswerPromptTime()) * 1000;

        tvAnswerTips.setText(TextUtil.fromHtml(currQuestion.getPrompt()));
        tvAnswerTimer.setText(String.format("(%s)", waitTime));

        // 设置识别词
        speechTranscriber.setVocabulary(failVocabulary, vocabulary);

        speechTranscriber.startTranscribe(waitTime);
    }

    //----------------------------------------------人脸识别----------------------------------------------

    private String serverUrl;//用来启动人脸检测的服务器地址
    /**
     * Reported in the success result. They are set when the detector reports a check or a failure.
     */
    private boolean hasFaceDetect, hasFaceCompare;//是否进行过faceDetect和faceCompare校验

    /**
     * True only from a successful startRecording until stopMediaRecorder. Face failures before
     * recording only show a notice and do not count toward the limits.
     */
    private boolean startVideoRecorder;
    private FaceDetector.FaceDetectorListener detectorListener = new FaceDetector.FaceDetectorListener() {

        // Each flag equal to "1" marks that a check ran. Any check result enables the start button
        // and hides the notice.
        @Override
        public void onFaceChecking(String isNotSmile, String A2, String faceCmp) {
            if("1".equals(isNotSmile)){
                hasFaceDetect = true;
            }
            if("1".equals(A2)){
                hasFaceDetect = true;
            }
            if("1".equals(faceCmp)){
                hasFaceCompare = true;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNotice.setText("检测中");
                    tvNotice.setVisibility(View.GONE);
                    mStartVideo.setEnabled(true);
                    mStartVideo.setAlpha(1f);
                }

            });
        }

        @Override
        public void onFailed(final String error_no, final String error_info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if ("920".equals(error_no) || "922".equals(error_no) || "924".equals(error_no)) {//token失效的错误码
                        Intent tIntent = new Intent();
                        tIntent.putExtra("error_no", CODE_TOKEN_FAILED);
                        tIntent.putExtra("error_info", "token已失效，请重新登录");
                        setResult(Activity.RESULT_CANCELED, tIntent);
                        finishVideo();
                    } else {
                        tvNotice.setText("人脸识别失败");
                        tvNotice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onFaceMoreThanOne(final String check_desc) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hasFaceDetect = true;
                    if (startVideoRecorder
                            && ++moreThanOneCount >= maxDetectFailureCount) {//超过指定次数人脸失败，强制停止录像并返回
                        stopVideoMoreThanOneFailure();
                        tvNotice.setVisibility(View.GONE);
                    } else {
                        tvNotice.setText(check_desc);
                        tvNotice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onFaceDetectorNotPass(final String check_desc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hasFaceDetect = true;
                    if (startVideoRecorder
                            && ++detectFailureCount >= maxDetectFailureCount) {//超过指定次数人脸失败，强制停止录像并返回
                        stopVideoMoreDetectFailure();
                        tvNotice.setVisibility(View.GONE);
                    } else {
                        tvNotice.setText(check_desc);
                        tvNotice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onFaceCompareNotPass(final String check_desc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hasFaceCompare = true;
                    if (startVideoRecorder
                            && ++compareFailureCount >= maxCompareFailureCount) {//超过指定次数人脸失败，强制停止录像并返回
                        stopVideoMoreCompareFailure();
                        tvNotice.setVisibility(View.GONE);
                    } else {
                        tvNotice.setText(check_desc);
                        tvNotice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Replays the whole flow from the audio checks and the first prepare tip; recording is not
     * resumed.
     */
    private void restart() {
        startVideo();
    }

    /**
     * Callable from any thread. It stops everything, resets the UI and shows a dialog whose retry
     * runs restart and whose cancel ends with CODE_RECORD_ERROR.
     */
    private void breakInRecoding(final String notice, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopForce();
                setUIStep(UI_STEP_DEFAULT);
                showFailedDialog(notice, msg);
            }
        });

    }

    private void showStreamVolumeDialog() {
        // Skips the dialog when the activity is already finishing.
        if(isFinishing()){
            return;
        }

        // The click listener and main color are set on CommonAlertDialog before showDialog.
        // Confirm calls restart, which raises the volume again through checkAudioState.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface paramDialogInterface, int type) {
                switch (type) {
                    // The cancel button ends with the matching error code and the confirm button
                    // restarts the flow. showFailedDialog handles its buttons the same way.
                    case CommonAlertDialog.btnCancelId:
                        Intent intent = new Intent();
                        intent.putExtra("error_no", CODE_USER_CANCEL);
                        intent.putExtra("error_info", "设备音量过小");
                        setResult(Activity.RESULT_CANCELED, intent);
                        finishVideo();
                        break;
                    case CommonAlertDialog.btnConfirmId:
                        restart();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(mainColor);
        CommonAlertDialog.showDialog(this, "设备音量过小", "程序将自动调节您的设备音量", "确认", "取消", true);
    }

    private void showFailedDialog(final String title, final String massage) {
        if(isFinishing()){
            return;
        }
        // Retry waits 300 ms before restarting, and the cancel result carries the same message
        // that was shown.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface paramDialogInterface, int type) {
                switch (type) {
                    case CommonAlertDialog.btnCancelId:
                        Intent intent = new Intent();
                        intent.putExtra("error_no", CODE_RECORD_ERROR);
                        intent.putExtra("error_info", massage);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finishVideo();
                        break;
                    case CommonAlertDialog.btnConfirmId:
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        }, 300);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(mainColor);
        CommonAlertDialog.showDialog(this, title, massage, "重试", "取消", true);
    }

    /**
     * 录制计时任务
     */
    class MyRecordTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mMediaMuxerManager == null) {
                        return;
                    }
                    mTimeCount++;
                    String text;
                    if (mTimeCount < 60) {
                        text = mTimeCount < 10 ? "00:0" + mTimeCount : "00:" + mTimeCount;
                    } else {
                        int second = mTimeCount % 60;
                        int minute = mTimeCount / 60;
                        text = second < 10 ? "0" + minute + ":0" + second : "0" + minute + ":" + second;
                    }
                    tvRecordTime.setText(text);
                }
            });
        }
    }

    /**
     * 开始录制
     * @throws IOException
     */
    private void startMediaRecorder() throws IOException {

        try {

            // The same listener instance is passed for both listener parameters. startRecording
            // returns the value reported as RESULT_START_TIME, and the flag and timer are set only
            // after it returns.
            mMediaMuxerManager = new MediaMuxerManager(mFileVideoName, exVideoWidth, exVideoHeight,
                           mMediaEncoderListener, mMediaEncoderListener);
            mMediaMuxerManager.prepare();

            startTime = mMediaMuxerManager.startRecording();
            startVideoRecorder = true;
            startRecordTimerTask();

        } catch (IOException e) {
            e.printStackTrace();
            breakInRecoding("温馨提示", "录制失败，请重试。");
        }
    }
    /**
     * 初始化计时器
     */
    private void startRecordTimerTask() {
        // A daemon Timer whose first tick comes one second after start, so the display moves from
        // 00:00 to 00:01 after one second of recording.
        mTimer = new Timer(true);
        mTimeCount = 0;
        mRecordTimerTask = new MyRecordTimerTask();
        mTimer.schedule(mRecordTimerTask, 1000, 1000);
        tvRecordTime.setText("00:00");
    }

    private void stopMediaRecorder() {

        // The flag is cleared first, so preview frames stop saving images and face failures stop
        // counting even if stopping the recorder takes time.
        startVideoRecorder = false;

        if (mTimer != null) {
            mTimer.cancel();
        }

        // Saves the length that stopRecording returns for the success result. Setting the manager
        // to null makes later calls skip this and stops the timer task from updating the display.
        if (mMediaMuxerManager != null) {
            videoLength = mMediaMuxerManager.stopRecording();
            mMediaMuxerManager = null;
        }
    }

    /**
     * The surface may not be inflated yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mSurfaceView != null){
            mSurfaceView.onPause();
        }
    }


    /**
     * Releases the speech engines, the beep pool and both receivers, and cancels the Bluetooth
     * polling. mReceiver exists only after checkAudioState has passed once, so it is checked
     * before unregistering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speechTranscriber != null) {
            speechTranscriber.onDestroy();
        }
        if (speechSynthesiser != null) {
            speechSynthesiser.onDestroy();
        }
        if(soundPool != null){
            soundPool.release();
        }
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        getHandler().removeCallbacks(checkBluetoothConnectStateTask);


        if (mNetWorkChangReceiver != null) {
            unregisterReceiver(mNetWorkChangReceiver);
        }

        MediaController.getInstance().release();

    }

    /**
     * onCounting shows the seconds left rounded up; for example, a 5000 ms pause with 1200 ms
     * counted shows (3800 / 1000) + 1 = 4. When counting stops, the task is cleared and the next
     * question starts.
     */
    private void startPauseTimeTask(final int pauseTime) {
        if (pauseTimerTask == null) {
            pauseTimerTask = new RecordTimerTask(pauseTime, new RecordTimerTask.TimerListener() {
                @Override
                public void onCountStart() {

                }

                @Override
                public void onCountStop() {
                    stopPauseTimeTask();
                    nextQuestions();
                }

                @Override
                public void onCounting(int total, String elapsed) {
                    if (pauseTime > total) {
                        tvAnswerTimer.setText(String.format("(%s)", (pauseTime - total) / 1000 + 1));
                    } else {
                        tvAnswerTimer.setText("(0)");
                    }
                }
            });
            pauseTimerTask.setDelay(1);
        }
        pauseTimerTask.start();
    }

    private void stopPauseTimeTask() {
        if (pauseTimerTask != null) {
            pauseTimerTask.stop();
            pauseTimerTask = null;
        }
    }

    /**
     * Builds the synthesis parameters from the intent values and attaches the play-completed
     * dispatcher.
     */
    private void initSpeechSynthesis() {
        Map<String, String> params = new HashMap<>();
        params.put(EXTRA_ALIYUN_TOKEN, aliYunToken);
        params.put(EXTRA_ALIYUN_KEY, aliYunKey);
        params.put(EXTRA_ALIYUN_URL, aliYunUrl);
        params.put(EXTRA_ALI_FONTNAME, aliFontName);
        params.put(EXTRA_ALI_SPEEDLEVEL, aliSpeedLevel);
        params.put(EXTRA_TENCENT_APP_ID, tencentYunAppId);
        params.put(EXTRA_TENCENT_SECRET_ID, tencentYunSecretId);
        params.put(EXTRA_TENCENT_SECRET_KEY, tencentYunSecretKey);
        params.put(EXTRA_IFLY_TTS_PARAM, iflyTtsParameter);
        speechSynthesiser = SpeechSynthesisHelper.get(MediaMuxerActivityLan.this, params);
        speechSynthesiser.setListener(speechSynListener);
    }

    /**
     * 初始化语音识别
     */
    private void initSpeechTranscriber() {
        // The recognition URL falls back to the synthesis URL when no separate recognition URL was
        // given. convertWords is passed under its own key.
        Map<String, String> params = new HashMap<>();
        params.put(EXTRA_ALIYUN_TOKEN, aliYunToken);
        params.put(EXTRA_ALIYUN_KEY, aliYunKey);
        params.put(EXTRA_ALIYUN_URL, TextUtils.isEmpty(aliYunAsrUrl) ? aliYunUrl : aliYunAsrUrl);
        params.put(EXTRA_ALI_VOCABULARYID, aliVocabularyId);
        params.put(EXTRA_ALI_UNIFYPOSTRULEID, aliUnifyPostRuleId);
        params.put(EXTRA_TENCENT_APP_ID, tencentYunAppId);
        params.put(EXTRA_TENCENT_SECRET_ID, tencentYunSecretId);
        params.put(EXTRA_TENCENT_SECRET_KEY, tencentYunSecretKey);
        params.put(EXTRA_IFLY_ASR_PARAM, iflyAsrParameter);
        params.put("convertWords", convertWords);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        speechTranscriber = SpeechTranscriptionHelper.get(this, params);
        speechTranscriber.setListener(new SpeechTranscriptionListener() {

            // Recognition is stopped as soon as a final result arrives. The result is shown in the
            // main color (or a default blue) when it passes and in red when it fails, then handled
            // after one second so the user can see it.
            @Override
            public void onTranscriptionResult(final String fullResult, final String find, final boolean ok) {
                Log.i("speechTranscription", "fullResult : " + fullResult + ", ok:" + ok);
                speechTranscriber.stopTranscribe();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAnswerResult.setText(find);
                        tvAnswerResult.setVisibility(View.VISIBLE);
                        tvAnswerResultIc.setVisibility(View.VISIBLE);
                        tvNoAnswerNotice.setVisibility(View.GONE);
                        tvAnswerResultIc.setImageResource(ok ? R.mipmap.tk_kh_smart_video_ic_answer_pass : R.mipmap.tk_kh_smart_video_ic_answer_fail);
                        if (ok) {
                            if (!TextUtils.isEmpty(mainColor)) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.tk_kh_smart_video_ic_res_status);
                                drawable = PictureUtils.setDrawableColor(drawable, mainColor);
                                tvAnswerResultIc.setBackground(drawable);
                                tvAnswerResult.setTextColor(Color.parseColor(mainColor));
                            } else {
                                Drawable drawable = getResources().getDrawable(R.mipmap.tk_kh_smart_video_ic_res_status);
                                drawable = PictureUtils.setDrawableColor(drawable, "#FF51B4FE");
                                tvAnswerResultIc.setBackground(drawable);
                                tvAnswerResult.setTextColor(Color.parseColor("#FF51B4FE"));
                            }
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.tk_kh_smart_video_ic_res_status);
                            drawable = PictureUtils.setDrawableColor(drawable, "#EA4940");
                            tvAnswerResultIc.setBackground(drawable);
                            tvAnswerResult.setTextColor(Color.parseColor("#EA4940"));
                        }
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    onAnswerPassed();
                                } else {
                                    onAnswerFailed();
                                }
                            }
                        }, 1000);
                    }
                });
            }

            // Partial text is shown in the failing style until a final result replaces it.
            @Override
            public void onTranscription(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAnswerResult.setText(result);
                        tvAnswerResult.setTextColor(Color.parseColor("#EA4940"));
                        tvAnswerResult.setVisibility(View.VISIBLE);
                        tvAnswerResultIc.setVisibility(View.VISIBLE);
                        tvNoAnswerNotice.setVisibility(View.GONE);
                        Drawable drawable = getResources().getDrawable(R.mipmap.tk_kh_smart_video_ic_res_status);
                        drawable = PictureUtils.setDrawableColor(drawable, "#EA4940");
                        tvAnswerResultIc.setBackground(drawable);
                        tvAnswerResultIc.setImageResource(R.mipmap.tk_kh_smart_video_ic_answer_fail);
                    }
                });
            }

            // Shows the seconds left rounded up; for example, total 5000 and elapsed 1300 give
            // (3700 / 1000) + 1 = 4. Once elapsed passes noAnswerPromptTime with no text shown,
            // the no-answer notice appears.
            @Override
            public void onWaiting(int total, final int elapsed) {
                if (total > elapsed) {
                    tvAnswerTimer.setText(String.format("(%s)", (total - elapsed) / 1000 + 1));
                    if ((tvAnswerResult.getVisibility() == View.GONE || TextUtils.isEmpty(tvAnswerResult.getText().toString())) && elapsed > noAnswerPromptTime) {
                        tvNoAnswerNotice.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvAnswerTimer.setText("(0)");
                }
            }

            @Override
            public void onTranscriptionStarted(String utteranceId, int errorCode) {
                Log.i("speechTranscription", "语音识别开始");
            }

            // Recognition errors interrupt the session with a retry dialog.
            @Override
            public void onTranscriptionError(String utteranceId, int errorCode) {
                breakInRecoding("温馨提示", "语音识别异常");
            }

            // Error code -999 is handled as an answer timeout. Any other code interrupts the
            // session with the engine's message.
            @Override
            public void onTranscriptionFail(final int errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == -999) {
                            onAnswerTimeout();
                        } else {
                            breakInRecoding("温馨提示", msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 调整媒体音量
     */
    private void initStreamVolume() {
        // The target is (int)(max × fraction + 0.5); for example, a maximum of 15 and 0.7 gives
        // 11. The second raise applies only when deviceMinVolume is higher than defaultVolume, and
        // both compare against the volume read before the first raise.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 当前音量
        float currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 系统最大值
        float maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currVolume < (int) (maxSystemVolume * defaultVolume + 0.5f)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxSystemVolume * defaultVolume + 0.5f), AudioManager.FLAG_SHOW_UI);
        }
        if (deviceMinVolume > defaultVolume
                && currVolume < (int) (maxSystemVolume * deviceMinVolume + 0.5f)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxSystemVolume * deviceMinVolume + 0.5f), AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Fails when a wired headset, Bluetooth audio or too low a volume is found. Each failure posts
     * its dialog after 300 ms and returns false, so startVideo stops.
     */
    private boolean checkAudioState() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.isWiredHeadsetOn()){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUIStep(UI_STEP_DEFAULT);
                    showFailedDialog("您当前在使用耳机", "请移除耳机后重试");
                }
            }, 300);
            return false;
        }

        boolean isBluetoothScoOn = audioManager.isBluetoothScoOn();
        boolean isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        if(isBluetoothScoOn || isBluetoothA2dpOn){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUIStep(UI_STEP_DEFAULT);
                    showFailedDialog("您当前已连接蓝牙耳机", "请断开蓝牙耳机后重试");
                }
            }, 300);
            return false;
        }

        // Tries to raise the volume first, then reads it again. The dialog appears only if the
        // stream is still below the default level.
        initStreamVolume();
        // 当前音量
        float currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 系统最大值
        float maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currVolume < (int) (maxSystemVolume * defaultVolume + 0.5f)) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStreamVolumeDialog();
                }
            }, 300);
            return false;
        }

        // The headset and volume receiver is registered once, on the first start that passes the
        // checks.
        if (mReceiver == null) {
            mReceiver = new AudioStateBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(mReceiver, intentFilter);
        }

        // Removing before posting keeps a single Bluetooth polling chain, even when the flow
        // restarts.
        getHandler().removeCallbacks(checkBluetoothConnectStateTask);
        getHandler().postDelayed(checkBluetoothConnectStateTask, 2000);

        return true;
    }
}
