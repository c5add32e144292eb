/*
 * Runs the client side of a two-way video witness session. It shows the local camera and the
 * remote agent's video on two SurfaceViews, drives the TChatSdk audio, video and device calls, and
 * reports how the session ended back to the page that opened it. findViews and initData read
 * intent extras and bind views, and initViews configures them. onCreate then starts the presenter
 * and opens local and remote media, while the SurfaceHolder callbacks attach or stop each video
 * stream as its surface appears or goes away. The presenter calls back through the
 * VideoContract.View methods with chat text, network quality, bitrate, video readiness, link loss
 * and the agent's final verdict. Each verdict or exit path posts a JSON result, records a
 * statistics event and finishes the activity.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.tools.TimeUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.queue.requests.CancelQueueRequest;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that implements the presenter's view contract; in the TChatSdk calls below, user id -1
 * addresses the local user and customUser's id addresses the agent.
 */
public class TChatVideoWitnessActivityNew extends OpenAcBaseActivity implements VideoContract.View {
    // 系统调用摄像头后显示的名称
    public static final String CAMERA_NAME_BACK = "Back";
    public static final String CAMERA_NAME_FRONT = "Front";

    /**
     * Local camera preview; its Surface is kept in mSurface and handed to ShowUserVideo with the
     * current front/back flag.
     */
    private SurfaceView myView;
    /**
     * Remote agent video, drawn on top of the local preview because onCreate-time setup gives it a
     * transparent format and top z-order.
     */
    private SurfaceView customView;
    private Surface mSurface;
    private View holdDown;
    private TextView tv_customId;
    // 注意事项窗口
    private View mNoticeDialog;
    private TextView mNoticeDialogTitle;
    private TextView mNoticeDialogContent;
    private ImageView mNoticeDialogClose;
    private TextView mNetworkStatus;
    private TextView tv_userUp;
    private TextView tv_userDown;
    private PowerManager.WakeLock wakeLock;
    private String holdDownText;
    private ScrollView scrollView;
    private RelativeLayout scrollViewContent;
    private LinearLayout msgLayout;
    private HashMap<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;
    private VideoContract.Presenter mPresenter;
    private ImageView mSwitchCamera;
    /**
     * Starts true so the first selectCam and ShowUserVideo calls use the front camera; switchCam
     * flips it.
     */
    private boolean isFrontCamera = true;
    private String mStaffTips;
    private String msgTextSize;
    private RecordTimerTask mRecordTimerTask;
    private TextView tvRecordTime;
    private int mTimeCount;// 录制时间
    private Timer mTimer;
    /**
     * Set by the first userVideoReady call so the "已接通" banner is shown only once per activity.
     */
    private boolean isVideoReady;
    /**
     * Surface of customView, captured right after its callback is registered and used when that
     * surface is created.
     */
    private Surface customSurface;
    private View mTitleAreaBg;
    private RelativeLayout mTitle;
    /**
     * Guards adjustLocalVideo so the local layout is resized only for the first ready frame size.
     */
    private boolean adjustLocalVideo;
    /**
     * Guards adjustRemoteVideo in the same way for the remote view.
     */
    private boolean adjustRemoteVideo;
    /**
     * Built lazily by createEventParams and reused, so keys put into it persist across later
     * events.
     */
    private HashMap<String,String> eventParams;
    private ImageView ivHeadRect;

    private UserBean customUser = null;    // 座席

