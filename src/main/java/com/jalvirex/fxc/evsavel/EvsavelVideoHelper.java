/*
 * Drives one video session through a single shared helper. initSDK builds the SDK once and
 * registers this object and baseEvent for its callbacks. startEnterRoom then connects, and each
 * callback starts the next step: connect, login, enter room, then either take the first online
 * user as the seat or wait for one to arrive. Each outcome, and each text or transparent-channel
 * message, goes to the listener if one is set. initSDK must run before startEnterRoom because it
 * sets mOption and mVideoSDK, and releaseVideo clears the SDK so the next initSDK builds it again.
 */
package com.jalvirex.fxc.evsavel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelTextMsgEvent;
import com.soltetra.evsavel.EvsaVelTransDataEvent;
import com.jalvirex.fxc.evsavel.constants.EvsaVelConfigService;
import com.jalvirex.fxc.evsavel.constants.EvsaVelConstantSetting;
import com.jalvirex.fxc.evsavel.constants.VideoWitnessOption;
import com.jalvirex.fxc.open.base.tools.MyLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * anychat帮助类，用于进入ANYCHAT房间的逻辑
 */
public class EvsavelVideoHelper implements EvsaVelTextMsgEvent, EvsaVelTransDataEvent {

    private static final String TAG = "EvsavelVideoHelper";
    /**
     * Static and shared by every caller. Null means not initialised; initSDK sets it and
     * releaseVideo clears it.
     */
    private static EvsaVelCoreSDK mVideoSDK;
    private static final int WAIT_SEAT_TIMEOUT = 20000;
    private static final int MSG_WAIT_SEAT_TIMEOUT = 1;
    /**
     * May be null; each _on helper checks it before calling, so events with no listener are
     * dropped.
     */
    private EnterRoomEventListener enterRoomEventListener;
    private static EvsavelVideoHelper sInstance;
    /**
     * Set by _onEnterRoomSuccess to the first online user's id.
     */
    private int mSeatId = 0;//坐席ID
    /**
     * Cleared by startEnterRoom and set by _onEnterRoomSuccess; countDown stops polling once it is
     * true.
     */
    private boolean connected;//连接状态

    private VideoWitnessOption mOption;

    /**
     * 倒计时
     */
    private int countDown;

    static {
        // Created eagerly when the class loads, so getInstance never returns null.
        sInstance = new EvsavelVideoHelper();
    }

    public static EvsavelVideoHelper getInstance() {
        return sInstance;
    }

    public void setEnterRoomEventListener(EnterRoomEventListener enterRoomEventListener) {
        this.enterRoomEventListener = enterRoomEventListener;
    }

