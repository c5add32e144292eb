/*
 * Runs one HTTP GET probe against a given address and reports timing and body size to a listener.
 * run() records when connecting started, how long connect() took and, for a 200 response, how long
 * until the whole body was read. It then closes the stream and connection. The result bean is
 * built and handed to OnResultResponse inside the finally block, so the listener still hears back
 * when the URL is malformed or the request fails, with unset fields left at 0 or empty.
 */
package com.android.thinkive.framework.network.check;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectCheckThread extends Thread {
    private String mAddress;
    private OnResultResponse mResultResponse;

    public HttpConnectCheckThread(String address, OnResultResponse response) {
        mAddress = address;
        mResultResponse = response;
    }

    @Override
    public void run() {
        super.run();

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuffer result = null;
        String strResult = "";
        int resultBytesLen = 0;

        long startConnectMillis = 0L;   //开始连接服务器时间戳，毫秒
        long connectMillis = 0L;    //连接服务器服务器耗时，毫秒
        long resultMillis = 0L; //从开始连接到读取完结果耗时，毫秒

        try {
            URL url = new URL(mAddress);

            // Taken before openConnection, so both durations below include connection setup; if
            // new URL throws first, all three times stay 0.
            startConnectMillis = System.currentTimeMillis();

            connection = (HttpURLConnection) url.openConnection();

            // 设置请求参数
            connection.setRequestMethod("GET");
            // Connect waits up to 15 s and each read up to 60 s; a timeout lands in the catch and
            // is reported like any other failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.connect();

            connectMillis = System.currentTimeMillis() - startConnectMillis;

            int responseCode = connection.getResponseCode();
            // Any other status leaves resultMillis, resultBytesLen and the result string at 0 and
            // empty while connectMillis is still filled in.
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                result = new StringBuffer();
                String line = "";
                // readLine drops line terminators, so the joined body and its byte count exclude
                // newlines.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                resultMillis = System.currentTimeMillis() - startConnectMillis;

                strResult = new String(result.toString());
                // Counts bytes in the platform default charset, UTF-8 on Android, so "ab你" gives
                // 5, not 3.
                resultBytesLen = strResult.getBytes().length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }

            CheckResultBean checkResultBean = new CheckResultBean();
            checkResultBean.urlAddress = mAddress;
            checkResultBean.startConnectMillis = startConnectMillis;
            checkResultBean.connectMillis = connectMillis;
            checkResultBean.resultMillis = resultMillis;
            checkResultBean.resultBytesLen = resultBytesLen;
            checkResultBean.result = strResult;

            // Runs on whichever thread executes run(), which is the worker thread after start(),
            // so a listener that touches views must post back itself.
            if (mResultResponse != null) {
                mResultResponse.response(checkResultBean);
            }
        }
    }

    public interface OnResultResponse {
        void response(CheckResultBean checkResultBean);
    }
}
