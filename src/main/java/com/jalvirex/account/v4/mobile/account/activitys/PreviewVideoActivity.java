/*
 * Previews a just-recorded video before it is submitted. The video path, first-frame image,
 * face-check results and theme color all arrive as intent extras. A MediaPlayer draws onto a
 * SurfaceView while a Timer refreshes the countdown and progress bar. The user can play, pause and
 * replay the video, or go back to re-record. Re-recording opens the recording screen with the same
 * extras. Submitting builds a JSON result on a worker thread and hands it back on the UI thread
 * through setCallbackResult, or else as an AppMessage. The player, the timer and a static loading
 * dialog are shared across these paths, and each is created lazily and released and nulled when
 * done.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.CallbackCompatActivity;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TimeUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.jalvirex.mobile.account.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results leave in two ways: setCallbackResult(json), or, when that returns false, an AppMessage
 * with code 60031 sent to moduleName, or to "open" when moduleName is empty.
 */
public class PreviewVideoActivity extends CallbackCompatActivity {

    private View previewBack;

    private TextView uploadVideo;

    private TextView reloadVideo;

    private ImageView playVideo;

    private TextView tvTime;

    private SurfaceView mPreviewSV;

    private ImageView mPreviewIV;

    private ImageView ivPreviewShade;

    private ProgressBar mPlayProgressBar;

    private View mCtlBtnLayout;

    private View mReplay;

    private View mStopPlay;

    private ImageView submitDat;


    private TextView playText;

    private SurfaceHolder mPreviewSH;

    /**
     * Created lazily by playVideo and released and nulled by stopVideo; null means no player
     * exists, which pause, replay and both surface callbacks check first.
     */
    private MediaPlayer player;

    private static final int PLAY_STATUS_PLAYING = 1;

    /**
     * Evaluates to 2; setPlayViewStatus handles only this value and PLAY_STATUS_PLAYING and
     * ignores any other.
     */
    private static final int PLAY_STATUS_STOP = PLAY_STATUS_PLAYING + 1;

    /**
     * Periodic playback timer. startTimer replaces it and pauseTimer cancels and nulls it; the
     * task checks for null so that a run already under way returns early.
     */
    private Timer palyTimer;

    /**
     * Passed to TimeUtils.calculateTime in the same unit the timer task passes, milliseconds
     * divided by 1000, so it is shown as the full time whenever playback is idle.
     */
    private int video_length;//时间长度

    private String start_time;// 开始录制时间

    /**
     * Path of the recorded video; initData finishes the screen when no file exists there, and each
     * submit checks it again.
     */
    private String fileName = null;

    /**
     * Path of the still image shown over the surface until playback starts; its size also drives
     * the layout in reMeasuredImageSize.
     */
    private String firstFrame = null;


    private String moduleName;//模块名称

    /**
     * "2" makes a submit send only the file path; any other value, null included, embeds the whole
     * file as base64.
     */
    private String resultType;

    /**
     * When non-empty, a confirm dialog with this text is shown before submitting; when empty, the
     * upload button submits at once.
     */
    private String uploadTipString;

    /**
     * A value above zero switches the detect tip to its error icon and message; it is only read
     * when hasFaceDetect is true.
     */
    private int detectFailureCount;

    private int compareFailureCount;

    private boolean hasFaceDetect;

    private boolean hasFaceCompare;

    /**
     * Static, so one loading dialog is shared by all instances; showDialog replaces it and
     * dismssDialog clears it.
     */
    private static AlertDialog dialog;

