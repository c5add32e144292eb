/*
 * Shows a share dialog for a title, text, link and image taken from the message content. For
 * messages whose source module is "TKDefault", the fields are instead read from a JSON string
 * under "content", inside its "param" object. It refuses with code -5023002 when both the text and
 * the image path are empty. Otherwise it returns 1 as soon as the dialog is shown. The shared
 * shareCallback turns each platform's outcome into a JS async callback. That callback uses the
 * mAppMessage field, so it answers whichever message this instance handled last.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.framework.support.share.interfaces.ShareCallback;
import com.jalvirex.framework.support.share.util.ShareAppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:分享
 */
public class Message50230 implements IMessageHandler {

    private Activity mActivity;
    private String mSourceModule;
    private AppMessage mAppMessage;

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
        this.mAppMessage = message;
        JSONObject content = message.getContent();
        mSourceModule = content.optString("moduleName");
        content.optString("shareTypeList");
        String title = content.optString("title");
        String text = content.optString("content");
        String linkUrl = content.optString("link");
        String imgUrl = content.optString("imgUrl");
        String imgPath = content.optString("imgPath");
        // Example: content {"content":"{\"param\":{\"content\":\"hi\",\"linkUrl\":\"u\"}}"} gives
        // text "hi" and linkUrl "u". Note that the nested key is linkUrl, not link. If "content"
        // or "param" cannot be parsed, the top-level values read above are kept.
        if (TextUtils.equals("TKDefault", message.getSourceModule())) {
            try {
                JSONObject jsonObject = new JSONObject(content.optString("content"));
                JSONObject jsonObjectInfo = jsonObject.getJSONObject("param");
                text = jsonObjectInfo.optString("content");
                linkUrl = jsonObjectInfo.optString("linkUrl");
                title = jsonObjectInfo.optString("title");
                imgUrl = jsonObjectInfo.optString("imgUrl");
                imgPath = jsonObjectInfo.optString("imgPath");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the text or the image path makes a share non-empty; the title, link and image URL
        // alone are not enough.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(imgPath)) {
            return MessageManager.getInstance(context).buildMessageReturn(-5023002, "分享内容不能为空", null);
        } else {
            ShareAppUtil.showShareDilog(mActivity, title, text, linkUrl, imgUrl, imgPath,shareCallback);
        }
        // Code 1 means the dialog was shown, not that sharing succeeded; the actual outcome
        // arrives through shareCallback.
        return MessageManager.getInstance().buildMessageReturn(1,null,null);
    }

    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Errors and cancels both report flag "0" with empty info, so JS cannot tell them
            // apart. Only onComplete reports "1".
            onJsAsynCallback(platform.getName(), "0", "");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("onComplete " + platform.getName());
            onJsAsynCallback(platform.getName(), "1", "");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.d("onCancel " + platform.getName());
            onJsAsynCallback(platform.getName(), "0", "");
        }
    };

    /**
     * Sends {"shareType": platform name, "flag": "1" or "0", "info": ""} to the JS side for the
     * stored message.
     */
    private void onJsAsynCallback(String shareType, String flag, String info) {
        JSONObject js = new JSONObject();
        try {
            js.put("shareType", shareType);
            js.put("flag", flag);
            js.put("info", info);
        } catch (JSONException e){
            e.printStackTrace();
        }
        MessageManager.getInstance().onJsAsynCallback(mAppMessage, js);
    }
}
