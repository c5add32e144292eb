/*
 * Picks the gateway address for one address config, preferring the address saved by an earlier run
 * over a full station speed test. The saved time@@address value is split, and after 20:00 an
 * address saved before 20:00 that day is discarded. A remaining address is probed alone by
 * SocketSpeedThread, and stationSpeedStart runs if that probe is marked invalid or if no address
 * remains. Both paths report to one listener, which forwards the results and saves the winner with
 * the current time, plus the other valid addresses, to preferences.
 */
package com.android.thinkive.framework.speed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 加载模式(又叫固定模式) 测速策略，就是使用上次保存的优先值，如果没有就测速。
 */
public class LoadPattern extends BaseRouter {

    /**
     * Time part of the stored priority value; it is only reassigned when the value contains @@, so
     * a value without it leaves the previous call's time in place.
     */
    private String timeFlagValue;

    @Override
    public void route(@NonNull final AddressConfigBean addressConfigBean, final SpeedResponseListener externalListener) {

        if (addressConfigBean == null) {
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            return;
        }
        // priorityValue and isSpeedThreadPoolMode are inherited fields read after this call; the
        // external listener is not passed up here but is wrapped by the listener below.
        super.route(addressConfigBean, null);

        //加载模式，就是把上次保存的优先值拿出来
        if (!TextUtils.isEmpty(priorityValue) && priorityValue.contains("@@")) {
            // The stored form is time@@address, as written by the listener below; the bean is
            // given the bare address.
            String[] split = priorityValue.split("@@");
            timeFlagValue = split[0];
            priorityValue = split[1];
            addressConfigBean.setPriorityValue(priorityValue);
        }
        String now = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)) +" 00:00:00";
        // 今天晚上八点
        Date borderlineDate = TimeUtils.getDate(now, 20L, 3600000);
        Date nowDate = TimeUtils.getNowDate();

        Date saveDate = TextUtils.isEmpty(timeFlagValue)?null:TimeUtils.string2Date(timeFlagValue);
        // Before 20:00 a saved address is always kept. After 20:00 it is cleared only if it was
        // saved before today's 20:00: saved yesterday at 21:00 and checked today at 20:30, it is
        // cleared; saved today at 20:10, it is kept.
        if (null != saveDate && nowDate.getTime() > borderlineDate.getTime()){
            //当前时间已过晚上八点，且优先站点保存时间早于今天晚上八点，则取消优先站点
            Log.w("过晚上八点了 ，连接时判断下 saveDate = " + saveDate.toLocaleString());
            if (saveDate.getTime() < borderlineDate.getTime()){
                Log.w("达到了时间阈值，需要重新测速选择网关 !!!");
                priorityValue = null;
            } else {
                Log.w("未达到了时间阈值，不需要重新测速选择网关 !!!");
            }
            Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s", nowDate.toString(), borderlineDate.toString(), saveDate.toString(), priorityValue));
        }

        // Shared by both paths. The external listener sees the full list before its first entry is
        // removed and saved as the new priority address; an empty list makes remove(0) throw.
        final SpeedResponseListener listener = new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseList) {
                if (externalListener != null) {
                    externalListener.onResponseSpeedTime(socketSpeedResponseList);
                }
                SocketSpeedThread.SocketSpeedResponse socketSpeedResponse = socketSpeedResponseList.remove(0);
                addressConfigBean.setPriorityValue(socketSpeedResponse.urlAddress);
                // 保存格式：保存时间@@优先地址
                String priorityValueWithTime = TimeUtils.getNowString() + "@@" + socketSpeedResponse.urlAddress;
                Log.w("save LoadPattern _PriorityValue: " + priorityValueWithTime);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                        addressConfigBean.getName() + "_PriorityValue", priorityValueWithTime);
                String validValues = FormatUtil.getSpeedValidAddressAndRemoveInvalid(socketSpeedResponseList);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                        addressConfigBean.getName() + "_ValidValues", validValues);
                Log.w("save _ValidValues: " + validValues);
            }
        };

        if(!TextUtils.isEmpty(priorityValue)) {
            // 网关测速
            SocketSpeedThread speedThread = new SocketSpeedThread(priorityValue, new SocketSpeedThread.SocketSpeedListener() {
                @Override
                public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse socketSpeedResponse) {
                    //socketSpeedResponse里，有个说明测速是否成功或超时的属性
                    if (socketSpeedResponse.spentMillis != SocketSpeedThread.INVALID_URL_SPEED_MILLIS) {
                        // Any value other than INVALID_URL_SPEED_MILLIS, including
                        // NETWORK_EXCEPTION_URL_SPEED_MILLIS, is accepted, and the probed address
                        // is saved again with the current time.
                        List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseList = new ArrayList<>();
                        socketSpeedResponseList.add(socketSpeedResponse);
                        listener.onResponseSpeedTime(socketSpeedResponseList);
                    } else {
                        //如果测不通就测速呗
                        Log.w("priorityValue is enabled doSpeed()");
                        // The second argument tells stationSpeedStart whether an external listener
                        // was given.
                        stationSpeedStart(addressConfigBean, null != externalListener, listener);
                    }
                }
            });
            speedThread.setLbMode(addressConfigBean.getLbMode());
            // With the pool flag set, the probe is handed to ThreadManager; otherwise it starts
            // its own thread. Either way the callbacks above come from its run().
            if(isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(speedThread);
            } else {
                speedThread.start();
            }
        } else {
            // 站点测速
            stationSpeedStart(addressConfigBean, null != externalListener ? true : false, listener);
        }
    }

}
