/*
 * Runs the waiting screen for a two-way video witness. It polls the server with apply requests,
 * shows the caller's queue position, and once the server hands out a room it connects, logs in and
 * enters that room through the EvsaVel SDK, then hands off to EvsaVelVideoWitnessActivityNew when
 * a peer is in the room. Polling goes through mHandler: startPooling posts the first MSG_POLLING
 * after 200 ms, and each handled apply response schedules the next through postQueueRequest.
 * startQueue and hasMatched stop the loop. Failure, cancel and timeout paths end in
 * finishWithVideo, which releases the SDK, reports a JSON result and finishes, while statistic
 * events share one eventParams map.
 */
package com.jalvirex.fxc.evsavel.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.jalvirex.evsavel.R;
import com.jalvirex.fxc.evsavel.constants.EvsaVelConfigService;
import com.jalvirex.fxc.evsavel.constants.EvsaVelConstantSetting;
import com.jalvirex.fxc.evsavel.constants.VideoConstants;
import com.jalvirex.fxc.evsavel.requests.ApplyVideoRequest;
import com.jalvirex.fxc.evsavel.requests.CancelQueueRequest;
import com.jalvirex.fxc.evsavel.requests.RecordStepRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证排队
 */

public class EvsaVelApplyWitnessActivityNew extends OpenAcBaseActivity implements EvsaVelBaseEvent {
    /**
     * Cancel button. Like ivBack and the back key, it opens the cancel dialog. It is made visible
     * when no seat is online or when the queue position reaches transfiniteNumber.
     */
    private TextView holdDown;
    private Button toSingle;
    private View ivBack;
    private TextView queueStateNotice;
    private TextView queueCountNotice;
    private TextView tvLoadingCount;
    private ImageView loadingSeatsIcon;
    private ImageView videoLoading;
    private View queueStateView;
    /**
     * Delay in milliseconds (21 s) for MSG_WAIT_SEAT_TIMEOUT. It is armed after entering a room
     * that has no other user yet.
     */
    public static final int WAIT_SEAT_TIMEOUT = 21 * 1000;  //等待坐席
    /**
     * Each MSG_POLLING triggers one sendApplyRequest, unless a room was already matched or the
     * activity is finishing.
     */
    static final int MSG_POLLING = 51;
    static final int MSG_WAIT_SEAT_TIMEOUT = 52;
    /**
     * Target spacing in milliseconds between the starts of two apply requests. postQueueRequest
     * subtracts the last request's duration from it.
     */
    static final long Pooling_Period = 1000;  //请求排队的间隔
    /**
     * Set in gotoWitness from the first online user id reported by the SDK, and passed on through
     * transformer.setSeatId.
     */
    private int mSeatId = 0;
    /**
     * Becomes true when an apply response reports position 0. From then on the handler ignores
     * MSG_POLLING and no further poll is scheduled.
     */
    boolean hasMatched = false;
    /**
     * Extras from "intent_all_params". "requestHeaders" and "transfiniteNumber" are removed as
     * they are consumed. The rest is merged into every apply and cancel request and forwarded to
     * the next screen.
     */
    private HashMap<String, String> queueParams;
    private EvsaVelCoreSDK mVideoSDK;
    /**
     * ext_param of the latest successful apply response, forwarded as a string, or "" when absent.
     */
    private JSONObject mExt_param;
    /**
     * Set in enterRoom from the room id and forwarded through transformer.setCustomId.
     */
    private String customId;  //房间号
    private PowerManager.WakeLock wakeLock;//电源锁
    /**
     * True from startPooling until cancelQueueRequest. sendApplyRequest, postQueueRequest and the
     * apply response handler all check it, so clearing it stops the polling loop even with a
     * request in flight.
     */
    private boolean startQueue = false;
    /**
     * Extra HTTP headers parsed from the "requestHeaders" JSON string. Stays null when that entry
     * is missing or not valid JSON.
     */
    private HashMap<String, String> mRequestHeaders;
    /**
     * Text substituted for %s by formatWithServiceTip. Replaced by the transformer's service tip
     * string when one is set.
     */
    private String serviceTipName = "坐席";
    /**
     * Starts at Integer.MAX_VALUE, so the first real position is always lower and gets recorded.
     * After that it only decreases, unless isShowTruePosition is set.
     */
    private int mLastQueueLocation = Integer.MAX_VALUE;
    /**
     * Becomes true in connectServer. It switches the user-cancel statistic from the queue event to
     * the connect event.
     */
    private boolean isStartConnect = false;
    /**
     * Optional template for the position text, with {queue_location} as placeholder.
     */
    private String queueLocationMsg;
    private boolean isShowTruePosition;
    /**
     * "true" or "false" from the last apply response, defaulting to "false" when missing; "" until
     * the first response. showCancelDialog reads it to pick an error code.
     */
    private String staff_exist = "";
    private View titleBar;
    //排队请求的发送时间和响应时间
    long requestTimeStamp;
    /**
     * Set when a successful apply response is handled. The difference from requestTimeStamp drives
     * the next poll delay.
     */
    long responseTimeStamp;
    /**
     * Built lazily once and reused by every statistic event. Each createEventParams call
     * overwrites its error fields.
     */
    private HashMap<String, String> eventParams;
    /**
     * Fallback position text when neither queueLocationMsg nor a server message is available.
     */
    private static final String NOTICE_APPLY_POSITION = "您当前排在第%s位，请耐心等待";
    /**
     * Welcome text for the seat, taken from the matched apply result and passed to the witness
     * screen as "staffTips".
     */
    private String mStaffTips;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it uses
     * that thread's Looper. Polling messages and the seat timeout run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polling tick. The flags are checked here again because a tick can be queued just
            // before a match or a finish.
            if (msg.what == MSG_POLLING) {
                if (!hasMatched && !isFinishing()) {
                    sendApplyRequest();
                }
            } else if (msg.what == MSG_WAIT_SEAT_TIMEOUT) {
                // The seat did not join within WAIT_SEAT_TIMEOUT. The screen ends with only
                // error_info set and records an enter-room timeout.
                Common.tips(EvsaVelApplyWitnessActivityNew.this, formatWithServiceTip("%s未进入房间，请稍后再试"));
                finishWithVideo(null, formatWithServiceTip("%s未进入房间，请稍后再试"), null);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
                        createEventParams(VideoConstants.ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT + "", "等待坐席进入房间超时"));
            }
        }
    };


    /**
     * With the default name, "无%s在线" becomes "无坐席在线". Text without %s is returned unchanged.
     */
    private String formatWithServiceTip(String text) {
        return String.format(text, serviceTipName);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        // initMainColor below reads views assigned in findViews, so those must already be bound
        // when this method reaches it.
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen bright while queueing. The lock is acquired in onStart and released in
        // onStop.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"));
        // transformer comes from the base class. When it is null no colors are applied and polling
        // never starts, so the screen only shows its initial state.
        if(transformer != null) {
            initMainColor();
            // The queue start event is recorded before the first poll is scheduled.
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_START, createEventParams(null, null));
            hasMatched = false;
            startPooling();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLogger.e("asos", "重复调用视频");
    }

    /**
     * Tints the queue badge, spinner, seat icon, count text and both buttons with the configured
     * main color. When the color is empty, the layout's own colors stay.
     */
    private void initMainColor() {
        String mainColor = transformer.getMainColor();
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable stateDrawable = SkinCompatResources.getDrawableWithMainColor(this, R.drawable.fxc_kh_base_video_queue_count_bg, mainColor);
            queueStateView.setBackgroundDrawable(stateDrawable);
            Drawable loadingDrawable = PictureUtils.setDrawableColor(videoLoading.getDrawable(), mainColor);
            videoLoading.setImageDrawable(loadingDrawable);
            Drawable drawable = PictureUtils.setDrawableColor(loadingSeatsIcon.getDrawable(), mainColor);
            loadingSeatsIcon.setImageDrawable(drawable);
            // mainColor must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise
            // parseColor throws IllegalArgumentException.
            tvLoadingCount.setTextColor(Color.parseColor(mainColor));
            Drawable btn_bg = PictureUtils.setDrawableColor(toSingle.getBackground(), mainColor);
            toSingle.setBackgroundDrawable(btn_bg);
            Drawable holding_bg = PictureUtils.setDrawableColor(holdDown.getBackground(), mainColor);
            holdDown.setBackground(holding_bg);
            holdDown.setTextColor(Color.parseColor(mainColor));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.skin_fxc_kh_v4_new_activity_apply_video;
    }

    @Override
    protected void findViews() {
        // Binds the widgets used by initMainColor, initViews and the response handling. Every
        // later view access assumes these are set.
        titleBar = findViewById(R.id.title);
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        toSingle = (Button) findViewById(R.id.fxc_kh_two_way_to_single);
        ivBack = findViewById(R.id.iv_back);
        queueStateNotice = (TextView) findViewById(R.id.tv_witnessing_hint);
        queueCountNotice = (TextView) findViewById(R.id.tv_queue_count_hint);
        tvLoadingCount = (TextView) findViewById(R.id.tv_video_loading_count);
        loadingSeatsIcon = (ImageView) findViewById(R.id.tv_video_loading_seats);
        videoLoading = (ImageView) findViewById(R.id.iv_video_loading);
        queueStateView = findViewById(R.id.rl_queue_state);
    }

    @Override
    protected void setListeners() {
        // The cancel button, the back arrow and the back key (see onKeyDown) all go through the
        // same confirmation dialog.
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        toSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to self-help first tells the server to drop the queue entry, then ends
                // with error_no "-11".
                cancelQueueRequest();
                finishWithVideo("-11", "排队人数超限客户选择走单向", null);
            }
        });
    }

    private void showCancelDialog() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int result) {
                // The queue is cancelled only when the dialog reports 19. Any other result leaves
                // polling running.
                if (result == 19) {
                    cancelQueueRequest();
                    // The event type depends on whether a connection had started. The error code
                    // is "no staff online" if the last response said "false", and "user cancel"
                    // otherwise, including before any response.
                    TKStatisticEventHelper.getInstance().onEvent(isStartConnect ? StatisticEvent.VIDEO_WITNESS_CONNECT_HOLD_DOWN : StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN,
                            createEventParams(("false".equals(staff_exist) ? VideoConstants.ERROR_CODE_NO_STAFF_ONLINE : VideoConstants.ERROR_CODE_USER_CANCEL) + "","用户主动退出"));
                    // This path sets message "20000" and no error_no, unlike the error paths,
                    // which pass only error_info.
                    finishWithVideo(null, "用户主动挂断", "20000");
                }
                return true;
            }
        });
        // With no transformer, null is passed as the dialog color.
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        CommonAlertDialog.showDialog(this, "确定退出排队吗？", "您正在退出排队，确认要退出排队吗？", "继续等待", "确认退出", true);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();

        // May be null when the extra is absent. Every later use of queueParams checks for null.
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");

        // A non-null service tip string replaces "坐席" for all texts built by formatWithServiceTip.
        if (transformer.getServiceTipString() != null) {
            serviceTipName = transformer.getServiceTipString();
        }

        // The header string is removed from queueParams so it is not merged into request bodies.
        // Each JSON key becomes one header through optString, so {"k":1} gives k → "1". Malformed
        // JSON throws in the JSONObject constructor before the map is created, so mRequestHeaders
        // stays null.
        if (queueParams != null && queueParams.containsKey("requestHeaders")) {
            String requestHeaders = queueParams.remove("requestHeaders");
            if (requestHeaders != null) {
                try {
                    JSONObject jsonObject = new JSONObject(requestHeaders);
                    Iterator<String> iterator = jsonObject.keys();
                    mRequestHeaders = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.optString(key);
                        mRequestHeaders.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the exact string "1" enables true positions. A missing key or missing queueParams
        // gives false.
        isShowTruePosition = queueParams!=null ? "1".equals(queueParams.get("isShowTruePosition")) : false;
        queueLocationMsg = queueParams!=null ? queueParams.get("queueLocationMsg") : null;
        // The SDK is initialised after the extras are read, so it is ready before the first poll
        // can lead to connectServer.
        initSDK();
    }

    @Override
    protected void initViews() {
        // Initial state: connecting text, seat icon shown, position count hidden until a real
        // position arrives.
        queueStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
        queueCountNotice.setVisibility(View.GONE);
        tvLoadingCount.setVisibility(View.GONE);
        loadingSeatsIcon.setVisibility(View.VISIBLE);
        // Spins the loading image about its centre, one turn every 2 s, forever, with a linear
        // speed.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        videoLoading.setAnimation(animation);
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // Registers this activity as the SDK listener. Connect, login, room and user callbacks
        // therefore arrive in the OnEvsaVel* methods below.
        mVideoSDK = EvsaVelCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this); //设置事件监听
        mVideoSDK.mSensorHelper.InitSensor(this);//初始化感应器控件
        // 配置使用ARMv6版本时打开对应选项
        if (EvsaVelConfigService.initConfig().useARMv6Lib != 0) {
            EvsaVelCoreSDK.SetSDKOptionInt(17, 1);
        }

        // Passes the device's API level to the SDK.
        mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0); // 初始化sdk

        // The app id option is set only when the transformer provides a non-empty id.
        if (!TextUtils.isEmpty(transformer.getAppId())) {
            EvsaVelCoreSDK.SetSDKOptionString(300, transformer.getAppId());
        }
        // SDK参数配置
        EvsaVelConstantSetting.SDKOptionConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop, so the lock is held only while the screen is visible.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the lock acquired in onStart.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The status bar returns to dark icons whenever the screen comes back to the foreground.
        super.onResume();
        StatusBarUtil.setStatusBarDarkTheme(this, true);
    }

    /**
     * 开始排队
     */
    private void startPooling() {
        //第一次点击发送排队请求不需要更新界面
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        }, 200);
        // Set before the 200 ms delay ends, so the first tick passes the guard in
        // sendApplyRequest. A cancel within those 200 ms clears it again, and that tick does
        // nothing.
        startQueue = true;
    }

    /**
     * 发送申请访问请求
     */
    public void sendApplyRequest() {
        // After cancelQueueRequest no new apply requests are sent, even if a tick was already
        // queued.
        if(!startQueue){
            return;
        }

        MyLogger.e("asos", "发送见证请求");
        // Request map: queueParams go in first. Non-empty transformer values then override
        // user_id, branch_id, user_name and biz_type. level and origin are set to "0" and "1" only
        // when the transformer has none.
        HashMap<String, Object> parameter = transformer.createParameterMap();
        //视频排队额外参数
        if (queueParams != null) {
            parameter.putAll(queueParams);
        }
        if (!TextUtils.isEmpty(transformer.getUserId())) {
            parameter.put("user_id", transformer.getUserId());
        }
        if (!TextUtils.isEmpty(transformer.getOrgId())) {
            parameter.put("branch_id", transformer.getOrgId());
        }
        if (TextUtils.isEmpty(transformer.getLevel())) {
            parameter.put("level","0");
        }
        if (!TextUtils.isEmpty(transformer.getUserName())) {
            parameter.put("user_name", transformer.getUserName());
        }
        if (TextUtils.isEmpty(transformer.getOrigin())) {
            parameter.put("origin", "1");
        }
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        }

        // Start time for measuring this request. onSendApplyResult subtracts it to shorten the
        // next wait.
        requestTimeStamp = System.currentTimeMillis();
        //记录每次发送请求到接收请求回应的间隔时间，在postQueueRequest中纠正
        startTask(new ApplyVideoRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // Responses that arrive after finishing or cancelling are dropped, so they cannot
                // reschedule polling.
                if (!isFinishing() && startQueue) {
                    int error_no = result.optInt("error_no",-1);
                    if (error_no == 0) {
                        onSendApplyResult(result);
                    } else if (-999 == error_no || 920 == error_no || 922 == error_no || 924 == error_no) {
                        if (!TKOpenPluginManager._notifyLoginTimeout(EvsaVelApplyWitnessActivityNew.this, (String) parameter.get("url"))) {
                            showLogoutNoticeDialog(-999, "您还未登录");
                        }
                    } else {
                        // Any other non-zero error ends the screen, using the server's error_info
                        // or the default text.
                        String error_info = result.optString("error_info","501301:服务器异常了，请稍后重试！");
                        toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR,error_info);
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception errorResponse) {
                // A network failure ends the screen at once; there is no retry.
                String netWorkErrorTip = "网络异常了，请检查网络后重试！";
                toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR,netWorkErrorTip);
            }
        }));
    }

    /**
     * 视频排队的请求结果
     */
    private void onSendApplyResult(JSONObject result) {
        // Example: request sent at 10,000 ms and answered at 10,300 ms gives 300 ms. Every branch
        // that keeps queueing passes this to postQueueRequest.
        responseTimeStamp = System.currentTimeMillis();
        //记录请求耗时
        long requestTimes = responseTimeStamp - requestTimeStamp;
        MyLogger.e("asos","当次请求耗时 ："+ requestTimes + "ms");

        try {
            // Only the first element of "results" is read. A missing array or element throws
            // JSONException and ends the screen in the catch below.
            JSONObject results = result.getJSONArray("results").getJSONObject(0);
            staff_exist = results.optString("staff_exist", "false");
            mExt_param = results.optJSONObject("ext_param");
            // Only the exact string "true" counts as staff online. Anything else takes the
            // no-staff branch.
            if (staff_exist.equals("true")) { //坐席在线
                String queue_location = results.optString("queue_location");
                String message = results.optString("message");

                if (!TextUtils.isEmpty(queue_location)) {
                    int queueLocation = Integer.parseInt(queue_location);
                    // -1 and -999 keep polling with a status text, 0 stops polling and connects,
                    // and any other value is treated as a queue position.
                    if(queueLocation == -1){  //等待位置确定
                        queueStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(requestTimes);
                    } else if (queueLocation == -999) {
                        queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(requestTimes);
                    } else if (queueLocation == 0) { //等到坐席
                        // This branch never calls postQueueRequest, and the flag blocks any tick
                        // still queued, so polling ends here.
                        hasMatched = true;
                        String serverRoomNo = results.optString("server_roomNo", "0");
                        String staffTips = results.optString("staff_tips"); //坐席欢迎语
                        //坐席欢迎语得到的结果
                        JSONObject agree_param = results.optJSONObject("agree_param");
                        if (agree_param != null) {
                            // When agree_param exists, its staffTips replaces staff_tips, even if
                            // it is empty.
                            staffTips = agree_param.optString("staffTips");
                        }
                        String[] split;
                        // server_roomNo is "host:port:room", or "[host]:port:room" when the host
                        // holds colons. "[h]:9000:12" gives ":9000:12" after the bracket, which
                        // splits into "", "9000" and "12", and then the first part becomes "h".
                        // The default "0" splits into one part and is rejected below.
                        if (serverRoomNo.contains("[") && serverRoomNo.contains("]")) {
                            String ev_ip = serverRoomNo.substring(serverRoomNo.indexOf("["), serverRoomNo.indexOf("]") + 1);
                            String substring = serverRoomNo.substring(serverRoomNo.indexOf("]") + 1);
                            split = substring.split(":");
                            split[0] = ev_ip.replace("[", "").replace("]", "");
                        } else {
                            split = serverRoomNo.split(":");
                        }
                        //进入房间
                        if (split.length < 3) {
                            String errorMsg1 = "房间号解析异常!";
                            recordVideoStepRequest(errorMsg1);
                            toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR,"房间号解析异常,请重新发起见证!");
                            return;
                        }
                        // Step "1" marks a room address that parsed successfully.
                        String staffInfo = "1";
                        recordVideoStepRequest(staffInfo);
                        queueStateNotice.setText("正在进入视频房间，请稍候...");
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        String ip = split[0];
                        int port = Integer.valueOf(split[1]);
                        int roomName = Integer.valueOf(split[2]);
                        // The room id is stored on transformer so OnEvsaVelLoginMessage can read
                        // it back after the asynchronous login.
                        transformer.setmRoomId(roomName);
                        mStaffTips = staffTips;
                        // Starts the asynchronous chain. The result arrives in
                        // OnEvsaVelConnectMessage.
                        connectServer(ip, port);
                        MyLogger.e("ip : " + ip + "port : " + port + "roomName : " + roomName);
                    } else {   //排队中..
                        // Example without true positions: MAX → 5 → 7 keeps 5, then 3 replaces it.
                        // With isShowTruePosition, every value is taken as reported.
                        if (isShowTruePosition || mLastQueueLocation > queueLocation) {
                            mLastQueueLocation = queueLocation;
                        }
                        //根据传入的超限人数判断是否提示走单向
                        if (queueParams!=null && queueParams.containsKey("transfiniteNumber")) {
                            String s = queueParams.remove("transfiniteNumber");
                            try {
                                // A non-numeric limit is only logged, and queueing continues.
                                if (mLastQueueLocation >= Integer.parseInt(s)) {
                                    CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                                        @Override
                                        public boolean onClick(DialogInterface dialog, int result) {
                                            // Only dialog result 24 switches to self-help. The
                                            // queue is cancelled on the server and the screen ends
                                            // with "-11".
                                            if (result == 24) {
                                                cancelQueueRequest();
                                                finishWithVideo("-11", "排队人数超限客户选择走单向", null);
                                                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
                                                        createEventParams(VideoConstants.ERROR_CODE_QUEUE_LIMIT + "", "排队人数超限客户选择走单向"));
                                            }
                                            return true;
                                        }
                                    });
                                    CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
                                    CommonAlertDialog.showDialog(this, "排队人数过多！", "排队人数多，等待时间过长，建议您切换为自助见证，无需排队", "切换为自助见证", "继续等待", true);
                                    //显示自助见证
                                    holdDown.setVisibility(View.VISIBLE);
                                    toSingle.setVisibility(View.VISIBLE);
                                }
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        queueStateNotice.setText("正在排队中...");
                        queueCountNotice.setVisibility(View.VISIBLE);
                        tvLoadingCount.setVisibility(View.VISIBLE);
                        loadingSeatsIcon.setVisibility(View.GONE);
                        //优先显示queueLocationMsg配置的信息，否则显示系统返回的信息，如果没有，显示默认的信息
                        String configMessage = queueLocationMsg;
                        if (!TextUtils.isEmpty(configMessage)) {
                            queueCountNotice.setText(configMessage.replace("{queue_location}", String.valueOf(mLastQueueLocation)));
                        } else if(!TextUtils.isEmpty(message)){
                            queueCountNotice.setText(message);
                        } else {
                            queueCountNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
                        }
                        // Shows the stored position, which can differ from this response's value
                        // when true positions are off.
                        tvLoadingCount.setText(mLastQueueLocation + "");
                        postQueueRequest(requestTimes);
                    }
                } else {
                    // A staff-online response with no queue_location ends the screen as a queue
                    // error.
                    toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR,"排队数据异常，请重新发起见证");
                }
            } else {//无坐席在线
                // No staff: polling continues, the cancel button appears, and self-help is offered
                // only when the transformer flag is "1".
                queueStateNotice.setText(formatWithServiceTip("无%s在线"));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
                postQueueRequest(requestTimes);
                holdDown.setVisibility(View.VISIBLE);
                if("1".equals(transformer.getIsShowSelfHelpWitness())) {
                    toSingle.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // Any JSON structure error in the response ends the screen.
            e.printStackTrace();
            toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR,"排队出现异常，请重新发起见证！");
        }
    }

    /**
     * 发送排队请求消息（间隔执行）
     */
    private void postQueueRequest(long distance) {
        // Cancelling stops the chain here as well, since this is the only place that schedules the
        // next tick.
        if(!startQueue){
            return;
        }
        // Waits Pooling_Period minus the request time, so requests start about 1 s apart. 300 ms
        // gives a 700 ms wait. 1,500 ms, or a negative value after a clock change, sends the next
        // tick at once.
        if(distance < Pooling_Period && distance>=0) {
            long twoRequestTimes = Pooling_Period - distance;
            MyLogger.e("asos","计算出当次排队时间间隔为：" +twoRequestTimes);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_POLLING);
                }
            }, twoRequestTimes);
        } else {
            MyLogger.e("asos","无需间隔直接排队timeMills == " + distance);
            mHandler.sendEmptyMessage(MSG_POLLING);
        }
    }

    /**
     * After Connect, the EvsaVel steps go in order: a connect callback leads to Login, a login
     * callback leads to EnterRoom with the parsed room, and then the screen waits for a seat.
     */
    private void connectServer(String ip, int port) {
        mVideoSDK.Connect(ip, port);
        // From this point, cancel statistics use the connect event through isStartConnect.
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_SUCCEED, createEventParams(null, null));
        isStartConnect = true;
    }

    private void enterRoom(int roomId) {
        // Room 0 only shows a toast. EnterRoom is not called, so no room callback follows.
        if (roomId == 0) {
            Toast.makeText(this, "房间号为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept for gotoWitness, which hands it to the next screen.
        customId = String.valueOf(roomId);
        mVideoSDK.EnterRoom(roomId, "0");
    }

    /**
     * 提示错误信息
     */
    public void toastErrorMsg(int errorNumber,String msg) {
        // Shows the message, ends the screen with it as error_info, and records a queue error with
        // the given code.
        Common.tips(this, msg);
        finishWithVideo(null, msg, null);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR, createEventParams(errorNumber + "",msg));
    }


    /**
     * 进入双向视频，携带ext_param参数
     */
    private void gotoWitness(int seatId) {
        // Copies all original extras, then overrides or adds the transformer, queue params,
        // headers, ext_param and staff tips. This screen finishes right after starting the next
        // one.
        mSeatId = seatId;
        Intent intent = new Intent(this, EvsaVelVideoWitnessActivityNew.class);
        intent.putExtras(getIntent());
        transformer.setSeatId(mSeatId);
        transformer.setCustomId(customId);
        intent.putExtra("staffTips", mStaffTips);
        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
        intent.putExtra("intent_all_params", queueParams);
        intent.putExtra("requestHeaders", mRequestHeaders);
        intent.putExtra("ext_param", mExt_param == null ? "" : mExt_param.toString());
        startActivity(intent);
        finish();
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_SUCCESS, createEventParams(null, null));
    }

    /**
     * 取消排队请求
     */
    public void cancelQueueRequest() {
        // Cleared first, so queued ticks and in-flight apply responses are ignored from now on.
        startQueue = false;
        MyLogger.e("取消排队");
        HashMap<String, Object> parameter = transformer.createParameterMap();
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        } else {
            parameter.put("biz_type", "1");
        }
        if(queueParams!=null){
            // Merged last, so any user_id, branch_id or biz_type in queueParams overrides the
            // values set above.
            parameter.putAll(queueParams);
        }
        startTask(new CancelQueueRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // A non-zero error is only logged. Network failures are ignored, and the screen's
                // exit does not wait for this call.
                int error_no = result.optInt("error_no",-1);
                String error_info = result.optString("error_info","501302:服务器异常了！");
                if(0 != error_no){
                    MyLogger.e(error_info);
                }

            }

            @Override
            public void onErrorResponse(Exception errorResponse) {
            }
        }));
    }


    //--------------------------------------------------anychat连接过程<连接，登录，进入房间>----------------------------
    @Override
    public void OnEvsaVelConnectMessage(boolean bSuccess) {
        Log.e("asos", "OnEvsaVelConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
        // A successful connect leads to Login with a name derived from the user id, recorded as
        // step "4". A failure is step "3" and ends the screen.
        if (bSuccess) {
            mVideoSDK.Login("user" + transformer.getUserId(), "123456");
            recordVideoStepRequest("4");
        } else {
            String msg = "连接视频服务器失败,请稍后重试!";
            Common.tips(this, msg);
            recordVideoStepRequest("3");
            finishWithVideo(null, msg, null);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", msg));
        }
    }

    @Override
    public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e("asos", "OnEvsaVelLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
        // Login success enters the room parsed from server_roomNo (step "6"). A failure is step
        // "5" and ends the screen.
        if (dwErrorCode == 0) {
            enterRoom(transformer.getmRoomId());
            recordVideoStepRequest("6");
        } else {
            String msg = "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode;
            Common.tips(this, msg);
            recordVideoStepRequest("5");
            finishWithVideo(null, "登录视频服务器失败,请稍后重试！", null);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", "登录视频服务器失败"));
        }
    }

    @Override
    public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e("asos", "OnEvsaVelEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            // If another user is already in the room, the first one is taken as the seat and the
            // screen hands off at once.
            int nOnLIneUsers[] = mVideoSDK.GetOnlineUser();
            Log.e("asos", "nOnLIneUsers.length :" + nOnLIneUsers.length);
            if (nOnLIneUsers.length == 0) {
                Log.e("asos", "nOnLIneUsers.length == 0, 等待坐席进入房间");
                queueStateNotice.setText(formatWithServiceTip("等待%s进入，请稍候..."));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
                // An empty room starts a 21-second wait for the seat. OnEvsaVelUserAtRoomMessage
                // cancels it when someone joins.
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT);
            } else {
                gotoWitness(nOnLIneUsers[0]);
                recordVideoStepRequest("8");
            }
        } else {
            // Step "7" marks a failed room entry. The SDK error code is shown in the toast but
            // left out of the reported result.
            recordVideoStepRequest("7");
            Toast.makeText(this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
            finishWithVideo(null, "进入视频房间失败,请稍后重试！", null);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_ENTERROOM_ERROR + "", "进入房间失败"));
        }
    }


    /**
     * errorNo, errorInfo and message become error_no, error_info and message, each only when non-empty.
     * The SDK is released first. The result goes to the registered callback, or, when none takes it, to
     * the module as message 60051. The activity always finishes.
     */
    private void finishWithVideo(String errorNo, String errorInfo, String message) {
        // The SDK is released before the result is reported, so no SDK callbacks should follow the
        // report.
        releaseVideo();
        JSONObject jsonObject = new JSONObject();
        try {
            if(!TextUtils.isEmpty(errorNo)) {
                jsonObject.put("error_no", errorNo);
            }
            if(!TextUtils.isEmpty(errorInfo)) {
                jsonObject.put("error_info", errorInfo);
            }
            if(!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }       if(!setCallbackResult(jsonObject)) {
        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, jsonObject);
        // 发送消息
        MessageManager messageManager = MessageManager.getInstance(getApplicationContext());
        messageManager.sendMessage(appMessage);
    }
        // Runs on every path, whether the result went to the callback or as a module message.
        finish();
    }

