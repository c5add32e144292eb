/*
 * Runs one video-witness session through the chat SDK as a chain of notify events. The constructor
 * initialises the SDK, and start subscribes to EventBus and connects to the server given in
 * VideoWitnessOption. Each successful step triggers the next: connection leads to login, login to
 * entering the room, and the room event to a check for a second user. When another user is present
 * or arrives, onEnterRoomSuccess records that user, sets connected and opens local and remote
 * audio and video; until then countDown shows a per-second wait that ends in a timeout. stop
 * unsubscribes, closes the media, logs out and releases the SDK.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.content.Context;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.VideoWitnessOption;
import com.jalvirex.fxc.tchat.video.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoWitnessCommonPresenter implements VideoWitnessCommonContract.Presenter {

    //等待排队时间 单位：毫秒
    public static final int WAIT_SEAT_TIMEOUT = 20000;
    private static final int MSG_WAIT_SEAT_TIMEOUT = 1002;
    private VideoWitnessCommonContract.View videoView;
    private TChatSdk mTChatSdk;
    private int mStaffUserId = 0;
    private int countDown = 0;
    private boolean connected = false;
    private boolean start = false;
    private VideoWitnessOption mOption;
    private final Context mContext;

    public VideoWitnessCommonPresenter(VideoWitnessCommonContract.View view, Context mContext, VideoWitnessOption mOption) {
        videoView = view;
        this.mContext = mContext;
        this.mOption = mOption;
        videoView.setPresenter(this);
        initSDK();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent event) {
        MyLogger.e("asos", "onTransBufferEvent " + event.toString());
        // Decoding matches the other handlers: bytes are read with the default charset and
        // URL-decoded as UTF-8, and the raw text is kept if decoding fails.
        String msg = new String(event.getBuf());
        try {
            msg = URLDecoder.decode(msg, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        MyLogger.e("asos", "msg == " + msg);
        videoView.receiverTransbuff(msg);

    }

    //监听文字消息通知事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent event) {
        videoView.updateTextlist(new ChatBean(event.getFrom_userid(),
                event.getTo_userid(), event.isSecret(), event.getMessage()));
    }

    //监听其他各种事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        MyLogger.e("Video " + event.toString());
        switch (event.getNotifyMsg()) {
            case 1241:
                int userid = event.getWparam();
                int width = (event.getLparam() & 0xFFFF0000) >> 16;
                int height = (event.getLparam() & 0x0000FFFF);
                Log.d("tchat", "user video ready userId: " + userid + ", width:" + width + ", height:" + height);
                videoView.userVideoReady(userid, width, height);
                break;
            case 1237:
                Log.d("tchat", "net bitrate[" + event.getWparam() + "][" + event.getLparam() + "]");
                videoView.netBitrate(event.getWparam(), event.getLparam());
                break;
            case 1231:
                if (event.getWparam() == 106) {
                    MyLogger.d("网络切换");
                } else if (event.getWparam() == 105) {
                    MyLogger.d("客户端网络断开");
                    videoView.linkClose(false);
                }
                break;
            case 1225:
                // For the connection result, wparam 1 moves on to login and any other value is
                // reported as a login failure.
                if (event.getWparam() == 1) {
                    //开始登录
                    login();
                } else {
                    videoView.loginFailure();
                }
                break;
            case 1227:
                // For the enter-room result, lparam 0 and 106 are only logged, because the check
                // for a staff user is done in the separate 1228 branch; any other value is
                // reported as a room failure.
                if (event.getLparam() == 0) {
                    //进入房间成功
                    MyLogger.d("进入房间成功");
                } else if( event.getLparam() == 106){
                        MyLogger.d("网络切换");
                    }
                else {
                    videoView.enterRoomFailure();
                }
                break;
            case 1226:
                // For the login result, lparam 0 moves on to enterRoom; any other value goes to
                // loginFailure, the same callback used for a failed connection.
                if (event.getLparam() == 0) {
                    enterRoom();
                } else {
                    videoView.loginFailure();
                }
                break;
            //客户进入房间
            case 1228:
                MyLogger.d("客户进入房间");
                //获取房间内的在线用户
                int[] userIds = TChatSdk.getInstance().GetRoomOnlineUser();
                //坐席尚未进入房间
                if (userIds.length < 2) {
                    MyLogger.d("客户比坐席先进入房间");
                    countDown();
                } else {
                    MyLogger.d("客户进入房间时坐席已在房间内");
                    for (int i = 0; i < userIds.length; i++) {
                        MyLogger.d("userId:" + userIds[i]);
                        // Every id other than this client's own is treated as staff, so when there
                        // are several others onEnterRoomSuccess runs once per id and mStaffUserId
                        // ends up as the last one.
                        if (userIds[i] != TKVideoUtils.getUserId()) {
                            MyLogger.d("坐席id为" + userIds[i]);
                            onEnterRoomSuccess(userIds[i]);
                        }
                    }
                }
                break;
            //用户进出房间
            case 1229:
                // lparam 0 is logged as a user leaving and closes the link with linkClose(true);
                // any other value is taken as a user arriving, which also ends a running countdown
                // because onEnterRoomSuccess sets connected.
                if (event.getLparam() == 0) {
                    MyLogger.d("用户离开房间 >> userId:" + event.getWparam());
                    videoView.linkClose(true);
                } else {
                    MyLogger.d("用户进入房间 >> userId:" + event.getWparam());
                    onEnterRoomSuccess(event.getWparam());
                }
                break;
        }
    }

    /**
     * Reschedules itself every second on the framework handler until a user joins (connected) or
     * stop clears start. With WAIT_SEAT_TIMEOUT at 20000, the view sees 20, 19, and so on down to
     * 0 for countDown values 0 to 20; at countDown 21, onWaitingTimeout fires once and the chain
     * ends.
     */
    private void countDown() {
        if (connected || !start) {
            return;
        }
        if (countDown > (WAIT_SEAT_TIMEOUT / 1000)) {
            videoView.onWaitingTimeout();
            return;
        }
        videoView.onWaitingSeat(WAIT_SEAT_TIMEOUT / 1000 - countDown);
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown++;
                countDown();
            }
        }, 1000);
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        startConnect();
        // start is set only after Connect is issued, and countDown returns at once while it is
        // false.
        start = true;
    }

    /**
     * 初始化sdk
     */
    private void initSDK() {
        // Runs only from the constructor, so the SDK is initialised once per presenter, using the
        // application context rather than the one passed in.
        mTChatSdk = TChatSdk.getInstance();
        mTChatSdk.InitSDK(mContext.getApplicationContext(), 0);
        mTChatSdk.ActiveCallLog(true);
        mTChatSdk.SetServerAuthPass("YOUR_SERVER_AUTH_PASS");
        MyLogger.e("sdkersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    /**
     * 开始连接服务器
     */
    private void startConnect() {
        MyLogger.d("connect video >> " + "ip:" + mOption.getVideoIp() + ", " + "port:" + mOption.getVideoPort());
        mTChatSdk.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    /**
     * 开始登录
     */
    private void login() {
        MyLogger.d("login video >> " + "name:" + mOption.getLoginName());
        mTChatSdk.Login(mOption.getLoginName(), mOption.getLoginPwd());
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        MyLogger.d("login video >> " + "roomId:" + mOption.getRoomId());
        mTChatSdk.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
    }

    /**
     * Marks the session connected and keeps userId as the remote side; the camera choice and the
     * media are set up before the view is told.
     */
    private void onEnterRoomSuccess(int userId) {
        mStaffUserId = userId;
        connected = true;
        switchCam();
        //初始化本地视频
        initLocalVideoMedia();
        //初始化远程视频
        initRemoteVideoMedia();
        videoView.enterRoomSuccess(userId);
    }

    /**
     * 初始化本地音视频设置
     */
    public void initLocalVideoMedia() {
        // Id -1 is used here and in releaseVideoMedia for the local side, while mStaffUserId is
        // used for the remote side.
        TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().UserAudioControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
    }

    private void initRemoteVideoMedia() {
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, true);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, true);
    }

    /**
     * 切换前后摄像头
     */
    public void switchCam() {
        // Selects the first video device whose name differs from the current one; if the current
        // name contains "Front", every index is skipped and nothing changes. For example, with
        // current "Back" and devices Back and Front, index 0 is skipped and Front is selected.
        int devNum = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < devNum; i++) {
            String devName = TChatSdk.getInstance().GetDeviceName(0, i);//0：视频设备
            String curDev = TChatSdk.getInstance().GetCurDevice(0);//获得当前设备名字
            if (curDev.contains("Front") || curDev.equals(devName))
                continue;
            TChatSdk.getInstance().SelectDevice(0, devName);//切换视频设备
            break;
        }
    }

    @Override
    public void stop() {
        // Unregistering first stops further events before the media and session are torn down;
        // clearing connected and start makes any pending countDown tick return without
        // rescheduling.
        EventBus.getDefault().unregister(this);
        releaseVideoMedia();
        connected = false;
        start = false;
    }

    /**
     * 注销音视频
     */
    private void releaseVideoMedia() {
        // The remote id is the last staff id recorded, or 0 if no staff user ever joined; after
        // the media is closed, this logs out and releases the SDK that the constructor set up.
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();

    }


}
