/*
 * Runs the customer side of a two-way video witness session on EvsaVelCoreSDK. It registers itself
 * for the SDK's connection, text and data-channel callbacks, binds remote and local video to two
 * SurfaceViews, and shows bandwidth, a recording clock and agent messages. Two daemon timers post
 * to mHandler every second: one binds video streams once they are ready, the other refreshes the
 * up/down rates. Lifecycle methods open audio and video on resume and close them on pause.
 * Data-channel messages decide the outcome: success, reject, a refresh notice, or forwarding the
 * raw text. Success, reject and forwarded results end in finishVideo, which stops the timers,
 * leaves the room, releases the SDK and closes the activity; hang-up, the confirm buttons of the
 * error dialogs and destruction before finishVideo also send a cancel request through
 * exitRoomRequest.
 */
package com.jalvirex.fxc.evsavel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelTextMsgEvent;
import com.soltetra.evsavel.EvsaVelTransDataEvent;
import com.jalvirex.evsavel.R;
import com.jalvirex.fxc.evsavel.constants.EvsaVelConfigService;
import com.jalvirex.fxc.evsavel.constants.VideoConstants;
import com.jalvirex.fxc.evsavel.requests.CancelQueueRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.tools.TimeUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证
 */
public class EvsaVelVideoWitnessActivityNew extends OpenAcBaseActivity implements EvsaVelBaseEvent, EvsaVelTextMsgEvent, View.OnClickListener, EvsaVelTransDataEvent {

    /**
     * SDK instance from EvsaVelCoreSDK.getInstance, bound in initSDK; every camera, speech,
     * surface and data-channel call goes through it.
     */
    private EvsaVelCoreSDK mVideoSDK;

    private View mStatusBar;

    /**
     * Local preview surface; checkVideoStatus binds user -1 to it, and adjustLocalVideo resizes
     * its parent.
     */
    private SurfaceView myView;
    /**
     * Remote surface for the seat user; it is drawn on top of other surfaces and made transparent
     * in initVideoLayout.
     */
    private SurfaceView otherView;
    private View holdDown;
    private TextView tv_userUp;
    private TextView tv_userDown;
    private TextView tv_customId;
    private ImageView mSwitchCamera;
    /**
     * Screen-bright wake lock created in onCreate, acquired in onResume and released in onPause,
     * so each acquire has one matching release.
     */
    private PowerManager.WakeLock wakeLock;
    private TextView tvRecordTime;

    private ImageView ivHeadRect;

    /**
     * Set in onPause and cleared in onResume; checkVideoStatus returns at once while it is true,
     * so no surface is bound when the activity is not visible.
     */
    private boolean isPaused = false;
    /**
     * Set once the witness result has arrived; onPause then skips closing camera and speech,
     * because finishVideo is already tearing the session down.
     */
    private boolean isFinish = false;
    /**
     * Set at the start of finishVideo so onDestroy does not send a second exit request or repeat
     * the teardown.
     */
    private boolean isVideoFinished = false;

    /**
     * Message codes that the timer tasks post to mHandler: 0 triggers checkVideoStatus and 2
     * triggers getNetStatus.
     */
    static final int ACTION_CHECK_VIDEO = 0;
    static final int ACTION_GET_NET = 2;

    private String mStaffTips;

    /**
     * Headers from the launching intent, passed unchanged to the CancelQueueRequest in
     * exitRoomRequest.
     */
    private HashMap<String, String> mRequestHeaders;

    /**
     * Latest upload and download rates, filled by getNetStatus each second.
     */
    private float userUp;
    private float userDown;


    private LinearLayout msgLayout;
    private ScrollView scrollView;
    private RelativeLayout scrollViewContent;


    //参数和扩展参数
    private HashMap<String, String> queueParams;
    /**
     * Lazily built in createEventParams and then reused for every statistics event, so keys
     * written by one caller stay in the map for later events.
     */
    private HashMap<String, String> eventParams;