//----------------------------------------------------------在房间的状态------------------------------------------------------

    @Override
    public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // Only logged. Room changes are handled in OnEvsaVelUserAtRoomMessage.
        Log.e("asos", "OnEvsaVelOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    @Override
    public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("asos", "OnEvsaVelUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
        // Any user leaving the room is treated as a lost connection, and the screen ends.
        if (!bEnter) {
            String msg = "网络连接断开，请您重新发起视频见证";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            finishWithVideo(null, msg, null);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", msg));
        } else {
            int[] onlineUsers = mVideoSDK.GetOnlineUser();

            if (onlineUsers.length > 0) {
                // Cancels the seat timeout armed in OnEvsaVelEnterRoomMessage, so it cannot end
                // the screen after the handoff.
                mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
                gotoWitness(onlineUsers[0]);
                recordVideoStepRequest("8");
            }
        }
    }

    @Override
    public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
        // A closed link ends the screen with the same message as a user leaving.
        String msg = "网络连接断开，请您重新发起视频见证";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finishWithVideo(null, msg, null);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR, createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", msg));
    }

    /**
     * Sends a progress step to the server and ignores the outcome. The codes follow the connection
     * flow: "1" room parsed, "3"/"4" connect, "5"/"6" login, "7"/"8" room entry.
     */
    public void recordVideoStepRequest(final String stepInfo) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", transformer.getUserId());
        hashMap.put("branch_id", transformer.getOrgId());
        hashMap.put("biz_type", transformer.getBizType());
        hashMap.put("url", transformer.getUrl());
        hashMap.put("step_desc", stepInfo);
        startTask(new RecordStepRequest(hashMap, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
            }

            @Override
            public void onErrorResponse(Exception errorResponse) {
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.e(EvsaVelApplyWitnessActivityNew.class.getSimpleName() + "  onDestroy()");
        // removeCallbacksAndMessages(null) also drops posted Runnables and a pending seat timeout,
        // so no tick or timeout fires after destruction.
        mHandler.removeMessages(MSG_POLLING);
        mHandler.removeCallbacksAndMessages(null);
        if(mVideoSDK == null){
            return;
        }
        // If the loaded SDK class has no removeEvent, the runtime throws NoSuchMethodError, and
        // the listener is cleared through SetBaseEvent(null) instead.
        try{
            mVideoSDK.removeEvent(this);
        }catch (NoSuchMethodError e){
            mVideoSDK.SetBaseEvent(null);
        }
    }

    private void releaseVideo() {
        // Null only if initSDK never ran. Otherwise the SDK leaves the room, logs out and is
        // released, in that order.
        if (mVideoSDK == null) {
            return;
        }
        mVideoSDK.LeaveRoom(-1);
        mVideoSDK.Logout();
        mVideoSDK.Release();
        MyLogger.e(EvsaVelApplyWitnessActivityNew.class.getSimpleName() + "  mVideoSDK.Release()");
    }

    @NonNull
    private Map<String, String> createEventParams(String errorNo,String eventErr) {
        // The map is built once from a copy of the transformer's ext params, or empty when there
        // are none. Every call then overwrites errorNo and event_err and returns the same map, so
        // a call with (null, null) clears values left by an earlier error.
        if(eventParams == null){
            if (transformer.getExtParams() != null) {
                eventParams = new HashMap<String, String>(transformer.getExtParams());
            } else {
                eventParams = new HashMap<>();
            }
        }
        if(eventParams!=null) {
            eventParams.put("errorNo", errorNo);
            eventParams.put("event_err", eventErr);
        }
        return eventParams;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the cancel dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLogoutNoticeDialog(final int errorCode, String errorString) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int result) {
                if (result == 24) {
                    finishWithVideo(errorCode + "", "因为客户端长时间没有操作，您需要重新登陆!", null);
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
                            createEventParams(VideoConstants.ERROR_CODE_NOT_LOGIN + "", "因为客户端长时间没有操作，您需要重新登陆"));
                }
                return true;
            }
        });
        CommonAlertDialog.setMainColor(transformer != null ? transformer.getMainColor() : null);
        // Shown with a single "确定" button.
        CommonAlertDialog.showDialog(this, "因为客户端长时间没有操作，您需要重新登陆!", "确定", null);
    }

    @Override
    protected void postResultToH5(final int nMessageType, final String stReserved) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (-999 == nMessageType) {
                        jsonObject.put("errorNo", -999);
                        jsonObject.put("error_no", -999);
                        jsonObject.put("error_info", stReserved);
                    } else {
                        jsonObject.put("videoFlag", nMessageType);
                        jsonObject.put("rejectReason", stReserved);
                    }
                    if (!setCallbackResult(jsonObject)) {
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, jsonObject);
                        // 发送消息
                        MessageManager messageManager = MessageManager.getInstance(getApplicationContext());
                        messageManager.sendMessage(appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
