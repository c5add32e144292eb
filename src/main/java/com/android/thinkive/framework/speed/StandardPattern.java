/*
 * Socket speed-test router that measures one server group's addresses and then, unless it is only
 * reporting, switches stations from the results. route wraps the caller's listener in an inner
 * listener. That listener forwards the results, logs them, and places any switch between
 * stationSwitchStart and stationSwitchEnd. A route strategy of "1" takes the futures path, which
 * may re-test only the previously chosen priority address before falling back to a full test.
 * Other strategies go straight to a full test. State such as priorityValue, timeFlagValue,
 * mSpeedOptions and isSpeedThreadPoolMode is inherited from BaseRouter.
 */
package com.android.thinkive.framework.speed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 普通模式的Socket测速
 */
public class StandardPattern extends BaseRouter {

    @Override
    public void route(@NonNull final AddressConfigBean addressConfigBean, final SpeedResponseListener externalListener) {
        if (addressConfigBean == null) {
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            stationSwitchEnd(addressConfigBean);
            return;
        }

        // The base route gets no listener; results reach the caller only through the inner
        // listener below.
        super.route(addressConfigBean, null);

        SpeedResponseListener innerListener = new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResultList) {
                // The caller's listener receives the raw results before any station switch is
                // applied.
                if (externalListener != null) {
                    externalListener.onResponseSpeedTime(speedResultList);
                }

                // logList stays empty outside debug mode, and outputLog returns early in that case
                // too, so the copy is only made when logging.
                List<SocketSpeedThread.SocketSpeedResponse> logList = new ArrayList<>();
                // 仅当处于调试模式下，才构建日志数据
                if (Log.isDebug) {
                    logList.addAll(speedResultList);
                }

                // This flag comes from the options attached by the factory caller, and is separate
                // from the externalListener != null value passed to the speed-start methods below.
                if (mSpeedOptions.isOnlySpeed) {
                    Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",外部测速，仅是显示，不会真正的站点切换！！");
                    outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed, mSpeedOptions.isAutoRoute, logList);
                    stationSwitchEnd(addressConfigBean);
                    return;
                }

                // Switching before logging makes the logged priority value, spent time and level
                // reflect the newly selected station; stationSwitchEnd runs on both branches.
                stationSwitchStart(addressConfigBean, speedResultList);
                outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed, mSpeedOptions.isAutoRoute, logList);
                stationSwitchEnd(addressConfigBean);
            }
        };

        // The isOnlySpeed argument here means only that an external listener exists, so any
        // caller-supplied listener forces a full test, even on the futures path.
        if ("1".equals(addressConfigBean.getRouteStrategy())) { //期货模式
            stationSpeedStartForQH(addressConfigBean, externalListener != null, innerListener);
        } else { //普通模式
            stationSpeedStart(addressConfigBean, externalListener != null, innerListener);
        }
    }


    /**
     * 期货Socket连接速度测试
     */
    private void stationSpeedStartForQH(final AddressConfigBean addressConfigBean, boolean isOnlySpeed, final SpeedResponseListener speedResultListener) {
        // An empty or "3" mode is rewritten to "4" on the bean itself, so the change persists for
        // later tests and shows up in outputLog under its final else label.
        if (TextUtils.isEmpty(addressConfigBean.getLbMode()) || "3".equals(addressConfigBean.getLbMode())) {
            addressConfigBean.setLbMode("4");
        }

        //外部测速 直接全部测速
        if (isOnlySpeed) {
            stationSpeedStart(addressConfigBean, true, speedResultListener);
            return;
        }

        //获取当天20点整的时间
        Date borderlineDate = TimeUtils.getDate(TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA))
                + " " + "00:00:00", 20L, 3600000);
        // borderlineDate is today at midnight plus 20 × 3600000 ms (72,000,000 ms, so 20:00, as
        // the comment above states); saveDate parses the inherited timeFlagValue and is null when
        // that is empty.
        Date nowDate = TimeUtils.getNowDate();
        Date saveDate = TextUtils.isEmpty(timeFlagValue) ? null : TimeUtils.string2Date(timeFlagValue);
        //当前时间与设定时间比较
        if (saveDate != null && nowDate.getTime() > borderlineDate.getTime()) {
            // This branch runs only after 20:00 with a saved time; a save before today's 20:00
            // clears priorityValue and forces a full test. Example: saved 19:30, now 21:00 →
            // cleared; saved 20:15, now 21:00 → kept. Before 20:00 the saved priority is reused.
            Log.d("2-负载模式-Socket测速:nowDate:" + true);
            if (saveDate.getTime() < borderlineDate.getTime()) {//达到了时间阀值，需要重新测速选择网关。直接将标记值置为空
                Log.w("达到了时间阀值，需要重新测速选择网关 !!!");
                Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",达到了时间阀值,重新全部测速！");
                priorityValue = null;
            } else {
                Log.w("未达到了时间阀值，不需要重新测速选择网关 !!!");
            }
            Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s",
                    nowDate.toString(), borderlineDate.toString(), saveDate.toString(), priorityValue));
        }

        // With a priority address still set, only that single address is tested first.
        if (!TextUtils.isEmpty(priorityValue)) {
            SocketSpeedThread socketSpeedThread = new SocketSpeedThread(priorityValue, new SocketSpeedThread.SocketSpeedListener() {
                @Override
                public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse socketSpeedResponse) {
                    // A response of exactly 10000 ms falls back to a full test with the flag
                    // false; any other value is reported as a one-element list, so the inner
                    // listener switches using only that station.
                    if (socketSpeedResponse.spentMillis != 10000L) {
                        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",期货负载测速模式，之前站点是通的则只需要测速当前一个站点！");
                        List<SocketSpeedThread.SocketSpeedResponse> list = new ArrayList<>();
                        list.add(socketSpeedResponse);
                        speedResultListener.onResponseSpeedTime(list);
                    } else {
                        Log.w("priorityValue is enabled doSpeed()");
                        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",因之前站点测速不通，所以重新全部测速！");
                        stationSpeedStart(addressConfigBean, false, speedResultListener);
                    }
                }
            });

            socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
            // The inherited isSpeedThreadPoolMode flag decides whether the single test runs on the
            // shared pool or on its own new thread.
            if (isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(socketSpeedThread);
            } else {
                socketSpeedThread.start();
            }
        } else {
            // With no priority address, either never chosen or cleared by the 20:00 rule, a full
            // test runs.
            stationSpeedStart(addressConfigBean, false, speedResultListener);
        }
    }

    /**
     * 日志打印
     */
    private void outputLog(AddressConfigBean addressConfigBean, boolean isOnlySpeed, boolean isAutoReConnectSpeed, List<SocketSpeedThread.SocketSpeedResponse> speedResultList) {
        // Does nothing outside debug mode or for a null bean.
        if (addressConfigBean == null || !Log.isDebug) return;

        String lbModeInfo;
        // Any lbMode not matched below, including the "4" set by the futures path, falls into the
        // final label.
        if ("-1".equals(addressConfigBean.getLbMode())) {
            lbModeInfo = addressConfigBean.getLbMode() + "-不进行测速的模式";
        } else if ("0".equals(addressConfigBean.getLbMode())) {
            lbModeInfo = addressConfigBean.getLbMode() + "-随机轮询模式";
        } else if ("2".equals(addressConfigBean.getLbMode())) {
            lbModeInfo = addressConfigBean.getLbMode() + "-主备模式";
        } else if ("1".equals(addressConfigBean.getLbMode())) {
            lbModeInfo = addressConfigBean.getLbMode() + "-顺序轮询缺省实为最优智能模式";
        } else {
            lbModeInfo = addressConfigBean.getLbMode() + "-最优智能模式";
        }

        if ("1".equals(addressConfigBean.getRouteStrategy())) { //期货模式
            lbModeInfo += "（期货负载测速）";
        }

        String urlNameInfo = "urlName='" + addressConfigBean.getName() + "',";
        String lbModeTmp = "lbMode='" + lbModeInfo + "',";
        String isOnlySpeedInfo = "isOnlySpeed='" + isOnlySpeed + "',";
        String isAutoReConnectSpeedInfo = "isAutoReConnectSpeed='" + isAutoReConnectSpeed + "',";
        String priorityValueInfo = "priorityValue='" + addressConfigBean.getPriorityValue() + "',";
        String prioritySpentMillisInfo = "prioritySpentMillis='" + addressConfigBean.getPrioritySpentMillis() + "',";
        String priorityLevelInfo = "priorityLevel='" + addressConfigBean.getPriorityLevel() + "',";
        String speedResultInfo = "speedResult=" + speedResultList;

        // Fields are joined in a fixed key order into one line, and the priority fields are read
        // from the bean at call time.
        String result = urlNameInfo + lbModeTmp + isOnlySpeedInfo + isAutoReConnectSpeedInfo + priorityValueInfo + prioritySpentMillisInfo + priorityLevelInfo + speedResultInfo;
        Log.d("Socket测速结果:" + result);
    }

}
