/*
 * Shows a just-recorded video for review in landscape. It displays the first frame, plays, pauses
 * and replays the video in a SurfaceView with a progress bar and a countdown, and shows
 * face-detection and face-comparison tips taken from intent extras. From there the user can
 * submit, re-record or go back. Submitting sends a JSON result with the file path or the Base64
 * video through the activity callback, or as an AppMessage when no callback takes it. The lazily
 * created player and the progress timer are shared by the click handlers, the surface callback and
 * the timer thread. onCreate must call findViews before the other setup steps, which read the view
 * fields.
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

public class PreviewVideoActivityLan extends CallbackCompatActivity {

    private RelativeLayout mPreviewLayout;
    private View mCtlBtnLayout;
    private SurfaceView mPreviewSV;
    private SurfaceHolder mPreviewSH;
    private ImageView mPreviewIV;
    private ProgressBar mPlayProgressBar;
    private View mReplay;
    private View mStopPlay;
    /**
     * Only these two values change anything in setPlayViewStatus; any other int leaves every view
     * as it is.
     */
    private static final int PLAY_STATUS_PLAYING = 1;
    private static final int PLAY_STATUS_STOP = 2;
    private View previewBack;
    private TextView uploadVideo;
    private TextView reloadVideo;
    private ImageView playVideo;
    private TextView tvTime;
    private TextView playText;

    private ImageView ivPreviewCompareFailure;
    private TextView tvPreviewCompareFailure;
    private ImageView ivPreviewDetectFailure;
    private TextView tvPreviewDetectFailure;

    private View layout_normal_tip;
    private View layout_detect_tip;
    private ImageView submitDat;
    private View tvPreviewMoreFace;

    /**
     * Null until the first playVideo call and again after stopVideo releases it; the surface
     * callback, the timer task and every button handler check it for null.
     */
    private MediaPlayer player;
    /**
     * Non-null only while progress updates are scheduled; pauseTimer cancels it and sets it back
     * to null.
     */
    private Timer palyTimer;
    private String moduleName;
    private String start_time;
    private String fileName = null;

    /**
     * Passed straight to TimeUtils.calculateTime, the same call the timer feeds with milliseconds
     * divided by 1000.
     */
    private int video_length;
    private String firstFrame;
    /**
     * A count above zero switches the matching tip to the error icon and error text.
     */
    private int detectFailureCount;
    private int compareFailureCount;
    /**
     * The value "2" makes submission send the file path instead of the Base64-encoded video.
     */
    private String resultType;
    private boolean hasFaceDetect;
    private boolean hasFaceCompare;
    private String uploadTipString;
    private String mainColor;
    private int moreThanOneCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the screen on while this window is in front, so it stays awake during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.skin_fxc_kh_activity_new_video_preview_lan);
        // initData runs before initViews because initViews reads the flags, counts and frame path
        // that initData loads.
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
        mPreviewLayout = (RelativeLayout) findViewById(R.id.preview_video_layout);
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

    protected void initData() {
        // A missing extra gives null for strings and 0 or false for the numbers and flags.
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

        // When the recorded file is missing, the activity returns result code 1 and a null
        // callback result. finish() does not return from onCreate, so the remaining setup calls
        // still run.
        if (!new File(fileName).exists()) {
            Toast.makeText(this, "视频录制失败，请重试", Toast.LENGTH_SHORT).show();
            setResult(1);
            setCallbackResult(null);
            finish();
        }
    }

    protected void initViews() {
        mPreviewSH = mPreviewSV.getHolder();
        mPreviewSH.addCallback(new SurfaceHolder.Callback() {
            // Playback position in milliseconds, saved when the surface goes away during playback
            // and restored on recreation; it starts at 0.
            int position;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Before the first play the player is null and nothing happens here. After
                // surfaceDestroyed has stopped the player, it needs reset, setDataSource and
                // prepare before seekTo will work. start is not called, so playback resumes from
                // the saved position only when the user presses play.
                if (player != null) {
                    player.setDisplay(mPreviewSH);

                    if ((player != null) && (!player.isPlaying())) {
                        try {
                            player.reset();
                            player.setDataSource(fileName);
                            player.prepare();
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
                // Acts only while playing; a paused player keeps its state. The timer keeps
                // running, but its task updates views only while isPlaying, so it idles.
                if ((player != null) && (player.isPlaying())) {
                    position = player.getCurrentPosition();
                    player.stop();
                    setPlayViewStatus(PLAY_STATUS_STOP);
                    mPlayProgressBar.setProgress(0);
                    mPreviewIV.setVisibility(View.VISIBLE);
                    tvTime.setText(TimeUtils.calculateTime(video_length));
                }
            }
        });
        mPreviewSH.setKeepScreenOn(true);


        // When detection ran, both tip views show. The error icon and text replace the layout's
        // defaults only when at least one detection failed. The several-faces tip shows only when
        // moreThanOneCount is above zero.
        if (hasFaceDetect) {
            ivPreviewDetectFailure.setVisibility(View.VISIBLE);
            tvPreviewDetectFailure.setVisibility(View.VISIBLE);
            if (detectFailureCount > 0) {
                ivPreviewDetectFailure.setImageResource(R.drawable.tk_kh_record_video_error_ic);
                tvPreviewDetectFailure.setText("人脸检测分数过低，请确保全脸在画面中");
            } else {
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

        // Comparison tips follow the same pattern as detection, keyed on compareFailureCount.
        if (hasFaceCompare) {
            ivPreviewCompareFailure.setVisibility(View.VISIBLE);
            tvPreviewCompareFailure.setVisibility(View.VISIBLE);
            if (compareFailureCount > 0) {
                ivPreviewCompareFailure.setImageResource(R.drawable.tk_kh_record_video_error_ic);
                tvPreviewCompareFailure.setText("请确保全程为本人录制");
            } else {
                tvPreviewCompareFailure.setText("人脸比对通过");
            }
        } else {
            ivPreviewCompareFailure.setVisibility(View.INVISIBLE);
            tvPreviewCompareFailure.setVisibility(View.INVISIBLE);

        }

        // The normal tip shows only when neither check ran; the detection tip layout shows when
        // either one did.
        if (!hasFaceDetect && !hasFaceCompare) {
            layout_detect_tip.setVisibility(View.GONE);
            layout_normal_tip.setVisibility(View.VISIBLE);
        } else {
            layout_normal_tip.setVisibility(View.GONE);
            layout_detect_tip.setVisibility(View.VISIBLE);
        }

        // If loading the first frame throws, the exception is printed. The countdown text is
        // skipped too, because it is set inside the same try.
        try {
            final Bitmap bit = PictureUtils.loadBitmapWithFile(firstFrame);
            tvTime.setText(TimeUtils.calculateTime(video_length));
            mPreviewIV.setImageBitmap(bit);
            mPreviewIV.setVisibility(View.VISIBLE);
            reMeasuredImageSize(bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and cancels the timer so the timer thread does not outlive the
        // activity.
        super.onDestroy();
        stopVideo();
        pauseTimer();
    }

    @Override
    public void onBackPressed() {
        // Reports error_no -1 with a message before closing. The on-screen back button calls this
        // method too.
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
        // 上传视频并进入下一步
        uploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                // The video is stopped first. A non-empty tip string asks for confirmation before
                // submitting; otherwise submission starts at once.
                if (!TextUtils.isEmpty(uploadTipString)) {
                    CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialogInterface, int id) {
                            // Any button other than confirm just closes the dialog without
                            // submitting.
                            if (id == CommonAlertDialog.btnConfirmId) {
                                postWitnessResultToH5();
                            }
                            return true;
                        }
                    });
                    CommonAlertDialog.setMainColor(mainColor);
                    CommonAlertDialog.showDialog(PreviewVideoActivityLan.this, "请您确认", uploadTipString, "确认", "取消", true);
                } else {
                    postWitnessResultToH5();
                }
            }
        });
        // 重新录制
        reloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that repeated taps before finish() cannot start the recorder twice.
                // All extras of this intent are copied, so the recorder gets the same settings,
                // and result code 1 matches the missing-file case.
                reloadVideo.setEnabled(false);
                stopVideo();
                setResult(1);
                Intent intent = new Intent(PreviewVideoActivityLan.this, RecordVideoActivityLan.class);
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
        // Without a main colour, the layout's own button and progress drawables are kept.
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable normalDrawable = SkinCompatResources.getDrawableWithMainColor(this,
                    R.drawable.skin_fxc_kh_record_video_submit_btn, mainColor);
            uploadVideo.setBackground(normalDrawable);

            // 设置播放进度条背景颜色和主色调
            Drawable backgroundDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_record_video_preview_psb_progress), "#000000");
            Drawable progressDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_record_video_preview_psb_progress), mainColor);
            // The background layer is tinted black, and both progress layers use the main colour.
            // The ids let ProgressBar find each layer.
            Drawable[]progressArrays = new Drawable[]{backgroundDrawable, progressDrawable, progressDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(progressArrays);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            mPlayProgressBar.setProgressDrawable(layerDrawable);

        }
    }

    /**
     * <p>方法描述：播放视频</p>
     */
    private void playVideo( ) {
        // The player is created and prepared only on the first play or after a release. Later
        // calls reuse it, so play after pause resumes where it stopped.
        if (player == null) {
            player = new MediaPlayer();
            player.reset();
            player.setDisplay(mPreviewSH);
            try {
                player.setDataSource(fileName);
                player.prepare();
                // Restores the stopped view, empties the bar and shows the first frame again. The
                // player is kept, and MediaPlayer.start in the completed state restarts from the
                // beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setPlayViewStatus(PLAY_STATUS_STOP);
                        mPlayProgressBar.setProgress(0);
                        mPreviewIV.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtils.calculateTime(video_length));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // When preparing fails, the player is released and playback retried every 200 ms.
                // No retry limit exists, so a file that can never be prepared keeps retrying until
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
                }, 200);
            }
        }

        try {
            // Starting only when not already playing keeps repeated taps from restarting the timer
            // while playback runs.
            if ((player != null) && (!player.isPlaying())) {
                setPlayViewStatus(PLAY_STATUS_PLAYING);
                player.start();
                startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>方法描述：暂停播放视频</p>
     */
    private void pauseVideo( ) {
        // Cancelling the timer freezes the countdown text. The stopped view hides the progress bar
        // and shows the play button, but the frame image stays hidden.
        if (player == null) {
            return;
        }
        player.pause();
        setPlayViewStatus(PLAY_STATUS_STOP);
        pauseTimer();
    }

    /**
     * <p>方法描述：重新播放视频</p>
     */
    private void replayVideo( ) {
        // Seeks to zero and starts, whether playing or paused. The view status is left unchanged,
        // and the timer is restarted so the countdown follows the new position.
        if (player == null) {
            return;
        }
        pauseTimer();
        player.seekTo(0);
        player.start();
        mPlayProgressBar.setProgress(0);
        startTimer();
    }

    private void stopVideo( ) {
        // Resets the view and releases the player; a later playVideo builds a new one. The timer
        // is not cancelled here, but its task skips updates while player is null.
        if (player != null) {
            setPlayViewStatus(PLAY_STATUS_STOP);
            tvTime.setText(TimeUtils.calculateTime(video_length));
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * <p>方法描述：设置播放视图状态</p>
     */
    private void setPlayViewStatus(int mStatus) {
        // PLAYING hides the first-frame image, while STOP does not show it again. Callers that
        // need it, such as onCompletion and surfaceDestroyed, make it visible themselves.
        if (mStatus == PLAY_STATUS_PLAYING) {
            mPreviewIV.setVisibility(View.GONE);
            playVideo.setVisibility(View.GONE);
            playText.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            mCtlBtnLayout.setVisibility(View.VISIBLE);
            mPlayProgressBar.setVisibility(View.VISIBLE);
        } else if (mStatus == PLAY_STATUS_STOP) {
            playVideo.setVisibility(View.VISIBLE);
            playText.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            mCtlBtnLayout.setVisibility(View.GONE);
            mPlayProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * <p>方法描述：停止计时器</p>
     */
    private void pauseTimer( ) {
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
    }

    /**
     * <p>方法描述：开始计时器</p>
     */
    private void startTimer( ) {
        // A timer still running, such as after the video played to its end, is cancelled first.
        pauseTimer();
        palyTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so view changes go through runOnUiThread. The
        // first run comes after 200 ms, then every 200 ms.
        palyTimer.schedule(new TimerTask() {
            @Override
            public void run( ) {
                // Returns early once pauseTimer has cleared the field, even if this task was
                // already under way.
                if (palyTimer == null) {
                    return;
                }

                try {
                    if ((player != null) && player.isPlaying()) {
                        final int position = player.getCurrentPosition();
                        final int duration = player.getDuration();
                        // Remaining time in whole seconds, truncated: a duration of 15000 ms at
                        // position 3400 gives 11600 / 1000 = 11.
                        final String time = TimeUtils.calculateTime((duration - position) / 1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run( ) {
                                tvTime.setText(time);
                                mPlayProgressBar.setMax(duration);
                                // The bar's maximum is the duration in milliseconds. Math.min
                                // keeps the progress from passing the maximum.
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
     * <p>方法描述：按宽高比微调显示的图片</p>
     *
     * @param image 首帧图片
     */
    private void reMeasuredImageSize(final Bitmap image) {
        // A null frame leaves the layout at its XML size.
        if (image == null) {
            return;
        }
        // Waits for a layout pass so the container has a measured height, and removes itself so it
        // runs once. For a 720x1280 frame and a 600 px height, width = 720 / 1280 * 600 + 0.5 =
        // 338 and height = 600.
        mPreviewIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout( ) {
                mPreviewIV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float width = image.getWidth();
                float height = image.getHeight();
                float layoutHeight = mPreviewLayout.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
                params.width = (int) (width / height * layoutHeight + 0.5f);
                params.height = (int) (layoutHeight + 0.5f);

                mPreviewLayout.setLayoutParams(params);
            }
        });
    }

    private void postWitnessResultToH5() {
        // Nothing happens, not even the loading dialog, when the path is empty or the file is
        // gone.
        if (TextUtils.isEmpty(fileName) || !new File(fileName).exists()) {
            return;
        }
        // The loading dialog stays up while a background thread reads and encodes the whole file.
        showDialog(this, "数据提交中...");
        new Thread() {
            @Override
            public void run( ) {
                final JSONObject jsonObj = new JSONObject();
                try {
                    // Only "2" sends the path; any other value, null included, sends a data URI
                    // with the Base64 content.
                    if ("2".equals(resultType)) {
                        jsonObj.put("filePath", fileName);
                    } else {
                        jsonObj.put("videoBase64", "data:video/mp4;base64," + getBase64FromInputStream(new FileInputStream(fileName)));
                    }
                    jsonObj.put("error_no", "0");
                    jsonObj.put("start_time", start_time);
                    jsonObj.put("video_length", video_length);
                } catch (Exception e) {
                    // Any failure while building the result sets error_no to -1 with a message.
                    // Keys already put remain in the object.
                    e.printStackTrace();
                    try {
                        jsonObj.put("error_no", "-1");
                        jsonObj.put("error_info", "读取视频文件失败");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // The result is delivered on the UI thread. setCallbackResult gets it first; only
                // when that returns false does an AppMessage go out, using the module name or
                // "open" when empty. The activity then finishes with RESULT_OK on the error path
                // too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run( ) {
                        // 把结果通过回调方式返回
                        if (!setCallbackResult(jsonObj)) {
                            // 一体化结果回调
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
     * Static, so every instance shares one loading dialog; showing a new one dismisses the old.
     */
    private static AlertDialog dialog = null;

    public static void showDialog(final Context context, String tv) {
        if (null != dialog && dialog.isShowing()) {
            dismssDialog();
        }
        final View v = View.inflate(context, R.layout.fxc_kh_record_video_load_dialog, null);
        TextView tv_dialog_msg = (TextView) v.findViewById(R.id.tv_dialog_msg);
        if (null != tv_dialog_msg && !TextUtils.isEmpty(tv)) {
            tv_dialog_msg.setText(tv);
        }
        // 创建自定义对话框
        dialog = new AlertDialog.Builder(context, R.style.FXC_video_LoadingDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(v);
    }


    /**
     * Can be called with no dialog present; it also clears the field, so the next showDialog
     * starts fresh.
     */
    public static void dismssDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }


    /**
     * Reads 100 bytes at a time until read returns -1, keeping the whole file in memory. NO_WRAP
     * yields one line with no line breaks: a 300-byte file takes three reads and gives 400
     * characters.
     */
    public static String getBase64FromInputStream(InputStream inputStream) {
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int count = 0;
            while ((count = inputStream.read(buffer, 0, 100)) > 0) {
                baos.write(buffer, 0, count);
            }
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after the streams are closed in finally, whether reading succeeded or not.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * <p>方法描述：通知H5端录制结果</p>
     *
     * @param error_no   错误号
     * @param error_info 错误信息
     */
    private void postWitnessResultToH5(int error_no, String error_info) {
        // Here error_no is put as an int, while the submit path puts the strings "0" or "-1".
        // Delivery works the same way, but this method does not finish; its caller does.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("error_no", error_no);
            jsonObj.put("error_info", error_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 把结果通过回调方式返回
        if (!setCallbackResult(jsonObj)) {
            // 一体化结果回调
            AppMessage appMessage = new AppMessage(TextUtils.isEmpty(moduleName) ? "open" : moduleName, 60031, jsonObj);
            MessageManager.getInstance(getApplicationContext()).sendMessage(appMessage);
        }
    }
}
