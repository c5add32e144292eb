package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;


import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the account handlers: answers the page at once with {@link #handlerMessageSync}; the
 * real result goes later, as message funcNo, to the module the page's message targeted.
 */
public abstract class BaseMessageHandler implements IMessageHandler {

    private Context mContext;
    private AppMessage mMessage;

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        mContext = context;
        mMessage = message;
        String result = handlerMessageSync(context, message);
        // A page waiting on its callback gets the synchronous answer there too.
        if (isSyncCallBack() && "1".equals(message.getIsJsCallBack()) && message.getCallBack() != null) {
            message.getCallBack().callback(result);
        }
        return result;
    }

    public abstract String handlerMessageSync(Context context, AppMessage message);

    protected boolean isSyncCallBack() {
        return false;
    }

    /**
     * Starts the screen; the JSON it hands back through its callback goes on as message funcNo.
     */
    protected void startActivityForCallback(Context context, Intent intent, final int funcNo) {
        ActivityHelper.startActivityForCallback(context, intent, new TkCallbackManager.OnCallbackListener() {
            @Override
            public void onCallback(Object callbackData, Map extraData) {
                JSONObject json;
                try {
                    json = callbackData instanceof JSONObject ? (JSONObject) callbackData
                            : new JSONObject(String.valueOf(callbackData));
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                returnMessageResultAsync(json, funcNo);
            }
        });
    }

    protected void returnMessageResultAsync(JSONObject result, int funcNo) {
        String module = mMessage == null ? null : mMessage.getTargetModule();
        MessageManager.getInstance(mContext).sendMessage(new AppMessage(module, funcNo, result));
    }
}
