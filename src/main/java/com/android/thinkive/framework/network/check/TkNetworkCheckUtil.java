/*
 * Runs a network diagnosis and builds a readable report about it, mostly as Chinese text in one
 * StringBuilder. sendCheckReq creates the empty builder on a background thread and hands it to the
 * callback's onStart. The callback passes it on to CheckDNS, CheckSocket or CheckHttp. Each check
 * appends one entry per address and posts a snapshot of the whole report to the UI thread through
 * showUi. It then calls onComplete with its type constant, the same builder and the same callback,
 * so the implementation can start the next check on the accumulated text. getCheckHeaderInfo
 * separately builds the device and network header block.
 */
package com.android.thinkive.framework.network.check;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.NetWorkAgent;
import com.android.thinkive.framework.speed.SocketSpeedThread;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.DeviceUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.TkAsynZipHelper;
import com.android.thinkive.framework.util.TkAsynZipStateMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class TkNetworkCheckUtil {

   /**
    * Type codes passed to onComplete so the callback can tell which check just finished.
    */
   public static final int CHECK_COMPLE_TYPE_DNS = 1;
    public static final int CHECK_COMPLE_TYPE_SOCKET = 2;
    public static final int CHECK_COMPLE_TYPE_HTTP = 3;

    /**
     * A null callback skips the post entirely. resultStr is an already-built String, so later
     * appends to the shared builder don't change what this post shows.
     */
    private static void showUi(final OnCheckResultCallback result, final String resultStr) {
        if (null != result) {
            JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != result) {
                        result.showUi(resultStr);
                    }
                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a non-Activity context such as the
     * application context, which Android otherwise rejects.
     */
    public static void startNetworkTestActivity(Context context) {
        Intent intent = new Intent(context, TkNetworkCheckActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Builds the fixed header lines about device, app, network state and addresses. It does no
     * timing, so it can run before any check starts.
     */
    public static String getCheckHeaderInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("设备类型:   " + DeviceUtil.getDeviceBrandModel()).append("\n");
        String version;
        // HarmonyOS devices report their own version string instead of the Android release number.
        if (DeviceUtil.isHarmonyOS()) {
            version = DeviceUtil.getHarmonyVersion();
        } else {
            version = DeviceUtil.getRelease();
        }
        builder.append("系统版本:   " + DeviceUtil.getOSName() + " " + version).append("\n");
        builder.append("应用名称:   " + AppUtil.getAppName(context)).append("\n");
        builder.append("应用版本:   " + AppUtil.getVersionName(context)).append("\n");
        builder.append("网络类型:   " + NetWorkUtil.getNetWorkStatusTypeText(context)).append("\n");
        builder.append("连接状态:   " + (NetWorkUtil.isNetworkConnected(context) ? "已连接" : "未连接")).append("\n");
        NetWorkAgent netWorkAgent = NetWorkUtil.getNetWorkAgent(context);
        builder.append("运营商:   " + (null == netWorkAgent ? "未定义的" : netWorkAgent.getDescription())).append("\n");
        builder.append("\n");
        builder.append("开始网络诊断，预计耗时几十秒...").append("\n");
        builder.append("外网IP:   " + DeviceUtil.NETWORK_IP).append("\n");
        builder.append("本地IP:   " + DeviceUtil.getIpAddress(context)).append("\n");
        // getLocalDNS returns null when the lookup fails, and string concatenation then prints the
        // text "null".
        builder.append("本地DNS:   " + getLocalDNS()).append("\n");
        builder.append("WIFI网络本地IP:   " + DeviceUtil.getIpAddress(context)).append("\n");
        return builder.toString();
    }

   /**
    * onStart runs on a new thread, so any work it does synchronously, such as the blocking lookups
    * in CheckDNS, stays off the UI thread. Each call starts with its own empty builder.
    */
   public static void sendCheckReq(final OnCheckResultCallback resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                if (null != resultCallback) {
                    resultCallback.onStart(stringBuilder, resultCallback);
                }
            }
        }).start();

    }

    /**
     * Resolves the domains one after another on the caller's thread and refreshes the UI after
     * each one. A null or empty list still reaches onComplete, with the builder left unchanged.
     */
    public static void CheckDNS(ArrayList<String> list, StringBuilder builder, OnCheckResultCallback callback) {
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String dns = list.get(i);
                String dnsInfo = buildDNSCheckInfo(dns);
                builder.append(dnsInfo);
                showUi(callback, builder.toString());
            }
        }
        if (null != callback) {
            callback.onComplete(CHECK_COMPLE_TYPE_DNS, builder, callback);
        }
    }

    /**
     * Queues one task per address on a TkAsynZipHelper, and each task starts its own
     * SocketSpeedThread. When the helper's callback runs, a blank separator line is added and
     * SOCKET completion is reported. A null or empty list reports completion right away, with no
     * separator.
     */
    public static void CheckSocket(ArrayList<String> list, final StringBuilder strBuilder, final OnCheckResultCallback resultCallback) {
        if (null != list && list.size() > 0) {
            TkAsynZipHelper helper = TkAsynZipHelper.creatZip();
            for (int i = 0; i < list.size(); i++) {
                final String checkAddress = list.get(i);
                helper.addRunnables(new TkAsynZipHelper.Runnable() {
                    @Override
                    public void run(final TkAsynZipStateMgr zipStateManager) {
                        SocketSpeedThread speedThread = new SocketSpeedThread(checkAddress, new SocketSpeedThread.SocketSpeedListener() {

                            @Override
                            public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse response) {
                                // Responses from concurrent checks append to the same builder in the
                                // order results arrive, not list order; one at a time, so none is lost.
                                synchronized (strBuilder) {
                                    // The listener can fire from several speed threads at once.
                                    // Locking on the shared builder keeps each entry's lines
                                    // together, but entries appear in arrival order rather than
                                    // list order.
                                    strBuilder.append("诊断地址:   " + response.urlAddress);
                                    strBuilder.append("\n");
                                    // A positive connect time counts as a successful connection.
                                    // Anything else is reported as a connection failure.
                                    if (response.connectMillis > 0) {
                                        strBuilder.append("诊断过程:   服务器已连接(耗时:" + response.connectMillis + "毫秒)");
                                        strBuilder.append("\n");
                                        // These two exact spentMillis values are reported as
                                        // "connected but sending the speed packet failed" instead
                                        // of as a timing.
                                        if (response.spentMillis == 10000 || response.spentMillis == 9999) {
                                            strBuilder.append("诊断结果:   【异常】服务器连接成功，但发送测速包异常");
                                        } else {
                                            // Converts bytes to kilobytes as a float. For example,
                                            // 2048 bytes gives 2.0K.
                                            float size = response.spentDataLength / 1024.0F;
                                            strBuilder.append("诊断结果:   测速数据已返回(大小:" + size + "K,耗时:" + response.spentMillis + "毫秒)");
                                        }
                                    } else {
                                        // Elapsed time is measured when the callback runs, not
                                        // taken from the response. For example, a start of 1000
                                        // with the callback at 4000 reports 3000 ms.
                                        long waiteMillis = System.currentTimeMillis() - response.startConnectTimeMillis;
                                        strBuilder.append("诊断结果:   网络连接出现异常(耗时:" + waiteMillis + "毫秒)");
                                    }
                                    strBuilder.append("\n");
                                    showUi(resultCallback, strBuilder.toString());
                                }
                                // The task signals its zip state manager only after its entry is
                                // fully written and posted, outside the lock.
                                if (null != zipStateManager) {
                                    zipStateManager.onSuccess();
                                }
                            }
                        });
                        speedThread.setLbMode("3");
                        speedThread.start();
                    }
                });
            }

            helper.call(new TkAsynZipHelper.OnCallback() {
                @Override
                public void onCallback(Map<String, Object> resultMap) {
                    // Separates the socket section from whatever the callback appends next.
                    strBuilder.append("\n");
                    if (null != resultCallback) {
                        resultCallback.onComplete(CHECK_COMPLE_TYPE_SOCKET, strBuilder, resultCallback);
                    }
                }
            });
        } else {
            if (null != resultCallback) {
                resultCallback.onComplete(CHECK_COMPLE_TYPE_SOCKET, strBuilder, resultCallback);
            }
        }

    }

    /**
     * Works like CheckSocket but uses HttpConnectCheckThread for each address. Completion is
     * reported as HTTP, with no trailing separator line.
     */
    public static void CheckHttp(ArrayList<String> list, final StringBuilder strBuilder, final OnCheckResultCallback resultCallback) {
        if (null != list && list.size() > 0) {
            TkAsynZipHelper helper = TkAsynZipHelper.creatZip();
            for (int i = 0; i < list.size(); i++) {
                final String checkAddress = list.get(i);
                helper.addRunnables(new TkAsynZipHelper.Runnable() {
                    @Override
                    public void run(final TkAsynZipStateMgr zipStateManager) {
                        final HttpConnectCheckThread checkThread = new HttpConnectCheckThread(checkAddress, new HttpConnectCheckThread.OnResultResponse() {
                            @Override
                            public void response(CheckResultBean bean) {
                                // Same lock as in CheckSocket, so concurrent HTTP results don't
                                // mix their lines.
                                synchronized (strBuilder) {
                                    strBuilder.append("诊断地址:   " + bean.urlAddress);
                                    strBuilder.append("\n");
                                    if (bean.connectMillis > 0) {
                                        strBuilder.append("诊断过程:   服务器已连接(耗时:" + bean.connectMillis + "毫秒)");
                                        strBuilder.append("\n");
                                        // A positive result time means test data came back. A zero
                                        // or negative value, after a successful connect, gives
                                        // only a generic "abnormal" line.
                                        if (bean.resultMillis > 0) {
                                            float size = bean.resultBytesLen / 1024.0F;
                                            strBuilder.append("诊断结果:   测试数据已返回(大小:" + size + "K,耗时:" + bean.resultMillis + "毫秒)");
                                        } else {
                                            strBuilder.append("诊断结果:   异常");
                                        }
                                    } else {
                                        // As in CheckSocket, the wait is measured from
                                        // startConnectMillis up to the moment this callback runs.
                                        long waiteMillis = System.currentTimeMillis() - bean.startConnectMillis;
                                        strBuilder.append("诊断结果:   网络连接异常(耗时:" + waiteMillis + "毫秒)");
                                    }
                                    strBuilder.append("\n");
                                    TkNetworkCheckUtil.showUi(resultCallback, strBuilder.toString());
                                }
                                if (null != zipStateManager) {
                                    zipStateManager.onSuccess();
                                }
                            }
                        });
                        checkThread.start();
                    }
                });
            }

            helper.call(new TkAsynZipHelper.OnCallback() {
                @Override
                public void onCallback(Map<String, Object> mMap) {
                    if (null != resultCallback) {
                        resultCallback.onComplete(CHECK_COMPLE_TYPE_HTTP, strBuilder, resultCallback);
                    }
                }
            });
        } else {
            if (null != resultCallback) {
                resultCallback.onComplete(CHECK_COMPLE_TYPE_HTTP, strBuilder, resultCallback);
            }
        }

    }

    /**
     * Times only the getDNSIPAddress call and formats the result. Index 0 is printed as the IPv4
     * result and index 1 as the IPv6 result, so the array must have at least two elements. An
     * empty IPv4 result prints the failure text, while an empty IPv6 result leaves the IPv6 line
     * out.
     */
    private static String buildDNSCheckInfo(String dns) {
        long dnsStartMillis = System.currentTimeMillis();
        String[] ipAddressArr = NetWorkUtil.getDNSIPAddress(dns);
        long dnsSpentMillis = System.currentTimeMillis() - dnsStartMillis;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("诊断域名:   " + dns);
        stringBuilder.append("\n");
        stringBuilder.append("DNS解析耗时:   " + dnsSpentMillis + " 毫秒");
        stringBuilder.append("\n");
        stringBuilder.append("IPV4解析结果:   " + (TextUtils.isEmpty(ipAddressArr[0]) ? "失败" : ipAddressArr[0]));
        stringBuilder.append("\n");
        if (!TextUtils.isEmpty(ipAddressArr[1])) {
            stringBuilder.append("IPV6解析结果:   " + ipAddressArr[1]);
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    // Reads the primary DNS server from the system property net.dns1
    private static String getLocalDNS() {
        String dnsAddress = null;
        Process process = null;
        BufferedReader in = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output.
            process = Runtime.getRuntime().exec("getprop net.dns1");
            if (process != null) {
                in = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line = "";
                if ((line = in.readLine()) != null) {
                    dnsAddress = line;
                }
            }
        } catch (IOException e) {

        } finally {
            // The reader is closed and the process destroyed on every path. Errors while closing
            // are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Stays null if exec throws or the command writes nothing.
        return dnsAddress;
    }

    /**
     * Callback contract for the check flow. onStart receives the fresh report builder, showUi
     * receives text snapshots on the UI thread, and onComplete receives one of the
     * CHECK_COMPLE_TYPE codes along with the builder and callback for chaining.
     */
    interface OnCheckResultCallback {

        void onStart(StringBuilder resultBuilder, OnCheckResultCallback callback);

        void showUi(String resultStr);

        void onComplete(int type, StringBuilder resultBuilder, OnCheckResultCallback callback);
    }
}
