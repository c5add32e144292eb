/*
 * Static entry points for gateway speed testing and address selection. A lazily created map keeps
 * one entry per server group name: the last site that disconnected. Callers can put, read, reset
 * or clear these entries. A speed test looks up the group's AddressConfigBean in ConfigManager. It
 * then either starts a ping thread, or hands a socket test to the route strategy the bean names,
 * limited globally to one start per 500 ms. Manual-mode switching updates the bean, stores the
 * flag and a timestamp in preferences, and notifies one static listener through the framework
 * handler.
 */
package com.android.thinkive.framework.speed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：Socket连接速度测试类
 */
public class SpeedHelper {

    /**
     * Single listener shared by all server groups; the setter replaces it rather than adding to
     * it, and it may be null, which the posted notifier checks each time.
     */
    private static OnManualModeChangedListener manualModeChangedListener;
    /**
     * Keyed by server group name, with the IP:PORT string as value; stays null until the first
     * put, so readers treat a null map as empty.
     */
    private static HashMap<String, String> offNetworkSiteMap;

    /**
     * 记录最近连接断开的IP:PORT值，将其放在Map中
     */
    public static void putToSiteOffQueue(String nasUrlName, String offNetworkSite) {
        if (offNetworkSiteMap == null) {
            offNetworkSiteMap = new HashMap<>();
        }
        // Empty names or sites are ignored without notice; a valid pair overwrites any earlier
        // site for the same group, so only the latest disconnect is kept.
        if (!TextUtils.isEmpty(nasUrlName) && !TextUtils.isEmpty(offNetworkSite)) {
            offNetworkSiteMap.put(nasUrlName, offNetworkSite);
        }
    }

    /**
     * 从中间断开队列中，清除指定URL的断开站点标记
     */
    public static void resetSiteOffQueueValue(String nasUrlName) {
        if (offNetworkSiteMap != null && !TextUtils.isEmpty(nasUrlName)) {
            offNetworkSiteMap.remove(nasUrlName);
        }
    }

    /**
     * 获取最近连接断开的站点信息，即IP:PORT值
     */
    public static String getSiteOffQueueValue(String nasUrlName) {
        if (offNetworkSiteMap != null && !TextUtils.isEmpty(nasUrlName)) {
            return offNetworkSiteMap.get(nasUrlName);
        }
        // Null is returned both when the map was never created and when the group has no entry, so
        // callers cannot tell the two apart.
        return null;
    }

    /**
     * 重置断开网关站点队列
     */
    public static void resetAllSiteOffQueue() {
        if (offNetworkSiteMap != null) {
            offNetworkSiteMap.clear();
        }
    }

    /**
     * Ping速度测试
     */
    public static void startSpeedPing(@NonNull String urlName, @NonNull SpeedResponseListener speedResultListener) {
        // A missing config or an empty address list ends the call with only a warning; the
        // listener is not invoked on these paths, so a caller waiting on it gets no callback.
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(urlName);
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }

        ArrayList<String> urlValues = addressConfigBean.getValue();
        if (urlValues == null || urlValues.size() <= 0) {
            Log.w("urlValues is empty !!!");
            return;
        }

