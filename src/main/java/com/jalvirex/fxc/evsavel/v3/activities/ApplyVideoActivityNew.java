/*
 * Runs the queue-and-connect stage of a video witness session. On start it reads the server url
 * and user details from the launching intent, initialises and configures the video SDK, and polls
 * the server with an apply request every 4 seconds. Each poll reply is handled in
 * onSendApplyResult, which either shows the queue position or, at position 0, parses host, port
 * and room from the reply, stops polling and calls connectServer. The SDK callbacks then chain
 * connect, login and room entry, recording a numbered step on the server at each stage, and after
 * a delay hand over to VideoActivityNew; a failure at any stage shows a toast and closes the
 * screen. The back key and the apply button both send a cancel-queue request before closing.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.demo.ConfigEntity;
import com.soltetra.demo.ConfigService;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证--申请视频见证
 *
 */
public class ApplyVideoActivityNew extends OpenAcBaseActivity implements EvsaVelBaseEvent, View.OnClickListener {

    /**
     * 视频见证 远程地址
     * : 先给默认值，onCreate 时由 getIntent 的值覆盖
     */
    public static String url="https://kh.example/servlet/json?";


    /**
     * Room number parsed from the third part of server_roomNo; 0 means none has been received yet,
     * and enterRoom then stops.
     */
    private int roomId = 0;
    private RelativeLayout apply_video_layout;


    /**
     * Read from the intent extras in onCreate and sent with every apply, cancel and step request;
     * it also forms the video login name.
     */
    public String mUserId ="0";
    /**
     * Set in gotoWitness to the last id returned by GetOnlineUser and passed on as the user_id
     * extra.
     */
    private int mSeatId = 0;
    public String mOrgId = "0";
    private String mUserName = "";
    /**
     * String form of roomId, set only when enterRoom has a nonzero room, and passed to the next
     * screen as custId.
     */
    private String custId;

    private String mRoomName;
    private EvsaVelCoreSDK mVideoSDK;

    /**
     * Daemon timer (the true argument), so its thread does not keep the process alive; once
     * cancelled it takes no new tasks, so polling cannot restart on this instance.
     */
    private Timer mTimer = new Timer(true);
    private TimerTask mTimerTask;
    private boolean isTaskScheduled = false;
    private boolean isPollingSuccess = false;
    private Button mApplyVideo;
    public TextView witnessingHint;
    /**
     * Message code the polling task sends to mHandler, so each apply request is started from the
     * main thread.
     */
    public static final int MSG_POLLING = 2;

    /**
     * Static, so shared by every instance; onCreate resets both to false for each new screen.
     */
    public static boolean ifQueryQueueShow = false;
    public static boolean ifCheckApplyShow = false;
    /**
     * Session id and network status from the intent, kept static and forwarded unchanged to
     * VideoActivityNew.
     */
    public static String jsessionid;
    public static String netWorkStatus;
    /**
     * Kept so onDestroy can dismiss it if the screen closes while it is showing.
     */
    private Dialog noticeDialog;

    public int applyCount = 3;

    /**
     * handler 观察者
     */
    private Handler mHandler;

    /**
     * 控制器
     */
    private ApplyVideoControllerNew mController = new ApplyVideoControllerNew();

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default url before any request thread reads it; getWatingAdsRequest below
        // already uses this value.
        url = getIntent().getStringExtra("url");
        //屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it, keeping the
        // screen bright while this screen is in front.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ApplyVideoActivityNew");