    /**
     * Raw ext_param intent extra, added as extParam to every result JSON in postWitnessResultToH5.
     */
    private String ext_param;


    /**
     * Daemon timers. The video-check timer first fires after one second and the network timer
     * fires at once; both repeat every second until finishVideo cancels them.
     */
    private Timer mVideoCheckTimer = new Timer(true);
    private TimerTask mVideoCheckTask;
    private Timer mNetTimer = new Timer(true);
    private TimerTask mNetTask;

    /**
     * Remember whether each stream is already bound to its surface, so checkVideoStatus binds it
     * only once; refreshAV and the disconnect callbacks reset them to force a rebind.
     */
    private boolean isOtherVideoOpened = false;
    private boolean isSelfVideoOpened = false;

    /**
     * Seconds shown on the recording clock. It is reset only when startRecordTimerTask creates the
     * timer.
     */
    private int mTimeCount;
    /**
     * Stays non-null after stopMediaRecorder cancels it, so startRecordTimerTask cannot start a
     * second clock later in the same activity.
     */
    private Timer mTimer; // 录制计时器

    private ScrollView scrollNotice;
    /**
     * hangUpText from the queue parameters, read in initData.
     */
    private String holdDownText;

    /**
     * Optional font size from the queue parameters, parsed with Float.parseFloat for agent
     * messages that use the USR:0: prefix.
     */
    private String msgTextSize;


    /**
     * Built with the activity, so handleMessage runs on the thread that created it; this lets the
     * timer threads trigger view and SDK work there instead of on their own threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what ==  ACTION_CHECK_VIDEO){
                checkVideoStatus();
            }else if(msg.what == ACTION_GET_NET){

                getNetStatus();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets up a translucent full-screen window, creates the wake lock and keeps the screen on.
     * When transformer is null, SDK and layout setup are skipped, and onResume, onPause and
     * onDestroy skip their SDK work too.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: initSDK creates mVideoSDK, getCustomServiceId needs it, and
        // initVideoLayout shows the custom id and reads mStaffTips, which initData sets.
        if(transformer != null){
            initSDK();
            getCustomServiceId();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, createEventParams(null,null));

            initVideoLayout();
            initMainColor();
        }
    }

    /**
     * Tints the head frame, the notice frame background and the custom-id badge with transformer's
     * main color. When that color is empty, the layout's own drawables stay as they are.
     */
    private void initMainColor() {

        String mainColor = transformer.getMainColor();

        if (!TextUtils.isEmpty(mainColor)) {
            Drawable setDrawable = PictureUtils.setDrawableColor(ivHeadRect.getDrawable(), mainColor);
            ivHeadRect.setImageDrawable(setDrawable);

            Drawable drawable = getResources().getDrawable(R.drawable.fxc_kh_base_video_dialog_notice_bg);
            Drawable drawable1 = PictureUtils.setDrawableColor(drawable, mainColor);
            findViewById(R.id.dialog_notice_frame).setBackgroundDrawable(drawable1);

            Drawable drawable2 = getResources().getDrawable(R.drawable.fxc_kh_video_kf_info_bg);
            Drawable drawable3 = PictureUtils.setDrawableColor(drawable2, mainColor);
            tv_customId.setBackgroundDrawable(drawable3);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.skin_fxc_kh_v4_evsavel_activity_video_witness;
    }

    /**
     * scrollNotice and scrollView are looked up by the same id, so they refer to the same
     * ScrollView.
     */
    @Override
    protected void findViews() {
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);
        scrollNotice = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        mStatusBar = findViewById(R.id.status_bar);

    }