        // A new thread is created and started per call, with none of the 500 ms throttling the
        // socket test applies.
        SpeedPingThread speedPingThread = new SpeedPingThread(urlValues, speedResultListener);
        speedPingThread.start();
    }

    /**
     * 设置某个服务器组下的网关采用手动模式还是自动模式
     */
    public static void setServerUseAddressManualMode(String urlName, boolean isServerUseAddressManualMode) {
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(urlName);

        // A null lookup result is passed through, and the overload returns on it without side
        // effects.
        setServerUseAddressManualMode(addressConfigBean, isServerUseAddressManualMode);
    }

    /**
     * 设置某个服务器组下的网关采用手动模式还是自动模式
     */
    public static void setServerUseAddressManualMode(AddressConfigBean addressConfigBean, boolean isServerUseAddressManualMode) {
        if (addressConfigBean == null) {
            return;
        }

        // Turning on pins the current address as both the manual and the selected priority value
        // and stores it under name + "_PriorityValue"; turning off clears both fields to empty
        // strings but leaves that stored preference unchanged.
        if (isServerUseAddressManualMode) {
            addressConfigBean.setManualSelectPriorityValue(addressConfigBean.getCurrentAddress());
            addressConfigBean.setSelectPriorityValue(addressConfigBean.getCurrentAddress());
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityValue", addressConfigBean.getCurrentAddress());
        } else {
            addressConfigBean.setManualSelectPriorityValue("");
            addressConfigBean.setSelectPriorityValue("");
        }

        // The flag key matches the one read by isServerUseAddressManualMode; the timestamp is the
        // enabling time, or -1 when disabled.
        PreferencesUtil.putBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" + addressConfigBean.getName(), isServerUseAddressManualMode);
        if (isServerUseAddressManualMode) {
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + addressConfigBean.getName(), System.currentTimeMillis());
        } else {
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + addressConfigBean.getName(), -1L);
        }

        // Notification is posted to the framework handler instead of being called inline, and the
        // listener is fetched when the runnable executes, so one set after the post still receives
        // it.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getServerUseAddressManualModeListener() != null) {
                    getServerUseAddressManualModeListener().onMode(addressConfigBean.getName(), isServerUseAddressManualMode);
                }
            }
        });
    }

    /**
     * 获取某个服务器组下的网关是否采用手动模式
     */
    public static boolean isServerUseAddressManualMode(String urlName) {
        // Defaults to false for a group that has never been switched.
        return PreferencesUtil.getBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" + urlName, false);
    }

    public static OnManualModeChangedListener getServerUseAddressManualModeListener() {
        return manualModeChangedListener;
    }

    /**
     * 设置某个服务器组下的网关手动模式变化的监听器
     */
    public static void setServerUseAddressManualModeListener(OnManualModeChangedListener manualModeChangedListener) {
        SpeedHelper.manualModeChangedListener = manualModeChangedListener;
    }

    /**
     * Socket连接速度测试
     */
    public static void startSpeedSocket(String urlName, SpeedResponseListener speedResultListener) {
        // Defaults isOnlySpeed to true.
        startSpeedSocket(urlName, speedResultListener, true);
    }

    /**
     * Socket连接速度测试
     */
    public static void startSpeedSocket(String urlName, SpeedResponseListener speedResultListener, boolean isOnlySpeed) {
        AddressConfigBean addressBean = ConfigManager.getInstance().getAddressConfigBean(urlName);
        if (addressBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }

        startSpeedSocket(addressBean, speedResultListener, isOnlySpeed);
    }

    /**
     * Shared by every server group, so a test for one group also blocks a test for another group
     * started inside the window.
     */
    private static long preTimeMillis;//记录上一次测速开始时间，500毫秒内重复测速无效

    private static void startSpeedSocket(AddressConfigBean addressBean, SpeedResponseListener speedResultListener, boolean isOnlySpeed) {
        // Example: a start at t=1000 sets preTimeMillis; a call at t=1300 (300 < 500) is rejected
        // and the listener gets null; since a rejection does not refresh the timestamp, a call at
        // t=1600 (600 ms) proceeds.
        if (System.currentTimeMillis() - preTimeMillis < 500L) {
            Log.d("Socket测速:URL_NAME:" + addressBean.getName() + ",频繁操作测速无效！");
            if (speedResultListener != null) {
                speedResultListener.onResponseSpeedTime(null);
            }
            return;
        }
        preTimeMillis = System.currentTimeMillis();

        // The timestamp is already recorded here, so a bean without a router still uses up the 500
        // ms window.
        if (addressBean == null || addressBean.getRouter() == null)
            return;

        SpeedOptions speedOptions = new SpeedOptions();
        speedOptions.isOnlySpeed = isOnlySpeed;

        // The bean's route strategy string selects the router, and the options carry isOnlySpeed,
        // which StandardPattern checks to choose between only reporting results and also switching
        // stations.
        RouteStrategyFactory.createRouteStrategy(addressBean.getRouteStrategy()).addOptions(speedOptions).route(addressBean, speedResultListener);
    }
}
