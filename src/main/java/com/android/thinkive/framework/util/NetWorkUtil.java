/*
 * Reports facts about the device's network: the connection type, the SIM operator, reachability,
 * ping latency and DNS results. Most queries first check the privacy-agreement flag on
 * JalvirexInitializer and return a neutral default ("", true, NET_WORK_UNKNOWN, UN_KNOW or 0) when
 * it is not signed. Connection type and operator are stored through AppCacheUtils as short string
 * codes. Each public getter reads the cache, runs the live query only when the cache is empty,
 * writes the code back and maps it to the enum. The live type query tries 5G detection first
 * through get5GNetWorkType, which uses getSubId to pick the data subscription and may consult the
 * service state through adjustNetworkType.
 */
package com.android.thinkive.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.NetWorkAgent;
import com.android.thinkive.framework.network.NetWorkState;
import com.jalvirex.framework.support.util.TKNetWorkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：网络工具类
 */

public class NetWorkUtil extends TKNetWorkUtil {

    /**
     * Sends one echo (-c 1) with a two-second deadline (-w 2); the host is appended after the
     * trailing space.
     */
    private static final String PING_COMMAND = "ping -c 1 -w 2 ";
    /**
     * API level of Android Q, compared against Build.VERSION.SDK_INT in adjustNetworkType.
     */
    public static final int SDK_VERSION_Q = 29;
    /**
     * Network type value for 5G NR; it is matched as a mobile subtype in getNetWorkStatus1 and
     * returned by adjustNetworkType.
     */
    public static final int NETWORK_TYPE_NR = 20;


