/*
 * Runs the client side of a video witness room: it shows the local camera and one remote agent's
 * video through the TChatSdk singleton, uploads device status through the presenter and reports
 * the outcome back to the H5 page. findViews reads the agent from the intent and wires both
 * surfaces, initData builds the presenter and reads queue parameters and headers, and onCreate
 * then starts the presenter and opens the devices. Agent messages arrive in receiverTransbuff and
 * end the room with a result; the user leaving or a dropped link ends it through a confirm dialog.
 * onDestroy closes the devices, logs out and releases the SDK.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.queue.requests.CancelQueueRequest;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TChatVideoWitnessActivity extends OpenAcBaseActivity implements VideoContract.View {

    private VideoContract.Presenter mPresenter;
    private SurfaceView myView;
    private Surface mSurface;
    private TextView textMsg, holdDown, tv_customId , tv_userUp , tv_userDown;
    private SurfaceView customView;
    private Surface customSurface;
    /**
     * Remote agent read from the intent; when it is null no remote device or rendering call is
     * made and both remote statuses are logged as 0.
     */
    private UserBean customUser = null;
    /**
     * Acquired in onResume and released in onPause, so each resume is paired with one release.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Parameters from the launching intent, merged over the fixed fields in exitRoomRequest; null
     * when the intent lacks the extra.
     */
    private HashMap<String, String> queueParams;
    /**
     * Headers passed along with the cancel-queue request; null when the intent lacks the extra.
     */
    private HashMap<String, String> mRequestHeaders;
    /**
     * Statistics map built once and reused: createEventParams returns this same instance on every
     * call.
     */
    private HashMap<String, String> eventParams;

    /**
     * Creates a bright-screen wake lock and keeps the window on, then, only when transformer is
     * set, records the room-start event, starts the presenter and opens the devices; with no
     * transformer the screen stays up but nothing is started. It relies on mPresenter, customUser
     * and the views having been set by initData and findViews before it reaches
     * mPresenter.start().
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TwoWayVideoActivity");
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (transformer == null) return;
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, createEventParams(null,null));
        mPresenter.start();
        //初始化设备状态
        initSdkMedia();
    }

    /**
     * Opens local audio and video, turns the speaker on, and opens the remote agent's devices only
     * when customUser exists; the four SDK return codes are then uploaded as separate log lines,
     * each followed by "|" and the current time in milliseconds.
     */
    private void initSdkMedia(){
        //初始化本地视频
        int loclaAudioStatus = TChatSdk.getInstance().UserAudioControl(-1, true);
        int loclaVideoStatus = TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
        int remoteAudioStatus = 0;
        int remoteVideoStatus = 0;
        if (customUser != null){
            tv_customId.setText(customUser.getName());
            // The agent label takes the transformer's service tip as its prefix when one is set,
            // otherwise a fixed default prefix, followed by the agent's name.
            if (transformer.getServiceTipString() != null){
                tv_customId.setText(transformer.getServiceTipString()+"："+customUser.getName());
            }else {
                tv_customId.setText("客服："+customUser.getName());
            }
            //远程视频
            remoteAudioStatus = TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), true);
            remoteVideoStatus = TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), true);
        }
        //远程/本地音视频设备状态日志
        mPresenter.uploadLogRequest("TKMSG1010:打开本地摄像头情况"+loclaVideoStatus+"|"+System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1010:打开远程摄像头情况"+remoteVideoStatus+"|"+System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1011:打开本地麦克风情况"+loclaAudioStatus+"|"+System.currentTimeMillis());
        mPresenter.uploadLogRequest("TKMSG1011:打开远程麦克风情况"+remoteAudioStatus+"|"+System.currentTimeMillis());
        //视频显示方式(0：只显示远程视频;1：只显示本地视频;缺省：不改变)
        if (transformer.getShowVideoKinds() != null){
            if("0".equals(transformer.getShowVideoKinds())){
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            }else if("1".equals(transformer.getShowVideoKinds())){
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fxc_tchat_witness_video;
    }

    /**
     * Reads the agent before wiring the surfaces, because the remote surface callbacks check
     * customUser to decide whether to render.
     */
    @Override
    protected void findViews() {

        // findViews reads customUser and logs its name when the intent carries a "customUser".
        customUser = getIntent().getParcelableExtra("customUser");
        if (customUser != null) {
            MyLogger.d(customUser.getName());
        }
        textMsg = (TextView) findViewById(R.id.fxc_kh_two_way_tv_notice);
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        customView = (SurfaceView)findViewById(R.id.fxc_kh_two_way_sv_remote);
        // A transparent format with setZOrderOnTop places the remote surface above the window and
        // so above the local SurfaceView, which stays behind the window by default.
        customView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        customView.setZOrderOnTop(true);
        SurfaceHolder holder = customView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.d("customView surfaceCreated");
                // Uses the customSurface field, which is assigned just after this callback is
                // registered; creation is reported later, so the field is set by then.
                if (customUser != null) {
                    MyLogger.e("cUserID == "+customUser.getUserId());
                    TChatSdk.getInstance().ShowUserVideo(customUser.getUserId(),
                            customSurface, false);

                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops rendering the agent's video before the surface is released; skipped when
                // there is no agent.
                if (customUser != null) {
                    TChatSdk.getInstance().StopUserVideo(customUser.getUserId());
                }
            }
        });

        customSurface = holder.getSurface();
        holder.setKeepScreenOn(true);
        // The push-buffer type is ignored from Android 3.0 on, where the platform sets it
        // automatically.
        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //视频显示
                TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        mSurface = myView.getHolder().getSurface();
    }

    /**
     * Builds the presenter with this view and the transformer, then reads the queue parameters and
     * request headers; each cast yields null when the intent lacks that extra.
     */
    @Override
    protected void initData() {
        super.initData();
        mPresenter = new VideoPresenter(this,transformer);
        queueParams = (HashMap<String,String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String,String>) getIntent().getSerializableExtra("requestHeaders");
    }

    /**
     * Picks the camera before the room opens and hides both user labels.
     */
    @Override
    protected void initViews() {
        switchCam();
        tv_userUp.setVisibility(View.GONE);
        tv_userDown.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveNotice();
            }
        });
    }

    /**
     * 切换前后摄像头
     */
    private void switchCam() {
        String curDevice = "";
        int cameraNum = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < cameraNum; i++) {
            String str = TChatSdk.getInstance().GetDeviceName(0, i);
            curDevice = TChatSdk.getInstance().GetCurDevice(0);
            if (curDevice.contains("Front") || curDevice.equals(str)) {
                continue;
            }
            TChatSdk.getInstance().SelectDevice(0, str);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    /**
     * Builds the cancel-queue request from the transformer's base map plus user, branch, business
     * type "1" and the abnormal_exit flag; queueParams are added last, so a key of the same name
     * from the intent overrides these fields.
     */
    public void exitRoomRequest(String abnormal_exit) {//1:表示异常退出
        HashMap<String, String> parameter = transformer.createParameterMap();
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        parameter.put("biz_type", "1");
        parameter.put("abnormal_exit", abnormal_exit);
        if (queueParams != null){
            parameter.putAll(queueParams);
        }
        startTask(new CancelQueueRequest(parameter, mRequestHeaders,new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // A body without error_no reads as -1 and takes the default branch, showing
                // error_info or the fallback text and finishing.
                int errorNo = object.optInt("error_no", -1);
                String errorInfo = object.optString("error_info", "funcNo_501302:服务器异常了！");
                switch (errorNo) {
                    case 0:
                        break;
                    case -999:
                    case -10001:
                        // For the timeout codes the plugin manager is asked first; the logout
                        // dialog appears only when it returns false.
                        if(!TKOpenPluginManager._notifyLoginTimeout(TChatVideoWitnessActivity.this,transformer.getUrl())){
                            showLogoutNoticeDialog(-999, errorInfo);
                        }
                        break;
                    default:
                        Common.tips(TChatVideoWitnessActivity.this, errorInfo);
                        finish();
                        break;
                }
            }

            @Override
            public void onErrorResponse(Exception exception) {
                // A transport failure is only printed; the room stays open.
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        }));
    }
    /**
     * Volume keys move the SDK volume, read and set with argument 2, by one step and clamp it to
     * 0..100, e.g. volume 100 with volume-up stays 100 and 0 with volume-down stays 0; back opens
     * the leave dialog. false is returned for every key, so none is marked as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int intnum = 0;
        int vol = 0;
        int volume=TChatSdk.getInstance().AudioGetVolume(2);
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                intnum--;
                vol = volume + intnum;
                if(vol < 0){
                    vol = 0;
                }
                TChatSdk.getInstance().AudioSetVolume(2,vol);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                intnum++;
                vol = volume + intnum;
                if(vol > 100){
                    vol = 100;
                }
                TChatSdk.getInstance().AudioSetVolume(2,vol);
                break;
            case KeyEvent.KEYCODE_BACK:
                showLeaveNotice();
                break;
        }
        return false;
    }
    /**
     * description 视频通话结果回调
     */
    private void postWitnessResultToH5(String videoFlag, String rejectReason) {
        // Sends no message field, only the flag and the reason.
        postWitnessResultToH5(null, videoFlag, rejectReason);
    }

    /**
     * Posts to the framework handler a JSON result holding only the non-null fields; if
     * setCallbackResult does not accept it, the result is sent as app message 60051 to the
     * transformer's module. A JSONException is only printed, and nothing is sent then.
     */
    private void postWitnessResultToH5(final String message, final String videoFlag, final String rejectReason) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    if (message != null) {
                        result.put("message", message);
                    }

                    if (videoFlag != null){
                        result.put("videoFlag", videoFlag);
                    }

                    if (rejectReason != null) {
                        result.put("rejectReason", rejectReason);
                    }

                    if (!setCallbackResult(result)) {
                        AppMessage appMessage = new AppMessage(TChatVideoWitnessActivity.this.transformer.getModuleName(), 60051, result);
                        MessageManager messageManager = MessageManager.getInstance(TChatVideoWitnessActivity.this);
                        messageManager.sendMessage(appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The click listener is set on CommonAlertDialog as a class, so it must be registered before
     * each showDialog; linkClose sets the same listener, and the latest call wins. On confirm it
     * sends the leave-room buffer to the agent, reports "20000" as both message and videoFlag to
     * H5 and finishes, then uploads the hang-up log and records the hold-down event with the
     * user-cancel code.
     */
    private void showLeaveNotice() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the confirm button leaves the room; any other choice just closes the dialog.
                    case CommonAlertDialog.btnConfirmId:
                        TChatSdk.getInstance().TransBuffer(customUser.getUserId(), VideoConstants.USER_LEAVE_ROOM.getBytes(), VideoConstants.USER_LEAVE_ROOM.length());
                        TChatVideoWitnessActivity.this.postWitnessResultToH5("20000", "20000", null);
                        TChatVideoWitnessActivity.this.finish();
                        mPresenter.uploadLogRequest("TKMSG1021:用户主动挂断");
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN, createEventParams(VideoConstants.ERROR_CODE_USER_CANCEL + "", "用户主动退出"));
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    /**
     * Remote devices are closed first, only when an agent was set, then local audio, video and the
     * speaker, all before Logout and Release; the presenter is stopped last.
     */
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
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();
        mPresenter.stop();
    }

    @Override
    public void userVideoReady(int i, int i1, int i2) {

    }


    /**
     * Every agent message is first recorded as a result event inside a catch-all, so a failing
     * statistics call cannot stop the handling below. WITNESS_SUCCESS reports "0" and a success
     * text; a message containing SEAT_REFRESH_IE only shows a tip and keeps the room open;
     * anything else is treated as a rejection. Every path except the refresh tip finishes the
     * activity.
     */
    @Override
    public void receiverTransbuff(String message) {
        try {
            Map<String,String> map = createEventParams(null,null);
            map.put("message",message);
            // valueOf throws IllegalArgumentException when no constant has this name, which the
            // catch below absorbs. The "message" key is put into the shared map and stays in later
            // events, since createEventParams never removes it.
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.valueOf("VIDEO_WITNESS_ROOM_RESULT"),map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When the reject-to-H5 flag is "1", every message is forwarded as is and none of the
        // branches below runs.
        if ("1".equals(transformer.getIsRejectToH5())){
            // The message fills both the message and videoFlag fields, and the literal
            // "rejectReason" is sent as the reason.
            postWitnessResultToH5(message, message, "rejectReason");
            finish();
            return;
        }
        if (message.equals(VideoConstants.WITNESS_SUCCESS)) {
            postWitnessResultToH5("0", "视频见证成功");
            finish();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_SUCCESS, createEventParams("0","视频见证成功"));
        } else if (message.contains(VideoConstants.SEAT_REFRESH_IE)) {
            Common.tips(this, "坐席正在刷新界面，请稍后...");
        } else {
            onResultReject(message);
            finish();
        }
    }

    /**
     * Expects "a:type[:reason]"; the flag is the last char of type, or '7' when type starts with
     * "3", e.g. "x:12:bad" gives '2' and "bad". A message with no type gives no flag.
     */
    private void onResultReject(String message) {
        MyLogger.e("坐席驳回透明消息 == "+message);
        String[] split = message.split(":");
        String msgType = split.length > 1 ? split[1] : "";
        String videoFlag = msgType.isEmpty() ? null : msgType.substring(msgType.length()-1);
        // This check runs after the last-character rule and overrides it, e.g. "x:35" gives "7",
        // not "5".
        if (msgType.startsWith("3")){
            videoFlag = "7";
        }
        String rejectReason = "驳回";
        // Only a message of exactly three parts supplies a reason: "x:12:bad:more" keeps the
        // default, and so does an empty third part.
        if (split != null && split.length==3) {
            if (!TextUtils.isEmpty(split[2])) {
                rejectReason = split[2];
            }
        }
        MyLogger.e("videoFlag == "+String.valueOf(videoFlag)+"rejectReason == "+rejectReason);
        // Goes through the two-argument overload, so H5 receives no message field.
        postWitnessResultToH5(videoFlag, rejectReason);

        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT, createEventParams(videoFlag, rejectReason));
    }


    @Override
    public void netBitrate(int i, int i1) {

    }

    /**
     * Uses the same shared dialog listener as showLeaveNotice, with null as the second button
     * label. Confirm sends the exit request with abnormal_exit "1", finishes, and records an error
     * event whose code and text depend on whether the agent's side or the local network dropped.
     */
    @Override
    public void linkClose(final boolean fromService) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CommonAlertDialog.btnConfirmId:
                        TChatVideoWitnessActivity.this.exitRoomRequest("1");
                        TChatVideoWitnessActivity.this.finish();
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(fromService ? VideoConstants.ERROR_CODE_SERVICE_CONNECT_ERROR+"":VideoConstants.ERROR_CODE_LOCAL_CONNECT_ERROR+"", fromService ?"座席端网络连接异常":"网络连接异常"));
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, fromService?"座席端网络连接异常,请退出重试!":"网络连接异常,请退出重试!", "确定", null);
    }

    @Override
    public void onNetQuality(int i, int i1) {

    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
    }

    /**
     * Shows only non-empty content; a null bean or empty text leaves the previous notice in place.
     */
    @Override
    public void updateTextlist(ChatBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
            textMsg.setText(bean.getContent());
        }
    }

    /**
     * Releases the wake lock taken in onResume and dismisses any open leave or link dialog, which
     * onResume does not show again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        CommonAlertDialog.dismissDialog();

    }

    /**
     * On the first call the map is seeded with a copy of the transformer's ext params, or left
     * empty; every call then overwrites errorNo and event_err, nulls included, and returns the
     * same instance. A caller that keeps an earlier result therefore sees it change on the next
     * call.
     */
    @NonNull
    private Map<String, String> createEventParams(String errorNo,String event_err) {
        if (eventParams == null){
            if (transformer.getExtParams() != null){
                eventParams = new HashMap<String,String> (transformer.getExtParams());
            }else{
                eventParams = new HashMap<String,String> ();
            }
        }
        if (eventParams != null){
            eventParams.put("errorNo",errorNo);
            eventParams.put("event_err",event_err);
        }
        return eventParams;
    }

}
