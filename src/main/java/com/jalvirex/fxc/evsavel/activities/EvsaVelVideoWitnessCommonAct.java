/*
 * Runs a two-way video witness screen in which the user sits in a video room with a remote agent,
 * using the EvsaVel SDK through EvsavelVideoHelper. initData turns intent extras into a
 * VideoWitnessOption. onCreate then starts the SDK, enters the room, sets up both SurfaceViews and
 * picks a camera. The helper reports room events back through the EnterRoomEventListener
 * callbacks. Once the agent's seat id arrives, two one-second timers post messages to mHandler on
 * the UI thread; these bind video surfaces and refresh bandwidth labels. Every exit path goes
 * through exitVideo, which reports the result to the H5 side and sets isFinish so that onPause and
 * onDestroy do not close or release the SDK a second time.
 */
package com.jalvirex.fxc.evsavel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.jalvirex.evsavel.R;
import com.jalvirex.fxc.evsavel.EvsavelVideoHelper;
import com.jalvirex.fxc.evsavel.EnterRoomEventListener;
import com.jalvirex.fxc.evsavel.constants.VideoConstants;
import com.jalvirex.fxc.evsavel.constants.VideoWitnessOption;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：双向视频页
 */
public class EvsaVelVideoWitnessCommonAct extends OpenAcBaseActivity implements View.OnClickListener, EnterRoomEventListener {
    /**
     * Message codes that the timer tasks send to mHandler; handleMessage dispatches on them.
     */
    static final int ACTION_CHECK_VIDEO = 0;
    static final int ACTION_GET_NET = 2;

    private String moduleName;


    private RelativeLayout scrollViewContent;

    private View connectingLayout;
    private TextView connectingHint;

    private VideoWitnessOption mOption;
    private SurfaceView myView;
    private SurfaceView otherView;
    private TextView tv_userUp;
    private TextView tv_userDown;
    private TextView holdDown;
    private TextView tv_customId;

    private ScrollView scrollView;
    private LinearLayout msgLayout;

    /**
     * Last bandwidth readings, each divided by 1000 before it is shown.
     */
    private float userUp;
    private float userDown;
    /**
     * Set in onPause and cleared in onResume; checkVideoStatus does nothing while it is true.
     */
    private boolean isPaused = false;
    /**
     * Becomes true once exitVideo or onDestroy starts tearing down, and guards against closing
     * media or releasing the SDK twice.
     */
    private boolean isFinish = false;
    /**
     * True once a surface is bound to that side's video; openMedia and closeMedia clear them so
     * checkVideoStatus binds again.
     */
    private boolean isSelfVideoOpened = false;
    private boolean isOtherVideoOpened = false;
    private EvsaVelCoreSDK mVideoSDK;

    /**
     * Both timers run daemon threads; a cancelled Timer cannot schedule again, so each is usable
     * only until cancel is called.
     */
    private Timer mVideoCheckTimer = new Timer(true);
    private TimerTask mVideoCheckTask;
    private Timer mNetTimer = new Timer(true);
    private TimerTask mNetTask;
    private ImageView ivHeadRect;
    private View videoLoading;
    private PowerManager.WakeLock wakeLock;

    private HashMap<String, String> eventParams;

