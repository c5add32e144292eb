/*
 * Runs a two-way video witness session between the user and a staff member. initData turns intent
 * extras into a VideoWitnessOption and builds the presenter, which drives login, room entry and
 * queueing and reports back through the View callbacks here. The SDK draws the staff stream on
 * customView and the local camera on myView, with the local user addressed as -1. Staff chat lines
 * are routed by prefix to a notice panel, a toast or the message list. Every exit goes through
 * exitRoom, which stops the presenter, finishes, and posts a result string; statistics events
 * share one map from createEventParams.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.tools.TimeUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.VideoWitnessOption;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用视频见证界面
 **/
public class TChatVideoWitnessCommonAct extends OpenAcBaseActivity implements VideoWitnessCommonContract.View {

    /**
     * Matched as substrings of SDK camera device names in selectCam, not as exact names.
     */
    public static final String CAMERA_NAME_FRONT = "Front";
    public static final String CAMERA_NAME_BACK = "Back";

    private ImageView ivHeadRect, videoLoading, loadingSeatsIcon;
    private TextView tv_userUp, tv_userDown, tv_customId, connectingHint, mNetworkStatus, tvRecordTime;
    private SurfaceView myView, customView;
    private Surface mSurface, customSurface;
    /**
     * Set on the first userVideoReady call so the connected-state UI and success event run only
     * once per activity.
     */
    private boolean isVideoReady;
    /**
     * Each adjust flag makes the matching resize run at most once, even though the SDK may report
     * sizes repeatedly.
     */
    private boolean adjustLocalVideo;
    private boolean adjustRemoteVideo;
    private boolean isFrontCamera = true;
    private String mainColor;
    private ImageView holdDown;
    private View queueStateView;
    private View connectingLayout;
    private VideoWitnessCommonPresenter mPresenter;
    private String moduleName;
    private VideoWitnessOption mOption;
    private PowerManager.WakeLock wakeLock;
    private ScrollView scrollView;
    private ScrollView scrollNotice;
    private LinearLayout msgLayout;
    private RelativeLayout scrollViewContent;
    /**
     * 0 means no staff user is known yet; the remote surface callbacks skip SDK calls until
     * enterRoomSuccess stores the id.
     */
    private int mStaffUserId = 0;
    private View mTitleAreaBg;
    private RelativeLayout mTitle;
    private View mNoticeDialog;
    private TextView mNoticeDialogTitle;
    private TextView mNoticeDialogContent;
    private ImageView mNoticeDialogClose;
    private ImageView mSwitchCamera;
    /**
     * Once mTimer is non-null, startRecordTimerTask returns at once, so only one call-time counter
     * ever runs.
     */
    private Timer mTimer;
    private RecordTimerTask mRecordTimerTask;
    private int mTimeCount;
    /**
     * Created on first use and then reused, so each event gets the same map object with its error
     * fields overwritten.
     */
    private HashMap<String, String> eventParams;

    @Override
    public void setPresenter(VideoWitnessCommonContract.Presenter presenter) {
    }