        apply_video_layout = (RelativeLayout)findViewById(ResourceUtil.getResourceID(this, "id", "apply_video"));
        // A locally cached waiting image becomes the background if present; setAdsLayout may
        // replace it later.
        File file = new File(getAdPath(ApplyVideoActivityNew.this)+"/ekh.jpg");
        if(file.exists()){
            Drawable drawable = Drawable.createFromPath(getAdPath(ApplyVideoActivityNew.this)+"/ekh.jpg");
            // setBackground exists from API 16; older devices need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                apply_video_layout.setBackground(drawable);
            } else {
                apply_video_layout.setBackgroundDrawable(drawable);
            }
        }
        getWatingAdsRequest();

        ifQueryQueueShow = false;
        ifCheckApplyShow = false;

        // SDK setup runs before the user fields are read; the polling task that sends them is
        // scheduled only at the end of onCreate.
        initSDK();
        try {
            mUserId = getIntent().getStringExtra("user_id");
        } catch (NumberFormatException e) {
            mUserId = "0";
        }
        try {
            mOrgId = getIntent().getStringExtra("org_id");
        } catch (Exception e) {
            mOrgId = "0";
        }
        try{
            mUserName = getIntent().getStringExtra("user_name");
        } catch (Exception e) {
            mUserName = "";
        }

        jsessionid = getIntent().getStringExtra("jsessionid");
        netWorkStatus = getIntent().getStringExtra("netWorkStatus");

        // Created on the main thread, so its messages and posted runnables run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_POLLING:
                        sendApplyRequest();
                        break;

                    default:
                        break;
                }
            }
        };
        mApplyVideo = (Button) findViewById(ResourceUtil.getResourceID(this, "id", "btn_apply_video"));
        witnessingHint = (TextView) findViewById(ResourceUtil.getResourceID(this, "id", "tv_witnessing_hint"));
        // 申请视频按钮的监听注册编号，与 ApplyVideoControllerNew.register 中一致
        registerListener(7974913, mApplyVideo, mController);
        // The task runs on the timer thread and only sends a message, so the request is started
        // from the main thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        };
        // First poll after 100 ms, then every 4000 ms until timerCancel stops it.
        mTimer.schedule(mTimerTask, 100, 4000);
        setTaskScheduled(false);
        // getmApplyVideo returns the hint text view, not the button.
        getmApplyVideo().setText("正在申请视频见证...");
    }

    /**
     * Up to API 28 returns the shared external storage folder with a trailing slash; above 28 it
     * returns the app's own Pictures folder without one, so callers add "/" before the file name.
     */
    public String getAdPath(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/mobileads/";

        if (Build.VERSION.SDK_INT > 28) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/mobileads";
        }
        return path;
    }

    PowerManager.WakeLock wakeLock=null;//定义一个 wakeLock

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResourceID(this, "layout", "cj_activity_apply_video");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause; wake locks are reference counted by default, so each
        // acquire needs a matching release.
        wakeLock.acquire();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Order matters: the event listener is set before InitSDK so callbacks reach this screen,
     * option 17 must be set before InitSDK, and the video options are applied after it.
     */
    private void initSDK() {
        mVideoSDK = EvsaVelCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);

        ConfigEntity configEntity = ConfigService.LoadConfig(this);

        if (configEntity.useARMv6Lib != 0)// 如果需要使用ARMV6的库，则需要使用该函数（必须在InitSDK之前调用）
            EvsaVelCoreSDK.SetSDKOptionInt(17, 1);

        mVideoSDK.InitSDK(android.os.Build.VERSION.SDK_INT, 0);

        EvsaVelCoreSDK.mCameraHelper.SetContext(getApplicationContext());
        applyVideoConfig();
    }

    private void applyVideoConfig() {
        ConfigEntity configEntity = ConfigService.LoadConfig(this);
        // Bitrate, frame rate, resolution and preset values are sent only in mode 1; option 35
        // receives the mode in every case.
        if (configEntity.configMode == 1) {// 自定义视频参数配置
            EvsaVelCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
            if (configEntity.videoBitrate == 0) {// 动态码率，设置位动态码率的质量参数
                EvsaVelCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);
            }
            EvsaVelCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
            // Option 32 gets four times the frame rate, e.g. 15 fps gives 60.
            EvsaVelCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);
            EvsaVelCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
            EvsaVelCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);
            EvsaVelCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
        }
        EvsaVelCoreSDK.SetSDKOptionInt(35, configEntity.configMode);

        EvsaVelCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);
        EvsaVelCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);// 视频叠加

        EvsaVelCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
        EvsaVelCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
        EvsaVelCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
        EvsaVelCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
        EvsaVelCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender);
        EvsaVelCoreSDK.SetSDKOptionInt(98, configEntity.videoAutoRotation);
    }


    /**
     * Sends the current user, branch, and fixed level 0, origin 1 and biz_type 1 on a new
     * background thread, reading mUserId and mOrgId at send time.
     */
    public void sendApplyRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Parameter parameter = new Parameter();
                parameter.addParameter("user_id", String.valueOf(mUserId));
                parameter.addParameter("user_name", mUserName);
                parameter.addParameter("branch_id", String.valueOf(mOrgId));
                parameter.addParameter("level", "0");
                parameter.addParameter("origin", "1");
                parameter.addParameter("biz_type", "1");
                parameter.addParameter("url", url);
                startTask(new ApplyVideoRequestNew(parameter, ApplyVideoActivityNew.this));

            }
        }).start();
    }


    /**
     * Asks for waiting-screen ads with platform 0 on a background thread.
     */
    public void getWatingAdsRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Parameter parameter = new Parameter();
                parameter.addParameter("platform", "0");
                parameter.addParameter("url", url);
                startTask(new GetWaitingAdsRequest(parameter, ApplyVideoActivityNew.this));
            }
        }).start();
    }

    /**
     * Step "2" is recorded before Connect. The result arrives asynchronously in
     * OnEvsaVelConnectMessage.
     */
    public void connectServer(String mIp, int mPort) {
        recordVideoStepRequest("2");
        mVideoSDK.Connect(mIp, mPort);
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        // A zero room means onSendApplyResult has not parsed one; the step is recorded and a toast
        // shown, but the screen stays open and no room is entered.
        if(roomId == 0) {
            recordVideoStepRequest("房间号为空");
            Toast.makeText(this, "房间号为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            custId = String.valueOf(roomId);
        }
        // The entry result arrives in OnEvsaVelEnterRoomMessage.
        mVideoSDK.EnterRoom(roomId, "0");
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public TextView getmApplyVideo() {
        return witnessingHint;
    }

    public Button getButton() {
        return mApplyVideo;
    }

    public void setAdsLayout(final Drawable adPic){
        // Posted to the main-thread handler so the view is only touched there, whatever thread
        // calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    apply_video_layout.setBackground(adPic);
                } else {
                    apply_video_layout.setBackgroundDrawable(adPic);
                }
            }
        });
    }

    /**
     * Within this file only setTaskScheduled(false) is called, at the end of onCreate.
     */
    public boolean isTaskScheduled() {
        return isTaskScheduled;
    }

    public void setTaskScheduled(boolean isTaskScheduled) {
        this.isTaskScheduled = isTaskScheduled;
    }

    public boolean isPollingSuccess() {
        return isPollingSuccess;
    }

    public void setPollingSuccess(boolean isPollingSuccess) {
        this.isPollingSuccess = isPollingSuccess;
    }

    public void setmRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }

    @Override
    public void OnEvsaVelConnectMessage(boolean bSuccess) {
        Log.e("asos", "OnEvsaVelConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
        // Success records step 4 and logs in as "user" plus mUserId, e.g. user_id 1024 gives
        // "user1024"; failure records step 3 and closes.
        if (bSuccess) {
            mVideoSDK.Login("user" + mUserId, "123456");
            recordVideoStepRequest("4");
        } else {
            Toast.makeText(ApplyVideoActivityNew.this, "连接视频服务器失败,请稍后重试!", Toast.LENGTH_SHORT).show();
            recordVideoStepRequest("3");
            ApplyVideoActivityNew.this.finish();
        }
    }

    @Override
    public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e("asos", "OnEvsaVelLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
        // On success enterRoom is called before step 6 is recorded; failure records step 5 and
        // closes.
        if (dwErrorCode == 0) {
            enterRoom();
            recordVideoStepRequest("6");
        } else {
            Toast.makeText(ApplyVideoActivityNew.this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
            recordVideoStepRequest("5");
            ApplyVideoActivityNew.this.finish();
        }
    }

    @Override
    public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e("asos", "OnEvsaVelEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
        // Success schedules the hand-over and records step 8; failure records step 7 and closes.
        if (dwErrorCode == 0) {
            gotoWitness();
            recordVideoStepRequest("8");
        } else {
            recordVideoStepRequest("7");
            Toast.makeText(ApplyVideoActivityNew.this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
            ApplyVideoActivityNew.this.finish();
        }
    }

    /**
     * 4.5秒之后跳转到视频见证页面
     */
    private void gotoWitness() {
        // A delay of 4567 ms before the hand-over; the runnable is dropped if onDestroy clears the
        // handler first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                EvsaVelCoreSDK.SetSDKOptionInt(1, 0);
                int[] onlineUser = mVideoSDK.GetOnlineUser();
                // Each id overwrites mSeatId, so the last online user is forwarded; an empty list
                // leaves the earlier value, which is 0 at start.
                for (int i = 0; i < onlineUser.length; ++i) {
                    int id = onlineUser[i];
                    mSeatId = id;
                }
                Intent intent = new Intent(ApplyVideoActivityNew.this, VideoActivityNew.class);
                intent.putExtra("user_id", mSeatId);
                intent.putExtra("mUserId", mUserId);
                intent.putExtra("netWorkStatus", netWorkStatus);
                intent.putExtra("custId", custId);
                intent.putExtra("orgId", mOrgId);
                intent.putExtra("jsessionid", jsessionid);
                intent.putExtra("bizType", "1");
                intent.putExtra("url", url);
                startActivity(intent);
                // Closing this screen runs onDestroy, which stops the timer and clears pending
                // handler work.
                finish();
            }
        }, 4567);
    }

    @Override
    public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e("asos", "OnEvsaVelOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    @Override
    public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("asos", "OnEvsaVelUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);

        // Only a user leaving closes the screen; users entering are just logged.
        if(!bEnter) {
            Toast.makeText(ApplyVideoActivityNew.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
        Toast.makeText(ApplyVideoActivityNew.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the queue as a normal exit ("0") before closing, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelQueueRequest("0");
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    public void timerCancel(){
        // Called from several places; Timer.cancel has no effect after the first call, and the
        // catch keeps any exception inside this method.
        try{
            if(mTimer != null) {
                mTimer.cancel();//退出计时器
                mTimerTask.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 取消排队
     */
    public void cancelQueueRequest(final String abnormal_exit) {
        Log.e("asos","取消排队");
        // Polling stops first so no new apply request follows the cancel.
        timerCancel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Parameter parameter = new Parameter();
                parameter.addParameter("user_id", mUserId);
                parameter.addParameter("branch_id", mOrgId);
                parameter.addParameter("biz_type", "1");
                parameter.addParameter("abnormal_exit", abnormal_exit);
                parameter.addParameter("url", url);

                startTask(new CancelQueueRequestNew(parameter));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Clearing all callbacks and messages drops any pending poll message and the delayed
        // hand-over from gotoWitness.
        super.onDestroy();
        try {
            if(noticeDialog != null) {
                noticeDialog.dismiss();
            }

            timerCancel();
            mHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Confirming the dialog closes this screen; the dialog is kept in noticeDialog so onDestroy
     * can dismiss it.
     */
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("因为客户端长时间没有操作，您需要重新登陆！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    public void onSendApplyResult(JSONObject jsonObject) {
        try {
            // Only the first entry of results is read; a missing or empty results array throws
            // JSONException, which is only logged.
            JSONArray results = jsonObject.getJSONArray("results");
            JSONObject jo = results.getJSONObject(0);
            // staff_exist must be the exact string "true"; a missing value defaults to "false" and
            // shows the no-staff hint.
            if (jo.optString("staff_exist", "false").equals("true")) {
                String queueLocation = jo.optString("queue_location");
                Log.e("asos", "当前位置 : " + queueLocation);
                // -999 remains when queue_location is empty; -1 means waiting for staff
                // confirmation, 0 means a seat is ready, and a positive n shows the queue
                // position, e.g. 3 gives "第3位".
                int location = -999;
                if (!TextUtils.isEmpty(queueLocation)) {
                    location = Integer.parseInt(queueLocation);
                    if (location == -1) {
                        witnessingHint.setVisibility(View.VISIBLE);
                        witnessingHint.setText("正在等待坐席确认,请稍后...");
                        return;
                    } else if(location==-999){
                        witnessingHint.setText("坐席繁忙,请稍后...");
                        return;
                    }
                }
                if (location == 0) {
                    String serverRoomNo = jo.optString("server_roomNo", "0");
                    // Expected form is host:port:room, e.g. "host:9000:42" gives port 9000 and
                    // room 42; fewer than three parts records the error and closes, and the
                    // default "0" has only one part.
                    String [] serverRoomNoArray = serverRoomNo.split(":");
                    if(serverRoomNoArray.length < 3) {
                        recordVideoStepRequest("房间号解析异常!");
                        Toast.makeText(this, "获取房间号异常,请重试!", Toast.LENGTH_SHORT).show();
                        this.finish();
                        return;
                    }
                    // Step 1 is recorded once the room is parsed, before connectServer records
                    // step 2.
                    recordVideoStepRequest("1");
                    String mIp = serverRoomNoArray[0];
                    int mPort = Integer.valueOf(serverRoomNoArray[1]);
                    roomId =  Integer.valueOf(serverRoomNoArray[2]);
                    connectServer(mIp, mPort);

                    witnessingHint.setVisibility(View.VISIBLE);
                    witnessingHint.setText("正在进入视频房间，请稍候~.~");

                    // Polling stops once connecting starts, so no further apply request is sent.
                    timerCancel();
                } else {
                    String witnessingHintText = "您当前处于第"+String.valueOf(location)+"位，请耐心等待";
                    witnessingHint.setText(witnessingHintText);
                }
            } else {
                witnessingHint.setVisibility(View.VISIBLE);
                witnessingHint.setText("当前无坐席,您可稍后进行视频见证或继续等待");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports a step code or message to the server on its own thread, without waiting for or
     * reading the reply.
     */
    public void recordVideoStepRequest(final String step_desc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Parameter parameter = new Parameter();
                parameter.addParameter("user_id", mUserId);
                parameter.addParameter("branch_id", mOrgId);
                parameter.addParameter("biz_type", "1");
                parameter.addParameter("step_desc", step_desc);
                parameter.addParameter("url", url);
                startTask(new RecordStepRequest(parameter));
            }
        }).start();
    }

    /**
     * Empty; apply button clicks go to ApplyVideoControllerNew, registered in onCreate.
     */
    @Override
    public void onClick(View v) {

    }
}
