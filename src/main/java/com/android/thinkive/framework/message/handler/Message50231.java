/*
 * Shares a titled link with an image to a third-party platform chosen by a numeric code, then
 * reports the outcome back as message 50232. handlerMessage validates the request and returns
 * success at once; the real work is posted to the framework handler, where the share image is
 * written to the app files directory, the platform is picked and ShareSDK's share is called.
 * Results arrive through mPlatformListener, which re-posts to the handler and calls
 * sendMessage50232. mActivity and mSourceModule are set per request and read later by the
 * callbacks, and the static TEST_IMAGE must be filled by initImagePath before setImagePath reads
 * it.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方平台分享
 *  {
        "moduleName":"来源模块",
        "shareType":"22", //分享平台  1-新浪微博 2-腾讯微博 6-QQ空间 22-微信好友 23-微信朋友圈 24-QQ
        "title":"标题",
        "content":"内容",
        "imgUrl":"/img/share.png",
        "link":"http://share.example",
 *  }
 */
public class Message50231 implements IMessageHandler {

    private Activity mActivity;

    // 触发消息来源module
    private String mSourceModule;

    @Override
    public String handlerMessage(Context act, AppMessage appMessage) {
        // The cast requires an Activity; any other Context type throws ClassCastException here.
        mActivity = (Activity) act;
        JSONObject data = appMessage.getContent();
        // Kept in a field so the later 50232 reply can name the requesting module; a newer request
        // on the same instance replaces it.
        mSourceModule = data.optString("moduleName");
        // optString returns "" for absent keys, so a missing shareType or content falls into the
        // empty checks below.
        final String shareType = data.optString("shareType");
        final String title = data.optString("title");
        final String content = data.optString("content");
        final String link = data.optString("link");
        final String imgUrl = data.optString("imgUrl");
        if (shareType.isEmpty()) {
            return MessageManager.getInstance(act).buildMessageReturn(-5023101, "分享平台不能为空", null);
        }
        if (content.isEmpty()) {
            return MessageManager.getInstance(act).buildMessageReturn(-5023102, "分享内容不能为空", null);
        }
        // The share runs asynchronously, so the code 1 returned at the end only means the request
        // was accepted; the real result comes later as message 50232.
        JalvirexInitializer.getInstance()
                .getHandler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle(title);
                        sp.setText(content);
                        sp.setUrl(link);
                        sp.setTitleUrl(link);
                        //调用初始化图片地址方法
                        initImagePath(mActivity,imgUrl);
                        sp.setImagePath(TEST_IMAGE);
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        // 调用分享
                        Platform weibo = null;
                        // Codes not listed here, such as "3", leave weibo null, so nothing is
                        // shared and no 50232 reply is sent even though the caller already
                        // received 1.
                        if ("1".equals(shareType)) {
                            weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        } else if ("2".equals(shareType)) {
                            weibo = ShareSDK.getPlatform(TencentWeibo.NAME);
                        } else if ("6".equals(shareType)) {
                            weibo = ShareSDK.getPlatform(QZone.NAME);
                        } else if ("22".equals(shareType)) {
                            weibo = ShareSDK.getPlatform(Wechat.NAME);
                        } else if ("23".equals(shareType)) {
                            weibo = ShareSDK.getPlatform(WechatMoments.NAME);
                        } else if ("24".equals(shareType)) {//QQ
                            weibo = ShareSDK.getPlatform(QQ.NAME);
                        }
                        if (weibo != null) {
                            weibo.setPlatformActionListener(mPlatformListener);
                            weibo.share(sp);
                        }
                    }
                });
        return MessageManager.getInstance(act).buildMessageReturn(1, null, null);
    }

    //初始化图片
    private static String TEST_IMAGE;
    private void initImagePath(Activity act,String imgPath) {
        try {
            // Both branches build the same path under the internal files directory, so the storage
            // state does not change where the image is written.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = act.getApplication().getFilesDir().getAbsolutePath()
                        + "/picShare.jpg";
            } else {
                TEST_IMAGE = act.getApplication().getFilesDir().getAbsolutePath()
                        + "/picShare.jpg";
            }
            File file = new File(TEST_IMAGE);
            // Returns false if the file already exists; the FileOutputStream below then overwrites
            // it.
            file.createNewFile();
            Bitmap bmp;
            try {
                // imgPath is appended to "<filesDir>/files", e.g. "/img/share.png" becomes
                // ".../files/files/img/share.png"; a rejected path yields null and a null bitmap.
                String imageFile = resolveImagePath(new File(mActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/files"), imgPath);
                bmp = imageFile == null ? null : BitmapFactory.decodeFile(imageFile);
            } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
            }

            // Covers a rejected path, an unreadable file or a decode failure by falling back to
            // the launcher icon.
            if (null == bmp) {
                bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
            }
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Joins by plain string concatenation, so imgPath needs a leading "/"; after canonicalising
     * (which resolves ".."), only paths strictly inside baseDir are returned. "/../x.png" resolves
     * to the parent of baseDir and "" resolves to baseDir itself, and both give null.
     */
    private static String resolveImagePath(File baseDir, String imgPath) throws IOException {
        File base = baseDir.getCanonicalFile();
        File target = new File(base.getPath() + imgPath).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            return null;
        }
        return target.getPath();
    }

    /**
     * Each callback re-posts to the framework handler before replying; onError and onCancel both
     * send flag "0", so the receiver cannot tell them apart.
     */
    private PlatformActionListener mPlatformListener = new PlatformActionListener() {
        @Override
        public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
            Log.d("onComplete " + plat.getName());
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The reply's shareType carries the platform name from ShareSDK, not the
                    // numeric code from the request.
                    sendMessage50232(plat.getName(), "1", "");
                }
            });
        }

        @Override
        public void onError(final Platform plat, int action, Throwable t) {
            Log.d("onError " + plat.getName());
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendMessage50232(plat.getName(), "0", "");
                }
            });
        }

        @Override
        public void onCancel(final Platform plat, int action) {
            Log.d("onCancel " + plat.getName());
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendMessage50232(plat.getName(), "0", "");
                }
            });
        }
    };

    /**
     * A JSONException is only printed; the message is still sent with whatever fields were set.
     */
    private void sendMessage50232(String shareType,String flag,String info) {
        JSONObject content = new JSONObject();
        try {
            content.put("shareType", shareType);
            content.put("flag", flag);
            content.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage msg = new AppMessage(50232, content);
        msg.setTargetModule("common");
        msg.setSourceModule(mSourceModule);
        MessageManager.getInstance(mActivity).sendMessage(msg);
    }
}
