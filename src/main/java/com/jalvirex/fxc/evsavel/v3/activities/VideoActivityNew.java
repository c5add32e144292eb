/*
 * Runs a two-party video session between the local user and a remote seat on top of
 * EvsaVelCoreSDK, and ends it on a seat message, a lost link, the seat leaving or the back key.
 * onCreate reads the session ids from the intent, registers this activity as the SDK's event
 * listener and opens the local camera and microphone. Three timer tasks then post messages to a
 * main-thread Handler: a one-second countdown that waits for the seat, a one-second check that
 * attaches video surfaces, and an 800 ms refresh of bandwidth and seat name. The flags
 * isOtherVideoOpened and isSelfVideoOpened are shared by these paths, and refreshAV clears them so
 * the next check rebinds the surfaces. Every ending path sets isFinish and calls finishVideo,
 * which stops the timers and leaves, logs out of and releases the SDK before finishing.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelTextMsgEvent;
import com.soltetra.evsavel.EvsaVelTransDataEvent;
import com.soltetra.demo.ConfigService;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivityNew extends OpenAcBaseActivity implements
        EvsaVelBaseEvent, EvsaVelTextMsgEvent, View.OnClickListener,
        EvsaVelTransDataEvent {

    /**
     * isPaused makes CheckVideoStatus skip surface binding while the activity is in the
     * background.
     */
    boolean isPaused = false;
    /**
     * Set before every finishVideo call, so onPause makes no camera or microphone calls after
     * finishVideo has released the SDK.
     */
    boolean isFinish = false;

    /**
     * Assigned in initSDK, and every other method assumes initSDK has already run.
     */
    public EvsaVelCoreSDK mVideoSDK = null;

    /** 判断清除显示框的消息，是否已经投出的变量 */
    private boolean isCleanTextPosted = false;

    /**
     * True once a surface has been handed to SetVideoPos for the local user (self) or the seat
     * (other). refreshAV and the close and leave handlers clear them so CheckVideoStatus attaches
     * again.
     */
    private boolean isSelfVideoOpened = false;
    private boolean isOtherVideoOpened = false;

    /**
     * mTimer carries both mAlertTask and mTimerTask, so cancelling it stops both. netTask has its
     * own timer and keeps running when the countdown cancels mTimer.
     */
    private Timer mTimer = new Timer(true);
    private Timer netTimer = new Timer(true);
    /**
     * Decremented before it is shown: the first tick displays 30, and the value reaches 0 on the
     * 31st tick, about 31 seconds after scheduling.
     */
    private int mSeconds = 31;

    /**
     * The seat's user id, 0 until known. It is overwritten by OnEvsaVelUserAtRoomMessage.
     */
    private int mUserID;


    /**
     * Upload and download rates in KB/s, recomputed by getNetStaus on every message 2.
     */
    private float userup;
    private float userdown;

    private TextView mTextMsg;
    private TextView userup_str;
    private TextView userdown_str;
    private TextView username_str;
    private TextView userno_str;

    /**
     * mHandler receives what codes 1 (countdown), 0 (video status) and 2 (network status) from the
     * three timer tasks.
     */
    private Handler mHandler;
    private Runnable mCleanTextRunnable;
    private TimerTask mAlertTask;
    private TimerTask mTimerTask;
    private TimerTask netTask;

    /**
     * 视频对话框配置参数
     * */
    private String mUserId;
    private String netWorkStatus;
    private String custId;
    private String orgId;
    private String bizType;
    private String moduleName;
    private SurfaceView myView;
    private SurfaceView otherView;

    /**
     * Acquired in onResume and released in onPause, so the acquire and release calls stay paired
     * per visible period.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * 视频广播 (Message60005.VideoReceiver turns the result into 60051; none is registered here)
     * */
    private android.content.BroadcastReceiver videoReceiver;
    @SuppressLint({"HandlerLeak",  "InvalidWakeLockTag"})
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "VideoActivityNew");
        // Keeps the screen on through the window flag, in addition to the wake lock.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        mUserID = intent.getIntExtra("user_id", 0);
        // A string id, separate from the int mUserID. It is sent as "user_id" by
        // cancelQueueRequest.
        mUserId = getIntent().getStringExtra("mUserId");
        netWorkStatus = getIntent().getStringExtra("netWorkStatus");
        custId = getIntent().getStringExtra("custId");
        orgId = getIntent().getStringExtra("orgId");
        bizType = getIntent().getStringExtra("bizType");
        moduleName = getIntent().getStringExtra("moduleName");
        mTextMsg = (TextView) findViewById(ResourceUtil.getResourceID(
                VideoActivityNew.this, "id", "tv_text_msg"));
        // Created in onCreate, so it is bound to the main looper. Timer threads only send codes to
        // it, and all view and SDK work runs on the main thread.
        mHandler = new Handler() {

            @SuppressLint("HandlerLeak")
			@Override
            public void handleMessage(Message msg) {
                // The seat is treated as gone only after mUserID is known. Before that, the
                // countdown text is updated on every tick.
                if (msg.what == 1) {
                    mSeconds -= 1;
                    Log.i("video", checkIfSeatEntered()+ "=====checkIfSeatEntered");
                    // Any online user counts as the seat being present. Once the seat is known
                    // (mUserID not 0), an empty list ends the session at once; before that the
                    // countdown waits for it.
                    if (mUserID != 0 && !(checkIfSeatEntered())) {
                        Toast.makeText(VideoActivityNew.this,
                                "坐席已离开房间，请重新申请见证", Toast.LENGTH_LONG)
                                .show();
                        isFinish = true;
                        mTimer.cancel();
                        finishVideo();
                        return;
                    } else {
                        mTextMsg.setText("等待坐席进入房间(" + mSeconds + "秒)");
                    }

                    // Exactly one online user counts as the seat being present. The alert task is
                    // then cancelled and the text cleared, so no further code 1 messages arrive.
                    // With two users the countdown continues.
                    int[] userIDArray = mVideoSDK.GetOnlineUser();
                    if (userIDArray != null && userIDArray.length == 1) {
                        mAlertTask.cancel();
                        mTextMsg.setText("");
                    } else {

                        // At 0 the busy message replaces the countdown. Cancelling mTimer also
                        // stops mTimerTask, so the video status checks end as well.
                        if (mSeconds < 1) {
                            mTextMsgFlag = "1";
                            mTextMsg.setText("坐席繁忙请点击断开连接，等待系统重新分配客服人员");
                            mTimer.cancel();
                        }
                    }
                } else if (msg.what == 0) {
                    CheckVideoStatus();
                } else if (msg.what == 2) {
                    getNetStaus();
                }
                super.handleMessage(msg);
            }
        };
        // Clears a shown text message. Resetting isCleanTextPosted lets the next message schedule
        // a new clear.
        mCleanTextRunnable = new Runnable() {
            @Override
            public void run() {
                mTextMsg.setText("");
                isCleanTextPosted = false;
            }
        };
        // Must exist before initVideoLayout runs, because that method schedules it on mTimer.
        mAlertTask = new TimerTask() {
            @Override
            public void run() {
                // Guards against a null handler; every timer task repeats the same check.
                if (null == mHandler) {
                    return;
                }
                mHandler.sendEmptyMessage(1);
            }
        };
        // initSDK must come first, because initVideoLayout calls into mVideoSDK.
        initSDK();
        initVideoLayout();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (null == mHandler) {
                    return;
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // Video status is checked every second, starting after one second.
        mTimer.schedule(mTimerTask, 1000, 1000);
        netTask = new TimerTask() {
            @Override
            public void run() {
                if (null == mHandler) {
                    return;
                }
                mHandler.sendEmptyMessage(2);
            }
        };
        // Network status refreshes immediately and then every 800 ms.
        netTimer.schedule(netTask, 00, 800);
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by resource name at run time through ResourceUtil.
        return ResourceUtil.getResourceID(VideoActivityNew.this, "layout", "cj_video_chat");
    }


    /**
     * Attaches the seat's and the local video to their SurfaceViews once the SDK reports camera
     * data. Each side is bound once until a flag is cleared.
     */
    private void CheckVideoStatus() {
        if (isPaused) {
            return;
        }
        // The remote side is attached only when the seat id is known and GetCameraState for it is
        // nonzero.
        if (!isOtherVideoOpened && mUserID != 0) {
            if (mVideoSDK.GetCameraState(mUserID) != 0) {
                SurfaceHolder holder = otherView.getHolder();
                // Unless SDK option 83 is 5, the surface is set to RGB_565 and sized to the seat's
                // video. When it is 5, initVideoLayout and onResume bind the remote holder through
                // mVideoHelper instead.
                if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(mVideoSDK.GetUserVideoWidth(mUserID),
                            mVideoSDK.GetUserVideoHeight(mUserID));
                }
                Surface surface = holder.getSurface();
                // Passes the surface with an all-zero rectangle.
                mVideoSDK.SetVideoPos(mUserID, surface, 0, 0, 0,
                        0);
                isOtherVideoOpened = true;
            }
        }

        // The local side (-1) needs camera state 2 and a nonzero video width before it is bound.
        if (!isSelfVideoOpened
                && mVideoSDK.GetCameraState(-1) == 2
                && mVideoSDK.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder holder = myView.getHolder();
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1),
                        mVideoSDK.GetUserVideoHeight(-1));
            }
            Surface surface = holder.getSurface();
            mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
            isSelfVideoOpened = true;
        }
        if (mTextMsgFlag.equals("1")) {
            mTextMsg.setText("");
        }
    }

    /**
     * Reuses an existing SDK instance and points its base, text and transfer-data events at this
     * activity.
     */
    private void initSDK() {
        if (mVideoSDK == null) {
            mVideoSDK = EvsaVelCoreSDK.getInstance(this);
        }
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        mVideoSDK.SetTextMessageEvent(this);
        mVideoSDK.SetTransDataEvent(this);
    }

    /**
     * Finds both surfaces, prepares them for the SDK and opens the streams. At the end it starts
     * the seat countdown.
     */
    private void initVideoLayout() {
        myView = (SurfaceView) findViewById(ResourceUtil.getResourceID(VideoActivityNew.this, "id", "sv_local"));
        otherView = (SurfaceView) findViewById(ResourceUtil.getResourceID(VideoActivityNew.this, "id", "sv_remote"));

        myView.setBackgroundResource(ResourceUtil.getResourceID(VideoActivityNew.this, "drawable", "assist"));
        // When option 95 is 3, mCameraHelper receives the local holder's surface callbacks and
        // handles camera selection below.
        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3)
            myView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
        // When option 83 is 5, the remote holder is bound to mUserID, which is still the intent
        // value here.
        if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = mVideoSDK.mVideoHelper
                    .bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
        }
        otherView.getHolder().setKeepScreenOn(true);
        // Puts the local preview above the remote surface.
        myView.setZOrderOnTop(true);

        mVideoSDK.UserCameraControl(mUserID, 1);
        mVideoSDK.UserSpeakControl(mUserID, 1);
        myView.setOnClickListener(this);
        // A nonzero videoOverlay in the stored config switches the local holder to push buffers.
        int videoOverlay = ConfigService.LoadConfig(this).videoOverlay;
        if (videoOverlay != 0)
            myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
            // The front camera is chosen only when more than one camera exists.
            if (EvsaVelCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                //默认打开前置摄像头
                EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(EvsaVelCoreSDK.mCameraHelper.CAMERA_FACING_FRONT);
            }
        } else {//非视频JNI层回调
            // Otherwise it scans the capture device names and selects the first one containing
            // "Front".
            String[] vString = mVideoSDK.EnumVideoCapture();
            if (vString != null && vString.length > 1) {
                for (int i = 0; i < vString.length; i++) {
                    String strName = vString[i];
                    if (strName.indexOf("Front") >= 0) {
                        mVideoSDK.SelectVideoCapture(strName);
                        break;
                    }
                }
            }
        }
        // -1 addresses the local user: this opens its own camera and microphone.
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        mTimer.schedule(mAlertTask, 1000, 1000);
    }



    private void getNetStaus() {
        // The int is divided by 1000 before it becomes a float, so the fraction is lost. For
        // example, 2500 becomes 2 and is shown as "2.0KB/S".
        userup = mVideoSDK.QueryUserStateInt(-1, 9)
                / 1000;
        userdown = mVideoSDK.QueryUserStateInt(mUserID, 9)
                / 1000;
        // The views are looked up again on every 800 ms call.
        userup_str = (TextView) findViewById(ResourceUtil.getResourceID(
                VideoActivityNew.this, "id", "userup_text"));
        userdown_str = (TextView) findViewById(ResourceUtil.getResourceID(
                VideoActivityNew.this, "id", "userdown_text"));
        username_str = (TextView) findViewById(ResourceUtil.getResourceID(
                VideoActivityNew.this, "id", "customer_text"));
        userno_str = (TextView) findViewById(ResourceUtil.getResourceID(
                VideoActivityNew.this, "id", "customer_no"));
        // The seat's user name is split on "|". For "name|number", the first part fills the name
        // view and the second fills the practice-number view.
        String[] fromWhat = mVideoSDK.GetUserName(mUserID).split("\\|");
        if (fromWhat.length > 0)
            username_str.setText("姓名：" + fromWhat[0]);
        if (fromWhat.length > 1)
            userno_str.setText("执业编号：" + fromWhat[1]);
        try {
            userup_str.setText("上行：" + userup + "KB/S");
            userdown_str.setText("下行：" + userdown + "KB/S");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the camera and microphone for the seat and the local user. Clearing both flags makes
     * the next CheckVideoStatus rebind the surfaces.
     */
    private void refreshAV() {
        mVideoSDK.UserCameraControl(mUserID, 1);
        mVideoSDK.UserSpeakControl(mUserID, 1);
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Rebinds the remote holder when option 83 is 5, reopens the streams and resumes status
     * checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = mVideoSDK.mVideoHelper
                    .bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
        }
        refreshAV();
        isPaused = false;
        wakeLock.acquire();
    }

    private String mTextMsgFlag = "";

    /**
     * Returns true when GetOnlineUser lists at least one user, whichever user that is.
     */
    private boolean checkIfSeatEntered() {
        int seatUserNum = 0;
        int[] ids = mVideoSDK.GetOnlineUser();
        if (ids.length <= 0) {
            return false;
        }
        seatUserNum = ids[0];
        return true;
    }

    /**
     * Closes the streams for both sides while paused, unless the session is already finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (!isFinish) {
            mVideoSDK.UserCameraControl(mUserID, 0);
            mVideoSDK.UserSpeakControl(mUserID, 0);
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
        }
        if(wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the network refresh. finishVideo also cancels this timer, and cancelling a Timer
        // again has no effect.
        netTimer.cancel();
        if(null != videoReceiver) {
            try {
                unregisterReceiver(videoReceiver);
                videoReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnEvsaVelConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }
    /**
     * Makes the abnormal-exit cancel request go out only on the first link-close event.
     */
    private boolean ifShow;

    /**
     * A lost link ends the session and closes only the streams marked open.
     */
    @Override
    public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {

        if (!ifShow) {
            cancelQueueRequest("1");
            ifShow = true;
        }
        if (isOtherVideoOpened) {
            mVideoSDK.UserCameraControl(mUserID, 0);
            mVideoSDK.UserSpeakControl(mUserID, 0);
            isOtherVideoOpened = false;
        }
        if (isSelfVideoOpened) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
        isFinish = true;
        finishVideo();
    }

    @Override
    public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
    }

    /**
     * A change in online users reopens the streams and forces the surfaces to rebind.
     */
    @Override
    public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
        refreshAV();
    }

    @Override
    public void OnEvsaVelSDKFilterData(byte[] lpBuf, int dwLen) {
    }

    @Override
    public void OnEvsaVelTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam,
                                       int lParam, int dwTaskId) {

    }

    @Override
    public void OnEvsaVelTransFile(int dwUserid, String lpFileName, String lpTempFilePath,
                                   int dwFileLength, int wParam, int lParam, int dwTaskId) {
    }

    @Override
    public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // dwUserId is the user that entered (bEnter true) or left (bEnter false). A leave is treated
        // as an abnormal end of the witness.
        mUserID = dwUserId;
        if (!bEnter) {
            mVideoSDK.UserCameraControl(dwUserId, 0);
            mVideoSDK.UserSpeakControl(dwUserId, 0);
            isOtherVideoOpened = false;
            Toast.makeText(this, "座席端网络连接异常", Toast.LENGTH_LONG).show();
            cancelQueueRequest("1");
            isFinish = true;
            finishVideo();
        } else {
            mUserID = dwUserId;
            mVideoSDK.UserCameraControl(dwUserId, 1);
            mVideoSDK.UserSpeakControl(dwUserId, 1);
            // Rebinds the remote holder for the new seat id when option 83 is 5. refreshAV then
            // lets CheckVideoStatus attach the surface for that id.
            if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
            }
            refreshAV();
        }
    }


    /**
     * Decodes a seat message and acts on it, broadcasting or echoing it back and ending the
     * session, by matching its code against values from the "business" config.
     */
    @Override
    public void OnEvsaVelTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
        // Bytes are decoded with the platform default charset before URL-decoding.
        String content = new String(lpBuf);


        Log.i("video", "收到聊天消息："+ content);

        String textMessage = "";
        String symbolMessage = "";
        try {
            content = URLDecoder.decode(content, "utf-8");
            // For "CODE@@x", textMessage is "CODE". Without "@@", result[1] throws after
            // textMessage is already set, so the code still matches.
            String[] result = content.split("@@");
            textMessage = result[0];
            symbolMessage = result[1];
        } catch (Exception e) {
            Log.e("VideoActivity", "OnEvsaVelTransBuffer url decode error");
        }


        // Each ending branch sends its broadcast and echo before finishVideo. SEAT_REFRESH_IE only
        // shows a toast and keeps the session.
        if (textMessage.equals(ConfigStore.getConfigValue("business", "CHECK_SUCCESS"))) {
            Toast.makeText(VideoActivityNew.this, "见证成功", Toast.LENGTH_LONG)
                    .show();
            sendTextBroadcast(ConfigStore.getConfigValue("business", "CHECK_SUCCESS"));
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "CHECK_FAILED"))) {
            Toast.makeText(VideoActivityNew.this, "见证失败", Toast.LENGTH_LONG)
                    .show();
            sendTextBroadcast(ConfigStore.getConfigValue("business", "CHECK_FAILED"));
            // Sends the received code back to -1 as raw bytes.
            mVideoSDK.TransBuffer(-1, ConfigStore.getConfigValue("business", "CHECK_FAILED")
                            .getBytes(), ConfigStore.getConfigValue("business", "CHECK_FAILED")
                            .getBytes().length
            );
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "SEAT_LEAVE_ROOM"))) {
            Toast.makeText(VideoActivityNew.this,
                    "坐席已离开房间，请重新申请见证", Toast.LENGTH_LONG)
                    .show();
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "SEAT_REFRESH_IE"))) {
            Toast.makeText(VideoActivityNew.this, "坐席正在刷新界面，请稍后...",
                    Toast.LENGTH_LONG).show();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "SEAT_FORCE_QUIT"))) {
            Toast.makeText(VideoActivityNew.this, "坐席退出房间",
                    Toast.LENGTH_LONG).show();
            // Confirms the quit with a text message and closes the screen through finishVideo.
            mVideoSDK.SendTextMessage(-1, 0, ConfigStore.getConfigValue("business", "USER_CONFIRM_QUIT"));
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "CHECK_REJECT"))) {
            Toast.makeText(VideoActivityNew.this, "资料异常或不完整,请重新填写资料",
                    Toast.LENGTH_LONG).show();
            sendTextBroadcast(ConfigStore.getConfigValue("business", "CHECK_REJECT"));
            mVideoSDK.TransBuffer(-1,
                    ConfigStore.getConfigValue("business", "CHECK_REJECT").getBytes(),
                    ConfigStore.getConfigValue("business", "CHECK_REJECT").getBytes().length
            );
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "NETWORK_PROBLEM"))) {
            Toast.makeText(VideoActivityNew.this, "网络异常，请您选择较好的网络进行视频见证",
                    Toast.LENGTH_LONG).show();
            mVideoSDK.TransBuffer(-1,
                    ConfigStore.getConfigValue("business", "NETWORK_PROBLEM").getBytes(),
                    ConfigStore.getConfigValue("business", "NETWORK_PROBLEM").getBytes().length
            );
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "VIDEO_PROBLEM"))) {
            Toast.makeText(VideoActivityNew.this, "视频录制异常,坐席视频录制出现异常,请稍后再试",
                    Toast.LENGTH_LONG).show();
            mVideoSDK.TransBuffer(-1,
                    ConfigStore.getConfigValue("business", "VIDEO_PROBLEM").getBytes(),
                    ConfigStore.getConfigValue("business", "VIDEO_PROBLEM").getBytes().length
            );
            isFinish = true;
            finishVideo();
        } else if (textMessage.equals(ConfigStore.getConfigValue("business", "MSG_REJECT"))) {
            // Broadcasts the decoded content without its first three characters.
            sendTextBroadcast(content.substring(3));
            mVideoSDK.TransBuffer(-1,
                    ConfigStore.getConfigValue("business", "MSG_REJECT").getBytes(),
                    ConfigStore.getConfigValue("business", "MSG_REJECT").getBytes().length
            );
            isFinish = true;
            finishVideo();
        }

    }

    /**
     * Sends a queue-cancel request through startTask. isAbnormalExit is "1" for link loss or a
     * seat leave and "0" for the back key.
     */
    public void cancelQueueRequest(String isAbnormalExit) {
        Parameter parameter = new Parameter();
        parameter.addParameter("user_id", mUserId);
        parameter.addParameter("branch_id", orgId);
        parameter.addParameter("biz_type", bizType);
        parameter.addParameter("abnormal_exit", isAbnormalExit);
        // The request url comes from the launching intent.
        parameter.addParameter("url", getIntent().getStringExtra("url"));
        startTask(new CancelQueueRequestNew(parameter));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The back key tells the seat through USER_LEAVE_ROOM, cancels the queue normally and ends the
     * session. The super call still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 发送离开房间消息
            String message = ConfigStore.getConfigValue("business", "USER_LEAVE_ROOM");
            mVideoSDK.TransBuffer(-1, message.getBytes(), message.getBytes().length);
            cancelQueueRequest("0");
            isFinish = true;
            finishVideo();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops both timers and drops pending code 2 messages, then leaves the room, logs out and
     * releases the SDK. Exceptions are caught so finish() is always reached.
     */
    private void finishVideo() {
        try {
            mTimer.cancel();
            netTimer.cancel();
            mHandler.removeMessages(2);
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Limited to this package. Message60005.VideoReceiver listens on this action.
     */
    private void sendTextBroadcast(String text) {
        // setPackage restricts delivery to receivers in this app. The text is carried in the
        // "data" extra.
        Intent intent = new Intent("com.jalvirex.mobile.video");
        intent.setPackage(getPackageName());
        intent.putExtra("data", text);
        sendBroadcast(intent);
    }

    /**
     * Shows seat text that carries the TEXT_MSG prefix and clears it after five seconds.
     */
    @Override
    public void OnEvsaVelTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret,
                                     String lpMsgBuf) {
        String textMessage = ConfigStore.getConfigValue("business", "TEXT_MSG");
        if (lpMsgBuf.startsWith(textMessage)) {
            // replace removes every occurrence of the prefix, not only the leading one.
            String message = lpMsgBuf.replace(textMessage, "");
            mTextMsg.setText(message);
            // Only one clear is pending at a time. A message at 0 s schedules the clear for 5 s,
            // and a second message at 3 s is still cleared at 5 s.
            if (!isCleanTextPosted) {
                mHandler.postDelayed(mCleanTextRunnable, 5 * 1000);
                isCleanTextPosted = true;
            }
        }
    }
}