    /**
     * 功　　能：将网络类型转换成对应的编号字符串（未知网络为 9）
     * @param netWorkState 网络类型
     * @return deviceNetwork  保存返回数据
     */
    public static String getDeviceNetwork(NetWorkState netWorkState){
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
            String deviceNetwork="";
            try {
                // Uses the enum ordinal, so the code follows NetWorkState's declaration order,
                // with NET_WORK_UNKNOWN forced to "9"; a null state throws inside the try and
                // leaves the empty string.
                deviceNetwork = netWorkState== NetWorkState.NET_WORK_UNKNOWN?"9"+"":netWorkState.ordinal()+"";
            }catch (Exception e){

            }
            return deviceNetwork;
        }
        return "";
    }


    /**
     * 功　　能：判断网络是否可用，需要添加 ACCESS_NETWORK_STATE 权限
     * @param context 上下文
     * @return true: 网络可用  false：网络不可用
     */
    public static boolean isNetworkConnected(Context context) {
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // With a signed agreement but a null context, control falls through and the method
            // also returns true.
            if (context != null) {
                // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means there is no default network, which reports false
                // rather than the fall-through true.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
                return false;
            }
        }
        // Returns true when the agreement is unsigned, so "true" means "not known to be down"
        // rather than "connected".
        return true;
    }


    /**
     * 功　　能：获取网络类型：0:无网络,1:2G,2:3G,3:4G,4:Wifi,6:5G,5:未定义
     * @param netWorkState 网络类型
     * @return code  保存返回数据
     */
    private static String getNetworkStatusNetWorkStateToStr(NetWorkState netWorkState){
        // Produces the cache code that getNetWorkStatusStrToCode reads back; every state not
        // listed, NET_WORK_UNKNOWN included, becomes "5", which maps back to NET_WORK_UNKNOWN.
        String code="";
        if(netWorkState == NetWorkState.NET_WORK_NO){
            code = "0";
        }
        else if(netWorkState == NetWorkState.NET_WORK_2G){
            code = "1";
        }
        else if(netWorkState == NetWorkState.NET_WORK_3G){
            code = "2";
        }
        else if(netWorkState == NetWorkState.NET_WORK_4G){
            code = "3";
        }
        else if(netWorkState == NetWorkState.NET_WORK_WIFI){
            code = "4";
        }
        else if (netWorkState == NetWorkState.NET_WORK_5G) {
            code = "6";
        }
        else{
            code = "5";
        }
        return code;

    }

    /**
     * 功　　能：通过网络类型code获取NetWorkState对象
     * @param code 网络类型 {@link #getNetworkStatusNetWorkStateToStr}
     * @return netWorkState   NetWorkState对象
     */
    private static NetWorkState getNetWorkStatusStrToCode(String code){
        // Default for any code the switch does not list, such as "5".
        NetWorkState netWorkState = NetWorkState.NET_WORK_UNKNOWN;
        switch (code){
            case "0":
                netWorkState = NetWorkState.NET_WORK_NO;
                break;
            case "1":
                netWorkState = NetWorkState.NET_WORK_2G;
                break;
            case "2":
                netWorkState = NetWorkState.NET_WORK_3G;
                break;
            case "3":
                netWorkState = NetWorkState.NET_WORK_4G;
                break;
            case "4":
                netWorkState = NetWorkState.NET_WORK_WIFI;
                break;
            case "6":
                netWorkState = NetWorkState.NET_WORK_5G;
                break;
        }
        return netWorkState;

    }

    /**
     * 功　　能：获取网络类型
     * @param context 上下文
     * @return NetWorkState 保存返回数据
     */
    public static NetWorkState getNetWorkStatus(Context context) {
        // A cached code is reused as is; the live query runs only when the cache gives null, empty
        // or the text "null".
        String code= AppCacheUtils.readCache("tk_getNetWorkStatus","key_getNetWorkStatus",true);
        if(TextUtils.isEmpty(code)||"null".equals(code)){
            code = getNetworkStatusNetWorkStateToStr(getNetWorkStatus1(context));
        }
        // Writes back on every call, so a cached code is rewritten unchanged and a fresh code is
        // stored for later calls.
        AppCacheUtils.witeCache("tk_getNetWorkStatus","key_getNetWorkStatus",code,true);
        // Any code outside 0,1,2,3,4,6, including "5", comes back as NET_WORK_UNKNOWN.
        return getNetWorkStatusStrToCode(code);
    }

    /**
     * 功　　能：获取网络类型
     * @param context 上下文
     * @return NetWorkState 保存返回数据
     */
    private static NetWorkState getNetWorkStatus1(Context context) {
        // Stays NET_WORK_UNKNOWN when the agreement is unsigned, when there is no active network,
        // or when any step throws, because the Throwable is swallowed.
        NetWorkState netWorkState = NetWorkState.NET_WORK_UNKNOWN;
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                //5G网络识别，只能获取到getDataNetworkType == 20，并做状态判断(区分未开通5G网络)
                if(get5GNetWorkType(context) == 20){
                    return NetWorkState.NET_WORK_5G;
                }
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInf = cm.getActiveNetworkInfo();
                // 判断当前网络是否已经连接
                if (netInf != null && !netInf.isConnectedOrConnecting()) {
                    netWorkState = NetWorkState.NET_WORK_NO;
                } else if (netInf != null && netInf.isConnectedOrConnecting()) {
                    switch (netInf.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            netWorkState = NetWorkState.NET_WORK_WIFI;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // Mobile subtypes are grouped by generation; any subtype not listed,
                            // and any connection type other than Wi-Fi or mobile, gives
                            // NET_WORK_UNKNOWN.
                            switch (netInf.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS: // 电信定义的：联通2G
                                case TelephonyManager.NETWORK_TYPE_EDGE: // 电信定义的：移动，联通2G
                                case TelephonyManager.NETWORK_TYPE_CDMA: // 电信定义的：电信2.5G
                                case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信定义的：电信2G
                                case TelephonyManager.NETWORK_TYPE_IDEN: // 电信定义的：2G
                                    netWorkState = NetWorkState.NET_WORK_2G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS: // 电信定义的：移动，联通
                                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信定义的：电信2.5G
                                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信定义的：电信3G
                                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信定义的：电信3G
                                case TelephonyManager.NETWORK_TYPE_HSDPA: // 电信定义的：联通3G
                                case TelephonyManager.NETWORK_TYPE_HSUPA: // 电信定义的：联通3G
                                case TelephonyManager.NETWORK_TYPE_HSPA: // 电信定义的：联通3G
                                case TelephonyManager.NETWORK_TYPE_EHRPD: // 电信定义的：电信3G
                                case TelephonyManager.NETWORK_TYPE_HSPAP:  //联通3G
                                    netWorkState = NetWorkState.NET_WORK_3G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE: // 电信定义的：电信4G
                                    netWorkState = NetWorkState.NET_WORK_4G;
                                    break;
                                case NETWORK_TYPE_NR: // 5G
                                    netWorkState = NetWorkState.NET_WORK_5G;
                                    break;
                                default:
                                    netWorkState = NetWorkState.NET_WORK_UNKNOWN;
                                    break;
                            }
                            break;
                        default:
                            netWorkState = NetWorkState.NET_WORK_UNKNOWN;
                            break;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return netWorkState;
    }


    /**
     * 功　　能：获取网络类型的文字描述
     * @param context 上下文
     * @return netWorkState   保存返回数据：断网、2G、3G、4G、WIFI、5G、未定义
     */
    public static String getNetWorkStatusTypeText(Context context) {
        // Stays empty when the agreement is unsigned.
        String netWorkState = "";
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            NetWorkState netWorkStatus = getNetWorkStatus(context);
            // Maps by ordinal as getDeviceNetwork does, so the text depends on NetWorkState's
            // declaration order; an ordinal with no branch, such as 5, leaves the empty string.
            int wangluo_leixing_int= netWorkStatus == NetWorkState.NET_WORK_UNKNOWN?9:netWorkStatus.ordinal();
            if (wangluo_leixing_int == 0) {
                netWorkState = "断网";
            } else if (1 == wangluo_leixing_int) {
                netWorkState = "2G";
            } else if (2 == wangluo_leixing_int) {
                netWorkState = "3G";
            } else if (3 == wangluo_leixing_int) {
                netWorkState = "4G";
            } else if (4 == wangluo_leixing_int) {
                netWorkState = "WIFI";
            } else if (6 == wangluo_leixing_int) {
                netWorkState = "5G";
            } else if (9 == wangluo_leixing_int) {
                netWorkState = "未定义";
            }
        }

        return netWorkState;
    }


    /**
     * 功　　能：将网络运营商转换成对应的字符串，为获取NetWorkAgent提供入参
     * @param netWorkAgent 网络运营商
     * @return code 保存返回数据
     */
    private static String getNetWorkAgentToStr(NetWorkAgent netWorkAgent){
        // Codes are "0" to "3" for the four named operators and "4" for everything else, which
        // getNetWorkAgentStrToAgent turns back into UN_KNOW.
        String code="";
        if(netWorkAgent == NetWorkAgent.CHINA_MOBILE){
            code = "0";
        }
        else if(netWorkAgent == NetWorkAgent.CHINA_UNICOM){
            code = "1";
        }
        else if(netWorkAgent == NetWorkAgent.CHINA_TELECOM){
            code = "2";
        }
        else if(netWorkAgent == NetWorkAgent.CHINA_RAILCOM){
            code = "3";
        }
        else{
            code = "4";

        }
        return code;
    }

    /**
     * 功　　能：通过运营商code获取网络运营商
     * @param code 运营商code {@link #getNetWorkAgentToStr}
     * @return agent 保存返回数据
     */
    private static NetWorkAgent getNetWorkAgentStrToAgent(String code){
        NetWorkAgent agent = NetWorkAgent.UN_KNOW;
        switch (code){
            case "0":
                agent = NetWorkAgent.CHINA_MOBILE;
                break;
            case "1":
                agent = NetWorkAgent.CHINA_UNICOM;
                break;
            case "2":
                agent = NetWorkAgent.CHINA_TELECOM;
                break;
            case "3":
                agent = NetWorkAgent.CHINA_RAILCOM;
                break;
        }
        return agent;
    }

    /**
     * 功　　能：获取网络运营商
     * @param context 上下文
     * @return agent 保存返回数据
     */
    public static NetWorkAgent getNetWorkAgent(Context context) {
        // Unlike getNetWorkStatus, only a null or empty cache triggers the live lookup; a cached
        // text "null" would be kept and would map to UN_KNOW.
        String code = AppCacheUtils.readCache("tk_getNetWorkAgent","key_getNetWorkAgent",true);
        if(TextUtils.isEmpty(code)){
            code = getNetWorkAgentToStr(getNetWorkAgent1(context));
        }
        AppCacheUtils.witeCache("tk_getNetWorkAgent","key_getNetWorkAgent",code,true);
        return getNetWorkAgentStrToAgent(code);
    }

    /**
     * 功　　能：获取网络运营商
     * @param context 上下文
     * @return agent 保存返回数据
     */
    private static NetWorkAgent getNetWorkAgent1(Context context) {
        NetWorkAgent agent = NetWorkAgent.UN_KNOW;
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();
            int simState = telephonyManager.getSimState();
            // getSimOperator returns the MCC plus MNC digits; they are consulted only when the
            // operator name matches none of the known spellings.
            String operator = telephonyManager.getSimOperator();

            // getSimState values 0 and 1 are SIM_STATE_UNKNOWN and SIM_STATE_ABSENT, so detection
            // runs only for other SIM states; otherwise the result is UN_KNOW.
            if (simState > 1) {
                // 优先通过运营商的名称判断，运营商的名称 有可能是英文
                if("中国移动".equals(operatorName)|| "CMCC".equals(operatorName)|| "cmcc".equals(operatorName)){
                    agent = NetWorkAgent.CHINA_MOBILE;
                }else if("中国联通".equals(operatorName)|| "CUCC".equals(operatorName)|| "cucc".equals(operatorName)){
                    agent = NetWorkAgent.CHINA_UNICOM;
                }else if("中国电信".equals(operatorName)|| "CTCC".equals(operatorName)|| "ctcc".equals(operatorName)){
                    agent = NetWorkAgent.CHINA_TELECOM;
                }else if(operator != null){
                    // 运营商名称无法识别的时候，通过运营商数字来判断
                    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46008")) {
                        // 中国移动
                        agent = NetWorkAgent.CHINA_MOBILE;
                    } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
                        // 中国联通
                        agent = NetWorkAgent.CHINA_UNICOM;
                    } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                        // 中国电信
                        agent = NetWorkAgent.CHINA_TELECOM;
                    } else if (operator.equals("46020")) {
                        // 中国铁通
                        agent = NetWorkAgent.CHINA_RAILCOM;
                    }
                }
            }
        }

        return agent;
    }

    /**
     * @param addressList 地址
     * @return 结果
     */
    public static List<String> pingAddressList(ArrayList<String> addressList){
        // Returns null, not an empty list, for a null or empty input.
        List<String> list = null;
        if(addressList!=null && addressList.size()>=1){

            list = new ArrayList<>();
            try {
                // Results keep the input order, one latency string per address; an exception stops
                // the loop, and the partial list is still returned.
                for(int i=0;i<addressList.size();i++){
                    list.add(pingAddress(addressList.get(i)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 功能：ping地址
     *
     * @param address 地址
     * @return 平均延时，失败默认"10000"
     */
    public static String pingAddress(String address) {
        // Stays "10000" when the process cannot start or no line starting with "rtt" is read.
        String str = "10000";
        try {
            String serverAddr = FormatUtil.formatUrlToHost(address);
            Log.d("start ping serverAddr  = " + serverAddr);
            // Runtime.exec(String) splits the command on whitespace, so the formatted host becomes
            // the last argument of ping.
            Process process = Runtime.getRuntime().exec(PING_COMMAND + serverAddr);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Reads until ping closes its output, which the -w 2 deadline bounds.
            while ((line = bufferedReader.readLine()) != null) {
                Log.d("ping response  = " + line);
                if(line.startsWith("rtt")){
                    // Strips the leading "rtt " and the trailing " ms": "rtt min/avg/max/mdev =
                    // 10.1/12.3/14.5/1.2 ms" becomes "min/avg/max/mdev = 10.1/12.3/14.5/1.2",
                    // which splits into labels [min, avg, max, mdev] and values [10.1, 12.3, 14.5,
                    // 1.2], giving "12.3".
                    String msLine = line.substring(4,line.length()-3);
                    String[] latencys = msLine.split(" = ");
                    if(latencys!=null&&latencys.length>1){
                        String[] options = latencys[0].split("/");
                        String[] values = latencys[1].split("/");
                        for (int i=0;i<options.length;i++){
                            if(options[i] != null && !TextUtils.isEmpty(options[i]) && "avg".equals(options[i])){
                                // Takes the value at the same index as the "avg" label, so the
                                // position of avg in the summary does not matter.
                                str = values[i];
                            }
                        }

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 从 url 或 host:port 中取出主机名
    private static String formatMain(String host) {
        String[] split = host.split("/");
        if (split.length > 2) {
            String s = split[2];
            if (!TextUtils.isEmpty(s)) {
                String[] split1 = s.split(":");
                if (split1.length > 0) {
                    host = split1[0];
                }
            }
        } else {
            String[] split1 = host.split(":");
            if (split1.length > 0) {
                host = split1[0];
            }
        }
        return host;
    }

    public static String getInetAddress(String host){
        // Returns the empty string without a lookup when the agreement is unsigned.
        String serverAddr="";
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
            try {
                /**
                 * 获取域名解析的IP地址
                 */
                InetAddress serverInetAddress=InetAddress.getByName(formatMain(host));
                serverAddr = serverInetAddress.getHostAddress();

            } catch (UnknownHostException e) {
                // On resolution failure the caller's original input is returned, not the stripped
                // host.
                serverAddr=host;
                e.printStackTrace();
            }
        }
        return serverAddr;
    }

    /**
     * 功　　能：获取IPV4和IPV6的地址
     * @param url 域名
     * @return {ipv4, ipv6}，多个地址以"|"分隔
     */
    public static String[] getDNSIPAddress(String url){
        String ipv6 = "";
        String ipv4 = "";
        try {
            // Unlike getInetAddress, this method does not check the privacy agreement.
            InetAddress[] addresses = InetAddress.getAllByName(formatMain(url));
            if (addresses != null) {
                for (InetAddress address : addresses) {
                    if (address instanceof Inet4Address) {
                        Inet4Address inet4Address = (Inet4Address) address;
                        // A separator is added only between entries, so addresses a and b give
                        // "a|b", and a family with no addresses stays "".
                        ipv4 += TextUtils.isEmpty(ipv4) ? "" : "|";
                        ipv4 += inet4Address.getHostAddress();
                    } else if (address instanceof Inet6Address) {
                        Inet6Address inet6Address = (Inet6Address) address;
                        ipv6 += TextUtils.isEmpty(ipv6) ? "" : "|";
                        ipv6 += inet6Address.getHostAddress();
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Index 0 holds IPv4 and index 1 holds IPv6; an unknown host returns two empty strings.
        return new String[]{ipv4,ipv6};
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型，失败默认0
     */
    public static int get5GNetWorkType(Context context) {
        // NETWORK_TYPE_UNKNOWN is 0; it is returned when the agreement is unsigned or when the
        // telephony query throws.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return networkType;
        }

        TelephonyManager tm = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE));
        try {
            // With no valid data subscription, the device-wide getNetworkType is used.
            int subId = getSubId();
            int dataNetworkType;
            if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                dataNetworkType = tm.getNetworkType();
            } else {
                // 反射tm.getDataNetworkType(subId);
                try {
                    // getDataNetworkType(int) is looked up by reflection; any failure falls back
                    // to getNetworkType.
                    Method m = TelephonyManager.class.
                            getDeclaredMethod("getDataNetworkType", int.class);
                    m.setAccessible(true);
                    dataNetworkType = (int) m.invoke(tm, subId);
                } catch (Throwable e) {
                    dataNetworkType = tm.getNetworkType();
                }
            }
            networkType = dataNetworkType;
        } catch (Throwable t) {
        }
        // Only an LTE reading is passed to adjustNetworkType, which may upgrade it to
        // NETWORK_TYPE_NR (20) from the service state; every other value is returned as read.
        return (networkType == TelephonyManager.NETWORK_TYPE_LTE)
                ? adjustNetworkType(context, networkType) : networkType;
    }

    /**
     * 功　　能：适配针对Android Q上的5G获取网络类型
     * @param context 上下文
     * @param networkType 当前网络类型
     * @return 识别到5G时返回 NETWORK_TYPE_NR，否则返回原网络类型
     */
    private static int adjustNetworkType(Context context, int networkType) {
        // Android Q及以上，且已授予 READ_PHONE_STATE 权限
        if (Build.VERSION.SDK_INT >= SDK_VERSION_Q && context.checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Any exception inside the try returns the input type unchanged.
            try {
                TelephonyManager telMgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                ServiceState serviceState;
                // Chooses the subscription the same way as get5GNetWorkType:
                // getServiceStateForSubscriber by reflection for a valid data subscription,
                // otherwise the default getServiceState.
                int subId = getSubId();
                if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    serviceState = telMgr.getServiceState();
                } else {
                    // 反射telMgr.getServiceStateForSubscriber(subId);
                    try {
                        Method method = TelephonyManager.class.getDeclaredMethod(
                                "getServiceStateForSubscriber", int.class);
                        method.setAccessible(true);
                        serviceState = (ServiceState) method.invoke(telMgr, subId);
                    } catch (Throwable e) {
                        serviceState = telMgr.getServiceState();
                    }
                }
                // Detection works on the text of ServiceState.toString(), not on a typed field.
                if (serviceState != null && isServiceStateFiveGAvailable(serviceState.toString())) {
                    return NETWORK_TYPE_NR;
                }
            } catch (Exception ignore) {

            }
        }
        return networkType;
    }

    /**
     * 功　　能：获取数据流量订阅号
     * @return 订阅号，低于 Android N 时返回 -1
     */
    private static int getSubId() {
        // INVALID_SUBSCRIPTION_ID is -1, and both callers treat it as a signal to use the default
        // TelephonyManager call.
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return subId;
    }

    /**
     * 功　　能：根据运营商返回的状态，判定是否支持5G
     * @param serviceState ServiceState 的字符串描述
     * @return true: 支持5G
     */
    private static boolean isServiceStateFiveGAvailable(String serviceState) {
        // Either substring counts as 5G; an empty or null description gives false.
        return !TextUtils.isEmpty(serviceState)
                && (serviceState.contains("nrState=NOT_RESTRICTED")
                || serviceState.contains("nrState=CONNECTED"));
    }
}
