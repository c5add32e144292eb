/*
 * Runs a one-way video recording session: it starts MediaMuxerActivityLan for a result, then
 * either shows a preview screen with playback and face-check results or a failure screen, and
 * finally uploads the recording and reports the outcome. onActivityResult routes a good recording
 * to onResultOK and a failed one to onResultFailed. onResultOK fills the shared fields videoPath,
 * imagePath, startTime and videoLength, and onResultFailed clears them. uploadVideo and
 * onVideoSuccess read those fields, so an upload only works after a successful result. Every
 * outcome is turned into a JSON object by postWitnessResultToH5, which hands it to
 * setCallbackResult or, if that returns false, sends it as an AppMessage.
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
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.jalvirex.onewayvideo.base.BaseActivity;
import com.jalvirex.onewayvideo.muxer.MediaMuxerActivityLan;
import com.jalvirex.onewayvideo.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartVideoActivityLan extends BaseActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult handles only results
     * carrying this code and ignores any other after the superclass call.
     */
    private static final int REQUEST_CODE_VIDEO_RECORDER = 1;
    private TextView reloadVideo, reloadVideo2;
    private TextView uploadVideo;
    private View videoSuccessView;
    private View videoFailedView;
    private TextView tvVideoFailedNotes;
    private TextView tvVideoFailedNotesSub;
    private ImageView ivPreviewImage;
    private ImageView ivPlay;
    private SurfaceView svVideoPreviewVideo;
    private ProgressBar mPlayProgressBar;
    private RelativeLayout mPreviewLayout;
    private TextView tvPreview;
    private TextView tvTime;
    private View mCtlBtnLayout;
    private View mReplay;
    private View mStopPlay;
    private TextView tvPreviewCompareFailure;
    private ImageView ivPreviewCompareFailure;
    private TextView tvPreviewDetectFailure;
    private ImageView ivPreviewDetectFailure;
    private View tvPreviewMoreFace;
    private View previewBack;
    private View layout_normal_tip, layout_detect_tip;
    /**
     * mIsSuccessShow equal to "0" skips the preview screen, uploads at once, and adds the
     * face-check counts to the result JSON; mainColor, when non-empty, tints buttons, the progress
     * bar and the upload spinner.
     */
    private String mIsSuccessShow, mainColor;
    /**
     * Per-recording counts read from the recorder result in onResultOK; they drive the pass or
     * error icons and are reported when mIsSuccessShow is "0".
     */
    private int detectFailureCount;
    private int compareFailureCount;
    /**
     * Running failure counts per failure kind, raised only in onResultFailed. They keep growing
     * across re-recordings for as long as this activity lives and are compared with the matching
     * total limits.
     */
    private int currDetectFailureCount = 0;
    private int currCompareFailureCount = 0;
    private int currNoVoiceFailureCount = 0;
    private int currWrongAnswerFailureCount = 0;
    /**
     * Failure limits read from the launching intent, each defaulting to 3 when the extra is
     * absent.
     */
    private int totalFaceDetectFailureCount;
    private int totalFaceCompareFailureCount;
    private int totalNoVoiceFailureCount;
    private int totalWrongAnswerFailureCount;
    private int moreThanOneCount;
    /**
     * When true, onResultFailed reports the first failure of types 0 to 3 straight away without
     * touching the running counts.
     */
    private boolean isRejectToH5;
    private boolean hasFaceDetect;
    private boolean hasFaceCompare;

    public static final String TRANSFORMER = "transformer";
    private String videoPath;
    private String imagePath;
    private long startTime;
    private long videoLength;
    /**
     * Created in initVideoPlayer and released in stopPlayer; while it is null, the play, pause and
     * replay handlers return without doing anything.
     */
    private MediaPlayer player;
    /**
     * Progress timer that exists only while playback is being tracked; pauseTimer cancels it and
     * sets it to null, and the timer task checks that null to stop early.
     */
    private Timer palyTimer;
    private static final int PLAY_STATUS_PLAYING = 0x1; //播放中
    private static final int PLAY_STATUS_STOP = 0x2;    //停止
    private boolean onVideoResult = false;
    private String resultType;
    private String uploadTipString;
    /**
     * Loading dialog built in showProgress and cleared in dismissDialog, which sets the field back
     * to null.
     */
    private AlertDialog uploadDialog;
    private String moduleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_tk_kh_activity_smart_video_main_lan);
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
        svVideoPreviewVideo = (SurfaceView) findViewById(R.id.sv_video_preview_video);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.preview_video_layout);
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
        // Missing limits fall back to 3, so with no extras a user gets three tries per failure
        // kind.
        totalFaceDetectFailureCount = getIntent().getIntExtra("totalFaceDetectFailureCount", 3);
        totalFaceCompareFailureCount = getIntent().getIntExtra("totalFaceCompareFailureCount", 3);
        totalNoVoiceFailureCount = getIntent().getIntExtra("totalNoVoiceFailureCount", 3);
        totalWrongAnswerFailureCount = getIntent().getIntExtra("totalWrongAnswerFailureCount", 3);
        // The intent extra is an int flag, and only the value 1 turns rejection-to-caller on.
        isRejectToH5 = 1 == getIntent().getIntExtra("isRejectToH5", 0);
        resultType = getIntent().getStringExtra("resultType");
        mIsSuccessShow = getIntent().getStringExtra("isSuccessShow");
        mainColor = getIntent().getStringExtra("mainColor");
        moduleName = getIntent().getStringExtra("moduleName");
        // A null or empty module name falls back to BaseConstant.OPEN_MODEL_NAME, which
        // postWitnessResultToH5 uses as the AppMessage target.
        if(TextUtils.isEmpty(moduleName)){
            moduleName = BaseConstant.OPEN_MODEL_NAME;
        }
        uploadTipString = getIntent().getStringExtra("uploadTipString");
        initMainColor();
        // Recording starts as soon as the activity is created, so this screen is first seen only
        // when the recorder returns.
        startVideoRecorder();
    }

    /**
     * Does nothing when mainColor is null or empty, which leaves the layout's default drawables in
     * place.
     */
    private void initMainColor() {
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable drawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_oneway_video_submit_btn, mainColor);
            reloadVideo2.setBackground(drawable);
            drawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_oneway_video_submit_btn, mainColor);
            uploadVideo.setBackground(drawable);
            Drawable drawable1 = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_smartvideo_preview_psb_progress), "#000000");
            Drawable drawable2 = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_smartvideo_preview_psb_progress), mainColor);
            // The background layer is tinted black, and the same main-colour drawable serves both
            // the secondary and the primary progress layers.
            Drawable[] drawables = new Drawable[]{drawable1, drawable2, drawable2};

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            // ProgressBar finds its layers by these standard ids, so the ids must match the layer
            // order of the drawables array: 0 background, 1 secondary, 2 progress.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);

            mPlayProgressBar.setProgressDrawable(layerDrawable);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void startVideoRecorder() {
        videoSuccessView.setVisibility(View.GONE);
        videoSuccessView.setVisibility(View.GONE);

        // Reuses this activity's own intent, so every extra it was started with (limits, colours,
        // result type) reaches the recorder unchanged; only the target class is replaced.
        Intent startVideoActivity = getIntent();
        startVideoActivity.setClass(this, MediaMuxerActivityLan.class);

        startActivityForResult(startVideoActivity, REQUEST_CODE_VIDEO_RECORDER);

        // Clears the previous path so a later onDestroy or upload does not act on an old
        // recording.
        videoPath = null;
    }

    @Override
    protected String getCookieUrl() {
        return null;
    }


    public void back(View view) {

        // onBackPressed reports a null result and finishes first; stopPlayer then releases any
        // preview player before the activity is destroyed.
        this.onBackPressed();
        stopPlayer();
    }

    /**
     * 关闭播放器
     */
    private void stopPlayer() {
        if (player != null) {
            setPlayViewStatus(PLAY_STATUS_STOP);
            // The cast applies to videoLength before the division, so the label shows whole
            // seconds; 15500 ms becomes 15.
            tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));
            player.stop();
            player.release();
            player = null;
        }
    }

    public void restartVideo(View view) {
        // Taps on the same view less than 2000 ms apart are ignored, so a double tap does not
        // launch the recorder twice.
        if (ClickUtils.clickTooFast(String.valueOf(view.hashCode()), 2000)) return;
        startVideoRecorder();
        stopPlayer();
    }

    public void submitVideo(View view) {
        // Playback is paused before the optional confirmation dialog, so the video does not keep
        // playing behind it.
        pauseVideo(view);

        if(!TextUtils.isEmpty(uploadTipString)){
            // The listener is registered on the dialog class before showDialog, so confirming runs
            // uploadVideo and any other button only closes the dialog.
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    // Any button other than confirm only closes the dialog.
                    if(which == CommonAlertDialog.btnConfirmId){
                        uploadVideo();
                    }
                    return true;
                }
            });
            CommonAlertDialog.setMainColor(mainColor);
            CommonAlertDialog.showDialog(this, "请您确认", uploadTipString, "确认", "取消", true);
        }else{
            uploadVideo();
        }
    }

    public void previewView(View view) {
        // Does nothing until initVideoPlayer has prepared a player for the current recording.
        if (player == null) {
            return;
        }
        // 播放
        setPlayViewStatus(PLAY_STATUS_PLAYING);

        // When playback reaches the end, the controls, progress bar, cover image and full-length
        // label are reset to the stopped layout.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                setPlayViewStatus(PLAY_STATUS_STOP);
                mPlayProgressBar.setProgress(0);
                ivPreviewImage.setVisibility(View.VISIBLE);
                tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));
            }
        });
        player.start();
        // Playback must already be started here, because the timer task updates only while
        // player.isPlaying() is true.
        startTimer();
    }

    public void pauseVideo(View view) {
        if (player == null) {
            return;
        }
        // 暂停
        player.pause();
        setPlayViewStatus(PLAY_STATUS_STOP);
        pauseTimer();
    }

    public void replayVideo(View view) {
        if (player == null) {
            return;
        }
        // The old timer is cancelled before a new one is created, so only one timer updates the
        // progress bar at a time.
        pauseTimer();
        player.seekTo(0);
        player.start();
        mPlayProgressBar.setProgress(0);
        startTimer();
    }

    /**
     * 设置预览面板的状态
     *
     * @param playStatus
     */

    private void setPlayViewStatus(int playStatus) {
        // PLAYING hides the cover image and labels and shows the controls. STOP brings the play
        // button and labels back but does not show the cover image; the completion listener shows
        // it separately.
        if (playStatus == PLAY_STATUS_PLAYING) {
            ivPreviewImage.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            tvPreview.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            mCtlBtnLayout.setVisibility(View.VISIBLE);
            mPlayProgressBar.setVisibility(View.VISIBLE);
        } else if (playStatus == PLAY_STATUS_STOP) {
            ivPlay.setVisibility(View.VISIBLE);
            tvPreview.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            mCtlBtnLayout.setVisibility(View.GONE);
            mPlayProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a null result to the caller before finishing, so the caller still gets a
        // response on back navigation.
        setCallbackResult(null);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIDEO_RECORDER) {
            if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // Returning with a null data intent throws here; the catch skips the error
                    // report, but the activity still finishes below.
                    int no = data.getIntExtra("error_no", -1);
                    String info = data.getStringExtra("error_info");
                    if (info == null) {
                        info = "用户取消";
                    }
                    onVideoError(no, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishing on cancel sits outside the try block, so a cancelled recording always
                // closes this screen.
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("videoPath");

                // A result reported as OK whose file path is missing or points to no file is
                // handled as failure type -1, which shows the generic failure text.
                if (videoPath == null || !new File(videoPath).exists()) {
                    onResultFailed(-1);  //视频路径或者视频文件不存在
                    return;
                }
                onResultOK(data);
            } else if (resultCode == 2) {
                onResultFailed(data.getIntExtra("failedType", 1));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the JVM to delete the last recording at VM exit; videoPath is null after a failure
        // or a new recording start.
        if (videoPath != null) {
            new File(videoPath).deleteOnExit();
        }
    }

    /**
     * 录制视频成功
     *
     * @param data
     */
    private void onResultOK(Intent data) {
        // These locals hold the recorder's extras. Missing numbers default to 0 and missing
        // booleans to false, so an absent face-check flag hides that check's row.
        final String videoPath = data.getStringExtra("videoPath");
        String imagePath = data.getStringExtra("imagePath");
        long startTime = data.getLongExtra("startTime", 0);
        long videoLength = data.getLongExtra("videoLength", 0);
        int width = data.getIntExtra("videoWidth", 0);
        int height = data.getIntExtra("videoHeight", 0);
        detectFailureCount = data.getIntExtra("detectFailureCount", 0);
        compareFailureCount = data.getIntExtra("compareFailureCount", 0);
        hasFaceDetect = data.getBooleanExtra("hasFaceDetect", false);
        hasFaceCompare = data.getBooleanExtra("hasFaceCompare", false);
        moreThanOneCount = data.getIntExtra("moreThanOneCount", 0);

        // Copying into fields makes the recording available to uploadVideo and onVideoSuccess,
        // which may run later from the submit button.
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.startTime = startTime;
        this.videoLength = videoLength;

        // With mIsSuccessShow "0" the preview is skipped entirely and the upload starts at once;
        // no player or surface callback is set up.
        if ("0".equals(mIsSuccessShow)) {
            uploadVideo();
        } else {
            videoSuccessView.setVisibility(View.VISIBLE);
            videoFailedView.setVisibility(View.GONE);
            Log.d("PreviewImagePath = " + imagePath);
            if (imagePath != null) {
                Bitmap newBitmap = PictureUtils.loadBitmapWithFile(imagePath);
                if (newBitmap != null) {
                    ivPreviewImage.setImageBitmap(newBitmap);
                    ivPreviewImage.setVisibility(View.VISIBLE);
                }
            }

            tvTime.setText(TimeUtils.calculateTime((int) videoLength / 1000));

            // 按视频宽高比调整预览区域尺寸
            reMeasuredImageSize(width, height);

            // The detect row is shown only when detection ran. It shows an error when any detect
            // failure was counted, and the extra-face note appears only when more than one face
            // was seen at least once.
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
                if (moreThanOneCount > 0) {
                    tvPreviewMoreFace.setVisibility(View.VISIBLE);
                } else {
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

            // The plain tip layout replaces the detection tip layout only when neither face check
            // ran.
            if (!hasFaceDetect && !hasFaceCompare) {
                layout_detect_tip.setVisibility(View.GONE);
                layout_normal_tip.setVisibility(View.VISIBLE);
            } else {
                layout_normal_tip.setVisibility(View.GONE);
                layout_detect_tip.setVisibility(View.VISIBLE);
            }

            // If the surface is not yet ready, the player is created from the surfaceCreated
            // callback instead, because setDisplay needs the surface holder; destroying the
            // surface releases the player.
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
    }

    /**
     * Nothing happens for a null path. An existing player is reset and released before being
     * replaced, so only one player holds the surface.
     */
    private void initVideoPlayer(final String videoPath) {
        if (videoPath != null) {
            if (player != null) {
                player.reset();
                player.release();
            }
            player = new MediaPlayer();
            player.reset();
            // The display is attached before prepare so decoded frames go to the preview surface.
            player.setDisplay(svVideoPreviewVideo.getHolder());
            try {
                player.setDataSource(videoPath);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed setDataSource or prepare, the whole setup is retried every 200 ms on
                // the view's thread until it succeeds.
                svVideoPreviewVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoPlayer(videoPath);
                    }
                }, 200);
            }
        }
    }

    /**
     * 暂停进度计时器
     */
    private void pauseTimer() {
        // Safe to call when no timer is running, and calling it twice is harmless because the
        // field is set to null.
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
    }

    /**
     * 启动进度计时器
     */
    private void startTimer() {
        // First tick after 200 ms, then every 200 ms, on the Timer's background thread.
        palyTimer = new Timer();
        palyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick that was already queued before pauseTimer cleared the field stops here.
                if (palyTimer == null) {
                    return;
                }
                try {
                    if (player != null && player.isPlaying()) {

                        final int position = player.getCurrentPosition();
                        final int duration = player.getDuration();
                        // Shows the time left, not the time played; with a duration of 15000 ms
                        // and a position of 4200 ms, 10800 / 1000 gives 10 seconds.
                        final String timeString = TimeUtils.calculateTime((duration - position) / 1000);
                        // Views may only be changed on the UI thread, so the values read on the
                        // timer thread are passed across in final locals.
                        SmartVideoActivityLan.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(timeString);
                                mPlayProgressBar.setMax(duration);
                                // Clamps the position to the duration so the bar never goes past
                                // its maximum.
                                mPlayProgressBar.setProgress(Math.min(position, duration));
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
     * 重新设置尺寸
     */
    private void reMeasuredImageSize(final float width, final float height) {
        // Sizes are read only after layout, when mPreviewLayout has a real height, so the work
        // waits for a global layout event.
        ViewTreeObserver viewTreeObserver = ivPreviewImage.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the resize runs once and does
                // not loop on its own layout change.
                ivPreviewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float height1 = mPreviewLayout.getHeight();

                // Width comes from the preview height times the video ratio; a 720 by 1280 video
                // in an 800 px high box gives 0.5625 times 800, which is 450 px wide.
                float width1 = (width / height) * height1;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
                layoutParams.width = (int) (width1 + 0.5F);
                layoutParams.height = (int) (height1 + 0.5F);

                mPreviewLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 录制视频失败
     *
     * @param failedType
     */
    private void onResultFailed(int failedType) {
        // 回答不通过，本次视频见证失败，您可重新发起录制。
        String failMessage = "回答不通过，本次视频见证失败，您可重新发起录制。";
        // Because of short-circuit evaluation, the running count rises only when isRejectToH5 is
        // false. With the default limit of 3 and no-voice failures (type 1), the first two show
        // the retry screen and the third reports -6 and finishes.
        if (failedType == 0 &&
                (isRejectToH5 || ++currWrongAnswerFailureCount >= totalWrongAnswerFailureCount)) {
            onVideoError(-7, failMessage);
            this.finish();
            return;
        } else if (failedType == 1 &&
                (isRejectToH5 || ++currNoVoiceFailureCount >= totalNoVoiceFailureCount)) { // 麦克风没检测到声音
            onVideoError(-6, failMessage);
            this.finish();
            return;
        } else if (failedType == 2 &&
                (isRejectToH5 || ++currDetectFailureCount >= totalFaceDetectFailureCount)) { // 人脸未在框中
            onVideoError(-4, "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
            this.finish();
            return;
        } else if (failedType == 3 &&
                (isRejectToH5 || ++currCompareFailureCount >= totalFaceCompareFailureCount)) { // 人脸比对不通过
            onVideoError(-5, "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。");
            this.finish();
            return;
        }
        // Clears the shared recording fields so an upload cannot send a rejected recording.
        videoPath = null;
        imagePath = null;
        startTime = 0;
        videoLength = 0;

        videoSuccessView.setVisibility(View.GONE);
        videoFailedView.setVisibility(View.VISIBLE);
        String title1 = "视频录制失败";
        String title2 = "";
        // Types 0 and 1 share the answer-failed text, and any other type gets the generic text
        // with its number in brackets, for example "（-1）" for a missing file.
        switch (failedType) {
            case 0:
            case 1:
                title1 = "回答不通过";
                title2 = failMessage;
                break;
            case 2:
                title1 = "未检测到面部在框";
                title2 = "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。";
                break;
            case 3:
                title1 = "人脸比对不通过";
                title2 = "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。";
                break;
            default:
                title2 = "本次视频见证失败，请重新录制。（" + failedType + "）";
                break;
        }
        tvVideoFailedNotes.setText(title1);
        tvVideoFailedNotesSub.setText(title2);

    }

    /**
     * Both paths must be set and must point to existing regular files; otherwise a toast is shown
     * and nothing is uploaded.
     */
    private void uploadVideo() {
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

        if (!(videoFile.isFile() && videoFile.exists())) {
            Toast.makeText(this, "读取视频文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!(imageFile.isFile() && imageFile.exists())) {
            Toast.makeText(this, "读取文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Releases the preview player before reading the video file.
        stopPlayer();

        showProgress();

        // Reading and Base64-encoding the files runs off the UI thread; the result JSON itself is
        // built later on the framework handler.
        new Thread() {
            @Override
            public void run() {
                String videoBase64 = "";
                String imageBase64 = "";
                try {

                    // When resultType is "2", only the image is encoded and the video is passed by
                    // file path; otherwise both files are sent as Base64 and no path is given.
                    if ("2".equals(resultType)) {
                        imageBase64 = Base64Utils.getBase64FromInputStream(new FileInputStream(imageFile));
                        // Each encoding is followed by System.gc() because the Base64 strings of a
                        // video can be large in memory.
                        System.gc();

                        onVideoSuccess(null, imageBase64, SmartVideoActivityLan.this.videoPath);
                    } else {
                        System.gc();
                        videoBase64 = Base64Utils.getBase64FromInputStream(new FileInputStream(videoFile));
                        System.gc();
                        imageBase64 = Base64Utils.getBase64FromInputStream(new FileInputStream(imageFile));
                        System.gc();
                        onVideoSuccess(videoBase64, imageBase64, null);
                    }

                    // Schedules a dismissal and finish one second later on the framework handler.
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            SmartVideoActivityLan.this.finish();
                        }
                    }, 1000);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    onVideoError(-1, "读取视频文件出错，请重试！");
                    setCallbackResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onVideoError(-1, "获取视频文件失败，请重试！");
                    setCallbackResult(null);
                } finally {
                    dismissDialog();
                    SmartVideoActivityLan.this.finish();
                }
            }
        }.start();

    }

    /**
     * Builds a loading dialog that does not close on an outside touch.
     */
    private void showProgress() {
        uploadDialog = new AlertDialog.Builder(this, R.style.FXC_LoadingDialog).create();
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
        // The custom layout is applied after show() so it replaces the AlertDialog's own content.
        uploadDialog.setContentView(R.layout.tk_kh_smart_upload_dialog);
        if (!TextUtils.isEmpty(mainColor)) {
            ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.progressBar);
            if (null != progressBar) {
                if (null != progressBar.getIndeterminateDrawable()) {
                    // The spinner is tinted only when a main colour is set and the layout has a
                    // progress bar with an indeterminate drawable.
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: a dialog that is not showing is left alone, and the field is always
     * cleared.
     */
    private void dismissDialog() {
        if (uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            uploadDialog = null;
        }
    }

    /**
     * 处理正常结果
     *
     * @param videoBase64
     * @param imgBase64
     */
    private void onVideoSuccess(String videoBase64, String imgBase64, String filePath) {
        // The start time is sent as the text "0" when unknown, otherwise as local time in
        // yyyy-MM-dd HH:mm:ss.
        String startTimeString = "0";
        if (startTime > 0) {
            startTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime));
        }
        // The length is sent in whole seconds, so 15500 ms becomes 15, and a zero or negative
        // length becomes 0.
        postWitnessResultToH5(0, "视频录制成功", videoBase64, imgBase64, filePath, startTimeString, videoLength > 0 ? videoLength / 1000 : 0, null);
    }


    /**
     * Error results carry only the code and message; the media fields stay null and the length is
     * 0.
     */
    private void onVideoError(final int errorNo, final String errorInfo) {
        postWitnessResultToH5(errorNo, errorInfo, null, null, null, null, 0, null);
    }


    private void postWitnessResultToH5(
            final int errorNo,
            final String errorInfo,
            final String videoBase64,
            final String imgBase64,
            final String filePath,
            final String startTime,
            final long videoLength,
            final String moreMaxFailNum) {
        // Builds and delivers the JSON on the framework handler's thread, so calls from the upload
        // thread and the UI thread are sent in one place.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("error_no", errorNo);
                    data.put("error_info", errorInfo);
                    data.put("start_time", startTime);
                    // The face-check counts are added only in the direct-upload mode where the
                    // preview screen was skipped.
                    if ("0".equals(mIsSuccessShow)) {
                        data.put("detectFailureCount", SmartVideoActivityLan.this.detectFailureCount);
                        data.put("compareFailureCount", SmartVideoActivityLan.this.compareFailureCount);
                        data.put("multipleFaceCount", SmartVideoActivityLan.this.moreThanOneCount);
                    }
                    if (videoBase64 != null) {
                        // Media is sent as data URIs: the video with a video/mp4 prefix and the
                        // head image with an image/jpg prefix.
                        data.put("videoBase64", "data:video/mp4;base64," + videoBase64);
                    }
                    if (imgBase64 != null) {
                        data.put("headBase64", "data:image/jpg;base64," + imgBase64);
                    }
                    if (filePath != null) {
                        data.put("filePath", filePath);
                    }
                    data.put("video_length", videoLength);
                    if (moreMaxFailNum != null) {
                        data.put("moreMaxFailNum", moreMaxFailNum);
                    }
                    // When setCallbackResult does not accept the data, it is sent instead as an
                    // AppMessage with code 60027 to moduleName.
                    if (!setCallbackResult(data)) {
                        AppMessage appMessage = new AppMessage(moduleName, 60027, data);
                        MessageManager.getInstance(SmartVideoActivityLan.this).sendMessage(appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
