package com.android.thinkive.framework.push.utils;

import com.android.thinkive.framework.push.TcpClient;
import com.android.thinkive.framework.push.beans.BusinessPackage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The standing quote subscriptions; TcpClient sends them again after each (re)connect.
 */
public class SubscribePrice {

    public static List<BusinessPackage> mList = new CopyOnWriteArrayList<BusinessPackage>();

    public static void sendSubRequest(List<BusinessPackage> list) {
        if (list != null) {
            TcpClient.sParameterQueue.addAll(list);
        }
    }
}
