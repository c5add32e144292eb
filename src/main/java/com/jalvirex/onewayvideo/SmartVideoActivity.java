/*
 * Runs a one-way video witness step. On creation it launches the recording activity with this
 * activity's own intent extras, then shows whatever outcome comes back. A good take is previewed
 * on a SurfaceView through a MediaPlayer, with a 200 ms timer driving the countdown and progress
 * bar and with face check badges; if the caller asked to skip this screen, the take is uploaded at
 * once instead. A failed take is counted per failure type against limits from the intent, and it
 * either ends the flow with an error code or shows a retry screen. Uploads read the files on a
 * worker thread, Base64-encode them, and post a JSON result on the framework's main handler.
 */
package com.jalvirex.onewayvideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.jalvirex.onewayvideo.base.BaseActivity;
import com.jalvirex.onewayvideo.muxer.MediaMuxerActivity;
import com.jalvirex.onewayvideo.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证
 */
public class SmartVideoActivity extends BaseActivity{
    /**
     * Request code that ties the launch in startVideoRecorder to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_VIDEO_RECORDER = 1;

    /**
     * Values for setPlayViewStatus. Any other value leaves every view unchanged.
     */
    private static final int PLAY_STATUS_PLAYING = 1;
    private static final int PLAY_STATUS_STOP = 2;
    public static final String TRANSFORMER = "transformer";

    private SurfaceView svVideoPreviewVideo;

    private ImageView ivPreviewImage;

    private View ivPreviewShade;
    private ImageView ivPlay;
    private TextView tvPreview;
    private TextView tvTime;

    /**
     * Paths of the current take, set by onResultOK. onResultFailed clears both, and
     * startVideoRecorder clears videoPath. uploadVideo refuses to run while either one is null.
     */
    private String imagePath;
    private String videoPath;
    /**
     * Recording start as epoch milliseconds and length in milliseconds, both taken from the
     * recorder result. onVideoSuccess formats the start and converts the length to seconds.
     */
    private long startTime;
    private long videoLength;
    /**
     * Counts from the recorder for the last good take. They pick the badges in onResultOK and,
     * when mIsSuccessShow is "0", are also added to the result JSON.
     */
    private int detectFailureCount;
    private int compareFailureCount;
    private boolean hasFaceDetect;
    private boolean hasFaceCompare;
    private int moreThanOneCount;
    /**
     * Per-type retry counters. No shown code resets them, so they keep growing over every retake
     * in this activity instance until one reaches its limit.
     */
    private int currDetectFailureCount = 0;// 当前界面上人脸检测失败次数
    private int currCompareFailureCount = 0;// 当前界面上人脸比对失败次数

    private int currNoVoiceFailureCount = 0;// 当前界面上没有检测到声音失败次数

    private int currWrongAnswerFailureCount = 0;// 当前界面上回答错误的失败次数

    /**
     * Cancelled and set to null by pauseTimer; the timer task stops updating once it sees null.
     */
    private Timer palyTimer;

    private ImageView ivPreviewCompareFailure;// 显示人脸比对不通过或通过的图标
    private TextView tvPreviewCompareFailure;// 显示人脸比对不通过或通过提示

    private ImageView ivPreviewDetectFailure;// 显示人脸检测不通过或通过的图标
    private TextView tvPreviewDetectFailure;// 显示人脸检测不通过或通过提示
    private View layout_normal_tip;
    private View layout_detect_tip;

    /**
     * Limits read in onCreate, each defaulting to 3. When a counter reaches its limit,
     * onResultFailed ends the flow.
     */
    private int totalFaceDetectFailureCount;// 人脸检测失败总次数
    private int totalFaceCompareFailureCount;// 人脸对比失败总次数

    private View tvPreviewMoreFace;//显示多个人脸

    private int totalNoVoiceFailureCount;// 录制时未检测到声音总次数

    private int totalWrongAnswerFailureCount;// 录制视频回答错误总次数

    private AlertDialog uploadDialog;

    private MediaPlayer player;

    /**
     * When true, the first failure of types 0 to 3 ends the flow, and the matching counter is not
     * incremented because the condition short-circuits.
     */
    private boolean isRejectToH5;

    private String resultType;//返回类型：2：返回视频文件路径，其他：返回视频base64

    private String mainColor;

    private View videoSuccessView;//视频录制成功view

    private View videoFailedView;//视频录制失败view

    private TextView tvVideoFailedNotes;