    /**
     * The bright wake lock pairs with FLAG_KEEP_SCREEN_ON to keep the display on during the call;
     * it is acquired in onResume and released in onPause.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取系统电源服务
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 持有期间保持屏幕常亮
        wakeLock = pManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "TwoWayVideoActivity"
        );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentStatusAndNavigation(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // mPresenter is created in initData; the room-start event and presenter.start run only if
        // it already exists at this point.
        if (mPresenter != null) {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, createEventParams(null, null));
            mPresenter.start();
        }
        if (transformer != null) {
            initMainColor();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_tchat_act_video_witness_common;
    }

    @Override
    protected void findViews() {
        holdDown = (ImageView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        mNetworkStatus = (TextView) findViewById(R.id.tv_tchat_network_status);
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        customView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);
        scrollNotice = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);

        mNoticeDialog = findViewById(R.id.dialog_notice_layout);
        mNoticeDialogTitle = (TextView) findViewById(R.id.dialog_notice_title);
        mNoticeDialogContent = (TextView) findViewById(R.id.dialog_notice_content);
        mNoticeDialogClose = (ImageView) findViewById(R.id.dialog_notice_close);
        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
        videoLoading = (ImageView) findViewById(R.id.iv_video_loading);
        loadingSeatsIcon = (ImageView) findViewById(R.id.tv_video_loading_seats);
        queueStateView = findViewById(R.id.rl_queue_state);
        // Stays visible until the first userVideoReady, whose delayed task hides it.
        connectingLayout.setVisibility(View.VISIBLE);
        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        mTitleAreaBg = findViewById(R.id.frame_local_area_bg);
        mTitle = (RelativeLayout) findViewById(R.id.frame_local_area_title);
        // 对方的view
        customView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Puts the remote SurfaceView's surface above the window, so the staff picture is not
        // hidden behind the local camera surface.
        customView.setZOrderOnTop(true);
        SurfaceHolder holder = customView.getHolder();
        // When the remote surface is recreated, for example after the activity returns to the
        // foreground, the staff stream is bound again; it is stopped when the surface goes away.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.d("customView surfaceCreated");
                if (mStaffUserId != 0) {
                    MyLogger.e("cUserID == " + mStaffUserId);
                    TChatSdk.getInstance().ShowUserVideo(mStaffUserId, customSurface, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mStaffUserId != 0) {
                    TChatSdk.getInstance().StopUserVideo(mStaffUserId);
                }
            }
        });
        // The holder's Surface is kept in a field so enterRoomSuccess and the callback above can
        // hand the same object to ShowUserVideo.
        customSurface = holder.getSurface();
        holder.setKeepScreenOn(true);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {
            // This callback reads mPresenter, so initData must have built it before the local
            // surface is created.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mPresenter.isConnected()) {
                    TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        myView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mSurface = myView.getHolder().getSurface();
        // Runs once after the first layout, then removes itself, to push the title bar below the
        // status bar; fitsSystemWindows is off, so content otherwise draws under it.
        holdDown.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holdDown.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(TChatVideoWitnessCommonAct.this);
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                mTitle.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * 获取数据的方法
     **/
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        // Missing integer extras fall back to -1, and missing string extras are null.
        moduleName = getIntent().getStringExtra("moduleName");
        // 获取视频服务账户
        String videoIp = getIntent().getStringExtra("videoIp");
        int videoPort = getIntent().getIntExtra("videoPort", -1);
        String loginName = getIntent().getStringExtra("loginName");
        String loginPwd = getIntent().getStringExtra("loginPwd");
        int roomId = getIntent().getIntExtra("roomId", -1);
        String roomPwd = getIntent().getStringExtra("roomPwd");
        String showStaffInfo = getIntent().getStringExtra("showStaffInfo");
        mOption = new VideoWitnessOption(videoIp, videoPort, loginName, roomId);
        // The passwords are set only when the extras are present, so a missing one leaves the
        // option's own value untouched.
        if (loginPwd != null) {
            mOption.setLoginPwd(loginPwd);
        }
        if (roomPwd != null) {
            mOption.setRoomPwd(roomPwd);
        }
        mOption.setShowStaffInfo(showStaffInfo);
        // The presenter gets this activity both as a Context and as the contract View that
        // receives its callbacks.
        mPresenter = new VideoWitnessCommonPresenter(this, this, mOption);
    }

    /**
     * 初始化页面
     **/
    @Override
    protected void initViews() {
        // The staff label is shown only when the extra was supplied; otherwise it keeps its layout
        // visibility.
        String showStaffInfo = mOption.getShowStaffInfo();
        if (showStaffInfo != null) {
            tv_customId.setText(mOption.getShowStaffInfo());
            tv_customId.setVisibility(View.VISIBLE);
        }
        // "0" shows only the remote video and "1" only the local one; any other value leaves both
        // surfaces as the layout defines them.
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) {
                // 只显示对方视频，本地视频不显示
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }
        // Only the exact value "0" hides the head frame; null or any other value shows it.
        ivHeadRect.setVisibility("0".equals(transformer.getIsShowHeadRect()) ? View.GONE : View.VISIBLE);

        // Spins the loader about its own centre, one turn every 2000 ms and without end, until
        // userVideoReady cancels it.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        videoLoading.setAnimation(rotateAnimation);
    }

    /**
     * 设置主题颜色
     */
    private void initMainColor() {
        // With an empty main color, every drawable keeps its layout color; otherwise five
        // backgrounds or images are tinted with it.
        mainColor = transformer.getMainColor();
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable background = queueStateView.getBackground();
            Drawable mainColorBackgroundDrawable = PictureUtils.setDrawableColor(background, mainColor);
            queueStateView.setBackgroundDrawable(mainColorBackgroundDrawable);

            Drawable videoLoadingDrawable = videoLoading.getDrawable();
            Drawable mainColorDrawableLoading = PictureUtils.setDrawableColor(videoLoadingDrawable, mainColor);
            videoLoading.setImageDrawable(mainColorDrawableLoading);

            Drawable videoLoadingSeatsIconDrawable = loadingSeatsIcon.getDrawable();
            Drawable mainColorDrawableSeatsIcon = PictureUtils.setDrawableColor(videoLoadingSeatsIconDrawable, mainColor);
            loadingSeatsIcon.setImageDrawable(mainColorDrawableSeatsIcon);

            Drawable ivHeadRectDrawable = ivHeadRect.getDrawable();
            Drawable mainColorHeadRectDrawable = PictureUtils.setDrawableColor(ivHeadRectDrawable, mainColor);
            ivHeadRect.setImageDrawable(mainColorHeadRectDrawable);

            Drawable customIdBackground = tv_customId.getBackground();
            Drawable mainColorCustomIdDrawable = PictureUtils.setDrawableColor(customIdBackground, mainColor);
            tv_customId.setBackground(mainColorCustomIdDrawable);
        }
    }

    @Override
    protected void setListeners() {
        // 关闭
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveNotice();
            }
        });

        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCam();
            }
        });

        // Hides the staff notice panel locally; a later action "1" notice shows it again.
        mNoticeDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 切换摄像头(Front:前置摄像头，Back:后置摄像头)
     */
    private void switchCam() {
        // Toggles before choosing, so starting at front, one tap picks "Back" and the next picks
        // "Front" again.
        isFrontCamera = !isFrontCamera;

        String cameraName = isFrontCamera ? CAMERA_NAME_FRONT : CAMERA_NAME_BACK;
        selectCam(cameraName);

        // Rebinds the local preview after the device change, passing the new front or back flag.
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, isFrontCamera);
    }

    /**
     * Returns early if the current device of type 1 already contains the name; otherwise it
     * selects the first device whose name contains it, and if none does, the selection stays as it
     * was.
     */
    private void selectCam(String cameraName) {
        String devName = TChatSdk.getInstance().GetCurDevice(1);
        if (devName != null && devName.contains(cameraName)) {
            return;
        }
        int devNum = TChatSdk.getInstance().GetDeviceNum(1);
        for (int i = 0; i < devNum; i++) {
            devName = TChatSdk.getInstance().GetDeviceName(1, i);
            if (devName.contains(cameraName)) {
                TChatSdk.getInstance().SelectDevice(1, devName);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the lock is held only while the activity is in
        // the foreground.
        wakeLock.acquire();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 音量键调节音量，返回键提示退出
        int value = TChatSdk.getInstance().AudioGetVolume(2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                value++;
                if (value > 100) {
                    value = 100;
                }
                TChatSdk.getInstance().AudioSetVolume(2, value);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                value--;
                if (value < 0) {
                    value = 0;
                }
                TChatSdk.getInstance().AudioSetVolume(2, value);
                break;
            case KeyEvent.KEYCODE_BACK:
                showLeaveNotice();
                break;
        }

        // super.onKeyDown is not called, and false is returned for every key, handled or not.
        return false;
    }

    /**
     * Only the "执意退出" button leaves the room. Before exiting, the leave notice is sent to the
     * staff user so that side learns of the exit.
     */
    private void showLeaveNotice() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == CommonAlertDialog.btnCancelId) {
                    // Tells the staff side about the exit before this side leaves the room.
                    TChatSdk.getInstance().TransBuffer(mStaffUserId, VideoConstants.USER_LEAVE_ROOM.getBytes(), VideoConstants.USER_LEAVE_ROOM.length());
                    // The same result string is used by linkClose when the local network drops.
                    exitRoom("app:10001");
                    // Logged after exitRoom has already started finishing the activity.
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN, createEventParams(VideoConstants.ERROR_CODE_USER_CANCEL + "", "用户主动退出"));
                }
                return true;
            }
        });
        // The dialog is styled with the theme color when a transformer exists, and with no color
        // otherwise.
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this
                , "视频见证提示"
                , "自行退出视频见证将导致本次视频提交失败，请您等待坐席结束见证。"
                , "继续见证"
                , "执意退出", true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the call-time timer so its task stops touching views after the activity is gone.
        super.onDestroy();
        stopMediaRecorder();
    }

    @Override
    public void connectFailure() {
        // Shared by loginFailure and enterRoomFailure; the dialog has only a confirm button, which
        // exits with "app:10002".
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                // Only the confirm button exits, with this error code.
                if (which == CommonAlertDialog.btnConfirmId) {
                    exitRoom("app:10002");
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this
                , "视频见证提示"
                , "网络连接异常，请退出重试!"
                , "确定"
                , null
                , true);
    }

    @Override
    public void loginFailure() {
        // The dialog is shown first, then the connect-error event is logged with its own code.
        connectFailure();
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", "登录视频服务器失败"));
    }

    @Override
    public void enterRoomFailure() {
        connectFailure();
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_ENTERROOM_ERROR + "", "进入房间失败"));
    }

    @Override
    public void enterRoomSuccess(final int cUserID) {
        // The id is stored before binding, so later surface recreation can rebind the same staff
        // stream.
        mStaffUserId = cUserID;
        MyLogger.e("cUserID == " + cUserID);
        // The remote stream goes to the remote surface and the local camera (-1) to the local one,
        // with the front flag set to true.
        TChatSdk.getInstance().ShowUserVideo(cUserID, customSurface, false);
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
    }

    @Override
    public void onWaitingSeat(int queueNum) {
        // The queue position from the presenter is shown in the hint; a value of 3 gives
        // "等待客服进入...(3)".
        connectingHint.setText("等待客服进入...(" + queueNum + ")");
    }

    @Override
    public void onWaitingTimeout() {
        // Exits with "app:10003" only on confirm; the timeout event is logged when the dialog is
        // shown, not when it is closed.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == CommonAlertDialog.btnConfirmId) {
                    exitRoom("app:10003");
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this
                , "视频见证提示"
                , "座席端网络连接异常，请退出重试!"
                , "确定"
                , null
                , true);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT + "", "等待坐席进入房间超时"));
    }

    @Override
    public void updateTextlist(final ChatBean message) {
        // Null messages and empty contents are dropped, so nothing is added to the list.
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message.getContent())) {
            return;
        }

        String msgBody = message.getContent();
        // A "USR:1001:" line carries JSON for the notice panel, and "USR:1002:" text for a toast;
        // both return without adding to the list.
        if (msgBody != null && msgBody.startsWith("USR:1001:")) {
            msgBody = msgBody.replace("USR:1001:", "");
            showNoticeDialogMsg(msgBody);
            return;
        }

        if (msgBody != null && msgBody.startsWith("USR:1002:")) {
            msgBody = msgBody.replace("USR:1002:", "");
            showToastMsg(msgBody);
            return;
        }
        if (msgBody != null) {
            msgLayout.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.fxc_kh_tchat_msg_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_message_content);
            // "USR:1000:" content is rendered as HTML without a label; anything else gets the
            // staff label, with a leading "USR:0:" stripped first.
            if (msgBody.startsWith("USR:1000:")) {
                msgBody = msgBody.replace("USR:1000:", "");
                textView.setText(TextUtil.fromHtml(msgBody));
            } else {
                if (msgBody.startsWith("USR:0:")) {
                    msgBody = msgBody.replace("USR:0:", "");
                }
                SpannableStringBuilder builder = new SpannableStringBuilder("坐席 " + msgBody);
                // Only the two-character label is colored, using the theme color or the default
                // blue when none is set.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(TextUtils.isEmpty(mainColor) ? "#51B4FE" : mainColor));
                builder.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder);
            }
            msgLayout.addView(view);
            // Scrolls after the new row is added so the newest message stays in view.
            scrollToBottom(scrollView, scrollViewContent);
        }
    }

    /**
     * 展示吐司消息
     *
     * @param msgBody
     */
    private void showToastMsg(final String msgBody) {
        // Posted with runOnUiThread so callers on any thread can use it; any failure while
        // building or showing the toast is printed and ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = View.inflate(TChatVideoWitnessCommonAct.this, R.layout.fxc_kh_tchat_toast_msg, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_message_content);
                    textView.setText(msgBody);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(view);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示Dialog消息
     *
     * @param msgBody
     */
    private void showNoticeDialogMsg(String msgBody) {
        // Reads action (default "1"), title, content and isClosable (default "1"); for example
        // {"action":"0"} hides the panel, and malformed JSON only prints a stack trace and leaves
        // the panel as it was.
        try {
            JSONObject object = new JSONObject(msgBody);
            boolean isShowDialog = "1".equals(object.optString("action", "1"));
            if (isShowDialog) {
                mNoticeDialog.setVisibility(View.VISIBLE);
                String title = object.optString("title");
                String content = object.optString("content");
                String isClose = object.optString("isClosable", "1");

                // An empty title hides the title row, so a content-only notice has no blank
                // header.
                mNoticeDialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                mNoticeDialogTitle.setText(title);
                mNoticeDialogContent.setText(content);
                mNoticeDialogClose.setVisibility("1".equals(isClose) ? View.VISIBLE : View.GONE);
            } else {
                mNoticeDialog.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the app handler, so it runs after the current message and can use the height
     * measured for the newly added row.
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // The offset is content height minus viewport height, floored at 0; 1200 inside
                // 500 scrolls to 700, while 300 inside 500 stays at 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.smoothScrollTo(0, offset);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume and dismisses any shared dialog so it does not
        // outlive the foreground state.
        if (wakeLock != null) {
            wakeLock.release();
        }
        CommonAlertDialog.dismissDialog();
    }

    @Override
    public void linkClose(final boolean fromUser) {
        // fromUser picks both the text and the result: true exits with "app:10004", false with
        // "app:10001", and each logs its own error code.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == CommonAlertDialog.btnConfirmId) {
                    exitRoom(fromUser ? "app:10004" : "app:10001");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams((fromUser ? VideoConstants.ERROR_CODE_SERVICE_CONNECT_ERROR : VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR) + "", fromUser ? "座席端网络连接异常" : "网络连接异常"));
                }
                return true;
            }
        });
        // The call timer is cancelled as soon as the link closes, before the user answers the
        // dialog.
        stopMediaRecorder();
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this
                , "视频见证提示"
                , fromUser ? "座席端网络连接异常,请退出重试!" : "网络连接异常,请退出重试!"
                , "确定"
                , null
                , true);

    }

    /**
     * 退出房间
     */
    private void exitRoom(String result) {
        // The presenter stops first and the activity finishes; the result is posted to the
        // handler, so it is delivered after this method returns.
        mPresenter.stop();
        finish();
        postWitnessResultToH5(result);
    }

    @Override
    public void receiverTransbuff(String message) {
        // The peer's buffer text is used as the exit result string unchanged.
        exitRoom(message);
        Map<String, String> dataMap = createEventParams(null, null);
        dataMap.put("message", message);
        // valueOf throws IllegalArgumentException when no constant has that name; the catch keeps
        // that from escaping after the room has been left.
        try {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.valueOf("VIDEO_WITNESS_ROOM_RESULT"), dataMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void netBitrate(int nUpBitrateKBps, int nDownBitrateKBps) {
        // Updates only when both rates are positive; a zero on either side keeps the last text
        // shown.
        if (nUpBitrateKBps > 0 && nDownBitrateKBps > 0) {
            tv_userUp.setText("上行：" + nUpBitrateKBps + "KB/S");
            tv_userDown.setText("下行：" + nDownBitrateKBps + "KB/S");
        }
    }

    @Override
    public void onNetQuality(int cUserID, int cQuality) {
        // A quality of 4 or higher shows a warning; user id 1 gets the "your network" text and any
        // other id the "other side" text.
        if (cQuality >= 4) {
            mNetworkStatus.setText(cUserID == 1 ? "当前您的网络不佳" : "当前对方网络不佳");
            mNetworkStatus.setBackgroundResource(R.drawable.fxc_tchat_base_dialog_bg);
            mNetworkStatus.setVisibility(View.VISIBLE);
        } else {
            mNetworkStatus.setVisibility(View.GONE);
        }
    }

    /**
     * The timer is a daemon timer; its first tick comes after 1000 ms and then one every 1000 ms,
     * and mTimeCount restarts at 0.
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

    /**
     * Only cancels the timer; the field keeps its value, so startRecordTimerTask will not start
     * another one.
     */
    private void stopMediaRecorder() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 视频尺寸回调
     *
     * @param userId
     * @param width
     * @param height
     */
    @Override
    public void userVideoReady(int userId, int width, int height) {
        // Zero sizes skip resizing but still count as video ready below; -1 is the local stream
        // and any other id the remote one.
        if (width != 0 && height != 0) {
            if (userId == -1) {
                adjustLocalVideo(width, height);
            } else {
                adjustRemoteVideo(width, height);
            }
        }
        if (!isVideoReady) {
            isVideoReady = true;
            // After 500 ms, the spinner stops, the connecting layer hides, "已接通" shows for 1800 ms
            // and the call timer starts; the success event is logged at once, not after the delay.
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoLoading.getAnimation() != null) {
                        videoLoading.getAnimation().cancel();
                    }
                    connectingLayout.setVisibility(View.GONE);
                    mNetworkStatus.setText("已接通");
                    mNetworkStatus.setBackgroundResource(R.drawable.fxc_tchat_connect_succ_bg);
                    mNetworkStatus.setVisibility(View.VISIBLE);
                    mNetworkStatus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkStatus.setVisibility(View.GONE);
                        }
                    }, 1800);
                    startRecordTimerTask();
                }
            }, 500);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_SUCCESS, createEventParams(null, null));
        }
    }

    /**
     * Keeps the measured view height and derives the width from the video aspect; 640x480 with an
     * 800 px height gives 1066 px wide.
     */
    public void adjustLocalVideo(int width, int height) {
        if (adjustLocalVideo) {
            return;
        }
        adjustLocalVideo = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float videoViewHeight = myView.getMeasuredHeight();
        float videoViewWidth = ((float) width * videoViewHeight) / (float) height;

        ViewGroup viewGroup = (ViewGroup) myView.getParent();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
        layoutParams.width = (int) videoViewWidth;
        layoutParams.height = (int) videoViewHeight;

        // A video wider than the screen gets a negative left margin of half the excess to centre
        // it: 1066 on a 720 screen gives -173.
        if (videoViewWidth > metrics.widthPixels) {
            layoutParams.setMargins((int) -((videoViewWidth - metrics.widthPixels) / 2.0f), 0, 0, 0);
        }

        viewGroup.setLayoutParams(layoutParams);

        // The title background is grown to cover the title plus the video height.
        mTitleAreaBg.getLayoutParams().height = (int) (mTitle.getHeight() + videoViewHeight);

        // Toggling GONE and VISIBLE with invalidate makes the surface go through layout again with
        // the new parent size.
        myView.setVisibility(View.GONE);
        myView.invalidate();
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();

        // The outer local frame is held at screen width, so the wider video parent is clipped at
        // the screen edges.
        RelativeLayout viewById = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams layoutParams1 = viewById.getLayoutParams();
        layoutParams1.width = metrics.widthPixels;
        layoutParams1.height = (int) videoViewHeight;
        viewById.setLayoutParams(layoutParams1);
    }

    /**
     * Keeps the layout width and sets the height from the video aspect; a 300 px width with a
     * 480x640 video gives 400 px.
     */
    public void adjustRemoteVideo(int width, int height) {
        if (adjustRemoteVideo) {
            return;
        }
        adjustRemoteVideo = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        float v = (layoutParams.width * (float) height) / (float) width;
        layoutParams.height = (int) v;
        customView.setLayoutParams(layoutParams);

        // Replaces any title background height set by adjustLocalVideo with one based on the
        // remote video height.
        mTitleAreaBg.getLayoutParams().height = (int) (mTitle.getHeight() + v);

        customView.setVisibility(View.GONE);
        customView.invalidate();
        customView.setVisibility(View.VISIBLE);
        customView.invalidate();
    }

    /**
     * Runs on the app handler; a null message gives an empty JSON object.
     */
    private void postWitnessResultToH5(final String message) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    if (message != null) {
                        object.put("message", message);
                    }

                    // If the base class callback does not take the result, it is sent instead as
                    // an AppMessage with id 60051 to the transformer's module.
                    if (!setCallbackResult(object)) {
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, object);
                        MessageManager.getInstance(TChatVideoWitnessCommonAct.this).sendMessage(appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            // The task runs on the timer thread, so the count and the label are updated on the UI
            // thread; mTimeCount is therefore only changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTimeCount++;
                    tvRecordTime.setText(TimeUtils.calculateTime(mTimeCount));
                }
            });

        }
    }

    /**
     * 创建事件参数
     *
     * @param errorNo
     * @param eventErr
     * @return
     */
    @NonNull
    private Map<String, String> createEventParams(String errorNo, String eventErr) {
        // Copies the transformer's extra params into the map on first use; later calls overwrite
        // errorNo and event_err, including with null values, and return the same map, so keys
        // added by callers, such as "message", stay in later events.
        if (eventParams == null) {
            //创建事件参数
            if (transformer.getExtParams() != null) {
                eventParams = new HashMap<String, String>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<String, String>();
            }
        }
        if (eventParams != null) {
            eventParams.put("errorNo", errorNo);
            eventParams.put("event_err", eventErr);
        }
        return eventParams;
    }
}