    /**
     * 初始化视频
     *
     * @param context Base环境
     */
    public EvsaVelCoreSDK initSDK(Context context, VideoWitnessOption option) {
        // A call made while the SDK already exists returns it unchanged and keeps the earlier
        // mOption, ignoring the new option.
        if (mVideoSDK == null) {
            this.mOption = option;
            context = context.getApplicationContext();
            // 获取anychat sdk实例
            mVideoSDK = EvsaVelCoreSDK.getInstance(context);
            // Connection, login and room events go to baseEvent; text and transparent-data events
            // go to this object.
            mVideoSDK.SetBaseEvent(baseEvent);
            mVideoSDK.SetTextMessageEvent(this);
            mVideoSDK.SetTransDataEvent(this);

            mVideoSDK.mSensorHelper.InitSensor(context);// 初始化锁屏参数
            // 配置为非0时使用ARMv6库
            if (EvsaVelConfigService.initConfig().useARMv6Lib != 0) {
                EvsaVelCoreSDK.SetSDKOptionInt(17, 1);
            }
            mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);
            // The app id is passed only when non-empty; otherwise that option is not set.
            if (!TextUtils.isEmpty(mOption.getAppId())) {
                EvsaVelCoreSDK.SetSDKOptionString(300, mOption.getAppId());
            }

            // Reads the configuration again and applies the remaining options after InitSDK.
            EvsaVelConstantSetting.SDKOptionConfig();
        }
        return mVideoSDK;
    }

    private EvsaVelBaseEvent baseEvent = new EvsaVelBaseEvent() {

        @Override
        public void OnEvsaVelConnectMessage(boolean connect) {
            if (connect) {// 连接服务器成功
                Log.i(TAG, "On EvsaVel Connect Success");
                Log.i(TAG, "startLogin >> loginName = " + mOption.getLoginName() + ", loginId");
                // Login is started only after the connect succeeds; the login result then drives
                // room entry in OnEvsaVelLoginMessage.
                mVideoSDK.Login(mOption.getLoginName(), mOption.getLoginPwd());
            } else {// 连接服务器失败
                Log.i(TAG, "On EvsaVel Connect Failed");
                _onConnectFailed();
            }
        }

        @Override
        public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
            if (dwErrorCode == 0) {// 登录成功
                Log.i(TAG, "On EvsaVel Login Success");
                Log.i(TAG, "startEnterRoomEx >> roomName = " + mOption.getRoomName() + ", roomId = " + mOption.getRoomId());
                // A non-empty room name takes precedence. For example, if the name is empty and
                // the id is 5, EnterRoom(5, pwd) is used instead.
                if (!TextUtils.isEmpty(mOption.getRoomName())) {
                    mVideoSDK.EnterRoomEx(mOption.getRoomName(), mOption.getRoomPwd());
                } else {
                    mVideoSDK.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
                }
            } else {// 登录失败
                Log.i(TAG, "On EvsaVel Login Failed");
                _onLoginFailed();
            }

        }

        @Override
        public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {
            Log.i(TAG, "OnEvsaVelEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
            if (dwErrorCode == 0) {// 进入房间成功
                // The first id in the online list is taken as the seat.
                int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
                Log.i(TAG, "nOnLIneUsers.length :" + nOnLIneUsers.length);
                // With nobody else online yet, the wait is started; OnEvsaVelUserAtRoomMessage
                // ends it when a user enters.
                if (nOnLIneUsers.length == 0) {// 判断在线用户是否为0
                    Log.i(TAG, "nOnLIneUsers.length == 0, 等待坐席进入房间");
                    countDown();
                } else {
                    Log.i(TAG, "On EvsaVel EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            } else {// 进入房间失败
                Log.i(TAG, "On EvsaVel EnterRoom Failed");
                _onEnterRoomFailed();
            }
        }

        // Polls once per second until connected becomes true or the count passes 20, which gives
        // about 21 ticks. The listener gets 20, 19, ... 0, and then the timeout. startEnterRoom
        // resets both for each session.
        private void countDown() {
            // Once a seat has been reported, the next scheduled tick ends here and fires no
            // timeout.
            if (connected) return;

            if (countDown > 20) {//最长等待约20秒
                _onWaitingSeatTimeout();
                return;
            }
            _onWaitingSeatEnterRoom(20 - countDown);
            //每秒倒计时
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown++;
                    countDown();
                }
            }, 1000);
        }

        @Override
        public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
            Log.i(TAG, "OnEvsaVelUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
            if (!bEnter) { //用户离开
                _onUserLeaveRoom(mSeatId!=-1 ? true : false);

            } else {
                // 有用户进入时，取第一个在线用户作为坐席
                int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
                if (nOnLIneUsers.length > 0) {
                    Log.i(TAG, "On EvsaVel EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            }
        }

        @Override
        public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
            Log.i(TAG, "On EvsaVel LinkClose");
            // The SDK's error code is passed to the listener unchanged.
            _onConnectClose(dwErrorCode);
        }

        @Override
        public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {

        }
    };

    /**
     * Requires initSDK first. Clearing connected and countDown here starts the seat wait from
     * scratch each session.
     */
    public void startEnterRoom() {
        Log.i(TAG, "startEnterRoom >> ip = " + mOption.getVideoIp() + " ,port = " + mOption.getVideoPort());
        connected = false;
        countDown = 0;
        mVideoSDK.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    /**
     * 连接服务失败
     */
    private void _onConnectFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectFailed();
        }
    }

    /**
     * 登陆失败
     */
    private void _onLoginFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onLoginFailed();
        }
    }

    /**
     * 等待坐席进入房间中
     *
     * @param countDown
     */
    private void _onWaitingSeatEnterRoom(int countDown) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatEnterRoom(countDown);
        }
    }

    /**
     * 等待坐席进入超时
     */
    private void _onWaitingSeatTimeout() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatTimeout();
        }
    }

    /**
     * 进入房间成功EnterRoom事件
     */
    private void _onEnterRoomSuccess(int seatId) {
        mSeatId = seatId;
        // This stops any pending countDown tick before the listener hears of the seat.
        connected = true;
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomSuccess(seatId);
        }
    }

    /**
     * 进入房间失败
     */
    private void _onEnterRoomFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomFailed();
        }
    }

    /**
     * 用户离开房间
     *
     * @param licensed 是否是有坐席离开，如果是还没有坐席进入，不是有效服务
     */
    private void _onUserLeaveRoom(boolean licensed) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onUserLeaveRoom(licensed);
        }
    }

    /**
     * 服务连接中断
     */
    private void _onConnectClose(int errCode) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectClose(errCode);
        }
    }

    /**
     * 释放视频
     */
    public void releaseVideo(boolean isLeave) {
        // Does nothing if the SDK was never initialised or is already released.
        if (mVideoSDK != null) {
            Log.i(TAG, "release, leave = " + isLeave);
            try {
                //旧版SDK缺少该方法时会报错，因此这里捕获找不到方法的异常
                mVideoSDK.removeEvent(this);
            }catch (NoSuchMethodError e){
                //旧版SDK不支持移除监听，则将基础事件监听置为null
                mVideoSDK.SetBaseEvent(null);
            }

            // With isLeave false, only the listeners are detached and the reference dropped; the
            // room, the login and the SDK itself are left as they are.
            if (isLeave) {
                mVideoSDK.LeaveRoom(-1);
                mVideoSDK.Logout();
                mVideoSDK.Release();
            }
            // Clearing the reference lets the next initSDK create and configure a new instance.
            mVideoSDK = null;
        }
    }


    @Override
    public void OnEvsaVelTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String message) {
        // Only the text is forwarded; the sender, the recipient and the secret flag are dropped.
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTextMessage(message);
        }
    }

    @Override
    public void OnEvsaVelTransBuffer(int dwUserId, byte[] buf, int len) {
        // Uses the platform default charset and the whole array, not len. The text is then
        // URL-decoded as UTF-8, so "a%20b" becomes "a b"; a malformed escape throws, and the
        // undecoded text is forwarded instead.
        String msg = new String(buf);
        try {
            msg = URLDecoder.decode(msg, "utf-8");
            MyLogger.d("收到透明通道消息："+msg);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTransMessage(msg);
        }
    }

    @Override
    public void OnEvsaVelTransBufferEx(int dwUserId, byte[] buf, int len, int wParam, int lParam, int dwTaskId) {
        MyLogger.e("收到透明通道消息：OnEvsaVelTransBufferEx");
        // The extended form forwards only user id, buffer and length; wParam, lParam and the task
        // id are dropped.
        OnEvsaVelTransBuffer(dwUserId, buf, len);
    }

    @Override
    public void OnEvsaVelSDKFilterData(byte[] buf, int len) {

    }

    @Override
    public void OnEvsaVelTransFile(int dwUserId, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {

    }
}
