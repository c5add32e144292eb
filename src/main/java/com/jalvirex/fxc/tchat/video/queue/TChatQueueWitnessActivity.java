/*
 * Shows the front-camera preview and the user's place in the queue while waiting for a video
 * witness agent. When the presenter polls, results arrive in refreshQueueView. A position of 0
 * parses the room string and starts a chain: connectServer, then connectSuccess, login,
 * loginSuccess, enterRoom and enterRoomSuccess, which opens TChatVideoWitnessActivity through
 * gotoWitness. Every exit path goes through finishVideo. It logs out and releases the SDK, cancels
 * the presenter request, reports a result to the web page, closes the screen and logs a statistic
 * event. The hasMatch, mLastQueueLocation, recodeType and eventParams fields are shared across
 * these callbacks.
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.tchat.TChatSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TChatQueueWitnessActivity extends OpenAcBaseActivity implements QueueContract.View {

    private OpenPhotoView2 mSurfaceView;

    /**
     * Format for the position text when no tip_type is sent; the single %s receives
     * mLastQueueLocation.
     */
    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
    /**
     * Starts at the largest int so the first reported position always replaces it; after that it
     * only goes down, so the shown position never rises.
     */
    private int mLastQueueLocation = Integer.MAX_VALUE;
    private TextView holdDown;
    private TextView seatStateNotice;
    private TextView securitiesCustomName;
    private TChatSdk mTChatSdk;
    private PowerManager.WakeLock wakeLock;
    private HashMap<String, String> queueParams;
    private QueueContract.Presenter mPresenter;

    private HashMap<String, String> eventParams;
    /**
     * Lowest tip_type seen so far; 0 means none recorded yet and picks the fallback text in
     * getTipText.
     */
    private int recodeType = 0;
    boolean hasMatch; //true 已匹配成功
    private UserBean customUser;
    private String requestHeaders;
    private HashMap<String, String> mRequestHeaders;
    private boolean isFirstQueue = true;
    /**
     * Raw staff_exist value from the last queue result; "false" makes a user exit report the
     * no-staff error code instead of user-cancel.
     */
    private String staff_exist = "";
    /**
     * Set once connectServer runs; afterwards a user exit is logged as a connect-stage hold-down
     * rather than a queue-stage one.
     */
    private boolean isStartConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
        // mPresenter.start() needs the presenter built in initData and the transformer it was
        // given.
        if (transformer != null) {
            //开始排队
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_START, createEventParams(null, null));
            mPresenter.start();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fxc_tchat_activity_apply_witness_video;
    }

    @Override
    protected void findViews() {
        mSurfaceView = (OpenPhotoView2) findViewById(R.id.fxc_kh_apply_surface);
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        seatStateNotice = (TextView) findViewById(R.id.fxc_kh_two_way_video_notice);
        securitiesCustomName = (TextView)findViewById(R.id.fxc_kh_apply_cs_name);
    }

    @Override
    protected void setListeners() {
        // Leaves with flag "20000". finishVideo already logs a queue hold-down, so this click logs
        // a second event whose type depends on isStartConnect.
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVideo("20000", false, null);
                //埋点(用户主动退出)
                TKStatisticEventHelper.getInstance().onEvent(isStartConnect ? StatisticEvent.VIDEO_WITNESS_CONNECT_HOLD_DOWN : StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN,
                        createEventParams(("false".equals(staff_exist) ? VideoConstants.ERROR_CODE_NO_STAFF_ONLINE : VideoConstants.ERROR_CODE_USER_CANCEL)+"", "用户主动退出"));
            }
        });
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        // Cleared so a new queue session accepts position updates again.
        hasMatch = false;
        // The SDK is set up before the presenter, which receives this same mTChatSdk instance.
        initSDK();
        applyVideoConfig();
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");

        // requestHeaders is taken out of queueParams, so the map given to the presenter no longer
        // contains it. Its JSON object is flattened into a string map, with every value read
        // through optString.
        if (queueParams != null && queueParams.containsKey("requestHeaders")) {
            requestHeaders = queueParams.remove("requestHeaders");
            if (requestHeaders != null) {
                try {
                    JSONObject obj = new JSONObject(requestHeaders);
                    Iterator<String> iterator = obj.keys();
                    mRequestHeaders = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = obj.optString(key);
                        mRequestHeaders.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        mPresenter = new QueuePresenter(this, transformer, queueParams, mRequestHeaders, mTChatSdk);
    }

    @Override
    protected void initViews() {
        seatStateNotice.setText("正在请求视频见证...");
        mSurfaceView.setCamera_Orientation(OpenPhotoView2.FRONT_CAMERA);
        if (!TextUtils.isEmpty(transformer.getCustomTitleName())) {
            securitiesCustomName.setText(transformer.getCustomTitleName());
        }
    }

    private void initSDK() {
        mTChatSdk = TChatSdk.getInstance();
        //初始化SDK
        mTChatSdk.InitSDK(getApplicationContext(), 0);
        mTChatSdk.ActiveCallLog(true);
        mTChatSdk.SetServerAuthPass("123456");
        // 选项 2：SDK版本号
        MyLogger.e("sdkVersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    // 配置SDK（选项 6：本地视频日志目录）
    private void applyVideoConfig() {
        try {
            // getExtSDCardPath may throw IOException; the SDK option is then left unset and
            // queueing goes on.
            TChatSdk.getInstance().SetSDKOptionString(6, DirectoryLoader.getExtSDCardPath(this));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop, so each acquire matches one release across start/stop
        // cycles.
        wakeLock.acquire();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSurfaceView != null) {
            // Restarts the preview after a stop, because onStop closed the camera.
            mSurfaceView.startPreView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSurfaceView != null) {
            mSurfaceView.close();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed on every pause, and any open CommonAlertDialog is dismissed so it
        // doesn't outlive the visible screen.
        MyLogger.e("camera activity onPause");
        if (mSurfaceView != null) {
            mSurfaceView.close();
        }
        CommonAlertDialog.dismissDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");
        if (mSurfaceView != null) {
            // The front camera is reopened 88 ms after resume through the view's message queue,
            // not synchronously in onResume.
            mSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.open(OpenPhotoView2.FRONT_CAMERA);
                }
            }, 88);
        }
        super.onResume();
    }



    private void connectServer(final String ip, final int port) {
        MyLogger.e("连接视频服务器 ip = " + ip + " port = " + port);
        // The result arrives later through connectSuccess or loginFailure. The SUCCEED event below
        // is logged as soon as the request is issued, and isStartConnect changes how later user
        // exits are classified.
        mPresenter.connect(ip, port);
        //连接成功（还未登录）
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_SUCCEED, createEventParams(null, null));
        isStartConnect = true;

    }

    /**
     * 进入视频
     */
    private void gotoWitness() {
        // The preview is closed before the witness screen starts.
        mSurfaceView.close();
        if (customUser != null) {
            MyLogger.d(customUser.getUserId() + "sdsd");
            // The new screen receives all of this intent's extras, plus the transformer, the agent
            // user, the queue parameters and the parsed headers. This screen then finishes.
            Intent intent = new Intent(this, TChatVideoWitnessActivity.class);
            intent.putExtras(this.getIntent());
            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
            intent.putExtra("customUser", customUser);
            intent.putExtra("intent_all_params", queueParams);

            intent.putExtra("requestHeaders", mRequestHeaders);
            startActivity(intent);
            finish();
        }
        //排到号后进入房间（连接视频服务器，登录视频服务器，获取客服信息完成后，进入视频房间）
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_SUCCESS, createEventParams(null, null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like the hang-up button: it sends the same "20000" flag and events. Returning
        // true keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishVideo("20000", false, null);
            //埋点(用户主动退出)
            TKStatisticEventHelper.getInstance().onEvent(isStartConnect ? StatisticEvent.VIDEO_WITNESS_CONNECT_HOLD_DOWN : StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN,
                    createEventParams(("false".equals(staff_exist) ? VideoConstants.ERROR_CODE_NO_STAFF_ONLINE : VideoConstants.ERROR_CODE_USER_CANCEL)+"", "用户主动退出"));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 结束视频
    private void finishVideo(String flag, boolean isCancel, String errorInfo) {
        // The SDK session is ended first, so no video callbacks arrive once the presenter request
        // is cancelled and the screen is closing.
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();

        mPresenter.cancelRequest();

        JSONObject jsonObject = new JSONObject();
        if (flag != null) {
            try {
                jsonObject.put("message", flag);
                jsonObject.put("videoFlag", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        postWitnessResultToH5(jsonObject);
        this.finish();
        if (!isCancel) {
            //排队过程中主动取消
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN, createEventParams(flag, null));
        } else {
            //排队过程中异常
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR, createEventParams(flag, errorInfo));
        }
    }

    /**
     * Runs on the framework handler. It first tries the registered callback through
     * setCallbackResult. If none ran, it broadcasts the JSON as AppMessage 60051 under the
     * transformer's module name.
     */
    private void postWitnessResultToH5(final JSONObject jsonObject) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean hasExecuteCallback = setCallbackResult(jsonObject);

                //没有找到对应的回调函数，发送全局消息通知
                if (!hasExecuteCallback) {
                    AppMessage notifyMessage = new AppMessage(transformer.getModuleName(),
                            60051,
                            jsonObject);
                    MessageManager.getInstance(TChatQueueWitnessActivity.this).sendMessage(notifyMessage);
                }
            }
        });
    }

    @NonNull
    private Map<String, String> createEventParams(String errorNo, String eventExt) {
        if (eventParams == null) {
            if (transformer.getExtParams() != null) {
                eventParams = new HashMap<>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<>();
            }
        }
        if (eventParams != null) {
            eventParams.put("errorNo", errorNo);
            eventParams.put("event_err", eventExt);
        }
        return eventParams;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called only when initData has built a presenter; it is not called on the SDK,
        // which only finishVideo releases.
        if (mPresenter != null)
            mPresenter.stop();
        customUser = null;
        hasMatch = false;
    }

    @Override
    public synchronized void refreshQueueView(JSONObject message) {
        MyLogger.e(message.toString());
        if (!hasMatch) {
            try {
                JSONArray array = message.getJSONArray("results");
                JSONObject result = array.getJSONObject(0);
                // A missing staff_exist counts as "false", which shows the agents-may-be-offline
                // text.
                staff_exist = result.optString("staff_exist", "false");
                if (staff_exist.equals("true")) {
                    String queue_location_str = result.optString("queue_location");
                    MyLogger.e("asos", queue_location_str);
                    // -999 is the value used when queue_location is empty or absent; like a parsed
                    // -999 it returns early with the busy text, and -1 with the waiting text.
                    int queue_location = -999;
                    if (!TextUtils.isEmpty(queue_location_str)) {
                        queue_location = Integer.parseInt(queue_location_str);
                    }
                    // -1 and -999 return early without changing mLastQueueLocation and without the
                    // first-position log below.
                    if (queue_location == -1) {
                        seatStateNotice.setText("正在等待坐席确认,请稍后...");
                        return;
                    } else if (queue_location == -999) {
                        seatStateNotice.setText("坐席繁忙,请稍后...");
                        return;
                    }
                    if (queue_location == 0) {
                        //服务端返回的房间信息即为视频服务器ip:端口:房间号
                        String roomNo = result.optString("server_roomNo", "0");
                        String[] videoInfo = null;
                        //解析服务端返回的服务器ip
                        if (roomNo.contains("[") && roomNo.contains("]")) {
                            String serviceIp = roomNo.substring(roomNo.indexOf("["), roomNo.indexOf("]") + 1);
                            //得到剩余的 "端口:房间号"
                            String remain = roomNo.substring(roomNo.indexOf("]") + 1);
                            videoInfo = remain.split(":");
                            videoInfo[0] = serviceIp;
                        } else {
                            videoInfo = roomNo.split(":");
                        }

                        // Fewer than three parts means there is no room number. This is reported
                        // as a queue error, and toastErrorMsg closes the screen.
                        if (videoInfo.length < 3) {
                            toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR, "获取房间号异常,请重试!", true);
                            return;
                        }

                        // Set before connecting, so later poll results cannot start a second
                        // connection.
                        hasMatch = true;
                        seatStateNotice.setText("正在进入视频房间，请稍候~.~");
                        // Logs the agreed room as "TKMSG1003:room|ip:port", using the values from
                        // the server string.
                        mPresenter.uploadLogRequest("TKMSG1003:" + videoInfo[2] + "|" + videoInfo[0] + ":" + videoInfo[1]);


                        // An IP or port set on the transformer takes priority over the one parsed
                        // from the server string.
                        String ip = transformer.getVideoServerIP() != null ? transformer.getVideoServerIP() : videoInfo[0];
                        String port = transformer.getVideoServerPort() != null ? transformer.getVideoServerPort() : videoInfo[1];
                        int iPort = Integer.valueOf(port);
                        int room = Integer.valueOf(videoInfo[2]);

                        // Polling stops, and the room id is kept on the transformer so
                        // loginSuccess can enter it once login completes.
                        mPresenter.stopQueue();
                        transformer.setmRoomId(room);
                        connectServer(ip, iPort);
                        MyLogger.e("ip : " + ip + "port : " + iPort + "roomName : " + room);
                    } else {
                        // Example: positions 5, then 7, then 3 display as 5, 5, 3.
                        if (mLastQueueLocation > queue_location) {
                            mLastQueueLocation = queue_location;
                        }
                        if (result.has("tip_type"))
                        {
                            int tipType = result.optInt("tip_type");
                            // Keeps the smallest tip_type seen. Example: 3, then 2 gives 2. A
                            // later 0 also replaces it, since 2 >= 0, and 0 selects the fallback
                            // text.
                            if (recodeType == 0 || recodeType >= tipType) {
                                recodeType = tipType;
                            }
                            seatStateNotice.setText(String.format(getTipText(recodeType), String.valueOf(mLastQueueLocation)));
                        }
                        else
                        {
                            seatStateNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
                        }
                    }
                    // Only the first result that reaches this point logs its position as
                    // TKMSG1002.
                    if (isFirstQueue) {
                        mPresenter.uploadLogRequest("TKMSG1002:" + queue_location);
                        isFirstQueue = false;
                    }
                } else {
                    seatStateNotice.setText("坐席可能不在线上，建议稍后尝试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setNoticeText(String text) {
        seatStateNotice.setText(text);
        seatStateNotice.setVisibility(View.VISIBLE);
    }
    @Override
    public void showLogoutDialog() {
        // If the plugin manager handles the login timeout itself, the result is posted and the
        // screen closes at once. Otherwise a dialog asks the user to confirm first.
        boolean code = TKOpenPluginManager._notifyLoginTimeout(TChatQueueWitnessActivity.this, transformer.getUrl());
        if (code)
        {
            // Both paths log a queue error. finishVideo logs one with a null flag, then another is
            // logged with the not-logged-in code.
            postResultToH5(-999, "你还未登录！");
            finishVideo(null, true, "因为客户端长时间没有操作，您需要重新登陆!");
            //登录超时
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
                    createEventParams("" + VideoConstants.ERROR_CODE_NOT_LOGIN, "因为客户端长时间没有操作，您需要重新登陆"));
        }
        else
        {
            showLogoutNoticeDialog(-999, "你还未登录！");
        }

    }

    @Override
    public void showLogoutNoticeDialog(final int errorNo, final String msg) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {

            @Override
            public boolean onClick(DialogInterface dialog, int index) {
                // Only button index 24 sends the result and closes the screen. Returning true in
                // every case lets the handler report the click as handled.
                if (index == 24) {
                    postResultToH5(errorNo, msg);
                    finishVideo(null, true, "因为客户端长时间没有操作，您需要重新登陆!");
                    //登录超时
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
                            createEventParams("" + VideoConstants.ERROR_CODE_NOT_LOGIN, "因为客户端长时间没有操作，您需要重新登陆!"));
                }

                return true;
            }
        });
        // Uses the transformer's main colour when present, otherwise null.
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(TChatQueueWitnessActivity.this,
                "视频录制提示",
                "因为客户端长时间没有操作，您需要重新登陆!",
                "确定", null, true);
    }



    @Override
    public void toastErrorMsg(int errorNo, String errorMsg, boolean isCancel)
    {
        Common.tips(TChatQueueWitnessActivity.this, errorMsg);
        // Without isCancel only the toast is shown and queueing continues. With it, the screen
        // closes and a queue error is logged with the given code.
        if (isCancel) {
            finishVideo(null, true, errorMsg);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
                    createEventParams("" + errorNo, errorMsg));
        }
    }

    @Override
    public void loginSuccess() {
        MyLogger.e("asos", "登录成功,准备进入房间");
        // Enters the room id stored by refreshQueueView. enterRoomSuccess or enterRoomFailure
        // follows.
        mPresenter.enterRoom(transformer.getmRoomId(), "");
    }

    @Override
    public void loginFailure() {
        MyLogger.e("asos", "登录失败");
        Common.tips(TChatQueueWitnessActivity.this, "登录视频服务器失败,请重新发起视频见证");
        finishVideo(null, true, "登录视频服务器失败");
        //登录视频服务器失败
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
                createEventParams("" + VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR, "登录视频服务器失败"));
    }

    @Override
    public void connectSuccess() {
        MyLogger.e("asos", "连接视频服务成功,去登录 userId = " + transformer.getUserId());
        // Logs in with the transformer's user id; the result comes back through loginSuccess or
        // loginFailure.
        mPresenter.login(transformer.getUserId(), "123456");
    }

    @Override
    public void enterRoomSuccess(UserBean csUser) {
        // Only the first agent reported is kept and opens the witness screen; repeat callbacks are
        // ignored.
        if (this.customUser == null) {
            this.customUser = csUser;
            gotoWitness();
        }
    }

    @Override
    public void onWaitingSeat() {
        seatStateNotice.setText("等待坐席进入视频,请稍后...");
    }

    @Override
    public void onWaitingTimeout() {
        // The agent did not join in time. This is logged as both a queue error and a connect error
        // before the screen closes.
        Common.tips(TChatQueueWitnessActivity.this,"坐席忙碌中,请稍后再试");
        finishVideo(null, true, "坐席忙碌中，请稍后再试");
        //等待坐席进入房间超时
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
                createEventParams("" + VideoConstants.ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT, "等待坐席进入房间超时"));
    }

    @Override
    public void enterRoomFailure() {
        Common.tips(TChatQueueWitnessActivity.this, "进入房间失败,请重新发起视频见证");
        finishVideo(null, true, "进入房间失败");
        //进入房间失败
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
                createEventParams("" + VideoConstants.ERROR_CODE_ENTERROOM_ERROR, "进入房间失败"));
    }

    @Override
    public void setPresenter(QueueContract.Presenter presenter) {
        // Lets the presenter replace the reference made in initData.
        this.mPresenter = presenter;
    }



    /**
     * Tip types 2 and 3 share the same waiting text. Every other value, including 0, returns the
     * text saying an agent is connecting. Each string contains one %s for the position.
     */
    private String getTipText(int recodeType)
    {
        if (recodeType == 3)
        {
            return "您目前排在第%s位，请耐心等待";
        }
        else if (recodeType == 2)
        {
            return "您目前排在第%s位，请耐心等待";
        }
        else
        {
            return "您目前排在第%s位，坐席正在接入，请稍等";
        }
    }
}