    /**
     * Shows the "more than one face" view when above zero, and only when hasFaceDetect is true.
     */
    private int moreThanOneCount;//多人数量
    private TextView tvPreviewCompareFailure;
    private ImageView ivPreviewCompareFailure;
    private TextView tvPreviewDetectFailure;
    private ImageView ivPreviewDetectFailure;
    private View layout_normal_tip;
    private View layout_detect_tip;
    private View tvPreviewMoreFace;
    /**
     * Theme color string; when empty, initMainColor leaves the layout's own drawables and colors
     * in place.
     */
    private String mainColor;//主题色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.skin_fxc_kh_activity_new_video_preview);
        // The order matters: initViews reads the fields that initData fills, and setListeners and
        // initMainColor use the views found here.
        findViews();
        initData();
        initViews();
        setListeners();
        initMainColor();
    }

    public void findViews() {
        previewBack = findViewById(R.id.tv_back_preview);
        uploadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
        reloadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
        playVideo = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
        playText = (TextView) findViewById(R.id.tv_preview);

        tvTime = (TextView) findViewById(R.id.tv_play_timer);

        mPreviewSV = (SurfaceView) findViewById(R.id.sv_video_preview_video);
        mPreviewIV = (ImageView) findViewById(R.id.iv_video_preview_image);

        ivPreviewShade = (ImageView) findViewById(R.id.iv_video_preview_shade);

        mCtlBtnLayout = findViewById(R.id.ctl_video_btn_layout);
        mReplay = findViewById(R.id.rl_btn_replay_video);
        mStopPlay = findViewById(R.id.rl_btn_stop_video);
        mPlayProgressBar = (ProgressBar) findViewById(R.id.pb_play_progress_bar);

        tvPreviewCompareFailure = (TextView) findViewById(R.id.tv_preview_compare_failure);
        ivPreviewCompareFailure = (ImageView) findViewById(R.id.iv_preview_compare_failure);

        tvPreviewDetectFailure = (TextView) findViewById(R.id.tv_preview_detect_failure);
        ivPreviewDetectFailure = (ImageView) findViewById(R.id.iv_preview_detect_failure);
        layout_normal_tip = findViewById(R.id.layout_normal_tip);
        layout_detect_tip = findViewById(R.id.layout_detect_tip);
        tvPreviewMoreFace = findViewById(R.id.layout_preview_more_face);

        submitDat = (ImageView) findViewById(R.id.submit_dat);
    }

    /**
     * Copies every extra into fields, with 0 or false as the default for missing numbers and
     * flags.
     */
    protected void initData() {
        moduleName = getIntent().getStringExtra("moduleName");
        start_time = getIntent().getStringExtra("start_time");
        video_length = getIntent().getIntExtra("video_length", 0);
        fileName = getIntent().getStringExtra("fileName");
        firstFrame = getIntent().getStringExtra("firstFrame");
        resultType = getIntent().getStringExtra("resultType");
        detectFailureCount = getIntent().getIntExtra("detectFailureCount", 0);
        compareFailureCount = getIntent().getIntExtra("compareFailureCount", 0);
        hasFaceDetect = getIntent().getBooleanExtra("hasFaceDetect", false);
        hasFaceCompare = getIntent().getBooleanExtra("hasFaceCompare", false);
        moreThanOneCount = getIntent().getIntExtra("moreThanOneCount", 0);
        uploadTipString = getIntent().getStringExtra("uploadTipString");
        mainColor = getIntent().getStringExtra("mainColor");
        // finish() does not return from onCreate, so when the file is missing, initViews and the
        // rest still run before the screen closes.
        if (!new File(fileName).exists()) {//文件不存在
            Toast.makeText(this,"视频录制失败，请重试",Toast.LENGTH_SHORT).show();
            // Result code 1 with a null callback result is the same code the re-record button
            // sets.
            setResult(1);
            setCallbackResult(null);
            finish();
        }
    }

    protected void initViews() {
        //初始化播放控件
        mPreviewSH = mPreviewSV.getHolder();
        mPreviewSH.addCallback(new SurfaceHolder.Callback() {
            // Playback position saved when the surface is destroyed mid-play, so that
            // surfaceCreated can seek back to it.
            int position;
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A player that outlived its surface is bound to the new one. Because
                // surfaceDestroyed stopped it, it must be reset, given its source and prepared
                // again before seekTo, as MediaPlayer allows no seek or start from the stopped
                // state.
                if (player != null) {
                    player.setDisplay(mPreviewSH);//需要放在surfaceCreated方法里面，否则，奔溃。
                    if (!player.isPlaying()){
                        try {
                            player.reset();
                            player.setDataSource(fileName);
                            player.prepare();// 准备
                            player.seekTo(position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Acts only while playing: it saves the position, stops the player and shows the
                // poster and the full time. The timer keeps running, but its task does nothing
                // once isPlaying is false.
                if(player!=null) {
                    if (player.isPlaying()) {
                        position = player.getCurrentPosition();
                        player.stop();
                        setPlayViewStatus(PLAY_STATUS_STOP);
                        mPlayProgressBar.setProgress(0);
                        mPreviewIV.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtils.calculateTime(video_length));
                    }
                }
            }
        });
        mPreviewSH.setKeepScreenOn(true);
        // The detect and compare blocks each show either a success text or an error icon and text.
        // The icon is only replaced on failure, so the layout's default icon stands for success.
        if (hasFaceDetect){
            ivPreviewDetectFailure.setVisibility(View.VISIBLE);
            tvPreviewDetectFailure.setVisibility(View.VISIBLE);
            if (detectFailureCount > 0) {//检测失败提示语
                ivPreviewDetectFailure.setImageResource(R.drawable.tk_kh_record_video_error_ic);
                tvPreviewDetectFailure.setText("人脸检测分数过低，请确保全脸在画面中");
            } else {//检测成功
                tvPreviewDetectFailure.setText("人脸检测通过");
            }

            if (moreThanOneCount > 0) {
                tvPreviewMoreFace.setVisibility(View.VISIBLE);
            } else {
                tvPreviewMoreFace.setVisibility(View.GONE);
            }
        }else {
            ivPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewMoreFace.setVisibility(View.GONE);
        }

        if (hasFaceCompare) {
            ivPreviewCompareFailure.setVisibility(View.VISIBLE);
            tvPreviewCompareFailure.setVisibility(View.VISIBLE);
            if (compareFailureCount > 0) {//比对失败提示语
                ivPreviewCompareFailure.setImageResource(R.drawable.tk_kh_record_video_error_ic);
                tvPreviewCompareFailure.setText("请确保全程为本人录制");
            } else {//比对成功
                tvPreviewCompareFailure.setText("人脸比对通过");
            }
        }else {
            ivPreviewCompareFailure.setVisibility(View.INVISIBLE);
            tvPreviewCompareFailure.setVisibility(View.INVISIBLE);
        }

        // The plain tip layout is shown only when neither check ran; if either check ran, the
        // detect tip layout replaces it.
        if (!hasFaceDetect && !hasFaceCompare){
            layout_detect_tip.setVisibility(View.GONE);
            layout_normal_tip.setVisibility(View.VISIBLE);
        }else {
            layout_normal_tip.setVisibility(View.GONE);
            layout_detect_tip.setVisibility(View.VISIBLE);
        }

        final Bitmap image;
        // Any failure loading the frame is caught, which leaves the poster and time text unset but
        // keeps the screen open.
        try {
            image = PictureUtils.loadBitmapWithFile(firstFrame);
            tvTime.setText(TimeUtils.calculateTime(video_length));
            mPreviewIV.setImageBitmap(image);
            mPreviewIV.setVisibility(View.VISIBLE);

            // Sizing needs the view's measured height, so it is deferred to the next layout pass.
            reMeasuredImageSize(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels the timer so neither outlives the activity.
        stopVideo();
        pauseTimer();
    }

    @Override
    public void onBackPressed() {
        stopVideo();
        postWitnessResultToH5(-1, "客户主动返回");
        finish();
    }

    public void setListeners() {
        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        uploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped and the player released before either the confirm dialog or
                // the submit.
                stopVideo();
                if (!TextUtils.isEmpty(uploadTipString)){
                    // The listener returns true for every button but submits only on the confirm
                    // button.
                    CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialog, int which) {
                            // 点击确认后提交
                            if (which == CommonAlertDialog.btnConfirmId) {
                                postWitnessResultToH5();
                            }
                            return true;
                        }
                    });
                    CommonAlertDialog.setMainColor(mainColor);
                    CommonAlertDialog.showDialog(PreviewVideoActivity.this, "请您确认", uploadTipString, "确认", "取消", true);
                }else {
                    postWitnessResultToH5();
                }
            }
        });
        reloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps before finish() cannot open more than one
                // recording screen.
                reloadVideo.setEnabled(false);
                stopVideo();
                setResult(1);

                Intent intent = new Intent(PreviewVideoActivity.this,RecordVideoActivity.class);
                // Copies all of this screen's extras, so the recording screen starts with the same
                // module, color and options.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        });
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        mStopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
            }
        });
        mReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayVideo();
            }
        });
    }

    private void initMainColor() {
        // Only non-empty colors are applied; each drawable and color is tinted from a layout
        // resource with mainColor.
        if (!TextUtils.isEmpty(mainColor)) {
            //重录按钮
            Drawable btn_rerecord = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_record_video_rerecord, mainColor);
            reloadVideo.setBackground(btn_rerecord);

            int rerecord_bg_text = SkinCompatResources.getColorWithMainColor(this, R.color.skin_record_video_cancelbtn_normal_bg_text, mainColor);
            reloadVideo.setTextColor(rerecord_bg_text);

            //提交按钮
            Drawable btn_submit = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.skin_fxc_kh_record_video_submit_btn, mainColor);
            uploadVideo.setBackground(btn_submit);

            Drawable submit_dot = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.tk_kh_record_video_submit_notice_dot, mainColor);
            submitDat.setImageDrawable(submit_dot);

            Drawable bg_seek_bar = getResources().getDrawable(R.drawable.fxc_kh_record_video_preview_psb_progress);
            bg_seek_bar = PictureUtils.setDrawableColor(bg_seek_bar,"#000000");
            Drawable secondaryProgressDrawable = getResources().getDrawable(R.drawable.fxc_kh_record_video_preview_psb_progress);
            secondaryProgressDrawable = PictureUtils.setDrawableColor(secondaryProgressDrawable, mainColor);
            // Three layers are used: a black background, and the same tinted drawable instance for
            // both secondary progress and progress. The ids set below are how the ProgressBar
            // finds each layer.
            LayerDrawable ld =  new LayerDrawable(new Drawable[]{bg_seek_bar, secondaryProgressDrawable, secondaryProgressDrawable});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);
            mPlayProgressBar.setProgressDrawable(ld);
        }
    }

    // 播放视频
    private void playVideo() {
        // Only the first tap, or the first after stopVideo, builds a player; later taps reuse it,
        // so a paused player resumes where it stopped.
        if (player == null) {
            player = new MediaPlayer();
            player.reset();
            player.setDisplay(mPreviewSH);
            try {
                player.setDataSource(fileName);
                player.prepare();// 准备
                // After completion the player stays prepared, so the next playVideo calls start on
                // it, which restarts from the beginning, and the poster and full time return in
                // the meantime.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setPlayViewStatus(PLAY_STATUS_STOP);
                        mPlayProgressBar.setProgress(0);
                        mPreviewIV.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtils.calculateTime(video_length));
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
                // When preparing fails, the player is released and the whole setup is retried 200
                // ms later. The retry repeats for as long as preparing keeps failing, until
                // stopVideo releases the player (the screen is left or destroyed).
                mPreviewIV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null) {
                            return;
                        }
                        player.release();
                        player = null;
                        playVideo();
                    }
                },200);
            }
        }

        try {
            // The isPlaying check keeps a second tap from restarting the timer or the view state
            // during playback.
            if (player != null && !player.isPlaying()) {
                setPlayViewStatus(PLAY_STATUS_PLAYING);
                player.start();
                startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 暂停播放视频
    private void pauseVideo() {
        // Keeps the player and its position and only pauses it. The poster stays hidden, so the
        // paused frame remains on screen.
        if (player == null) {
                return;
        }
        player.pause();
        setPlayViewStatus(PLAY_STATUS_STOP);
        pauseTimer();
    }

    /**
     * Restarts from zero on the existing player and restarts the timer so the progress bar also
     * counts from zero.
     */
    private void replayVideo(){
        if (player == null) {
            return;
        }
        pauseTimer();
        player.seekTo(0);
        player.start();
        mPlayProgressBar.setProgress(0);
        startTimer();
    }

    //停止播放视频
    private void stopVideo() {
        if (player != null) {
            setPlayViewStatus(PLAY_STATUS_STOP);
            tvTime.setText(TimeUtils.calculateTime(video_length));
            player.stop();
            player.release();
            player = null;

        }
    }

    /**
     * The stopped state does not show mPreviewIV again; callers that want the poster back make it
     * visible themselves.
     */
    private void setPlayViewStatus(int status){
        if(status==PLAY_STATUS_PLAYING){
            mPreviewIV.setVisibility(View.GONE);
            playVideo.setVisibility(View.GONE);
            playText.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            mCtlBtnLayout.setVisibility(View.VISIBLE);
            mPlayProgressBar.setVisibility(View.VISIBLE);
        }else if(status==PLAY_STATUS_STOP){

            playVideo.setVisibility(View.VISIBLE);
            playText.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            mCtlBtnLayout.setVisibility(View.GONE);
            mPlayProgressBar.setVisibility(View.GONE);
        }
    }

    private void pauseTimer() {
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
    }

    private void startTimer() {
        // Cancels any earlier timer first, so only one task updates the views at a time.
        pauseTimer();
        palyTimer = new Timer();
        // TimerTask runs on the timer's own thread, so values are read there and the views are
        // updated through runOnUiThread.
        palyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (palyTimer == null) {
                    return;
                }

                try {
                    if (player != null && player.isPlaying()) {
                        final int position = player.getCurrentPosition();
                        final int duration = player.getDuration();
                        // Remaining time uses integer division. For example, a duration of 15000
                        // and a position of 4200 give 10800 / 1000 = 10, so the fraction is
                        // dropped.
                        final String time = TimeUtils.calculateTime((duration - position) / 1000);
                        PreviewVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(time);

                                mPlayProgressBar.setMax(duration);
                                // The max is reset to the duration on every tick, so the progress
                                // value stays in milliseconds; the min keeps it from passing the
                                // max.
                                mPlayProgressBar.setProgress(Math.min(position,duration));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },200,200);
    }

    private void reMeasuredImageSize(final Bitmap image){
        // The listener removes itself, so the sizing runs once, after the first layout that has
        // real view sizes.
        mPreviewIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPreviewIV.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float imageWidth = image.getWidth();
                float imageHeight = image.getHeight();
                // Scales the image to the view's height while keeping its aspect ratio. For
                // example, a 720x1280 frame in a 1000 px tall view gives 1000 / 1280 * 720 = 562.5
                // px wide.
                float imageShowWidth = mPreviewIV.getHeight()/imageHeight*imageWidth;

                float imageShowHeight = mPreviewIV.getHeight();

                float margin = ScreenUtil.dpToPx(PreviewVideoActivity.this,40);
                // The allowed width is the screen minus 40dp on each side. At 3 px per dp on a
                // 1080 px screen, that is 1080 - 240 = 840 px.
                float screenWidth = ScreenUtil.getScreenWidth(PreviewVideoActivity.this)-margin*2;

                // Wider frames are fitted to that width instead. For example, 1280x720 at a height
                // of 1000 would be 1777.8 px wide, so it becomes 840 x (720 / 1280 * 840) = 472.5.
                // The surface's parent is only resized in this case.
                if (imageShowWidth>screenWidth){
                    imageShowWidth = screenWidth;
                    imageShowHeight = imageHeight/imageWidth*imageShowWidth;

                    RelativeLayout surfaceViewParent = (RelativeLayout) mPreviewSV.getParent();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceViewParent.getLayoutParams();
                    params.width = (int) (imageShowWidth+0.5f);
                    params.height = (int) (imageShowHeight+0.5f);
                    surfaceViewParent.setLayoutParams(params);
                }

                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mPreviewIV.getLayoutParams();
                // The +0.5 rounds to the nearest pixel before truncating, so 562.5 becomes 563.
                imageParams.width = (int) (imageShowWidth+0.5f);
                imageParams.height = (int) (imageShowHeight+0.5f);
                mPreviewIV.setLayoutParams(imageParams);

                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mPreviewSV.getLayoutParams();
                surfaceParams.width = (int) (imageShowWidth+0.5f);
                surfaceParams.height = (int) (imageShowHeight+0.5f);
                mPreviewSV.setLayoutParams(surfaceParams);

                RelativeLayout.LayoutParams shadeParams = (RelativeLayout.LayoutParams) ivPreviewShade.getLayoutParams();
                int dp5 = (int) ScreenUtil.dpToPx(PreviewVideoActivity.this, 5);
                // The shade is 5dp larger on each side. At 3 px per dp, a 563 px image gives a 563
                // + 2 * 15 = 593 px shade.
                shadeParams.width = (int) (imageShowWidth+0.5f)+2*dp5;
                shadeParams.height = (int) (imageShowHeight+0.5f)+2*dp5;
                ivPreviewShade.setLayoutParams(shadeParams);
            }
        });
    }

    private void postWitnessResultToH5() {
        // Returns without a dialog or result when the file is gone, leaving the screen open.
        if (TextUtils.isEmpty(fileName) || !new File(fileName).exists()) {
            return;
        }
        showDialog(this,"数据提交中...");
        // The file read and the base64 encoding run off the UI thread; the whole video is held in
        // memory as one string.
        new Thread() {
            @Override
            public void run() {
                final JSONObject jsonObj = new JSONObject();

                try {
                    // If reading fails after a key has been added, the JSON keeps what was put so
                    // far and gains error_no "-1" and error_info. The start_time and video_length
                    // keys are then absent.
                    if("2".equals(resultType)) {
                        jsonObj.put("filePath", fileName);
                    }else {
                        jsonObj.put("videoBase64",
                                "data:video/mp4;base64,"
                                        + getBase64FromInputStream(new FileInputStream(fileName)));
                    }
                    jsonObj.put("error_no", "0");
                    jsonObj.put("start_time", start_time);
                    jsonObj.put("video_length", video_length);
                } catch (Exception e1) {
                    e1.printStackTrace();

                    try {
                        jsonObj.put("error_no", "-1");
                        jsonObj.put("error_info", "读取视频文件失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Back on the UI thread, the screen finishes with RESULT_OK whichever error_no the
                // JSON holds.
                PreviewVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!setCallbackResult(jsonObj)) {
                            // 60031：见证结果消息
                            AppMessage appMessage = new AppMessage(TextUtils.isEmpty(moduleName) ? "open" : moduleName, 60031, jsonObj);
                            MessageManager.getInstance(getApplicationContext()).sendMessage(appMessage);
                        }
                        dismssDialog();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * Any dialog still showing is dismissed first, so only one exists. The view is inflated with
     * the context's theme, and the message keeps the layout's text when msg is empty.
     */
    public static void showDialog(Context context, String msg) {
        if(dialog!=null&&dialog.isShowing()){
            dismssDialog();
        }
        View view = View.inflate(context, R.layout.fxc_kh_record_video_load_dialog, null);
        TextView tv_dialog_msg = (TextView) view.findViewById(R.id.tv_dialog_msg);

        if (tv_dialog_msg != null && !TextUtils.isEmpty(msg)) {
            tv_dialog_msg.setText(msg);
        }
        dialog = new AlertDialog.Builder(context,R.style.FXC_video_LoadingDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The custom view is set after show(), replacing the dialog's content with the inflated
        // layout.
        dialog.setContentView(view);
    }

    /**
     * Clears the static reference even if the dialog was not showing, so a later showDialog starts
     * fresh.
     */
    public static void dismssDialog() {
        if(dialog!=null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Reads in 100-byte chunks until read returns -1. For example, a 250-byte file gives writes of
     * 100, 100 and 50 bytes. The stream is always closed in the finally block.
     */
    public static String getBase64FromInputStream(InputStream is) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int len;
            while ((len = is.read(buffer, 0, 100)) > 0) {
                baos.write(buffer, 0, len);
            }
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // NO_WRAP puts the base64 text on one line, which the submit path appends after its data
        // URI prefix.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Sends only an error code and message, with error_no as an int, whereas the submit path
     * stores string codes. It neither finishes the screen nor sets a result; its caller does that.
     */
    private void postWitnessResultToH5(int errorNo, String errorInfo) {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("error_no", errorNo);
            jsonObj.put("error_info", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!setCallbackResult(jsonObj)) {
            AppMessage appMessage = new AppMessage(TextUtils.isEmpty(moduleName) ? "open" : moduleName, 60031, jsonObj);
            MessageManager.getInstance(getApplicationContext()).sendMessage(appMessage);
        }
    }
}