    //<editor-fold desc="四个生命周期">

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 屏幕常亮唤醒锁
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it, so it is
        // held only while the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "TwoWayVideoActivity");
        // 保持屏幕亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // Everything below needs transformer; mPresenter must already have been built by initData,
        // or start() would fail on null.
        if (null != transformer) {
            initMainColor();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, createEventParams(null, null));
            mPresenter.start();
            // Media is opened after the presenter starts, and the results of each open call are
            // logged through the presenter.
            initSdkMedia();
        }
    }

    /**
     * Tints the head frame, notice dialog background, close icon, title text and agent label with
     * the configured main colour; an empty colour leaves the layout's own colours.
     */
    private void initMainColor() {
        String mainColor = transformer.getMainColor();
        if (!TextUtils.isEmpty(mainColor)) {
            //头像框颜色
            Drawable drawable = PictureUtils.setDrawableColor(ivHeadRect.getDrawable(), mainColor);
            ivHeadRect.setImageDrawable(drawable);
            Drawable bgDrawable = getResources().getDrawable(R.drawable.fxc_kh_base_video_dialog_notice_bg);
            Drawable bg = PictureUtils.setDrawableColor(bgDrawable, mainColor);
            findViewById(R.id.dialog_notice_frame).setBackgroundDrawable(bg);

            drawable = mNoticeDialogClose.getDrawable();
            drawable = PictureUtils.setDrawableColor(drawable, mainColor);
            mNoticeDialogClose.setImageDrawable(drawable);

            mNoticeDialogTitle.setTextColor(Color.parseColor(mainColor));

            Drawable drawableRadus = getResources().getDrawable(R.drawable.fxc_tchat_kf_info_bg);
            Drawable mainRadus = PictureUtils.setDrawableColor(drawableRadus, mainColor);
            tv_customId.setBackgroundDrawable(mainRadus);
        }
    }

    private void initSdkMedia() {
        // Opens the local microphone and camera (user -1); the returned codes are only logged,
        // never checked.
        int localMicresult = TChatSdk.getInstance().UserAudioControl(-1, true);
        int localCameraResult = TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
        // Remote codes stay 0 when no agent was passed in, so the logs still report a value for
        // both sides.
        int remoteMicResult = 0;
        int remoteCameraResult = 0;
        if (null != customUser) {
            remoteMicResult = TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), true);
            remoteCameraResult = TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), true);
        }
        mPresenter.uploadLogRequest("TKMSG1010:打开本地摄像头情况" + localCameraResult + "|" + System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1010:打开远程摄像头情况" + remoteCameraResult + "|" + System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1011:打开本地麦克风情况" + localMicresult + "|" + System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1011:打开远程麦克风情况" + remoteMicResult + "|" + System.currentTimeMillis());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.skin_fxc_kh_v4_tchat_activity_video_witness;
    }

    @Override
    protected void findViews() {
        // The agent and optional staff tip come from the launching intent; customUser may be null,
        // and every later use that matters guards for that.
        customUser = getIntent().getParcelableExtra("customUser");
        mStaffTips = getIntent().getStringExtra("staffTips");
        if (customUser != null) {
            MyLogger.d(customUser.getName());
        }
        // 挂断
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        // 座席信息
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        // 网速
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        // 网络状态
        mNetworkStatus = (TextView) findViewById(R.id.tv_tchat_network_status);
        // 本地的画面
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        // 远程的画面
        customView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        //头像框
        ivHeadRect = findViewById(R.id.iv_video_head_rect);
        // 消息列表
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        // 消息列表外面包的一层scrollView，延展用的
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);
        // 注意事项窗口
        mNoticeDialog = findViewById(R.id.dialog_notice_layout);
        mNoticeDialogTitle = (TextView) findViewById(R.id.dialog_notice_title);
        mNoticeDialogContent = (TextView) findViewById(R.id.dialog_notice_content);
        mNoticeDialogClose = (ImageView) findViewById(R.id.dialog_notice_close);
        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        mTitleAreaBg = findViewById(R.id.frame_local_area_bg);
        mTitle = (RelativeLayout) findViewById(R.id.frame_local_area_title);
        // Making the remote surface transparent and placing it on top lets it overlay the local
        // preview.
        customView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        customView.setZOrderOnTop(true);
        SurfaceHolder holder = customView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.d("customView surfaceCreated");
                if (null != customUser) {
                    MyLogger.e("cUserID == " + customUser.getUserId());
                    // The remote stream is attached only once its surface exists, and detached
                    // again in surfaceDestroyed.
                    TChatSdk.getInstance().ShowUserVideo(customUser.getUserId(), customSurface, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != customUser) {
                    TChatSdk.getInstance().StopUserVideo(customUser.getUserId());
                }
            }
        });
        // Taken after addCallback so the same Surface object is later passed to ShowUserVideo.
        customSurface = holder.getSurface();
        holder.setKeepScreenOn(true);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Local video is shown with the current camera flag each time the surface is
                // recreated, e.g. after returning from the background.
                TChatSdk.getInstance().ShowUserVideo(-1, mSurface, isFrontCamera);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        mSurface = myView.getHolder().getSurface();
        // Runs once after the first layout pass: the listener removes itself, then pushes the
        // title bar down by the status bar height because the window was made translucent in
        // onCreate.
        holdDown.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holdDown.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
                layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(TChatVideoWitnessActivityNew.this), 0, 0);
                mTitle.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        // mPresenter is created here rather than through setPresenter, which is left empty.
        mPresenter = new com.jalvirex.fxc.tchat.video.witness.VideoPresenter(this, transformer);
        // The queue parameters are required: hangUpText and msgTextSize are read from them
        // directly, and exitRoomRequest merges them into the exit request.
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
        holdDownText = queueParams.get("hangUpText");
        msgTextSize = queueParams.get("msgTextSize");

    }

    @Override
    protected void initViews() {
        // Selects the front camera up front to match isFrontCamera's initial value.
        selectCam(CAMERA_NAME_FRONT);
        if (null != customUser) {
            tv_customId.setVisibility(View.VISIBLE);
            if (null != transformer.getServiceTipString()) {
                tv_customId.setText(transformer.getServiceTipString() + "：" + customUser.getName());
            } else {
                tv_customId.setText("客服：" + customUser.getName());
            }
        }
        // A non-empty staff tip replaces the agent-name label set just above.
        if (!TextUtils.isEmpty(mStaffTips)) {
            tv_customId.setVisibility(View.VISIBLE);
            tv_customId.setText(mStaffTips);
        }
        // 视频显示方式选择
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) { // 座席画面
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {// 用户自己画面
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }
        // The head frame shows only for "1", while the hang-up button hides only for "0", so a
        // missing value shows the button but not the frame.
        ivHeadRect.setVisibility("1".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.INVISIBLE);
        holdDown.setVisibility("0".equals(transformer.getIsShowHangUp()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveNotice();
            }
        });
        mNoticeDialogClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNoticeDialog.setVisibility(View.GONE);
            }
        });
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCam();
            }
        });
    }

    /**
     * Flips the flag, picks the matching device, then re-attaches the local surface so the preview
     * follows the new camera.
     */
    private void switchCam() {
        isFrontCamera = !isFrontCamera;
        selectCam(isFrontCamera ? CAMERA_NAME_FRONT : CAMERA_NAME_BACK);
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, isFrontCamera);
    }

    /**
     * Keeps the current device when its name already contains cameraName; otherwise selects the
     * first device whose name contains it, and leaves the choice unchanged if none matches. A null
     * current device always triggers the search.
     */
    private void selectCam(String cameraName) {
        String curDevice = TChatSdk.getInstance().GetCurDevice(1);
        if (null == curDevice || !curDevice.contains(cameraName)) {
            int videoDeviceNum = TChatSdk.getInstance().GetDeviceNum(1);
            for (int i = 0; i < videoDeviceNum; i++) {
                String deviceName = TChatSdk.getInstance().GetDeviceName(1, i);
                if (deviceName.contains(cameraName)) {
                    TChatSdk.getInstance().SelectDevice(1, deviceName);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    /**
     * Sends the cancel-queue request; queueParams are merged last, so any key they share with the
     * fixed fields replaces that field.
     */
    public void exitRoomRequest(String abnormal_exit) {
        HashMap<String, String> paramentesFirst = transformer.createParameterMap();
        paramentesFirst.put("user_id", transformer.getUserId());
        paramentesFirst.put("branch_id", transformer.getOrgId());
        paramentesFirst.put("biz_type", "1");
        paramentesFirst.put("abnormal_exit", abnormal_exit);
        if (null != queueParams) {
            paramentesFirst.putAll(queueParams);
        }
        CancelQueueRequest request = new CancelQueueRequest(paramentesFirst, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing error_no reads as -1 and lands in the default branch, which shows the
                // message and closes the activity.
                int errorNo = response.optInt("error_no", -1);
                String msg = response.optString("error_info", "funcNo_501302:服务器异常了！");
                switch (errorNo) {
                    case 0:
                        break;
                    case -999:
                    case -10001:
                        // Both session-expiry codes first let the plugin manager handle the
                        // timeout; only when it declines does the activity show its own logout
                        // dialog.
                        if (!TKOpenPluginManager._notifyLoginTimeout(TChatVideoWitnessActivityNew.this, transformer.getUrl())) {
                            showLogoutNoticeDialog(-999, msg);
                        }
                        break;
                    default:
                        //退出失败
                        Common.tips(TChatVideoWitnessActivityNew.this, msg);
                        finish();
                        break;
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                if (null != e) {
                   e.printStackTrace();
                }
            }
        });
        startTask(request);
    }


    //重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TChatSdk.getInstance().AudioGetVolume(2);
        // Back shows the same leave prompt as the hang-up button; the method returns false for
        // every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLeaveNotice();
        }
        return false;
    }

    private void postWitnessResultToH5(String videoFlag, String rejectReason) {
        postWitnessResultToH5(null, videoFlag, rejectReason);
    }

    /**
     * Builds the result JSON on the shared handler with only the non-null fields. When
     * setCallbackResult does not accept it, the result goes out as an AppMessage to the configured
     * module instead.
     */
    private void postWitnessResultToH5(final String message, final String videoFlag, final String rejectReason) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    if (null != message) {
                        result.put("message", message);
                    }
                    if (null != videoFlag) {
                        result.put("videoFlag", videoFlag);
                    }
                    if (null != rejectReason) {
                        result.put("rejectReason", rejectReason);
                    }
                    if (!setCallbackResult(result)) {
                        AppMessage msg = new AppMessage(transformer.getModuleName(), 60051,
                                result);
                        MessageManager.getInstance(TChatVideoWitnessActivityNew.this).sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示离开通话或者注意事项
     *
     */
    private void showLeaveNotice() {
        // When hang-up is disabled, leaving is refused with a tip and no dialog is shown.
        if ("0".equals(transformer.getIsShowHangUp())) {
            Common.tips(TChatVideoWitnessActivityNew.this, "视频见证过程中，请不要离开");
        } else {
            // 退出确认
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the "执意退出" button leaves the room. Any other choice just
                        // closes the dialog.
                        case CommonAlertDialog.btnCancelId:
                            // 通知座席端用户离开房间
                            TChatSdk.getInstance().TransBuffer(customUser.getUserId(), VideoConstants.USER_LEAVE_ROOM.getBytes(),
                                    VideoConstants.USER_LEAVE_ROOM.length());
                            //退出成功
                            postWitnessResultToH5("20000", "20000", null);
                            mPresenter.uploadLogRequest("TKMSG1021:用户主动挂断");
                            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN,
                                    createEventParams(VideoConstants.ERROR_CODE_USER_CANCEL + "", "用户主动退出"));
                            finish();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            String mainColor = null;
            if (null != transformer) {
                mainColor = transformer.getMainColor();
            }
            // The listener and colour are set on CommonAlertDialog before showDialog, so this
            // dialog uses them.
            CommonAlertDialog.setMainColor(mainColor);
            CommonAlertDialog.showDialog(TChatVideoWitnessActivityNew.this, "视频见证提示",
                    "自行退出视频见证将导致本次视频提交失败，请您等待坐席结束见证。", "继续见证", "执意退出", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customUser != null) {
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), false);
            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), false);
        }
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);
        //视频断开
        TChatSdk.getInstance().Logout();
        //音频断开
        TChatSdk.getInstance().Release();
        mPresenter.stop();
        stopMediaRecorder();
    }

    @Override
    public void updateTextlist(ChatBean usersTranslateBean) {


        // Messages are routed by prefix: "USR:1001:" opens the notice dialog, "USR:1002:" shows a
        // toast, "USR:1000:" is rendered as HTML, and all others are shown as agent text.
        if (null == usersTranslateBean || TextUtils.isEmpty(usersTranslateBean.getContent())) {
            return;
        }

        String message = usersTranslateBean.getContent();
        if (message.startsWith("USR:1001:")) {
            // replace removes every occurrence of the prefix in the message, not only the leading
            // one.
            showNoticeDialogMsg(message.replace("USR:1001:", ""));
            return;
        } else if (message.startsWith("USR:1002:")) {
            showToastMsg(message.replace("USR:1002:", ""));
            return;
        }

        if (null == message) {
            return;
        }
        View view;
        msgLayout.setVisibility(View.VISIBLE);

        view = View.inflate(this, R.layout.fxc_kh_tchat_msg_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_message_content);
        if (message.startsWith("USR:1000:")) {
            message = message.replace("USR:1000:", "");
            tv.setText(TextUtil.fromHtml(message));
        } else {
            if (message.startsWith("USR:0:")) {
                message = message.replace("USR:0:", "");
            }
            // Prefixing "坐席 " puts the two characters "坐席" at indices 0–1, which is exactly the
            // span coloured below.
            message = "坐席 " + message;
            CharSequence text = new SpannableStringBuilder(message);
            ((SpannableStringBuilder) text).setSpan(new ForegroundColorSpan(Color.parseColor("#51B4FE")),
                    0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(text);
            // The configured text size applies only to agent messages, not to HTML messages.
            if (!TextUtils.isEmpty(msgTextSize)) {
                tv.setTextSize(Float.parseFloat(msgTextSize));
            }
        }
        msgLayout.addView(view);

        // Scrolling is posted, so it runs after the new row has been added and measured.
        scrollToBottom(scrollView, scrollViewContent);
    }

    /**
     * 显示Toast提示
     *
     * @param message
     */
    private void showToastMsg(final String message) {
        // Posted to the UI thread so it also works when called off it; a custom centred view with
        // red text replaces the default toast layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View toastMsg = View.inflate(TChatVideoWitnessActivityNew.this, R.layout.fxc_kh_tchat_toast_msg, null);
                    TextView tv = (TextView) toastMsg.findViewById(R.id.tv_message_content);
                    tv.setText(message);
                    tv.setTextColor(Color.parseColor("#FF0000"));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastMsg);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An action of "1", or no action at all, shows the dialog; any other action hides it. A
     * missing isClosable also defaults to "1", so the close icon shows unless the agent sends
     * something else. Invalid JSON leaves the dialog as it was.
     */
    private void showNoticeDialogMsg(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if ("1".equals(jsonObject.optString("action", "1"))) {
                mNoticeDialog.setVisibility(View.VISIBLE);
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                String isClosable = jsonObject.optString("isClosable", "1");
                mNoticeDialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                mNoticeDialogTitle.setText(title);
                mNoticeDialogContent.setText(content);
                mNoticeDialogClose.setVisibility("1".equals(isClosable) ? View.VISIBLE : View.GONE);
            } else {
                mNoticeDialog.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 滚动最下边
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Scrolls by content height minus viewport height: 1200 content in an 800 viewport scrolls
        // to 400, while 500 content gives -300, which is clamped to 0.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            public void run() {
                if (scroll != null && inner != null) {
                    int offset = inner.getMeasuredHeight() - scroll.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    scroll.smoothScrollTo(0, offset);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Releases the wake lock taken in onResume and closes any open dialog so it does not
        // outlive the paused window.
        super.onPause();
        if (null != wakeLock) {
            wakeLock.release();
        }
        CommonAlertDialog.dismissDialog();
    }
    //</editor-fold>

    //<editor-fold desc="VideoContract.View">

    @Override
    public void linkClose(boolean isSeatSideNet) {
        // Installs the link-loss handler before showing a dialog whose only button is "确定".
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the confirm button exits. The exit request is sent with abnormal_exit "1".
                    case CommonAlertDialog.btnConfirmId:
                        exitRoomRequest("1");
                        finish();
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR,
                                createEventParams((isSeatSideNet ? VideoConstants.ERROR_CODE_SERVICE_CONNECT_ERROR :
                                        VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR) + "",
                                        isSeatSideNet ? "座席端网络连接异常" : "网络连接异常"));
                        break;
                }
                return true;
            }
        });
        // The call timer stops as soon as the link drops, before the user confirms.
        stopMediaRecorder();
        String mainColor = null;
        if (null != transformer) {
            mainColor = transformer.getMainColor();
        }
        CommonAlertDialog.setMainColor(mainColor);
        CommonAlertDialog.showDialog(TChatVideoWitnessActivityNew.this, "视频见证提示",
                isSeatSideNet ? "座席端网络连接异常,请退出重试!" : "网络连接异常,请退出重试!"
                , "确定", null, true);

    }

    @Override
    public void receiverTransbuff(String removeFlag) {
        try {
            // valueOf looks the event up by name; the catch keeps a missing constant or a failing
            // statistics call from blocking the result handling below.
            Map<String, String> params = createEventParams(null, null);
            params.put("message", removeFlag);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.valueOf("VIDEO_WITNESS_ROOM_RESULT"),
                    params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With reject-to-H5 enabled, every flag, including success, is posted as both message and
        // videoFlag and the activity closes.
        if ("1".equals(transformer.getIsRejectToH5())) {
            postWitnessResultToH5(removeFlag, removeFlag, "rejectReason");
            finish();
            return;
        }
        if (removeFlag.equals(VideoConstants.WITNESS_SUCCESS)) {
            //视频见证成功
            postWitnessResultToH5("0", "视频见证成功");
            finish();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_SUCCESS,
                    createEventParams("0", "视频见证成功"));
            return;
        } else if (removeFlag.contains(VideoConstants.SEAT_REFRESH_IE)) {
            Common.tips(TChatVideoWitnessActivityNew.this, "坐席正在刷新界面，请稍后...");
        } else {
            //回透明消息
            onResultReject(removeFlag);
            finish();
        }
    }

    @Override
    public void onNetQuality(int me, int level) {
        // Levels below 4 hide the banner; 4 and above show it, blaming the local network when me
        // is 1 and the other side otherwise.
        if (level < 4) {
            mNetworkStatus.setVisibility(View.GONE);
        } else {
            mNetworkStatus.setText(me == 1 ? "当前您的网络不佳" : "当前对方网络不佳");
            mNetworkStatus.setBackgroundResource(R.drawable.fxc_tchat_base_dialog_bg);
            mNetworkStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first ready frame starts a daemon timer that ticks every second after a one-second
     * delay. Because stopMediaRecorder cancels mTimer without clearing it, this guard also keeps a
     * cancelled timer from being restarted.
     */
    private void startRecordTimerTask() {
        if (mTimer != null) {
            return;
        }
        // 启动计时器
        mTimer = new Timer(true);
        mTimeCount = 0;
        mRecordTimerTask = new RecordTimerTask();
        mTimer.schedule(mRecordTimerTask, 1000, 1000);
    }

    private void stopMediaRecorder() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void netBitrate(int upKBits, int downKBits) {
        // A reading with either side at zero leaves the previous numbers on screen.
        if (upKBits > 0 && downKBits > 0) {
            tv_userUp.setText("上行：" + upKBits + "KB/S");
            tv_userDown.setText("下行：" + downKBits + "KB/S");
        }
    }

    @Override
    public void userVideoReady(int userid, int width, int height) {
        // Called for each ready stream; a zero width or height skips resizing but still starts the
        // timer and the ready banner.
        startRecordTimerTask();
        if (width == 0 || height == 0) {
        } else {
            if (userid == -1) {
                // 自己
                adjustLocalVideo(width, height);
                // Reapplies the chosen camera once local video is live, since the device may not
                // match the flag yet.
                selectCam(isFrontCamera ? CAMERA_NAME_FRONT : CAMERA_NAME_BACK);
            } else {
                // 对方视频
                adjustRemoteVideo(width, height);
            }
        }

        if (!isVideoReady) {
            isVideoReady = true;
            mNetworkStatus.setText("已接通");
            mNetworkStatus.setBackgroundResource(R.drawable.fxc_tchat_connect_succ_bg);
            mNetworkStatus.setVisibility(View.VISIBLE);
            // The "已接通" banner hides itself 1800 ms later, unless onNetQuality changes it first.
            mNetworkStatus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNetworkStatus.setVisibility(View.GONE);
                }
            }, 1800);
        }
    }

    /**
     * Scales the preview's parent to the frame's aspect at the view's measured height. A 640×480
     * frame at height 900 gives width 1200; on a 1080-pixel-wide screen the left margin becomes
     * -60, centring the overflow.
     */
    public void adjustLocalVideo(int width, int height) {
        if (adjustLocalVideo) {
            return;
        }
        adjustLocalVideo = true;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float realHeight = myView.getMeasuredHeight();
        float realWidth = width * realHeight / height;
        //父控件
        ViewGroup parent = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
        params.width = (int) realWidth;
        params.height = (int) realHeight;
        if (realWidth > dm.widthPixels) {
            params.setMargins((int) -((realWidth - dm.widthPixels) / 2), 0, 0, 0);
        }
        parent.setLayoutParams(params);
        ViewGroup.LayoutParams bgParams = mTitleAreaBg.getLayoutParams();
        bgParams.height = (int) (mTitle.getHeight() + realHeight);
        // Toggling visibility with invalidate forces the surface to redraw at its new size.
        myView.setVisibility(View.GONE);
        myView.invalidate();
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();
        RelativeLayout viewById = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        // The outer local area takes the full screen width and the new preview height.
        layoutParams.width = dm.widthPixels;
        layoutParams.height = params.height;
        viewById.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the remote view's width and derives its height from the frame aspect: a width of 300
     * with a 480×640 frame gives height 400.
     */
    public void adjustRemoteVideo(int width, int height) {
        if (adjustRemoteVideo) {
            return;
        }
        adjustRemoteVideo = true;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        float realHeight = (float) params.width * height / width;
        params.height = (int) realHeight;
        customView.setLayoutParams(params);
        ViewGroup.LayoutParams bgParams = mTitleAreaBg.getLayoutParams();
        bgParams.height = (int) (mTitle.getHeight() + realHeight);
        customView.setVisibility(View.GONE);
        customView.invalidate();
        customView.setVisibility(View.VISIBLE);
        customView.invalidate();
    }


    private void onResultReject(String removeFlag) {
        MyLogger.e("坐席驳回透明消息 == " + removeFlag);
        // The split is on every ':'.
        String[] strRes = removeFlag.split(":");
        // The text after the first ':' is the reject flag. For "x:1004:blurry" the flag is "1004",
        // videoFlag is "4" and the reason is "blurry". For "x:3002" the flag starts with "3", so
        // videoFlag becomes "7" and the reason stays "驳回".
        String flag = strRes.length > 1 ? strRes[1] : "";
        // videoFlag is the last character of the flag; a message with no flag gives none.
        String videoFlag = flag.isEmpty() ? null : flag.charAt(flag.length() - 1) + "";
        // 以3开头的驳回标识都返回7
        if (flag.startsWith("3")) {
            videoFlag = "7";
        }
        String rejectReason = "驳回";
        // The reason is taken only when there are exactly three parts, so "x:1004:a:b" keeps "驳回".
        if (strRes.length == 3 && !TextUtils.isEmpty(strRes[2])) {
            rejectReason = strRes[2];
        }

        MyLogger.e("videoFlag == " + videoFlag + "rejectReason == " + rejectReason);
        // 返回H5
        postWitnessResultToH5(videoFlag, rejectReason);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT,
                createEventParams(videoFlag, rejectReason));
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    // 计时器计时
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {

            // The timer thread only posts to the UI thread, so mTimeCount is read and written only
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UI thread
                    mTimeCount++;
                    tvRecordTime.setText(TimeUtils.calculateTime(mTimeCount));
                }
            });
        }
    }

    @NonNull
    private Map<String, String> createEventParams(String errorNo, String eventErr) {
        // The map is created once, seeded from the transformer's extra parameters, and the same
        // instance is returned on every call. errorNo and event_err are overwritten each time,
        // while requestHeaders is added only if absent.
        if (eventParams == null) {
            if (null != transformer.getExtParams()) {
                eventParams = new HashMap<>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<>();
            }
        }
        if (null != eventParams) {
            eventParams.put("errorNo", errorNo);
            eventParams.put("event_err", eventErr);
            if(!eventParams.containsKey("requestHeaders")) {
                if (null != mRequestHeaders) {
                    eventParams.put("requestHeaders", new JSONObject(mRequestHeaders).toString());
                }
            }
        }
        return eventParams;
    }
}
