/*
 * Sends HTTP GET requests and reports only whether they finished without an exception; it also
 * reports connectivity as a small integer code. The three-argument sendHttpRequest builds the
 * query URL and hands it to the two-argument one. That method opens the connection through
 * connect, reads a 200 response body to the end, and in its finally block closes the stream and
 * the connection through closeConnect. getNetworkType and getNetTypeStr share the codes 1 for
 * WIFI, 2 for any other connected network and 3 for none.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {

    /**
     * 30 * 1000 = 30000 ms, that is 30 seconds.
     */
    public static int TIMEOUT = 30 * 1000;

    /**
     * 发送http请求
     * 
     * @param reqParams
     * @return
     */
    public static boolean sendHttpRequest(String reqParams, int type, String url) {
        boolean result = true;
        try {
            // Adds a separator based on whether url already has a query: "api" + "x=1" gives
            // "api?x=1", and "api?b=2" gives "api?b=2&x=1". reqParams is appended as given, and
            // type is passed on as the timeout in ms.
            result = sendHttpRequest(url + (url.indexOf('?') < 0 ? "?" : "&") + reqParams, type);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 发送http请求
     * 
     * @param reqParams
     * @return
     */
    public static boolean sendHttpRequest(String reqParams, int type) {
        HttpURLConnection conn = null;
        InputStream is = null;
        boolean result = true;
        try {
            // request to server
            conn = connect(reqParams, true, type);
            // result stays true for any status code, so a 404 also returns true; only an exception
            // makes it false.
            int responseCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                is = conn.getInputStream();

                // The body is read in 50-byte chunks and not used afterwards; reading to the end
                // completes the response.
                byte[] temp = new byte[50];
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int i = 0;
                while ((i = is.read(temp)) != -1) {
                    bo.write(temp, 0, i);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            // Runs after both success and failure; closeConnect accepts the null conn left when
            // connect threw.
            closeConnect(conn);

        }
        return result;
    }

    public static HttpURLConnection connect(String urlStr, boolean doInput, int type) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 第三个参数作为连接和读取超时时间
        conn.setConnectTimeout(type);
        conn.setReadTimeout(type);
        conn.setRequestMethod("GET");

        conn.setDoInput(doInput);
        conn.setUseCaches(false);
        conn.connect();

        return conn;
    }

    /**
     * 关闭连接
     * 
     * @param conn
     */
    public static void closeConnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static final int getNetworkType(Context aContext) {
        int netType = 3; // NONE

        // 获取连接对象
        final ConnectivityManager conn = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network leaves the result at 3.
        final NetworkInfo aNetworkInfo = conn != null ? conn.getActiveNetworkInfo() : null;

        if (aNetworkInfo != null && aNetworkInfo.isConnected()) {
            // Any connected network that is not WiFi, such as mobile data, gives 2.
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1; // WIFI
            } else
                netType = 2; // 3G
        }

        return netType;
    }

    public static String getNetTypeStr(int netWorkType) {
        String netTypeStr;

        switch (netWorkType) {
            case 3:// NONE
                netTypeStr = "NONE";
                break;
            case 2:// 3G
                netTypeStr = "3G";
                break;
            case 1:// WIFI
                netTypeStr = "WIFI";
                break;
            // Unknown codes map to "NONE", the same as 3.
            default:
                netTypeStr = "NONE";
                break;
        }

        return netTypeStr;
    }
}
