/*
 * Fans decoded push packets out to registered IPush callbacks on one background HandlerThread, and
 * keeps a subscription list for each feature. push() first updates the timing average, then wraps
 * the code and the JSON in a Message. The handler on the thread then gives that pair to each
 * registered callback in turn. register, unRegister and the subscription methods work on
 * ConcurrentHashMaps, so other threads can change them while the handler is iterating. The thread
 * starts in the private constructor and runs until quit() is called.
 */
package com.android.thinkive.framework.push.utils.manger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.thinkive.framework.push.interfaces.IPush;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PushMangerHelper {

    // 数据接收处理线程
    private Handler mHandler;

    /**
     * The only thread on which IPush callbacks run, so a slow callback delays every later packet
     * for all callbacks.
     */
    private HandlerThread mHandlerThread;

    // 存放需要订阅的数据
    private ConcurrentHashMap<String, ArrayList<String>> subStockMap;

    // 注册的回调集合
    private ConcurrentHashMap<String, IPush> iPushMap;

    // 回调数量
    private int size = 0;
    private volatile static PushMangerHelper mangerHelper;
    private String lastKey = "";

    /**
     * Time of the previous push() call, first set at construction, so the first measured gap runs
     * from when the singleton was built.
     */
    public long lastPushDatasTimeMillis;

    /**
     * 推送普通数据平均时间
     */
    public  int averagePushTime;

    /**
     * Counts push() calls in the current window of 10 and is reset to 0 when the average is
     * recomputed.
     */
    private int pushDatasCount;

    /**
     * Sum of the gaps in milliseconds between push() calls in the current window.
     */
    private int tempTotalTime;


    /**
     * 单例模式
     *
     * @return
     */
    public static PushMangerHelper getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock on the first check.
        if (mangerHelper == null) {
            synchronized (PushMangerHelper.class) {
                if (mangerHelper == null) {
                    mangerHelper = new PushMangerHelper();
                }
            }
        }
        return mangerHelper;
    }

    private PushMangerHelper() {

        iPushMap = new ConcurrentHashMap<>();
        subStockMap = new ConcurrentHashMap<>();
        lastPushDatasTimeMillis = System.currentTimeMillis();
        averagePushTime = 3000;
        pushDatasCount = 0;
        tempTotalTime = 0;

        // The thread is started before the Handler is built, because getLooper() needs a started
        // thread to return its looper.
        mHandlerThread = new HandlerThread("PushMangerHelper");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every registered callback receives every message, because the map key is never
                // compared with msg.what. Each IPush must filter by PACKAGE_ID itself.
                Iterator iterator = iPushMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (TextUtils.isEmpty((String) entry.getKey())) {
                        continue;
                    }
                    // The value is looked up again by key rather than taken from entry.getValue().
                    // If unRegister removed the entry during the loop, the lookup returns null and
                    // the check below skips it.
                    IPush iPust = iPushMap.get(entry.getKey());
                    if (iPust != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        iPust.pushQuotationData(msg.what, jsonObject);
                    }
                }
            }
        };
    }


    /**
     * 退出数据处理线程
     */
    public void quit() {
        if (mHandler != null) {
            // Queued messages are cleared first, so packets that were pushed but not yet delivered
            // are thrown away rather than handed to callbacks.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            // quitSafely() only exists from API 18, so older systems fall back to quit().
            if (Build.VERSION.SDK_INT >= 18) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        }
    }

    /**
     * 推送数据
     *
     * @param PACKAGE_ID
     * @param object
     */
    public void push(int PACKAGE_ID, JSONObject object) {
        // Null packets return before the timing update, so they do not count toward
        // averagePushTime.
        if (object == null) {
            return;
        }
        pushNorDatasHandle();
        Message message = Message.obtain();
        message.what = PACKAGE_ID;
        message.obj = object;
        // Callbacks run later on the HandlerThread, not on the caller's thread, and in the order
        // push() was called.
        mHandler.sendMessage(message);
    }

    /**
     * 推送普通数据时间
     */
    private void pushNorDatasHandle() {
        // Averages the gap between calls over every 10 pushes and clamps it to 3000..10000 ms. For
        // example, gaps summing to 12000 ms give 1200, raised to 3000. A sum of 50000 gives 5000,
        // which is kept. A sum of 150000 gives 15000, cut to 10000.
        pushDatasCount++;
        tempTotalTime += System.currentTimeMillis() - lastPushDatasTimeMillis;
        lastPushDatasTimeMillis = System.currentTimeMillis();
        if (pushDatasCount == 10){
            averagePushTime = tempTotalTime / pushDatasCount;
            averagePushTime = averagePushTime < 3000 ? 3000 : averagePushTime;
            averagePushTime = averagePushTime > 10000 ? 10000 : averagePushTime;
            pushDatasCount = 0;
            tempTotalTime = 0;
        }
    }

    /**
     * 存入当前订阅列表
     *
     * @param PACKAGE_ID
     * @param list
     */
    public void putSubscribeList(String PACKAGE_ID, ArrayList<String> list) {
        // Replaces any list already stored under this code. The caller's list object itself is
        // stored.
        subStockMap.put(PACKAGE_ID, list);
    }

    /**
     * 获取某个功能的订阅列表
     *
     * @param PACKAGE_ID
     * @return
     */
    public ArrayList<String> getSubscribeList(String PACKAGE_ID) {
        return subStockMap.get(PACKAGE_ID);
    }

    /**
     * 获取当前订阅列表
     *
     * @return
     */
    public ArrayList<String> getAllSubscribeList() {
        // Joins the lists of every non-empty key, then removes duplicates through a HashSet, so
        // order is lost. For example, {"a","b"} and {"b","c"} give a, b and c in any order. An
        // empty map gives an empty list.
        ArrayList<String> subscribe = new ArrayList<>();
        Iterator iterator = subStockMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (TextUtils.isEmpty((String) entry.getKey())) {
                continue;
            }
            ArrayList<String> strings = subStockMap.get(entry.getKey());
            if (strings != null) {
                subscribe.addAll(strings);
            }
        }
        HashSet<String> value = new HashSet<>(subscribe);
        // 返回去重的集合
        return new ArrayList<>(value);
    }

    /**
     * 移除订阅列表协议
     *
     * @param PACKAGE_ID
     */
    public void removeSubscribeList(String PACKAGE_ID) {
        subStockMap.remove(PACKAGE_ID);
    }


    /**
     * 注册
     *
     * @param PACKAGE_ID 功能的协议号
     * @param iPush      实例
     */
    public void register(String PACKAGE_ID, IPush iPush) {
        if (iPush == null) {
            return;
        }
        if (TextUtils.isEmpty(PACKAGE_ID)) {
            return;
        }
        // The first callback registered for a code wins. Later ones for the same code are ignored
        // until unRegister() removes it.
        if (iPushMap.get(PACKAGE_ID) == null) {
            iPushMap.put(PACKAGE_ID, iPush);
            size++;
            lastKey = PACKAGE_ID;
        }
    }

    /**
     * 注销对应功能的回调
     *
     * @param PACKAGE_ID 功能的协议号
     */
    public void unRegister(String PACKAGE_ID) {
        if (TextUtils.isEmpty(PACKAGE_ID)) {
            return;
        }
        // size only goes down when an entry was present, which matches register() only going up
        // when one is added.
        if (iPushMap.get(PACKAGE_ID) != null) {
            iPushMap.remove(PACKAGE_ID);
            size--;
        }
    }
}
