/*
 * Fetches a waiting-screen advertisement image for the video apply activity when its small_img URL
 * differs from the URL last stored under adsUrl in shared preferences. The download runs on a new
 * thread through returnBitMap. Only a non-null Drawable updates the stored URL and is handed to
 * setAdsLayout, so a failed download is tried again the next time the same URL arrives.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.thinkive.framework.compatible.CallBack;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;
import com.jalvirex.mobile.video.activities.ApplyVideoActivityNew;
import com.jalvirex.mobile.video.constants.ActionConstant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 获取广告图片 action
 */
public class GetWaitingAdsAction implements ActionConstant {
    
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(final Context cxt, int action, Bundle data) {
                if (cxt instanceof ApplyVideoActivityNew) {                    
                    final String url = data.getString("small_img");
                    if (!TextUtils.isEmpty(url)) {
                        String adsUrl = SharedPrefsUtil.getString("adsUrl");
                        // Equal URLs skip the download. For example, a second delivery of the same
                        // small_img does nothing once that URL has been stored.
                        if (!adsUrl.equals(url)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable drawable = returnBitMap(url);
                                    if (drawable != null) {  
                                        SharedPrefsUtil.putString("adsUrl", url);
                                        ((ApplyVideoActivityNew) cxt).setAdsLayout(drawable);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        };
    }
    
    /**
     * Returns null when the URL is malformed, and also when connecting or reading throws
     * IOException, because bitmap then stays null. It blocks on the network, so the handler calls
     * it from a worker thread.
     */
    public Drawable returnBitMap(String url) {
        URL myFileUrl = null;
        Drawable bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
