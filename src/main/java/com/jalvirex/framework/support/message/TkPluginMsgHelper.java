package com.jalvirex.framework.support.message;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * Native code's call of a plugin (a handler or module): {@code getInstance().initTargetModule(m).call(funcNo, json)}.
 */
public class TkPluginMsgHelper {

    private String mTargetModule;

    public static TkPluginMsgHelper getInstance() {
        return new TkPluginMsgHelper();
    }

    public TkPluginMsgHelper initTargetModule(String targetModule) {
        mTargetModule = targetModule;
        return this;
    }

    /**
     * @return the reply of the handler or module (error_no, error_info, results)
     */
    public String call(int funcNo, JSONObject param) {
        AppMessage msg = new AppMessage(mTargetModule, funcNo, param);
        msg.setCurActivity(JalvirexInitializer.getInstance().getCurActivity());
        return MessageManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendMessage(msg);
    }
}
