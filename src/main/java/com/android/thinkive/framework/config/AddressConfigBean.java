package com.android.thinkive.framework.config;

import android.text.TextUtils;

import com.android.thinkive.framework.speed.BaseRouter;
import com.android.thinkive.framework.speed.RouteStrategyFactory;
import com.android.thinkive.framework.util.FormatUtil;

import java.util.ArrayList;

/**
 * A server group of configuration.xml's "address" group:
 * {@code <item name="quote" value="host:port|host:port" domain="name:port" lbMode="" routeStrategy=""/>}.
 * value holds the servers (also its ip list), domain the addresses resolved by name; the speed
 * test picks the priority (fastest) one, unless one is selected by hand.
 */
public class AddressConfigBean {

    private final String name;
    private final ArrayList<String> value;
    private final ArrayList<String> domainList;
    private String lbMode;
    private final String routeStrategy;
    private BaseRouter router;
    private String priorityValue;
    private String selectPriorityValue;
    private String manualSelectPriorityValue;
    private long prioritySpentMillis;
    private int priorityLevel;

    public AddressConfigBean(String name, String value, String domain, String lbMode, String routeStrategy) {
        this.name = name;
        this.value = FormatUtil.getAddressList(value);
        this.domainList = FormatUtil.getAddressList(domain);
        this.lbMode = lbMode;
        this.routeStrategy = routeStrategy;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public ArrayList<String> getIpList() {
        return value;
    }

    public ArrayList<String> getDomainList() {
        return domainList;
    }

    public String getLbMode() {
        return lbMode;
    }

    public void setLbMode(String lbMode) {
        this.lbMode = lbMode;
    }

    public String getRouteStrategy() {
        return routeStrategy;
    }

    public BaseRouter getRouter() {
        if (router == null) {
            router = RouteStrategyFactory.createRouteStrategy(routeStrategy);
        }
        return router;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    public void setSelectPriorityValue(String selectPriorityValue) {
        this.selectPriorityValue = selectPriorityValue;
    }

    public void setManualSelectPriorityValue(String manualSelectPriorityValue) {
        this.manualSelectPriorityValue = manualSelectPriorityValue;
    }

    public long getPrioritySpentMillis() {
        return prioritySpentMillis;
    }

    public void setPrioritySpentMillis(long prioritySpentMillis) {
        this.prioritySpentMillis = prioritySpentMillis;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * The address in use: the one selected by hand, else the selected, else the priority one,
     * else the first configured.
     */
    public String getCurrentAddress() {
        if (!TextUtils.isEmpty(manualSelectPriorityValue)) {
            return manualSelectPriorityValue;
        }
        if (!TextUtils.isEmpty(selectPriorityValue)) {
            return selectPriorityValue;
        }
        if (!TextUtils.isEmpty(priorityValue)) {
            return priorityValue;
        }
        return value.isEmpty() ? null : value.get(0);
    }
}