    private TextView tvVideoFailedNotesSub;

    private TextView uploadVideo;

    private TextView reloadVideo;

    private TextView reloadVideo2;

    private View previewBack;

    private String uploadTipString;

    private View mCtlBtnLayout;

    private View mReplay;

    private View mStopPlay;

    private ProgressBar mPlayProgressBar;

    private String moduleName;

    /**
     * "0" skips the result screen and uploads straight away, and adds the detection counts to the
     * payload; any other value, including null, shows the preview.
     */
    private String mIsSuccessShow;

    private boolean onVideoResult;

    /**
     * Views must be looked up before initMainColor restyles them. The recorder is started at the
     * end, so the user sees the recording screen first; this layout only holds the results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_tk_kh_activity_smart_video_main);
        initData();
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"));
        previewBack = findViewById(R.id.tv_back);
        reloadVideo = (TextView) findViewById(R.id.fxc_kh_smart_video_reload);
        reloadVideo2 = (TextView) findViewById(R.id.fxc_kh_smart_video_reload2);
        uploadVideo = (TextView) findViewById(R.id.fxc_kh_smart_video_upload);

        videoSuccessView = findViewById(R.id.view_video_success);
        videoFailedView = findViewById(R.id.view_video_failed);
        tvVideoFailedNotes = (TextView) findViewById(R.id.tv_video_failed_notes);
        tvVideoFailedNotesSub = (TextView) findViewById(R.id.tv_video_failed_notes_sub);
        ivPreviewImage = (ImageView) findViewById(R.id.iv_video_preview_image);
        ivPreviewShade = findViewById(R.id.iv_video_preview_shade);
        svVideoPreviewVideo = (SurfaceView) findViewById(R.id.sv_video_preview_video);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        tvTime = (TextView) findViewById(R.id.tv_play_timer);
        mCtlBtnLayout = findViewById(R.id.ctl_video_btn_layout);
        mReplay = findViewById(R.id.rl_btn_replay_video);
        mStopPlay = findViewById(R.id.rl_btn_stop_video);
        mPlayProgressBar = (ProgressBar) findViewById(R.id.pb_play_progress_bar);
        tvPreviewCompareFailure = (TextView) findViewById(R.id.tv_preview_compare_failure);
        ivPreviewCompareFailure = (ImageView) findViewById(R.id.iv_preview_compare_failure);
        tvPreviewDetectFailure = (TextView) findViewById(R.id.tv_preview_detect_failure);
        ivPreviewDetectFailure = (ImageView) findViewById(R.id.iv_preview_detect_failure);
        tvPreviewMoreFace = findViewById(R.id.layout_preview_more_face);
        layout_normal_tip = findViewById(R.id.layout_normal_tip);
        layout_detect_tip = findViewById(R.id.layout_detect_tip);

        // Missing extras fall back to 3 attempts per failure type.
        totalFaceDetectFailureCount = getIntent().getIntExtra("totalFaceDetectFailureCount", 3);
        totalFaceCompareFailureCount = getIntent().getIntExtra("totalFaceCompareFailureCount", 3);
        totalNoVoiceFailureCount = getIntent().getIntExtra("totalNoVoiceFailureCount", 3);
        totalWrongAnswerFailureCount = getIntent().getIntExtra("totalWrongAnswerFailureCount", 3);
        // Only an int extra equal to 1 turns this on; a missing extra reads as 0.
        isRejectToH5 = 1 == getIntent().getIntExtra("isRejectToH5", 0);
        resultType = getIntent().getStringExtra("resultType");
        mIsSuccessShow = getIntent().getStringExtra("isSuccessShow");
        mainColor = getIntent().getStringExtra("mainColor");
        moduleName = getIntent().getStringExtra("moduleName");
        // An empty or missing module name falls back to the shared default used when the result is
        // sent as an app message.
        if(TextUtils.isEmpty(moduleName)){
            moduleName = BaseConstant.OPEN_MODEL_NAME;
        }
        uploadTipString = getIntent().getStringExtra("uploadTipString");
        initMainColor();
        // Reuses this activity's intent so every extra reaches the recorder.
        startVideoRecorder();
    }

    /**
     * Restyles buttons, the progress bar and the notice dot with the caller's colour. It does
     * nothing when no colour was passed, and it assumes a string that begins with '#', as
     * substring(1) and Color.parseColor elsewhere expect.
     */
    private void initMainColor(){
        if(!TextUtils.isEmpty(mainColor)) {
            String pressColor = "#0D" + mainColor.substring(1);
            Drawable reloadDrawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_oneway_video_restart_btn, mainColor);
            reloadVideo.setBackground(reloadDrawable);
            reloadVideo.setTextColor(SkinCompatResources.getColorWithMainColor(this,R.color.skin_smart_video_cancelbtn_normal_bg_text, mainColor));
            Drawable reloadDrawable2 = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_oneway_video_submit_btn, mainColor);
            reloadVideo2.setBackground(reloadDrawable2);
            Drawable uploadDrawable2 = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_oneway_video_submit_btn, mainColor);
            uploadVideo.setBackground(uploadDrawable2);

            // Builds the track as a black copy of the progress drawable and the fill as a copy
            // tinted with the main colour.
            Drawable backgroundDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_smartvideo_preview_psb_progress), "#000000");
            Drawable progressDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_smartvideo_preview_psb_progress), mainColor);
            // The fill drawable is placed in two layers so that the secondary progress and
            // progress IDs look the same.
            Drawable[] mArray = new Drawable[]{backgroundDrawable, progressDrawable, progressDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(mArray);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            mPlayProgressBar.setProgressDrawable(layerDrawable);
            ImageView submitDat = (ImageView) findViewById(R.id.submit_dat);
            submitDat.setImageDrawable(SkinCompatResources.getDrawableWithMainColor(this, R.mipmap.tk_kh_smart_video_submit_notice_dot, mainColor));
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Starts a new take. The shared intent is retargeted to the recorder, so all the caller's
     * extras go with it, and the result comes back to onActivityResult.
     */
    public void startVideoRecorder() {
        videoSuccessView.setVisibility(View.GONE);
        videoSuccessView.setVisibility(View.GONE);
        Intent intent = getIntent();
        intent.setClass(this, MediaMuxerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_RECORDER);
        // Clearing the path stops a later upload or onDestroy from using a file from an earlier
        // take.
        videoPath = null;
    }

    /**
     * Reports a null result and finishes through onBackPressed, then releases any preview player.
     */
    public void back(View v){
        onBackPressed();
        stopPlayer();
    }

    /**
     * Resets the controls and the time label to the full length, then releases the player. Setting
     * it to null makes later calls, and the other playback handlers, do nothing.
     */
    private void stopPlayer(){
        if (player == null) {
            return;
        }
        setPlayViewStatus(PLAY_STATUS_STOP);
        // The cast applies to videoLength before the division, so 12345 ms shows as 12 seconds.
        tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Taps on the same view within 2000 ms are ignored, so a double tap cannot launch two
     * recorders.
     */
    public void restartVideo(View v) {
        if (ClickUtils.clickTooFast(String.valueOf(v.hashCode())
                , 2000)) {
            return;
        }
        startVideoRecorder();
        stopPlayer();
    }

    /**
     * Pauses the preview first. When a tip string was passed, the upload waits for the confirm
     * button; otherwise it starts at once.
     */
    public void submitVideo(View v){
        pauseVideo(v);
        //有提示提交差异的文案
        if(!TextUtils.isEmpty(uploadTipString)){
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    // Only the confirm button starts the upload. Every other button just closes the
                    // dialog.
                    if(which == CommonAlertDialog.btnConfirmId){
                        uploadVideo();
                    }
                    return true;
                }
            });
            CommonAlertDialog.setMainColor(mainColor);
            CommonAlertDialog.showDialog(SmartVideoActivity.this
                    , "请您确认"
                    , uploadTipString
                    , "确认"
                    , "取消"
                    , true);
        }
        else{
            uploadVideo();
        }
    }

    /**
     * Plays the prepared take from where it stopped. It does nothing until initVideoPlayer has
     * created a player.
     */
    public void previewView(View v){
        if (player == null) {
            return;
        }
        setPlayViewStatus(PLAY_STATUS_PLAYING);
        // When playback ends, the cover image and full-length label come back and the bar resets.
        // The timer is not cancelled here; its task skips updates while the player is not playing.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setPlayViewStatus(PLAY_STATUS_STOP);
                mPlayProgressBar.setProgress(0);
                ivPreviewImage.setVisibility(View.VISIBLE);
                tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));
            }
        });
        player.start();
        startTimer();
    }

    /**
     * Also called from submitVideo, so the preview stops before the upload dialog or the upload
     * starts.
     */
    public void pauseVideo(View v) {
        if (player == null) {
            return;
        }
        player.pause();
        setPlayViewStatus(PLAY_STATUS_STOP);
        pauseTimer();
    }

    /**
     * The old timer is cancelled before a new one starts, so two tasks never update the bar at
     * once.
     */
    public void replayVideo(View v) {
        if (player == null) {
            return;
        }
        pauseTimer();
        player.seekTo(0);
        player.start();
        mPlayProgressBar.setProgress(0);
        startTimer();
    }

    /**
     * The playing state hides the cover image, play button and time label, and shows the controls
     * and progress bar.
     */
    private void setPlayViewStatus(int status) {
        if(status==PLAY_STATUS_PLAYING){
            ivPreviewImage.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            tvPreview.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            mCtlBtnLayout.setVisibility(View.VISIBLE);
            mPlayProgressBar.setVisibility(View.VISIBLE);
        }else if(status == PLAY_STATUS_STOP){
            ivPlay.setVisibility(View.VISIBLE);
            tvPreview.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            mCtlBtnLayout.setVisibility(View.GONE);
            mPlayProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a null callback result before finishing, so the caller learns the step was left
     * without a video.
     */
    @Override
    public void onBackPressed() {
        setCallbackResult(null);
        finish();
    }

    @Override
    protected String getCookieUrl() {
        return null;
    }

    /**
     * Handles the recorder's result codes: cancel ends the flow with an error, OK previews the
     * take, and code 2 is treated as a failed take.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIDEO_RECORDER) {
            // Error details come from the recorder's extras, and a missing error_info becomes the
            // user-cancel message. If data is null, the exception is caught and printed, and the
            // activity still finishes.
            if (resultCode == Activity.RESULT_CANCELED) {
                try{
                    int errorNo = data.getIntExtra("error_no", -1);
                    String errorInfo = data.getStringExtra("error_info");
                    onVideoError(errorNo, errorInfo == null ? "用户取消" : errorInfo);
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
            // 录制成功
            else if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("videoPath");
                // A missing path or missing file is handled as failure type -1, which shows the
                // generic retry screen with "(-1)" in the text.
                if (videoPath == null || !new File(videoPath).exists()) {
                    onResultFailed(-1);
                    return;
                }
                onResultOK(data);
            }
            // 录制失败
            else if (resultCode == 2) {
                // A missing failedType extra is treated as 1, the no-voice case.
                onResultFailed(data.getIntExtra("failedType", 1));
            }
        }
    }

    /**
     * Registers the last video path for deletion when the VM exits, using
     * java.io.File.deleteOnExit, rather than deleting it now.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPath != null) {
            new File(videoPath).deleteOnExit();
        }
    }

    /**
     * 录制成功
     */
    private void onResultOK(Intent data){
        // Copies the recorder's metadata into fields so that uploadVideo and onVideoSuccess can
        // read it later.
        String videoPath = data.getStringExtra("videoPath");
        String imagePath = data.getStringExtra("imagePath");
        long startTime = data.getLongExtra("startTime", 0);
        long videoLength = data.getLongExtra("videoLength", 0);
        int videoWidth = data.getIntExtra("videoWidth", 0);
        int videoHeight = data.getIntExtra("videoHeight", 0);
        detectFailureCount = data.getIntExtra("detectFailureCount", 0);
        compareFailureCount = data.getIntExtra("compareFailureCount", 0);
        hasFaceDetect = data.getBooleanExtra("hasFaceDetect", false);
        hasFaceCompare = data.getBooleanExtra("hasFaceCompare", false);
        moreThanOneCount = data.getIntExtra("moreThanOneCount", 0);
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.startTime = startTime;
        this.videoLength = videoLength;

        // With the result screen turned off, the take goes straight to uploadVideo and none of the
        // preview views are set up.
        if("0".equals(mIsSuccessShow)){//不展示结果，直接上传
            uploadVideo();
            return;
        }

        videoSuccessView.setVisibility(View.VISIBLE);
        videoFailedView.setVisibility(View.GONE);

        Log.d("PreviewImagePath = " + imagePath);
        // The cover image is shown only when the file decodes; otherwise the view keeps its
        // current state.
        if (imagePath != null) {
            Bitmap bmp = PictureUtils.loadBitmapWithFile(imagePath);
            if (bmp != null) {
                ivPreviewImage.setImageBitmap(bmp);
                ivPreviewImage.setVisibility(View.VISIBLE);
            }
        }
        // Fits the preview views to the video's aspect ratio once layout has measured the image
        // view.
        tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));
        reMeasuredImageSize(videoWidth, videoHeight);

        // The detection badge shows a failure if any frame failed, so a count of 1 already marks
        // it red. The multiple-face notice is shown only when detection is on.
        if (hasFaceDetect) {
            ivPreviewDetectFailure.setVisibility(View.VISIBLE);
            tvPreviewDetectFailure.setVisibility(View.VISIBLE);
            if (detectFailureCount > 0) {
                ivPreviewDetectFailure.setImageResource(R.mipmap.tk_kh_smart_video_error_ic);
                tvPreviewDetectFailure.setText("人脸检测分数过低，请确保全脸在画面中");
            } else {
                ivPreviewDetectFailure.setImageResource(R.mipmap.tk_kh_smart_video_pass_ic);
                tvPreviewDetectFailure.setText("人脸检测通过");
            }
            if(moreThanOneCount>0){
                tvPreviewMoreFace.setVisibility(View.VISIBLE);
            }
            else{
                tvPreviewMoreFace.setVisibility(View.GONE);
            }
        } else {
            ivPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewMoreFace.setVisibility(View.GONE);
        }
        if (hasFaceCompare) {
            ivPreviewCompareFailure.setVisibility(View.VISIBLE);
            tvPreviewCompareFailure.setVisibility(View.VISIBLE);
            if (compareFailureCount > 0) {
                ivPreviewCompareFailure.setImageResource(R.mipmap.tk_kh_smart_video_error_ic);
                tvPreviewCompareFailure.setText("请确保全程为本人录制");
            } else {
                ivPreviewCompareFailure.setImageResource(R.mipmap.tk_kh_smart_video_pass_ic);
                tvPreviewCompareFailure.setText("人脸比对通过");
            }
        } else {
            ivPreviewCompareFailure.setVisibility(View.INVISIBLE);
            tvPreviewCompareFailure.setVisibility(View.INVISIBLE);
        }
        //未开启人脸检测和比对时显示普通提示
        if (!hasFaceDetect && !hasFaceCompare){
            // When neither face check ran, the plain tip replaces the detection tip block.
            layout_detect_tip.setVisibility(View.GONE);
            layout_normal_tip.setVisibility(View.VISIBLE);
        }
        else{
            layout_normal_tip.setVisibility(View.GONE);
            layout_detect_tip.setVisibility(View.VISIBLE);
        }
        // The player needs a surface to draw on. If the view is not activated, creation waits for
        // surfaceCreated, and surfaceDestroyed releases the player again.
        if (svVideoPreviewVideo.isActivated()) {
            initVideoPlayer(videoPath);
        } else {
            svVideoPreviewVideo.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    initVideoPlayer(videoPath);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    stopPlayer();
                }
            });
        }
    }

    /**
     * Builds a new player for the take and prepares it synchronously, so previewView can start it
     * at once. A null path does nothing.
     */
    private void initVideoPlayer(final String videoPath) {
        if (videoPath == null) {
            return;
        }
        // Releases any earlier player before replacing the reference, so each surface callback
        // does not leave a decoder open.
        if (player != null) {
            player.reset();
            player.release();
        }
        player = new MediaPlayer();
        player.reset();
        // The display holder must be set before prepare so that video frames go to the preview
        // surface.
        player.setDisplay(svVideoPreviewVideo.getHolder());
        try {
            player.setDataSource(videoPath);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // If setting the source or preparing throws, creation is tried again after 200 ms, and
            // again each time it fails.
            svVideoPreviewVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initVideoPlayer(videoPath);
                }
            }, 200);
        }
    }

    /**
     * A Timer cannot be restarted once cancelled, so it is set to null and startTimer builds a new
     * one.
     */
    private void pauseTimer() {
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
    }

    /**
     * Every 200 ms after a 200 ms delay, reads the player position on the timer thread and posts
     * the label and bar updates to the UI thread.
     */
    private void startTimer() {
        palyTimer = new Timer();
        palyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Guards against a task that runs after pauseTimer has cancelled the timer.
                    if (palyTimer == null) {
                        return;
                    }
                    if (player != null && player.isPlaying()) {
                        final int pos = player.getCurrentPosition();
                        final int duration = player.getDuration();
                        // Shows the time remaining, not the time played: for a duration of 15000
                        // and a position of 4300, it shows 10700 / 1000 = 10 seconds.
                        final String timer = TimeUtils.calculateTime((duration - pos) / 1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(timer);
                                mPlayProgressBar.setMax(duration);
                                // The position is capped at the duration so the bar never goes
                                // past its maximum.
                                mPlayProgressBar.setProgress(Math.min(pos,duration));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200, 200);
    }

    /**
     * 根据比率调整预览界面的显示
     *
     * @param videoWidth  视频的宽
     * @param videoHeight 视频的高
     */
    private void reMeasuredImageSize(final float videoWidth, final float videoHeight) {
        // The listener removes itself on its first call, so the sizes are worked out once, from
        // the first layout after the image view is measured.
        ivPreviewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivPreviewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float textureWidth;
                float textureHeight = ivPreviewImage.getHeight();
                // Width follows from the measured height and the video ratio. For a 720x1280 video
                // in a 1000 px tall view, the width is 0.5625 × 1000 = 562.5.
                textureWidth = (videoWidth / videoHeight) * textureHeight;

                // The width is limited to the screen width minus 40 dp on each side. At density 3
                // on a 1080 px screen, that limit is 1080 − 240 = 840 px.
                float margin = ScreenUtil.dpToPx(SmartVideoActivity.this, 40);
                float maxWidth = ScreenUtil.getScreenWidth(SmartVideoActivity.this) - margin * 2;

                // A 1280x720 video at 1000 px height would be 1777.8 px wide, so it is rescaled to
                // 840 × (720 / 1280) = 472.5 px high and 840 px wide.
                if (textureWidth > maxWidth) {
                    textureHeight = (videoHeight / videoWidth) * maxWidth;
                    textureWidth = maxWidth;

                    // Only in the capped case is the surface's parent container resized too, to
                    // the rounded 840 x 473.
                    RelativeLayout rlTextureContainer = (RelativeLayout) svVideoPreviewVideo.getParent();
                    RelativeLayout.LayoutParams lpTextureContainer = (RelativeLayout.LayoutParams) rlTextureContainer.getLayoutParams();
                    lpTextureContainer.width = (int) (textureWidth + 0.5f);
                    lpTextureContainer.height = (int) (textureHeight + 0.5f);
                    rlTextureContainer.setLayoutParams(lpTextureContainer);
                }

                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivPreviewImage.getLayoutParams();
                imageParams.width = (int) (textureWidth + 0.5f);
                imageParams.height = (int) (textureHeight + 0.5f);
                ivPreviewImage.setLayoutParams(imageParams);

                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) svVideoPreviewVideo.getLayoutParams();
                videoParams.width = (int) (textureWidth + 0.5f);
                videoParams.height = (int) (textureHeight + 0.5f);
                svVideoPreviewVideo.setLayoutParams(videoParams);

                RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) ivPreviewShade.getLayoutParams();
                // The shade is 5 dp larger on each side than the video. With a 3x density, the 563
                // x 1000 example becomes 593 x 1030.
                int shadowDynamic = ((int) ScreenUtil.dpToPx(SmartVideoActivity.this, 5f) * 2);
                shadowParams.width = (int) (textureWidth + 0.5f) + shadowDynamic;
                shadowParams.height = (int) (textureHeight + 0.5f) + shadowDynamic;
                ivPreviewShade.setLayoutParams(shadowParams);
            }
        });
    }

    /**
     * Counts a failure of this type and reports whether the limit is reached. With the default
     * limit of 3, the first two failures give false and the third gives true. The three methods
     * below follow the same pattern for their own counters and limits.
     */
    private boolean isRejectOnWrongAnswer(){
        currWrongAnswerFailureCount++;
        if (currWrongAnswerFailureCount >= totalWrongAnswerFailureCount){
            return true;
        }
        return false;
    }

    private boolean isRejectOnNoVoice(){
        currNoVoiceFailureCount++;
        if (currNoVoiceFailureCount >= totalNoVoiceFailureCount){
            return true;
        }
        return false;
    }

    private boolean isRejectOnDetectFaceFailure(){
        currDetectFailureCount++;
        if (currDetectFailureCount >= totalFaceDetectFailureCount){
            return true;
        }
        return false;
    }

    private boolean isRejectOnCompareFaceFailure(){
        currCompareFailureCount++;
        if (currCompareFailureCount >= totalFaceCompareFailureCount){
            return true;
        }
        return false;
    }

    /**
     * 录制失败
     */
    private String notPassMessage = "回答不通过，本次视频见证失败，您可重新发起录制。";
    /**
     * The failure types are 0 wrong answer, 1 no voice, 2 face not detected, and 3 face comparison
     * failed. A type that hits its limit, or any of these when isRejectToH5 is set, ends the flow
     * with codes -7, -6, -4 or -5 in that order. Other types, such as -1, always fall through to
     * the retry screen.
     */
    private void onResultFailed(int failedType) {
        // The counter is incremented only when this branch's type matches and isRejectToH5 is
        // false.
        if (failedType == 0 && (isRejectToH5 || isRejectOnWrongAnswer())) {
            //直接返回H5或失败次数达到上限时结束流程（回答错误）
            onVideoError(-7, notPassMessage);
            finish();
            return;
        }
        else if (failedType == 1 && (isRejectToH5 || isRejectOnNoVoice())) {
            //直接返回H5或失败次数达到上限时结束流程（无语音）
            onVideoError(-6, notPassMessage);
            finish();
            return;
        }
        else if (failedType == 2 && (isRejectToH5 || isRejectOnDetectFaceFailure())) {
            //直接返回H5或失败次数达到上限时结束流程（人脸检测失败）
            onVideoError(-4, "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
            finish();
            return;
        }
        else if (failedType == 3 && (isRejectToH5 || isRejectOnCompareFaceFailure())) {
            //直接返回H5或失败次数达到上限时结束流程（人脸比对失败）
            onVideoError(-5, "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。");
            finish();
            return;
        }
        // Drops the take so uploadVideo cannot send it, and swaps the success panel for the
        // failure panel.
        videoPath = null;
        imagePath = null;
        startTime = 0;
        videoLength = 0;
        videoSuccessView.setVisibility(View.GONE);
        videoFailedView.setVisibility(View.VISIBLE);

        // Types 0 and 1 share one title, and any type outside 0 to 3 gets the generic title.
        tvVideoFailedNotes.setText(failedType == 0 || failedType == 1 ? "回答不通过" :
                (failedType == 2 ? "未检测到面部在框" : (failedType == 3 ? "人脸比对不通过" : "视频录制失败")));//0：答非所问 1：未检测到语音 2：人脸检测失败 3：人脸比对失败

        // The fallback subtitle adds the raw type number, so type -1 reads "...（-1）".
        tvVideoFailedNotesSub.setText(failedType == 0 || failedType == 1 ? notPassMessage :
                (failedType == 2 ? "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。" : (failedType == 3 ? "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。" : "本次视频见证失败，请重新录制。（" + failedType + "）")));
    }

    /**
     * 读取视频和图片文件，转换后回调结果并关闭界面
     */
    private void uploadVideo() {
        // Both paths must be set and point to existing regular files; otherwise only a toast is
        // shown and the screen stays open.
        if (imagePath == null) {
            Toast.makeText(this, "读取文件失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPath == null) {
            Toast.makeText(this, "读取视频文件失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final File imageFile = new File(imagePath);
        final File videoFile = new File(videoPath);
        if (!videoFile.isFile() || !videoFile.exists()) {
            Toast.makeText(this, "读取视频文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!imageFile.isFile() || !imageFile.exists()) {
            Toast.makeText(this, "读取文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Playback is released before the files are read, and the modal dialog blocks further taps
        // while the worker runs.
        stopPlayer();
        showProgress();

        // The files are read on a worker thread so that Base64 encoding of a large video does not
        // block the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String videoBase64 = null;
                    // When resultType is "2", only the image is encoded and the video goes back as
                    // its file path; any other value encodes both files.
                    if("2".equals(resultType)){
                        String imageBase64 = Base64Utils
                                .getBase64FromInputStream(
                                        new FileInputStream(
                                                imageFile));
                        // Explicit GC requests between the large string buffers are meant to lower
                        // memory pressure while encoding.
                        System.gc();

                        // 视频只返回文件路径
                        onVideoSuccess(null,imageBase64,SmartVideoActivity.this.videoPath);
                    }else{
                        System.gc();
                        videoBase64 = Base64Utils.getBase64FromInputStream(
                                new FileInputStream(videoFile));
                        System.gc();

                        String imageBase64 = Base64Utils.getBase64FromInputStream(
                                new FileInputStream(imageFile));
                        System.gc();

                        onVideoSuccess(videoBase64,imageBase64,null);
                    }
                    // 延迟关闭界面
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            finish();
                        }
                    }, 1000);
                } catch (OutOfMemoryError e) {
                    // Out-of-memory and other failures both report error -1, with different
                    // messages, and then a null callback result.
                    e.printStackTrace();
                    onVideoError(-1, "读取视频文件出错，请重试！");
                    setCallbackResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onVideoError(-1, "获取视频文件失败，请重试！");
                    setCallbackResult(null);
                } finally {
                    // On every path, success or failure, this dismisses the dialog and finishes
                    // the activity as soon as the worker returns.
                    dismissDialog();
                    finish();
                }
            }
        }.start();
    }

    /**
     * Shows a modal loading dialog that cannot be dismissed by tapping outside, tinted with the
     * main colour when one was given.
     */
    private void showProgress(){
        uploadDialog = new AlertDialog.Builder(this, R.style.FXC_LoadingDialog).create();
        uploadDialog.setCanceledOnTouchOutside(false);

        uploadDialog.show();
        // The custom layout is set after show(), so the dialog's own layout setup does not replace
        // it.
        uploadDialog.setContentView(R.layout.tk_kh_smart_upload_dialog);
        if(!TextUtils.isEmpty(mainColor)) {
            ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.progressBar);
            if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Setting the reference to null makes repeated calls, such as from both the finally block and
     * the delayed task, do nothing.
     */
    private void dismissDialog(){
        if (uploadDialog != null) {
            if(uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            uploadDialog = null;
        }
    }

    /**
     * 录制成功的回调
     */
    private void onVideoSuccess(String videoBase64,String imageBase64,String filePath){
        // Builds the success payload with error code 0 and the length in whole seconds; a length
        // of 0 or less is sent as 0.
        String strStartTime;
        if (startTime > 0) {
            // Formats the start in the device's default time zone. A start of 0 or less is sent as
            // the string "0".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strStartTime = sdf.format(new Date(startTime));
        } else {
            strStartTime = "0";
        }
        postWitnessResultToH5(0 , "视频录制成功",videoBase64,imageBase64, filePath, strStartTime, videoLength > 0 ? videoLength / 1000 : 0,null);
    }

    /**
     * Error payloads carry no files, no start time, and a length of 0.
     */
    private void onVideoError(int errorNo, String errorInfo){
        postWitnessResultToH5(errorNo, errorInfo,null, null, null, null, 0, null);
    }

    /**
     * Runs on the framework's main handler, so it can be called from the upload worker thread. The
     * JSON is filled from the arguments and, for the count fields, from the fields of the last
     * good take.
     */
    private void postWitnessResultToH5(final int errorNo, final String errorInfo, final String videoBase64,final String imgBase64, final String videoFile, final String startTime, final long videoLength,
                                       final String moreMaxFailNum) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("error_no", errorNo);
                    object.put("error_info", errorInfo);
                    object.put("start_time", startTime);
                    // The counts are added only when the result screen was skipped, because then
                    // the user never saw the badges.
                    if("0".equals(mIsSuccessShow)){//不展示结果时附带检测次数
                        object.put("detectFailureCount", detectFailureCount);
                        object.put("compareFailureCount", compareFailureCount);
                        object.put("multipleFaceCount",moreThanOneCount);
                    }
                    //添加mp4固定格式头部
                    if(videoBase64!=null) {
                        // Data URI prefixes let the receiver use the strings directly as MP4 and
                        // JPG sources.
                        object.put("videoBase64", "data:video/mp4;base64," + videoBase64);
                    }
                    //添加jpg固定格式头部
                    if(imgBase64!=null) {
                        object.put("headBase64", "data:image/jpg;base64," + imgBase64);
                    }
                    if(videoFile!=null) {
                        object.put("filePath", videoFile);
                    }
                    // video_length is always present; errors send 0.
                    object.put("video_length", videoLength);
                    if (moreMaxFailNum != null) {
                        //回调失败类型
                        object.put("moreMaxFailNum", moreMaxFailNum);
                    }

                    // If setCallbackResult does not accept the object, the same JSON is sent as an
                    // app message to moduleName with code 60027.
                    if (!setCallbackResult(object)) {
                        AppMessage message = new AppMessage(moduleName,
                                60027,
                                object);
                        MessageManager.getInstance(SmartVideoActivity.this).sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
