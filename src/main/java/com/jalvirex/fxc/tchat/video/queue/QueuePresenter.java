/*
 * Runs a customer's video-witness queue and the steps that follow it. After startQueue, a daemon
 * Timer fires about every second; each tick posts MSG_POLLING to a Handler, and the Handler sends
 * an apply-video request built from the transformer's values and queueParams. The response reaches
 * the view as a queue refresh, a logout dialog or an error toast. connect, login and enterRoom
 * call TChatSdk and report a log line. The SDK's results come back as NotifyEvent through
 * EventBus, so start must register before those events matter, and stop unregisters. Because
 * stopQueue cancels the one Timer, the same instance cannot schedule polling again.
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.queue.requests.ApplyVideoRequest;
import com.jalvirex.fxc.tchat.video.queue.requests.CancelQueueRequest;
import com.jalvirex.fxc.tchat.video.queue.requests.UploadLogRequest;
import com.jalvirex.fxc.tchat.video.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class QueuePresenter implements QueueContract.Presenter {

    /**
     * Receives every result; the network callbacks call it without a null check, unlike the
     * timeout branch in the Handler.
     */
    private QueueContract.View queueView;
    private IntentTransformer transformer;
    /**
     * Merged last with putAll, so its keys override the defaults; for example {"level":"1"}
     * replaces level "0".
     */
    private Map<String, String> queueParams;
    /**
     * Sent with the apply and cancel requests, but not with log uploads.
     */
    private HashMap<String, String> mRequestHeaders;
    /**
     * Gate read by sendQueueRequest; clearing it turns polling messages already queued in the
     * Handler into no-ops.
     */
    private boolean startQueue = false;
    /**
     * 轮询
     */
    public static final long Pooling_Period = 1 * 1000; //轮询间隔
    private Timer mTimer; //轮询定时器
    private TimerTask mPoolingTask;//轮询任务

    private TChatSdk mTChatSdk;
    /**
     * handler 消息
     */
    public static final int MSG_POLLING = 51;//轮询
    /**
     * Posted with a delay when the customer is in the room before the seat, and removed when the
     * seat arrives.
     */
    private static final int MSG_WAIT_SEAT_TIMEOUT = 52;//等待坐席接通

    /**
     * 等待时间
     */
    public static final int WAIT_SEAT_TIMEOUT = 21 * 1000; // 等待坐席时间


    /**
     * handle 处理消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built without a Looper binds to the constructing thread's Looper, so these
            // cases run on that thread, not on the Timer thread.
            switch (msg.what) {
                case MSG_POLLING: //轮询
                    sendQueueRequest();
                    break;

                // Reached only if event 1229 did not remove the message within WAIT_SEAT_TIMEOUT
                // (21000 ms).
                case MSG_WAIT_SEAT_TIMEOUT: //等待坐席接通超时
                    if (queueView != null) {
                        queueView.onWaitingTimeout();
                    }
                    break;
            }
        }
    };

    public QueuePresenter(QueueContract.View queueView, IntentTransformer transformer,
                          Map<String, String> queueParams,
                          HashMap<String, String> hashMap, TChatSdk tChatSdk) {
        this.queueView = queueView;
        this.transformer = transformer;
        this.queueParams = queueParams;
        this.mTChatSdk = tChatSdk;
        this.mRequestHeaders = hashMap;
        // true makes the Timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);
        this.queueView.setPresenter(this);

        // Runs on the Timer's own thread, so it only posts a message and leaves the request to the
        // Handler thread.
        mPoolingTask = new TimerTask() {
            @Override
            public void run() {
                MyLogger.d("申请见证501531");
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        };
    }

    /**
     * 格式化
     */
    private String formatDate(Date time) {
        // Second precision, using the default locale and time zone.
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df1.format(time);
        return date;
    }

    private void writerLog(String log) {
    }


    @Override
    public void uploadLogRequest(String msg) {
        // With no logUrl, or an empty one, nothing is uploaded, so every log call in this class
        // becomes a no-op.
        HashMap<String, String> parameterMap = transformer.createParameterMap();
        String logUrl = parameterMap.get("logUrl");
        if (TextUtils.isEmpty(logUrl)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", transformer.getUserId());
        params.put("msg", msg);
        // Passes the target endpoint to UploadLogRequest inside the parameters.
        params.put("url", parameterMap.get("logUrl"));
        JalvirexInitializer.getInstance().getScheduler().start(new UploadLogRequest(params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("上报日志结果 : " + jsonObject.toString());
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.e("上报日志失败", e);
            }
        }));

    }

    /**
     * 发送排队请求
     */
    private void sendQueueRequest() {
        // Ticks that arrive after stopQueue, or before the flag is set, send nothing.
        if (!startQueue) {
            return;
        }
        MyLogger.e("asos", "发送见证请求");
        // Optional fields are added only when non-empty, and biz_type falls back to "1".
        HashMap<String, String> params = transformer.createParameterMap();
        if (!TextUtils.isEmpty(transformer.getUserId())) {
            params.put("user_id", transformer.getUserId());
        }
        if (!TextUtils.isEmpty(transformer.getUserName())) {
            params.put("user_name", transformer.getUserName());
        }
        if (!TextUtils.isEmpty(transformer.getOrgId())) {
            params.put("branch_id", transformer.getOrgId());
        }
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            params.put("biz_type", transformer.getBizType());
        } else {
            params.put("biz_type", "1");
        }
        // Fixed values, which queueParams can still override below.
        params.put("level", "0");
        params.put("origin", "1");
        if (queueParams != null) {
            params.putAll(queueParams);
        }
        JalvirexInitializer.getInstance().getScheduler().start(new ApplyVideoRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject body) {
                // A body without error_no counts as -1 and falls into the error branch, with the
                // default error_info text.
                int errorNo = body.optInt("error_no", -1);
                String errorInfo = body.optString("error_info", "funcNo_501301:服务器异常了，请稍后重试！");
                // Each successful poll hands the whole body to the view, about once per second.
                if (errorNo == 0) { //排队成功
                    queueView.refreshQueueView(body);
                } else if (errorNo == -999) { //未登录
                    queueView.showLogoutDialog();
                } else { //排队出错
                    queueView.toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR, errorInfo, true);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                Log.e("排队异常", error);
                queueView.toastErrorMsg(VideoConstants.ERROR_CODE_NETWORK_ERROR, "网络异常了，请检查网络后重试！", true);
            }
        }));
    }


    /**
     * The first tick comes after 100 ms, then one every Pooling_Period (1000 ms). Calling this
     * twice, or after stopQueue, makes Timer.schedule throw IllegalStateException because the task
     * is already scheduled or the Timer is cancelled.
     */
    @Override
    public void startQueue() {
        // 轮询
        mTimer.schedule(mPoolingTask, 100, Pooling_Period);
        startQueue = true;
    }

    @Override
    public void stopQueue() {
        // Cleared first, so polling messages already posted do nothing even before the Timer is
        // cancelled.
        startQueue = false;
        if (mTimer != null) {
            try {
                mPoolingTask.cancel();
                // Timer.cancel is permanent; this Timer accepts no new tasks after it.
                mTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void cancelRequest() {
        // Stops polling before the cancel request goes out, so no apply request follows the
        // cancel.
        stopQueue();
        MyLogger.e("取消排队");
        HashMap<String, String> params = transformer.createParameterMap();
        // Unlike sendQueueRequest, user_id and branch_id are put even when empty.
        params.put("user_id", transformer.getUserId());
        params.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            params.put("biz_type", transformer.getBizType());
        } else {
            params.put("biz_type", "1");
        }
        if (queueParams != null) {
            params.putAll(queueParams);
        }

        // The cancel result is only logged; the view is not told whether it succeeded.
        JalvirexInitializer.getInstance().getScheduler().start(new CancelQueueRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                int errorNo = jsonObject.optInt("error_no", -1);
                String errorInfo = jsonObject.optString("error_info", "funcNo_501302:服务器异常了！");
                if (errorNo != 0) {
                    MyLogger.e(errorInfo);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                error.printStackTrace();
            }
        }));
        // Sent right after the cancel request is dispatched, without waiting for its result.
        uploadLogRequest("TKMSG1021:用户主动取消排队");
    }

    @Override
    public void connect(String ip, int port) {
        // The result arrives later as NotifyEvent 1225.
        mTChatSdk.Connect(ip, port);
        uploadLogRequest("TKMSG1004:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|发起链接|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    }

    @Override
    public void login(String zjhm, String zjzh) {
        // The result arrives later as NotifyEvent 1226.
        mTChatSdk.Login(zjhm, zjzh);
        uploadLogRequest("TKMSG1006:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|开始登录服务器|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    }

    @Override
    public void enterRoom(int roomNo, String roomKey) {
        // The result arrives as NotifyEvent 1227, and then 1228 or 1229 as users join.
        mTChatSdk.EnterRoom(roomNo, roomKey);
        uploadLogRequest("TKMSG1008:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|开始进入房间|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    }

    /**
     * Delivered on the main thread, and only between start() and stop().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyEvent event) {
        MyLogger.e("asos", "login " + event.toString());
        switch (event.getNotifyMsg()) {
            case 1225:
                // 建立链接
                uploadLogRequest("TKMSG1005:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|" + event.getWparam() + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                // wparam 1 means connected; any other value calls loginFailure, since the view has
                // no separate connect-failure callback.
                if (event.getWparam() == 1) {
                    queueView.connectSuccess();
                } else {
                    queueView.loginFailure();
                }
                break;
            case 1226:
                // 登录服务器
                uploadLogRequest("TKMSG1007:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|登录服务器结果" + (event.getLparam()) + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                // lparam 0 means the login succeeded.
                if (event.getLparam() == 0) {
                    queueView.loginSuccess();
                } else {
                    queueView.loginFailure();
                }
                break;
            // On success this case only logs, because the customer's arrival is handled by 1228.
            // lparam 106 is logged as a network switch with no view callback, and any other value
            // reports the online count and calls enterRoomFailure.
            case 1227:
                // 进入房间
                if (event.getLparam() == 0) {
                    MyLogger.e("asos", "BASE_ENTERROOM 成功================");
                    writerLog("BASE_ENTERROOM 成功================" + formatDate(new Date(System.currentTimeMillis())));
                } else if (event.getLparam() == 106) {
                    MyLogger.e("asos", "网络切换");
                } else {
                    int[] uid = TChatSdk.getInstance().GetRoomOnlineUser();
                    uploadLogRequest("TKMSG1009:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|进入房间结果1" + "|" + uid.length + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                    queueView.enterRoomFailure();
                }
                break;
            case 1228:
                // 客户进入房间
                writerLog("客户进入房间,BASE_ROOMONLINEUSER================" + formatDate(new Date(System.currentTimeMillis())));
                MyLogger.e("asos", "客户进入房间,BASE_ROOMONLINEUSER================");
                // Fewer than 2 online users means only the customer is present; for example, a
                // list holding just the local id (length 1) leads to the wait branch.
                int[] rst = TChatSdk.getInstance().GetRoomOnlineUser();
                uploadLogRequest("TKMSG1009:网络情况" + NetWorkUtil.getNetWorkStatus(JalvirexInitializer.getInstance().getContext()) + "|进入房间结果0" + "|" + rst.length + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                if (rst.length < 2) {
                    MyLogger.e("asos", "客户比坐席先进入房间==========");
                    writerLog("客户比坐席先进入房间==========" + formatDate(new Date(System.currentTimeMillis())));
                    // Starts the 21000 ms wait, which case 1229 cancels if the seat joins in time.
                    mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT); // 等待坐席接通
                    queueView.onWaitingSeat();
                } else {
                    MyLogger.e("asos", "客户进入房间时坐席已在房间内");
                    writerLog("客户进入房间时坐席已在房间内==========" + formatDate(new Date(System.currentTimeMillis())));
                    // Every id other than the local user's counts as a seat, so with three users
                    // online enterRoomSuccess is called twice.
                    for (int i = 0; i < rst.length; i++) {
                        writerLog("userId================" + formatDate(new Date(System.currentTimeMillis())));
                        MyLogger.e("asos", "userId================" + rst[i]);
                        if (rst[i] != TKVideoUtils.getUserId()) {
                            MyLogger.e("asos", "坐席id为" + rst[i]);
                            writerLog("坐席id为" + rst[i] + "=========" + formatDate(new Date(System.currentTimeMillis())));
                            UserBean userBean = new UserBean();
                            userBean.setUserId(rst[i]);
                            userBean.setName(TChatSdk.getInstance().GetUserStateString(userBean.getUserId(), 4));
                            queueView.enterRoomSuccess(userBean);
                        }
                    }
                }

                break;
            case 1229:
                // 坐席进入房间
                writerLog("坐席后进入房间==========" + formatDate(new Date(System.currentTimeMillis())));
                MyLogger.e("asos", "坐席后进入房间");
                UserBean userBean = new UserBean();
                // Only a nonzero lparam counts; wparam carries the joining user's id.
                if (event.getLparam() != 0) {
                    writerLog("坐席id为" + event.getWparam() + "=========" + formatDate(new Date(System.currentTimeMillis())));
                    MyLogger.e("asos", "坐席id为" + event.getWparam());
                    userBean.setUserId(event.getWparam());
                    userBean.setName(TChatSdk.getInstance().GetUserStateString(event.getWparam(), 4));
                    // The pending timeout is removed before the view hears of the success, so
                    // onWaitingTimeout cannot follow it.
                    mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
                    queueView.enterRoomSuccess(userBean);
                }

                break;
            case 1240:
                // 用户音频就绪
                android.util.Log.d("tchat", "user audio ready userId: " + event.getWparam());
                // wparam -1 is ignored; for any other user the playback volume is set to 100.
                if (event.getWparam() != -1) {
                    TChatSdk.getInstance().AudioSetVolume(2, 100);//设置扬声器播放音量
                }
                break;
        }
    }

    @Override
    public void start() {
        // Polling starts before EventBus registration, so SDK events delivered before register are
        // not received.
        startQueue();
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        try {
            stopQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if stopQueue threw, because that call is wrapped above.
        EventBus.getDefault().unregister(this);
    }
}
