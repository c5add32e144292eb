package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.DatabaseStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取数据: the value saved under key (50042), decrypted when isEncrypt is "1", as results[0].value.
 */
public class Message50043 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject param = message.getContent();
        String key = param.optString("key");
        if (TextUtils.isEmpty(key)) {
            return MessageManager.getInstance(context).buildMessageReturn(-5004301, "key不能为空", null);
        }
        DatabaseStorage storage = new DatabaseStorage(context);
        String value = "1".equals(param.optString("isEncrypt")) ? storage.getDecryptData(key) : storage.loadData(key);
        JSONArray results = new JSONArray();
        try {
            results.put(new JSONObject().put("value", value == null ? "" : value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MessageManager.getInstance(context).buildMessageReturn(1, null, results);
    }
}