    /**
     * Starts both polling timers and reads the intent extras. intent_all_params must be present,
     * because hangUpText and msgTextSize are read from it directly.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();

        mVideoCheckTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_CHECK_VIDEO);
            }
        };
        mVideoCheckTimer.schedule(mVideoCheckTask, 1000, 1000);


        mNetTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_GET_NET);
            }
        };
        mNetTimer.schedule(mNetTask, 0, 1000);

        mStaffTips = getIntent().getStringExtra("staffTips");
        ext_param = getIntent().getStringExtra("ext_param");
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
        holdDownText = queueParams.get("hangUpText");
        msgTextSize = queueParams.get("msgTextSize");
    }


    /**
     * The hang-up view goes through onClick to onBackPressed; the camera switch calls the SDK's
     * static camera helper directly.
     */
    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvsaVelCoreSDK.mCameraHelper.SwitchCamera();
            }
        });
    }


    /**
     * Asks the SDK for the user name of the current seat and stores it on transformer as the
     * custom id that initVideoLayout displays.
     */
    private void getCustomServiceId() {
        String customId = mVideoSDK.GetUserName(transformer.getSeatId());
        transformer.setCustomId(customId);
    }


    /**
     * Polled once a second through mHandler. It binds the remote stream once the seat is set and
     * its camera state is non-zero, and binds the local stream once camera state -1 reads 2 with a
     * non-zero width. The first remote bind also starts the recording clock.
     */
    private void checkVideoStatus() {
        int seatId = transformer.getSeatId();
        if (isPaused) {
            return;
        }

        if (!isOtherVideoOpened && seatId != 0 && mVideoSDK.GetCameraState(seatId) != 0) {
            SurfaceHolder holder = otherView.getHolder();
            // When SDK option 83 is not 5, the surface is set to RGB_565 and sized to the stream's
            // own width and height before SetVideoPos. When it is 5, the video helper bound in
            // initVideoLayout or onResume drives the surface instead.
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(mVideoSDK.GetUserVideoWidth(seatId), mVideoSDK.GetUserVideoHeight(seatId));
            }
            Surface surface = holder.getSurface();
            mVideoSDK.SetVideoPos(seatId, surface, 0, 0, 0, 0);
            isOtherVideoOpened = true;
            startRecordTimerTask();
        }

        if (!isSelfVideoOpened && mVideoSDK.GetCameraState(-1) == 2 && mVideoSDK.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder holder = myView.getHolder();
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1), mVideoSDK.GetUserVideoHeight(-1));
            }
            Surface surface = holder.getSurface();
            mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
            isSelfVideoOpened = true;
        }
    }


    /**
     * Registers this activity for the SDK's base, text and data-channel events and starts its
     * sensor helper. When transformer reports a network status, it sends "SYS:10010|" plus
     * manufacturer and model plus "|" plus that status over the data channel to user -1.
     */
    private void initSDK() {
        mVideoSDK = EvsaVelCoreSDK.getInstance(EvsaVelVideoWitnessActivityNew.this);
        mVideoSDK.SetBaseEvent(EvsaVelVideoWitnessActivityNew.this);
        mVideoSDK.mSensorHelper.InitSensor(EvsaVelVideoWitnessActivityNew.this);
        mVideoSDK.SetTextMessageEvent(EvsaVelVideoWitnessActivityNew.this);
        mVideoSDK.SetTransDataEvent(EvsaVelVideoWitnessActivityNew.this);

        String model = Build.MODEL;
        String manuFactur = Build.MANUFACTURER;

        String netWorkStatus = transformer.getNetWorkStatus();
        if (!TextUtils.isEmpty(netWorkStatus)) {
            String sysMessage = "SYS:10010|" + manuFactur + " " + model + "|"
                    + netWorkStatus;
            mVideoSDK.TransBuffer(-1, sysMessage.getBytes(), sysMessage.getBytes().length);
        }
    }

    /**
     * 处理视频画面跟布局
     */
    private void initVideoLayout() {
        // Label is the service tip text or "客服号", then the custom id; a non-empty staffTips extra
        // replaces the whole text.
        if (transformer.getServiceTipString() != null)
            tv_customId.setText(transformer.getServiceTipString() + "：" + transformer.getCustomId());
        else
            tv_customId.setText("客服号：" + transformer.getCustomId());

        if (!TextUtils.isEmpty(mStaffTips)) {
            tv_customId.setText(mStaffTips);
        }


        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        otherView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        otherView.setZOrderOnTop(true);

        // With SDK option 95 equal to 3, the static camera helper follows the local surface's
        // lifecycle and also decides camera count and front selection below.
        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
        }
        if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
        }
        otherView.getHolder().setKeepScreenOn(true);
        myView.setOnClickListener(this);
        // A non-zero videoOverlay in the config switches the local holder to push-buffer type.
        if (EvsaVelConfigService.initConfig().videoOverlay != 0) {
            myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
            if (EvsaVelCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                mSwitchCamera.setVisibility(View.VISIBLE);
                EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(
                        EvsaVelCoreSDK.mCameraHelper.CAMERA_FACING_FRONT);
            }
        } else {
            // Without option 95 equal to 3, the switch button appears only when the SDK lists more
            // than one capture device, and the first name containing "Front" is selected.
            String[] videoCaptures = mVideoSDK.EnumVideoCapture();
            if (videoCaptures != null && videoCaptures.length > 1) {
                mSwitchCamera.setVisibility(View.VISIBLE);
                for (int i = 0; i < videoCaptures.length; i++) {
                    String strName = videoCaptures[i];
                    if (strName.indexOf("Front") >= 0) {
                        mVideoSDK.SelectVideoCapture(strName);
                        break;
                    }
                }
            }
        }
        // showVideoKinds "0" shows only the remote view and "1" only the local view; any other
        // value leaves both as laid out.
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        }
        ivHeadRect.setVisibility("1".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.GONE);
        holdDown.setVisibility("0".equals(transformer.getIsShowHangUp()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(holdDownText)) {

        }
        // Runs once, after the first layout pass: the listener removes itself, sizes the
        // status-bar spacer to the real status-bar height, then calls adjustLocalVideo, which
        // needs measured heights.
        mStatusBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mStatusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int statusBarHeight = StatusBarUtil.getStatusBarHeight(EvsaVelVideoWitnessActivityNew.this);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        mStatusBar.setLayoutParams(layoutParams);
                        adjustLocalVideo();
                    }
                }
        );


    }


    /**
     * QueryUserStateInt returns an int, so the division by 1000 gives whole units before it
     * becomes a float: 2500 gives 2, shown as "上行：2.0KB/S".
     */
    private void getNetStatus() {
        userUp = mVideoSDK.QueryUserStateInt(-1, 9) / 1000;
        userDown = mVideoSDK.QueryUserStateInt(transformer.getSeatId(), 9) / 1000;
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        tv_userUp.setText("上行：" + userUp + "KB/S");
        tv_userDown.setText("下行：" + userDown + "KB/S");
    }

    /**
     * Opens camera and speech for the seat user and for the local user -1, then clears both bound
     * flags so the next checkVideoStatus tick binds the surfaces again.
     */
    private void refreshAV() {
        mVideoSDK.UserCameraControl(transformer.getSeatId(), 1);
        mVideoSDK.UserSpeakControl(transformer.getSeatId(), 1);
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rebinds the remote surface to the video helper when option 83 is 5, reopens audio and video
     * through refreshAV, lets polling resume and takes the wake lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(transformer != null ){
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
            }
            refreshAV();
        }
        isPaused = false;
        if (null != wakeLock)
            wakeLock.acquire();
    }

    /**
     * Closes camera and speech on both sides while in the background, unless a result has already
     * set isFinish, and releases the wake lock taken in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;

        if(transformer != null){
            if (!isFinish) {
                mVideoSDK.UserCameraControl(transformer.getSeatId(), 0);
                mVideoSDK.UserSpeakControl(transformer.getSeatId(), 0);
                mVideoSDK.UserCameraControl(-1, 0);
                mVideoSDK.UserSpeakControl(-1, 0);
            }
        }

        if (null != wakeLock)
            wakeLock.release();
    }

    /**
     * Scales the local preview's parent to the frame's measured height and keeps the ratio from
     * SDK options 38 and 39: width = option39 × height / option38. With 640 and 480 and a height
     * of 800, width is 600. If the width exceeds the screen, for example 1200 on a 1080 screen, a
     * left margin of -60 centers it. The frame itself is set to screen width and that height.
     */
    public void adjustLocalVideo() {
        float mVideoWidth = EvsaVelCoreSDK.GetSDKOptionInt(38);
        float mVideoHeight = EvsaVelCoreSDK.GetSDKOptionInt(39);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.frame_local_area);

        float dstheight = layout.getMeasuredHeight();
        float dstwidth = mVideoHeight * dstheight / mVideoWidth;

        ViewGroup vg = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams svLayoutParams = (FrameLayout.LayoutParams) vg.getLayoutParams();
        svLayoutParams.width = (int) dstwidth;
        svLayoutParams.height = (int) dstheight;

        if (dstwidth > outMetrics.widthPixels) {
            svLayoutParams.setMargins((int) -((dstwidth - outMetrics.widthPixels) / 2.0f), 0, 0, 0);
        }
        vg.setLayoutParams(svLayoutParams);

        ViewGroup.LayoutParams vp = layout.getLayoutParams();
        vp.width = outMetrics.widthPixels;
        vp.height = (int) dstheight;
        layout.setLayoutParams(vp);
    }


    /**
     * Destruction that did not go through finishVideo, for example when the system closes the
     * activity, still sends an abnormal exit request and tears down the SDK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(transformer !=null && !isVideoFinished) {
            exitRoomRequest("1");
            finishVideo();
        }
    }

    /***
     * 服务端连接断开回调
     *
     * @param errorCode
     */
    @Override
    public void OnEvsaVelLinkCloseMessage(int errorCode) {
        // Shows a one-button error dialog. Only confirm sends the abnormal exit, records a
        // local-connect error event and finishes.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                // Only the confirm button leaves the room. Other buttons just dismiss the
                // dialog, and the video stays stopped.
                if (which == CommonAlertDialog.btnConfirmId) {

                    exitRoomRequest("1");
                    //网络连接异常，退出视频见证
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR + "", "网络连接异常"));
                    finishVideo();

                }

                return true;
            }

        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(EvsaVelVideoWitnessActivityNew.this, "视频见证提示", "网络连接异常,请退出重试!", "确定", null, true);

        // Both streams are closed right away, whatever the user later picks in the dialog.
        if (isOtherVideoOpened) {
            mVideoSDK.UserCameraControl(transformer.getSeatId(), 0);
            mVideoSDK.UserSpeakControl(transformer.getSeatId(), 0);
            isOtherVideoOpened = false;
        }
        if (isSelfVideoOpened) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
    }

    @Override
    public void OnEvsaVelConnectMessage(boolean bSuccess) {
    }

    /**
     * 进入房间回调
     */
    @Override
    public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }


    @Override
    public void OnEvsaVelLoginMessage(int dwUserId, int errorCode) {
    }

    /**
     * A change in room population reopens audio and video and forces both surfaces to be rebound.
     */
    @Override
    public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
        refreshAV();
    }

    @Override
    public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // The seat id is updated on both enter and leave events, so it always holds the last user
        // reported by the SDK.
        transformer.setSeatId(dwUserId);
        // When a user leaves, only the remote state is cleared. The dialog's confirm button
        // exits the room and closes the session.
        if (!bEnter) {
            mVideoSDK.UserCameraControl(dwUserId, 0);
            mVideoSDK.UserSpeakControl(dwUserId, 0);
            isOtherVideoOpened = false;

            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    if (which == CommonAlertDialog.btnConfirmId) {
                        exitRoomRequest("1");
                        //服务器端网络异常提示用户退出视频见证
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(VideoConstants.ERROR_CODE_SERVICE_CONNECT_ERROR + "", "座席端网络连接异常"));
                        finishVideo();
                    }

                    return true;
                }
            });

            CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);

            CommonAlertDialog.showDialog(EvsaVelVideoWitnessActivityNew.this, "视频见证提示", "座席端网络连接异常,请退出重试!", "确定", null, true);
        } else {
            // On enter, the remote surface is rebound to the video helper when option 83 is 5, and
            // both streams are reopened through refreshAV.
            transformer.setSeatId(dwUserId);
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
            }
            refreshAV();
        }
    }


    /**
     * 退出见证房间
     */
    public void exitRoomRequest(String abnormalExit) {

        HashMap<String, String> deleteMap = transformer.createParameterMap();

        deleteMap.put("user_id", transformer.getUserId());
        deleteMap.put("branch_id", transformer.getOrgId());
        deleteMap.put("biz_type", transformer.getBizType());
        deleteMap.put("abnormal_exit", abnormalExit);

        if (queueParams != null)
            deleteMap.putAll(queueParams);

        stopMediaRecorder();

        CancelQueueRequest deleteRequest = new CancelQueueRequest(deleteMap, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A missing error_no counts as -1, so a response without it is logged as an error
                // with error_info or its default text.
                int errorNo = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info", "501302:服务器异常了！");
                if (errorNo != 0) {
                    MyLogger.e(errorInfo);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
            }
        });
        startTask(deleteRequest);

    }

    /**
     * The hang-up view follows the back-key path, so both show the same confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fxc_kh_two_way_hold_down) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        showHoldDownAlert();
    }

    /**
     * When isShowHangUp is "0", the user only sees a tip and cannot leave. Otherwise a two-button
     * dialog is shown whose cancel button, "执意退出", hangs up.
     */
    private void showHoldDownAlert() {

        if ("0".equals(transformer.getIsShowHangUp())) {
            Common.tips(EvsaVelVideoWitnessActivityNew.this,"视频见证过程中，请不要离开");
            return;
        }

        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                // Only the "执意退出" button hangs up. "继续见证" just dismisses the dialog.
                if (which == CommonAlertDialog.btnCancelId) {
                    holdDown();
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN,createEventParams(VideoConstants.ERROR_CODE_USER_CANCEL+"","用户主动退出"));
                }

                return true;
            }
        });

        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);

        CommonAlertDialog.showDialog(EvsaVelVideoWitnessActivityNew.this, "视频见证提示", "自行退出视频见证将导致本次视频提交失败，请您等待坐席结束见证。",
                "继续见证", "执意退出", true);
    }

    /**
     * 关闭页面
     */
    private void holdDown() {
        mVideoSDK.TransBuffer(-1, ("SYS:10002").getBytes(), ("SYS:10002").getBytes().length);
        exitRoomRequest("0");
        postWitnessResultToH5("20000", null, null);
        finishVideo();
    }

    /**
     * 在UI线程中更新录制时间
     */
    private void startRecordTimerTask() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer(true);
        mTimeCount = 0;
        mRecordTimerTask = new RecordTimerTask();
        mTimer.schedule(mRecordTimerTask, 1000, 1000);
    }


    private void stopMediaRecorder() {
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * isVideoFinished is set first so onDestroy skips a second teardown. Any exception while
     * cancelling timers or releasing the SDK is printed, and finish() still runs.
     */
    private void finishVideo() {
        isVideoFinished = true;
        try {
            //销毁定时器和定时任务
            mNetTask.cancel();
            mNetTimer.cancel();

            mVideoCheckTask.cancel();
            mVideoCheckTimer.cancel();

            //视频SDK回收

            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }


    /**
     * Runs on the timer thread and moves the count increment and the text update to the UI thread,
     * so mTimeCount is only changed there.
     */
    class RecordTimerTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    mTimeCount++;
                    tvRecordTime.setText(TimeUtils.calculateTime(mTimeCount));
                }
            });
        }
    }

    /**
     * Task scheduled by startRecordTimerTask.
     */
    private RecordTimerTask mRecordTimerTask;


    /**
     * 回调结果
     *
     * @param message     消息
     * @param videoFlag   见证结果标识
     * @param rejectReason 驳回原因
     */
    private void postWitnessResultToH5(final String message, final String videoFlag, final String rejectReason) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject resultJson = new JSONObject();
                try {

                    if (message != null) {
                        resultJson.put("message", message);
                    }

                    if (videoFlag != null) {
                        resultJson.put("videoFlag", videoFlag);
                    }

                    if (rejectReason != null) {
                        resultJson.put("rejectReason", rejectReason);
                    }

                    resultJson.put("extParam", ext_param);

                    if (!setCallbackResult(resultJson)) {
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, resultJson);
                        MessageManager.getInstance(EvsaVelVideoWitnessActivityNew.this).sendMessage(appMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    //接收文本消息回调方法：
    @Override
    public void OnEvsaVelTextMessage(int fromUserid, int toUserid, boolean secret,
                                     String textmessage) {

        // String.replace removes every occurrence of the prefix, not only the leading one.
        // "USR:0:hello" shows as "坐席 hello", with the first two characters, "坐席", colored by the
        // span over 0..2 and the text size taken from msgTextSize when set.
        if (!TextUtils.isEmpty(textmessage) && textmessage.startsWith("USR:0:")) {
            String msg = textmessage.replace("USR:0:", "");

            msgLayout.setVisibility(View.VISIBLE);
            View msgView = View.inflate(this, R.layout.fxc_kh_video_msg_item, null);
            TextView tvMessageContent = (TextView) msgView.findViewById(R.id.tv_message_content);

            SpannableStringBuilder ssb = new SpannableStringBuilder("坐席 " + msg);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#51B4FE")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMessageContent.setText(ssb);

            if (!TextUtils.isEmpty(msgTextSize)) {
                tvMessageContent.setTextSize(Float.parseFloat(msgTextSize));
            }
            msgLayout.addView(msgView);

            scrollToBottom(scrollView, scrollViewContent);
        } else if (!TextUtils.isEmpty(textmessage) && textmessage.startsWith("USR:1000:")) {
            String msg = textmessage.replace("USR:1000:", "");

            msgLayout.setVisibility(View.VISIBLE);
            View msgView = View.inflate(this, R.layout.fxc_kh_video_msg_item, null);
            TextView tvMessageContent = (TextView) msgView.findViewById(R.id.tv_message_content);
            tvMessageContent.setText(TextUtil.fromHtml(msg));
            msgLayout.addView(msgView);

            scrollToBottom(scrollView, scrollViewContent);
        } else if (!TextUtils.isEmpty(textmessage) && textmessage.startsWith("USR:1002:")) {
            showToastMsg(textmessage.replace("USR:1002:", ""));
        }
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread. Inflation or toast errors are
     * printed and not thrown.
     */
    private void showToastMsg(final String msgBody) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View layout = View.inflate(EvsaVelVideoWitnessActivityNew.this, R.layout.fxc_kh_video_toast_msg, null);
                    TextView tvMessageContent = (TextView) layout.findViewById(R.id.tv_message_content);
                    tvMessageContent.setText(msgBody);
                    tvMessageContent.setTextColor(Color.parseColor("#FF0000"));

                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 默认滚动到最底部
     *
     * @param inner
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {

        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // 内层高度超过外层时的滚动距离
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.smoothScrollTo(0, offset);
            }
        });
    }


    @Override
    public void OnEvsaVelTransFile(int dwUserId, String FileName, String TempFilePath,
                                   int dwFileLength, int wParam, int lParam, int dwTaskId) {
    }

    @Override
    public void OnEvsaVelSDKFilterData(byte[] lpBuf, int dwLen) {
    }

    /**
     * 处理坐席驳回消息
     */
    private void onResultReject(String message) {
        MyLogger.e("坐席驳回透明消息 == " + message);
        String[] split = message.split(":");
        if (split.length < 2 || TextUtils.isEmpty(split[1])) {
            return;
        }
        String beforeLastNum = split[1];
        char rejectKind = beforeLastNum.charAt(beforeLastNum.length() - 1);
        if (beforeLastNum.startsWith("3")) {
            rejectKind = '7';
        }

        String rejectReasonBack = "驳回";
        if (split.length == 3 && !TextUtils.isEmpty(split[2])) {

            rejectReasonBack = split[2];
        }

        MyLogger.e("videoFlag == " + rejectKind + "rejectReason == " + rejectReasonBack);
        postWitnessResultToH5(null, rejectKind + "", rejectReasonBack);

        // Echoes only the first two fields back over the data channel. isFinish is then set before
        // finishVideo so onPause does not touch the released SDK.
        String rejects = split[0] + ":" + split[1];
        mVideoSDK.TransBuffer(-1, rejects.getBytes(), rejects.getBytes().length);
        isFinish = true;
        finishVideo();
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT, createEventParams("" + rejectKind, rejectReasonBack));
    }

    /**
     * Turns the buffer into a string with the platform charset, then URL-decodes it as UTF-8; if
     * decoding fails, the raw string is used. Every message is first recorded as a result event.
     */
    private void onBizTransBuffer(int userId, byte[] msg, int nLen) {
        String rejectMsg = new String(msg);
        try {
            rejectMsg = URLDecoder.decode(rejectMsg, "utf-8");
            //收到透明通道消息后进行处理逻辑
            MyLogger.e("收到透明通道消息：" + rejectMsg);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        Map<String, String> bizTransBufferMap = createEventParams(null, null);
        bizTransBufferMap.put("message", rejectMsg);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.valueOf("VIDEO_WITNESS_ROOM_RESULT"), bizTransBufferMap);
        // When isRejectToH5 is "1", any message, including success, is passed on raw as both
        // message and videoFlag and the session ends. Otherwise SYS:10000 must match exactly,
        // SYS:10001 only needs to appear in the text and keeps the session open, and everything
        // else goes to onResultReject.
        if ("1".equals(transformer.getIsRejectToH5())) {
            postWitnessResultToH5(rejectMsg, rejectMsg, "rejectReason");
            isFinish = true;
            finishVideo();
        } else if (rejectMsg.equals("SYS:10000")) { // 通过
            postWitnessResultToH5(null, "0", "视频见证成功");
            isFinish = true;
            finishVideo();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_SUCCESS, createEventParams("0", "视频见证成功"));
        } else if (rejectMsg.contains("SYS:10001")) { // 正在刷新
            Common.tips(this, "坐席正在刷新界面，请稍后...");
        } else {
            onResultReject(rejectMsg);
        }
    }


    // 透明通道
    @Override
    public void OnEvsaVelTransBuffer(int userid, byte[] buffer, int len) {
        MyLogger.e("收到透明通道消息：" + "OnEvsaVelTransBuffer");
        onBizTransBuffer(userid, buffer, len);
    }

    @Override
    public void OnEvsaVelTransBufferEx(int userid, byte[] buffer, int len, int wParam, int lParam, int taskid) {
        MyLogger.e("收到透明通道消息：" + "OnEvsaVelTransBufferEx");
        onBizTransBuffer(userid, buffer, len);
    }

    /**
     * @return 事件参数
     */
    @NonNull
    private Map<String, String> createEventParams(String errorNo, String eventErr) {
        if (eventParams == null) {
            if (transformer.getExtParams() != null) {
                eventParams = new HashMap<>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<>();
            }
        }
            if (eventParams != null) {
                eventParams.put("errorNo", errorNo);
                eventParams.put("event_err", eventErr);
            }

        return eventParams;
    }

}
