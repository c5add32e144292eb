package com.android.thinkive.framework.speed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses a server group's gateway by speed test. route() reads the gateway chosen before
 * (priorityValue, kept as preference "[name]_PriorityValue", and when it was chosen,
 * "[name]_PriorityTime"); the subclasses decide whether to test again.
 */
public abstract class BaseRouter {

    protected String priorityValue;
    protected String timeFlagValue;
    protected SpeedOptions mSpeedOptions = new SpeedOptions();
    /** Speed threads run on the framework's pool (system setting "isSpeedThreadPoolMode" "1"). */
    protected boolean isSpeedThreadPoolMode = "1".equals(ConfigManager.getInstance().getSystemConfigValue("isSpeedThreadPoolMode", "0"));

    public BaseRouter addOptions(SpeedOptions options) {
        if (options != null) {
            mSpeedOptions = options;
        }
        return this;
    }

    public void route(@NonNull AddressConfigBean addressConfigBean, SpeedResponseListener listener) {
        priorityValue = addressConfigBean.getPriorityValue();
        timeFlagValue = null;
        if (TextUtils.isEmpty(priorityValue)) {
            priorityValue = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityValue");
            timeFlagValue = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityTime");
        }
    }

    /**
     * Tests every address of the group at once and reports them, fastest first, when all answered.
     */
    protected void stationSpeedStart(AddressConfigBean addressConfigBean, boolean isOnlySpeed, final SpeedResponseListener listener) {
        final ArrayList<String> addresses = addressConfigBean.getValue();
        final List<SocketSpeedThread.SocketSpeedResponse> results = new ArrayList<>();
        if (addresses.isEmpty()) {
            listener.onResponseSpeedTime(results);
            return;
        }
        for (String address : addresses) {
            SocketSpeedThread thread = new SocketSpeedThread(address, new SocketSpeedThread.SocketSpeedListener() {
                @Override
                public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse response) {
                    synchronized (results) {
                        results.add(response);
                        if (results.size() < addresses.size()) {
                            return;
                        }
                    }
                    Collections.sort(results, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                        @Override
                        public int compare(SocketSpeedThread.SocketSpeedResponse a, SocketSpeedThread.SocketSpeedResponse b) {
                            return Long.compare(a.spentMillis, b.spentMillis);
                        }
                    });
                    listener.onResponseSpeedTime(results);
                }
            });
            thread.setLbMode(addressConfigBean.getLbMode());
            if (isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(thread);
            } else {
                thread.start();
            }
        }
    }

    /**
     * Takes the fastest address that answered (and joins the selection) as the group's gateway.
     */
    protected void stationSwitchStart(AddressConfigBean addressConfigBean, List<SocketSpeedThread.SocketSpeedResponse> speedResultList) {
        for (int i = 0; i < speedResultList.size(); i++) {
            SocketSpeedThread.SocketSpeedResponse response = speedResultList.get(i);
            if (response.spentMillis < SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS && response.isJoinStationSelect) {
                addressConfigBean.setPriorityValue(response.urlAddress);
                addressConfigBean.setPrioritySpentMillis(response.spentMillis);
                addressConfigBean.setPriorityLevel(i);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityValue", response.urlAddress);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityTime", TimeUtils.getNowString());
                return;
            }
        }
    }

    protected void stationSwitchEnd(AddressConfigBean addressConfigBean) {
        if (addressConfigBean != null) {
            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",当前站点:" + addressConfigBean.getCurrentAddress());
        }
    }
}
