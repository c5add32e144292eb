package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.DatabaseStorage;

import org.json.JSONObject;

/**
 * 保存数据: keeps value under key in the app's database, encrypted when isEncrypt is "1".
 */
public class Message50042 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject param = message.getContent();
        String key = param.optString("key");
        if (TextUtils.isEmpty(key)) {
            return MessageManager.getInstance(context).buildMessageReturn(-5004201, "key不能为空", null);
        }
        String value = param.optString("value");
        DatabaseStorage storage = new DatabaseStorage(context);
        if ("1".equals(param.optString("isEncrypt"))) {
            storage.saveEncryptData(key, value);
        } else {
            storage.saveData(key, value);
        }
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
