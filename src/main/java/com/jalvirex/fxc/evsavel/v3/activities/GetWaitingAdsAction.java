/*
 * Builds the callback that GetWaitingAdsRequest hands to transferAction. It reads small_img from
 * the bundle and compares that address with the one stored as adsUrl in SharedPrefsUtil. When they
 * differ, a new thread downloads the image with returnBitMap and passes the Drawable to
 * ApplyVideoActivityNew.setAdsLayout.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.thinkive.framework.compatible.CallBack;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetWaitingAdsAction implements ActionConstant {

    public CallBack.MessageCallBack update(final Context mContext) {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(Context context, int what, Bundle data) {

                // Checks the Context captured by update, not the handler's own context argument;
                // for any other Context the bundle is ignored.
                if (!(mContext instanceof ApplyVideoActivityNew)) return;
                final String url = data.getString("small_img");
                if (!TextUtils.isEmpty(url)) {
                    String oldUrl = SharedPrefsUtil.getString("adsUrl");
                    // Skips the download when this address is the last one saved.
                    if (oldUrl.equals(url)) return;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Drawable drawable = returnBitMap(url);
                            if (drawable != null) {
                                // The address is saved only after a Drawable comes back, so a
                                // failed download is tried again on the next callback with the
                                // same address.
                                SharedPrefsUtil.putString("adsUrl", url);
                                ((ApplyVideoActivityNew) mContext).setAdsLayout(drawable);
                            }
                        }
                    }).start();

                }
            }
        };
    }

    /**
     * Returns null for a malformed address or an I/O error; otherwise returns whatever
     * Drawable.createFromStream decodes from the response body.
     */
    public Drawable returnBitMap(String url) {
        URL myFileUrl = null;
        Drawable dr = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // a malformed address yields no image
        if (myFileUrl == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            dr = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dr;
    }
}