    /**
     * Built on the thread that creates the activity, so the timer threads' messages are handled
     * there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_CHECK_VIDEO) {
                checkVideoStatus();
            } else if (msg.what == ACTION_GET_NET) {
                getNetStatus();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stays 0 until onEnterRoomSuccess supplies the agent's seat; a value of 0 means no agent is
     * present, and media calls are skipped.
     */
    private int mSeatId = 0;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it, which keeps
        // the counts balanced.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mOption is assigned only in initData, so the SDK and video setup run only when that has
        // happened before this point.
        if (mOption != null) {
            initSDK();
            initVideoLayout();
            initCamera();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, createEventParams(null, null));
            adjustLocalVideo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_new_act_video_witness_common;
    }

    @Override
    protected void findViews() {
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);
        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
        videoLoading = findViewById(R.id.iv_video_loading);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");
        String videoIp = getIntent().getStringExtra("videoIp");
        // A missing port or room id falls back to -1; the optional strings are applied only when
        // present, but showStaffInfo is passed through even when null.
        int videoPort = getIntent().getIntExtra("videoPort", -1);
        String loginName = getIntent().getStringExtra("loginName");
        String loginPwd = getIntent().getStringExtra("loginPwd");
        int roomId = getIntent().getIntExtra("roomId", -1);
        String roomName = getIntent().getStringExtra("roomName");
        String roomPwd = getIntent().getStringExtra("roomPwd");
        String appId = getIntent().getStringExtra("appId");
        String showStaffInfo = getIntent().getStringExtra("showStaffInfo");
        mOption = new VideoWitnessOption(videoIp, videoPort, loginName, roomId);
        if (loginPwd != null) {
            mOption.setLoginPwd(loginPwd);
        }
        if (roomPwd != null) {
            mOption.setRoomPwd(roomPwd);
        }
        if (roomName != null) {
            mOption.setRoomName(roomName);
        }
        if (appId != null) {
            mOption.setAppId(appId);
        }
        mOption.setShowStaffInfo(showStaffInfo);
    }

    @Override
    protected void initViews() {
        // Pivot type 1 is RELATIVE_TO_SELF, so the spinner turns about its own centre, one turn
        // every 2000 ms, repeating forever (-1).
        RotateAnimation mLoadingImageAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        mLoadingImageAnimation.setInterpolator(new LinearInterpolator());
        mLoadingImageAnimation.setDuration(2000L);
        mLoadingImageAnimation.setRepeatCount(-1);
        mLoadingImageAnimation.setFillAfter(true);
        mLoadingImageAnimation.setStartOffset(10L);
        videoLoading.setAnimation(mLoadingImageAnimation);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(this);
    }

    /**
     * Called about once a second from mHandler. Each side is bound once: the remote surface when a
     * seat exists and its camera state is non-zero, the local one when camera state is 2 and a
     * width is reported. -1 identifies the local user throughout.
     */
    private void checkVideoStatus() {
        if (isPaused) {
            return;
        }
        if (!isOtherVideoOpened) {
            if (mSeatId != 0) {
                if (mVideoSDK.GetCameraState(mSeatId) != 0) {
                    SurfaceHolder holder = otherView.getHolder();
                    // Unless SDK option 83 equals 5, the surface buffer is forced to RGB_565 at
                    // the sender's video size before the SDK is handed the Surface. With option 83
                    // equal to 5, the remote stream is instead bound through mVideoHelper in
                    // onEnterRoomSuccess and onResume.
                    if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                        holder.setFormat(PixelFormat.RGB_565);
                        holder.setFixedSize(
                                mVideoSDK.GetUserVideoWidth(mSeatId),
                                mVideoSDK.GetUserVideoHeight(mSeatId));
                    }
                    Surface surface = holder.getSurface();
                    mVideoSDK.SetVideoPos(mSeatId, surface, 0, 0, 0, 0);
                    isOtherVideoOpened = true;
                }
            }
        }
        if (!isSelfVideoOpened) {
            if (mVideoSDK.GetCameraState(-1) == 2) {
                if (mVideoSDK.GetUserVideoWidth(-1) != 0) {
                    SurfaceHolder holder = myView.getHolder();
                    if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                        holder.setFormat(PixelFormat.RGB_565);
                        holder.setFixedSize(
                                mVideoSDK.GetUserVideoWidth(-1),
                                mVideoSDK.GetUserVideoHeight(-1));
                    }
                    Surface surface = holder.getSurface();
                    mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
                    isSelfVideoOpened = true;
                }
            }
        }
    }

    /**
     * 初始化AnyChat的SDK并建立连接(登录sdk,进入视频房间)
     */
    private void initSDK() {
        // The listener is registered before startEnterRoom, so the room callbacks below reach this
        // activity.
        mVideoSDK = EvsavelVideoHelper.getInstance().initSDK(this, mOption);
        EvsavelVideoHelper.getInstance().setEnterRoomEventListener(this);
        EvsavelVideoHelper.getInstance().startEnterRoom();
    }

    private void initVideoLayout() {
        if (mOption.getShowStaffInfo() != null) {
            tv_customId.setText(mOption.getShowStaffInfo());
            tv_customId.setVisibility(View.VISIBLE);
        }
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        otherView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        // The remote surface is transparent and placed on top, so it draws over the full-screen
        // local surface.
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        otherView.setZOrderOnTop(true);
        // The camera helper receives local surface callbacks only when SDK option 95 equals 3, the
        // same case that initCamera handles through that helper.
        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
        }
        otherView.getHolder().setKeepScreenOn(true);
        myView.setOnClickListener(this);
        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 控制视频容器的显示.
        if (transformer.getShowVideoKinds() != null) {
            // "0" hides the local view and "1" hides the remote one; any other value, or null,
            // leaves both as the layout sets them.
            if ("0".equals(transformer.getShowVideoKinds())) {
                // 显示对方视频
                myView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                // 显示本地视频
                myView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initCamera() {
        // With more than one camera, the helper path selects index 1, and the other path selects
        // the first device whose name contains "Front". With zero or one camera, nothing is
        // selected.
        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
            int number = EvsaVelCoreSDK.mCameraHelper.GetCameraNumber();
            if (number > 1) {
                // 1：前置摄像头
                EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            String[] strVideoCaptures = mVideoSDK.EnumVideoCapture();
            if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                // 默认打开前置摄像头
                for (int i = 0; i < strVideoCaptures.length; i++) {
                    String strVideoCapture = strVideoCaptures[i];
                    if (strVideoCapture.indexOf("Front") >= 0) {
                        mVideoSDK.SelectVideoCapture(strVideoCapture);
                        break;
                    }
                }
            }
        }
    }

    private void getNetStatus() {
        // Query code 9 is read for the local user (-1) and for the seat. For example, a reading of
        // 2048 becomes 2 if the query returns an int, because the division happens before the
        // value is widened, and the label then shows 2.0KB/S.
        userUp = mVideoSDK.QueryUserStateInt(-1, 9) / 1000;
        userDown = mVideoSDK.QueryUserStateInt(mSeatId, 9) / 1000;
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        tv_userUp.setText("上行：" + userUp + "KB/S");
        tv_userDown.setText("下行：" + userDown + "KB/S");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // After a pause, media is reopened and the flags are reset, so checkVideoStatus binds the
        // surfaces again; the codec binding is redone for option 83 equal to 5.
        if (mSeatId != 0) {
            openMedia();
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
                int dwCodecPrivate = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(dwCodecPrivate, mSeatId);
            }
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // When exitVideo has already run, closeMedia has already run too, so it is skipped here.
        if (!isFinish) {
            if (mSeatId != 0) {
                closeMedia();
            }
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * 作用：根据本人 设置本地视频渲染大小.
     */
    public void adjustLocalVideo() {
        // 本地视频分辨率
        float videoWidth = EvsaVelCoreSDK.GetSDKOptionInt(38);
        float videoHeight = EvsaVelCoreSDK.GetSDKOptionInt(39);
        // 屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The names are crossed on purpose: screenWidth holds the display height and screenHeight
        // the display width.
        float screenWidth = dm.heightPixels;
        float screenHeight = dm.widthPixels;

        float scale =( screenWidth * videoHeight)/videoWidth;

        ViewGroup viewGroup = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
        fl.width = ((int) scale);
        fl.height = ((int)screenWidth);
        if (scale > screenHeight){
            fl.setMargins((int) -((scale - screenHeight)/2), 0, 0, 0);
        }
        viewGroup.setLayoutParams(fl);


        // The outer local area is set to the full display size, so the wider inner container
        // overflows it evenly on both sides.
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams localLayoutParams = frameLayout.getLayoutParams();
        localLayoutParams.width = dm.widthPixels;
        localLayoutParams.height = dm.heightPixels;
        frameLayout.setLayoutParams(localLayoutParams);
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel is allowed more than once, so cancelling here is fine even after
        // finishVideo has done it.
        mVideoCheckTimer.cancel();
        mNetTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        // exitVideo sets isFinish before it releases, so the SDK is released here only when the
        // activity is destroyed without going through exitVideo.
        if (!isFinish && mVideoSDK != null) {
            isFinish = true;
            EvsavelVideoHelper.getInstance().releaseVideo(true);
        }
        super.onDestroy();
    }

    /**
     * 关闭双方视频
     */
    private void closeMedia() {
        // Each side is switched off only if its surface was bound; a side never bound keeps
        // whatever camera and speak state openMedia gave it.
        if (isOtherVideoOpened) {
            mVideoSDK.UserCameraControl(mSeatId, 0);
            mVideoSDK.UserSpeakControl(mSeatId, 0);
            isOtherVideoOpened = false;
        }
        if (isSelfVideoOpened) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
    }

    /**
     * Both flags are cleared here, so checkVideoStatus binds the surfaces once each side's video
     * is available.
     */
    private void openMedia() {
        mVideoSDK.UserCameraControl(mSeatId, 1);
        mVideoSDK.UserSpeakControl(mSeatId, 1);
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    /**
     * 监听事件处理
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fxc_kh_two_way_hold_down) {
            // 挂断
            showHoldDownAlert();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave directly; it asks for confirmation, and only the confirm choice ends
        // the session.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHoldDownAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showHoldDownAlert() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                // On choice 24, the text "SYS:10002" is sent to target -1 as raw bytes before
                // exiting with "app:10001". The statistics event is logged after exitVideo, so it
                // reuses the shared parameter map, including the message key exitVideo put there.
                if (i == 24) {
                    // 给客服端发送用户主动退出运通
                    mVideoSDK.TransBuffer(-1,
                            "SYS:10002".getBytes(),
                            "SYS:10002".getBytes().length);
                    exitVideo("app:10001");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN,
                            createEventParams(VideoConstants.ERROR_CODE_USER_CANCEL + "", "用户主动退出"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    private void finishVideo() {
        try {
            // The SDK is released first: if the room was never entered, the task fields are null,
            // and the catch lets finish() still run in that case.
            EvsavelVideoHelper.getInstance().releaseVideo(true);
            // These cancels follow the release, so an exception here still lets the SDK release
            // complete first.
            mNetTask.cancel();
            mNetTimer.cancel();
            mVideoCheckTask.cancel();
            mVideoCheckTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * sdk消息监听
     */
    @Override
    public void onConnectFailed() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                if (i == 24) {
                    exitVideo("app:10002");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR,
                            createEventParams(VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR + "", "网络连接异常"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "网络连接异常，请退出重试!", "确定", null);

    }

    @Override
    public void onLoginFailed() {
        onConnectFailed();
    }

    @Override
    public void onEnterRoomFailed() {
        onConnectFailed();
    }

    @Override
    public void onWaitingSeatEnterRoom(int index) {
        // index is shown as given, in brackets after the waiting text.
        connectingHint.setText("等待客服进入...(" + index + ")");
    }

    @Override
    public void onWaitingSeatTimeout() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                if (i == 24) {
                    exitVideo("app:10003");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
                            createEventParams(VideoConstants.ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT + "", "等待坐席进入房间超时"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "座席端网络连接异常，请退出重试!", "确定", null);

    }

    @Override
    public void onEnterRoomSuccess(int mSeatId) {
        this.mSeatId = mSeatId;
        if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
            int dwCodecPrivate = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(dwCodecPrivate, this.mSeatId);
        }
        openMedia();
        adjustLocalVideo();
        mVideoCheckTask = new TimerTask() {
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
        if (videoLoading.getAnimation() != null) {
            videoLoading.getAnimation().cancel();
        }
        connectingLayout.setVisibility(View.GONE);
        // The head frame is hidden only for exactly "0"; null or any other value shows it.
        ivHeadRect.setVisibility(!"0".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserLeaveRoom(boolean bExit) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                if (i == 24) {
                    exitVideo("app:10004");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR,
                            createEventParams(VideoConstants.ERROR_CODE_SERVICE_CONNECT_ERROR + "", "座席端网络连接异常"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "座席端网络连接异常，请退出重试!", "确定", null);
    }

    @Override
    public void onConnectClose(int iErrorCode) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                if (i == 24) {
                    exitVideo("app:10002");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR,
                            createEventParams(VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR + "", "网络连接异常"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "网络连接异常，请退出重试!", "确定", null);
    }

    @Override
    public void onTextMessage(String message) {

        // Null or empty messages are ignored; each other message adds one row and then scrolls to
        // it.
        if (!TextUtils.isEmpty(message)) {
            msgLayout.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.fxc_kh_video_msg_item, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_message_content);
            tvContent.setText(message);
            msgLayout.addView(view);
            scrollToBottom(scrollView, scrollViewContent);
        }

    }

    /**
     * 让滚动视图滚到最底端
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Posted to the framework handler so it runs after the new row has been laid out. Example:
        // content 800 px tall in a 500 px view scrolls to 300; content 300 px tall gives -200,
        // which is clamped to 0.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.smoothScrollTo(0, offset);
            }
        });

    }

    @Override
    public void onTransMessage(String message) {
        // A message from the other side is taken as the final result and closes the session with
        // that text.
        exitVideo(message);
    }

    /**
     * 关闭视频，销毁资源，退出页面
     */
    private void exitVideo(String errMsg) {
        // 通知H5结果
        postWitnessResultToH5(errMsg);
        // isFinish is set before closeMedia and finishVideo so the onPause and onDestroy they
        // trigger skip their own cleanup. The result post runs on a handler, so it may arrive
        // after finish() has been called.
        isFinish = true;
        closeMedia();
        finishVideo();
        Map<String, String> params = createEventParams(null, null);
        params.put("message", errMsg);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.valueOf("VIDEO_WITNESS_ROOM_RESULT"), params);
    }

    private void postWitnessResultToH5(final String result) {
        // The JSON carries "message" only for a non-empty result. If setCallbackResult returns
        // false, the same object is sent as AppMessage 60051 to the module named by transformer.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultObj = new JSONObject();
                    if (!TextUtils.isEmpty(result)) {
                        resultObj.put("message", result);
                    }
                    if (!setCallbackResult(resultObj)) {
                        AppMessage msg = new AppMessage(transformer.getModuleName(), 60051, resultObj);
                        MessageManager.getInstance(EvsaVelVideoWitnessCommonAct.this).sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    private Map<String, String> createEventParams(String errorCode, String eventErr) {
        // The map is created once, copied from the transformer's extra params when present, and
        // then kept in a field. Each call overwrites errorNo and event_err, possibly with null,
        // and returns that same map, so keys added by a caller stay in later events.
        if (eventParams == null) {
            if (transformer.getExtParams() != null) {
                eventParams = new HashMap<>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<>();
            }
        }
        if (eventParams != null) {
            eventParams.put("errorNo", errorCode);
            eventParams.put("event_err", eventErr);
        }
        return eventParams;
    }
}
