/*
 * Resolves an AppMessage to a handler class and runs it, or else passes the message to modules,
 * then normalizes the JSON reply. handlerMessage looks for a class named package + ".Message" +
 * msgId: first the cached class and the configured path, then the configured parent path, then the
 * project package and then the framework package. Classes that are found are stored in
 * mMsgHandlerMap under the id string. If no class is found, the message goes to the target module,
 * or to every module when it is a broadcast. An empty reply becomes a failure reply, and error_no
 * "1" is rewritten to "0".
 */
package com.android.thinkive.framework.message;

import android.app.Activity;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.logger.LogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取对应的消息处理实例
 */
public class MessageService {
    /**
     * Created lazily by getInstance on first use.
     */
    private static MessageService sInstance;
    /**
     * Candidate handler class names are built from these prefixes; for example msgId 50100 gives
     * com.android.thinkive.plugin.handler.Message50100.
     */
    private final static String FRAMEWORK_PLUGIN_PACKAGE_NAME = "com.android.thinkive.framework.message.handler";
    private final static String PEOJECT_PLUGIN_PACKAGE_NAME = "com.android.thinkive.plugin.handler";
    /**
     * Keys are the message id as a decimal string. Values are never null because saveMsgHandeler
     * skips null classes.
     */
    private HashMap<String, Class<IMessageHandler>> mMsgHandlerMap = new HashMap<String, Class<IMessageHandler>>();

    private MessageService() {
    }

    public static MessageService getInstance() {
        if (sInstance == null) {
            sInstance = new MessageService();
        }
        return sInstance;
    }


    /**
     * Null is ignored so a failed lookup stores nothing. A non-null class replaces any earlier
     * entry for the same id.
     */
    public void saveMsgHandeler(String msgId, Class<IMessageHandler> msgHandler) {
        if (msgHandler != null) mMsgHandlerMap.put(msgId, msgHandler);
    }

    /**
     * Returns null when nothing was stored for this id.
     */
    public Class<IMessageHandler> getMsgHandler(String msgId) {
        return mMsgHandlerMap.get(msgId);
    }


    public void removeMsgHandler(String msgId) {
        if (mMsgHandlerMap.containsKey(msgId)) mMsgHandlerMap.remove(msgId);
    }


    private void outputSendLog(AppMessage appMessage) {
        if (!Log.isTkMessageLog) {
            return;
        }
        boolean isCallBack = false;
        // Counts as a JS callback only when the flag is exactly "1"; null, empty or any other
        // value gives false.
        if (!TextUtils.isEmpty(appMessage.getIsJsCallBack()) && appMessage.getIsJsCallBack().equals("1")) {
            isCallBack = true;
        }
        LogBuilder builder = new LogBuilder();
        builder.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +");
        builder.appendln("Message | " + "-------发送 AppMessage-Start---------");
        builder.appendln("Message | " + "-------插件号---------");
        builder.appendln("Message | " + appMessage.getMsgId());
        builder.appendln("Message | " + "-------流水号-------");
        builder.appendln("Message | " + "flowNo:" + appMessage.getFlowNo());
        builder.appendln("Message | " + "-------是否给H5异步回调数据-------");
        builder.appendln("Message | " + isCallBack);
        builder.appendln("Message | " + "-------调用插件完整参数--------");
        builder.appendln("Message | " + appMessage.getContent());
        builder.appendln("Message | " + "-------发送 AppMessage-End--------");
        builder.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
        // Adds a line break and the "Message | " prefix after every comma and "{" and before every
        // "}", so JSON content prints one field per line. Commas in plain text are split the same
        // way.
        Log.d(builder.toString().trim().replace(",", "," + "\n" + "Message | ").replace("{", "{" + "\n" + "Message | ").replace("}", "\n" + "Message | " + "}"));
    }

    private void outputSendStatueLog(AppMessage appMessage, String resultStatue) {
        if (!Log.isTkMessageLog) {
            return;
        }
        LogBuilder builder = new LogBuilder();
        builder.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + ");
        builder.appendln("Message | " + "-------发送 AppMessage-结果状态---------");
        builder.appendln("Message | " + "-------插件号---------");
        builder.appendln("Message | " + appMessage.getMsgId());
        builder.appendln("Message | " + "-------流水号-------");
        builder.appendln("Message | " + "flowNo:" + appMessage.getFlowNo());
        builder.appendln("Message | " + "-------调用结果状态---------");
        builder.appendln("Message | " + resultStatue);
        builder.appendln("Message | " + "-------发送 AppMessage-End--------");
        builder.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
        // Uses the same line-splitting rule as outputSendLog, applied here to the result string.
        Log.d(builder.toString().trim().replace(",", "," + "\n" + "Message | ").replace("{", "{" + "\n" + "Message | ").replace("}", "\n" + "Message | " + "}"));
    }


