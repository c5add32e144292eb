/*
 * Fetches an advertising image: it posts a query with funcNo 501937 to the URL given by the page
 * and takes the small_img address from the first result. It then downloads that image on a new
 * thread into a fixed file, ekh.jpg, under the ad directory. When no address comes back, any
 * ekh.jpg saved earlier is deleted instead. getAdsUrl stores request and response details in
 * instance fields, and the page always gets success without waiting for the download.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取广告图
 */

public class Message70011 extends BaseMessageHandler {
    private String mUrl = null;
    private byte[] mBuff = null;
    /**
     * Stays -1 until a response is parsed, then holds the error number from the latest request.
     */
    public int errorCode = -1;
    private String errorMessage;
    private String imgUrl = "";

    /**
     * Above SDK 28 the directory is the app-specific Pictures folder plus "/mobileads"; at SDK 28
     * and below it is "/mobileads/" under the external storage root. Callers append "/ekh.jpg" to
     * this path.
     */
    public String getAdPath(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/mobileads/";
        //Android 10 及以上使用应用专属目录
        if (Build.VERSION.SDK_INT > 28) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/mobileads";
        }

        return path;
    }

    private String mResult;

    private String getAdsUrl(String url) {
        Parameter reqParams = new Parameter();
        mUrl = url;
        reqParams.addParameter("funcNo", "501937");
        reqParams.addParameter("platform", "0");
        try {
            HttpRequest httpRequest = new HttpRequest();
            mBuff = httpRequest.post(mUrl, reqParams);
            if (mBuff != null) {
                // The response bytes are decoded with the charset named by the system CHARSET
                // config value.
                mResult = new String(mBuff, ConfigStore.getConfigValue("system", "CHARSET"));
                JSONObject json = new JSONObject(mResult);
                // Errors may come as error_no/error_info or as errorNo/errorInfo. A missing field
                // in the first pair throws and moves to the second pair, and if that also throws,
                // the outer catch makes the method return "".
                try {
                    errorCode = json.getInt("error_no");
                    errorMessage = json.getString("error_info");
                } catch (Exception e) {
                    errorCode = json.getInt("errorNo");
                    errorMessage = json.getString("errorInfo");
                }
                if (errorCode == 0) {
                    JSONArray array = json.getJSONArray("results");
                    // Example: a response with error_no 0 and results [{"small_img":"a.jpg"}]
                    // returns "a.jpg". A nonzero code, an empty results array or a missing field
                    // returns "".
                    imgUrl = array.getJSONObject(0).getString("small_img");
                    Bundle bundle = new Bundle();
                    bundle.putString("error_code", String.valueOf(errorCode));
                    bundle.putString("msg", errorMessage);
                    bundle.putString("small_img", imgUrl);
                    return imgUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void downloadAds(Context ct, String urlstr) {
        HttpURLConnection conn = null;
        InputStream is = null;
        URL url = null;
        Bitmap bm;
        try {
            url = new URL(urlstr);
        } catch (MalformedURLException e) {
            return;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            File fl = new File(getAdPath(ct));
            if (!fl.exists()) {
                fl.mkdir();
            }
            File file = new File(getAdPath(ct) + "/ekh" + ".jpg");
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bos1 = new BufferedOutputStream(fOut);
            // If decoding gives no bitmap, the file is still created or truncated and then closed
            // with no content.
            if (bm != null) {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos1);
            }

            bos1.flush();
            bos1.close();
            is.close();
            if (bm != null) {
                bm.recycle();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject obj = appMessage.getContent();
        final String url = obj.optString("url");
        try {
            // getAdsUrl runs on the calling thread, so the server request blocks this handler;
            // only the image download runs on the new thread.
            final String adUrl = getAdsUrl(url);
            if (!TextUtils.isEmpty(adUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAds(context, adUrl);
                    }
                }).start();
            } else {
                // An empty address removes the file saved before, so an earlier ad does not remain
                // on disk.
                File savedFile = new File(getAdPath(context) + "/ekh" + ".jpg");
                if (savedFile.exists()) {
                    savedFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