    /**
     * 查找消息处理类，并执行方法调用
     */
    protected String handlerMessage(AppMessage appMessage) {

        // The log prints only when both Log.isDebug and Log.isTkMessageLog are set, because
        // outputSendLog checks the second flag itself.
        if (Log.isDebug) {
            // 输出日志
            outputSendLog(appMessage);
        }

        // A flow number of 0 means unset, so it is replaced before any handler or module sees the
        // message.
        if (appMessage.getFlowNo() == 0) {
            appMessage.setFlowNo(FlowNoGenerater.getInstance().generaterFlowNo());
        }

        String resultMessage = "";

        ConcurrentHashMap<String, PluginConfigBean> pluginConfigBeanConcurrentHashMap = ConfigManager.getInstance().getPluginConfig();
        // Plugin config keys are strings, so the int id is turned into one by concatenation.
        PluginConfigBean pluginConfigBean = pluginConfigBeanConcurrentHashMap.get("" + appMessage.getMsgId());
        Class<IMessageHandler> msgHandlerClass = null;
        if (null != pluginConfigBean) {
            if (!TextUtils.isEmpty(pluginConfigBean.getPath())) {
                // The cache is read only on this branch, that is, only for ids whose config entry
                // has a non-empty path.
                msgHandlerClass = getMsgHandler("" + appMessage.getMsgId());  //查看是否已经保存handler
                if (msgHandlerClass == null) {
                    msgHandlerClass = buildPluginHandler(pluginConfigBean.getPath(), appMessage.getMsgId());
                    saveMsgHandeler("" + appMessage.getMsgId(), msgHandlerClass);
                }
            }
            // 配置的路径下找不到处理类时，到父包路径下查找
            if (msgHandlerClass == null && !TextUtils.isEmpty(pluginConfigBean.getParentPath())) {
                // Tried only when the configured path is empty or yielded no class.
                msgHandlerClass = buildPluginHandler(pluginConfigBean.getParentPath(), appMessage.getMsgId());
                saveMsgHandeler("" + appMessage.getMsgId(), msgHandlerClass);
            }
        }

        // 优先判断是否是处理类，如果不是通过消息传递让对应的模块来处理
        if (msgHandlerClass == null) {
            // The project package is searched before the framework package, so a project class
            // with the same id takes precedence.
            msgHandlerClass = buildPluginHandler(PEOJECT_PLUGIN_PACKAGE_NAME, appMessage.getMsgId());
            saveMsgHandeler("" + appMessage.getMsgId(), msgHandlerClass);
        }

        if (msgHandlerClass == null) {
            msgHandlerClass = buildPluginHandler(FRAMEWORK_PLUGIN_PACKAGE_NAME, appMessage.getMsgId());
            saveMsgHandeler("" + appMessage.getMsgId(), msgHandlerClass);
        }


        //判断是否是框架或者项目中处理类
        if (msgHandlerClass == null) {
            String targetModuleName = appMessage.getTargetModule();
            String souModuleName = appMessage.getSourceModule();
            // 如果是广播的话，就遍历所有的模块让其都执行一遍
            if (TextUtils.isEmpty(targetModuleName) || "*".equals(targetModuleName)) {
                resultMessage = broadcastMessage(appMessage, souModuleName);
            } else {
                // An unknown target module leaves resultMessage empty, which leads to the default
                // failure reply below.
                IModule module = ModuleManager.getInstance().getModule(targetModuleName);
                if (null != module) {
                    resultMessage = module.onMessageReceive(appMessage);
                }
            }
        } else {

            Activity curActivity = null;

            // 获取插件的上下文
            Activity activity = getPluginContext(appMessage);
            // Uses the Activity supplied by the target module when that module implements
            // IPluginContext, and otherwise the message's current Activity.
            if (activity != null) {
                curActivity = activity;
            } else {
                curActivity = appMessage.getCurActivity();
            }

            try {
                // A new handler instance is made for each message, which needs an accessible
                // no-argument constructor. Any exception here leaves resultMessage empty, so the
                // failure reply is returned.
                IMessageHandler msgHandler = msgHandlerClass.newInstance();
                resultMessage = msgHandler.handlerMessage(curActivity, appMessage);

            } catch (Exception e) {
            }
        }
        // TextUtils.isEmpty is true for null as well as for "".
        if (TextUtils.isEmpty(resultMessage)) {
            resultMessage = MessageManager.getInstance().buildMessageReturn(-1, "调用失败，缺少可处理的插件！", null);
        }
        // 解析返回结果
        try {
            // If the reply is not a JSON object, JSONException skips the rewrite and the status
            // log, and the reply is returned unchanged.
            JSONObject jsonObject = new JSONObject(resultMessage);
            String errorCode = jsonObject.optString("error_no");
            // error_no 为 1 时统一改为 0
            if ("1".equals(errorCode)) {
                errorCode = "0";
                jsonObject.put("error_no", errorCode);
            }
            resultMessage = jsonObject.toString();
            if (Log.isDebug) {
                outputSendStatueLog(appMessage, resultMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultMessage;
    }

    /**
     * 获取插件的上下文
     */
    private Activity getPluginContext(AppMessage appMessage) {
        // 获取消息来源
        String targetModuleName = appMessage.getTargetModule();
        String souModuleName = appMessage.getSourceModule();

        Activity activity = null;
        // Returns null when the target module does not exist or does not implement IPluginContext.
        IModule module = ModuleManager.getInstance().getModule(targetModuleName);
        if (null != module && module instanceof IPluginContext) {
            activity = ((IPluginContext) module).onPluginContext(appMessage);
        }
        return activity;
    }

    /**
     * 处理消息的返回值
     */
    private String callbackMessageResult(AppMessage appMessage, String resultMessage) {
        // 获取消息来源
        String targetModuleName = appMessage.getTargetModule();
        String souModuleName = appMessage.getSourceModule();

        String result = "";

        // 如果是广播的话，就遍历所有的模块让其都执行一遍
        if (TextUtils.isEmpty(targetModuleName) || "*".equals(targetModuleName)) {
            // A target named "common" is not delivered to here, so the result depends only on
            // resultMessage.
            result = broadcastMessage(appMessage, souModuleName);
        } else if (!"common".equals(targetModuleName)) {
            IModule module = ModuleManager.getInstance().getModule(targetModuleName);
            if (null != module) {
                result = module.onMessageReceive(appMessage);
            }
        }

        // A non-empty resultMessage takes precedence. The modules above are still called, and
        // their result is used only when resultMessage is empty.
        result = !TextUtils.isEmpty(resultMessage) ? resultMessage : result;

        return result;
    }

    /**
     * Delivers the message to modules in getAllModule order, skipping the source module. A reply
     * with error_no "1" ends the loop. A reply with "0" is kept but can be replaced by a later
     * module. Replies with other codes are ignored. For example, if A returns "0", "common" is
     * skipped because a result exists, and if B then returns "1", B's reply is returned and the
     * loop stops.
     */
    private String broadcastMessage(AppMessage appmessage, String souModuleName) {
        // 如果是广播的话，就遍历所有的模块让其都执行一遍
        ArrayList<ModuleEntry> allModule = ModuleManager.getInstance().getAllModule();
        String result = "";
        for (int i = 0; i < allModule.size(); i++) {
            ModuleEntry moduleEntity = allModule.get(i);
            IModule module = moduleEntity.getModule();
            // common模块仅在尚无结果时执行
            if (ModuleManager.getInstance().getModule(souModuleName) != module
                    && (!"common".equals(moduleEntity.getModuleName()) || TextUtils.isEmpty(result))) {
                // The "common" module reaches here only while no reply has been kept yet.
                String moduleResult = module.onMessageReceive(appmessage);
                // Empty replies are skipped; non-JSON replies are printed and skipped.
                if (!TextUtils.isEmpty(moduleResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(moduleResult);
                        String errorCode = jsonObject.optString("error_no");
                        // common模块要特殊处理
                        if ("common".equals(moduleEntity.getModuleName())) {
                            // The "common" reply is kept whatever its error code, and the loop
                            // goes on to the remaining modules.
                            result = moduleResult;
                            continue;
                        }

                        if ("1".equals(errorCode)) {
                            result = moduleResult;
                            break;
                        } else if ("0".equals(errorCode)) {
                            result = moduleResult;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // 根据消息码去构建对应的消息处理器
    private Class<IMessageHandler> buildPluginHandler(String packagePath, int msgId) {
        Class<IMessageHandler> msgHandlerClass = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(packagePath).append(".Message").append(msgId);
            // The cast is not checked here. A class that does not implement IMessageHandler fails
            // later inside handlerMessage's try block. Catching Throwable turns a missing class or
            // a linkage error into null.
            msgHandlerClass = (Class<IMessageHandler>) Class.forName(builder.toString());
        } catch (Throwable e) {
        }
        return msgHandlerClass;
    }
}
