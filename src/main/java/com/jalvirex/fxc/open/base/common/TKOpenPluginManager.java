/*
 * Static hub between the host app and the H5 open-plugin pages: it launches the plugin activity,
 * stores login data in MemoryStorage and pushes JSON notifications to H5. start saves params,
 * fills an OpenPluginOption from tk_ query parameters and starts whichever OpenMainActivity class
 * loads. _notifyAction records the last H5 action and its module, which setupLoginInfo, logout and
 * changeSkin later use as the target of sendMessageToH5. Listener, handler and lifecycle-callback
 * lists are static, so registrations stay until removed, and each dispatch method walks them in
 * registration order.
 */
package com.jalvirex.fxc.open.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.AppStatusManager;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.ModuleManagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TKOpenPluginManager {

    /**
     * Base MemoryStorage key; single-account login is saved under it, and each account type under
     * it plus "_" and the type.
     */
    public static final String KEY_ACCOUNT_INFO = "fxcAccountInfo";
    /**
     * Every account type passed to setupLoginInfo is added here so logout(null) can remove all
     * their keys; entries are never removed from the set.
     */
    private static final Set<String> accountTypeSet = new HashSet<>();
    /**
     * Receives actions from _notifyAction; when null, those actions are only recorded.
     */
    public static TKOpenDelegate s_delegate;
    /**
     * Copy-on-write lists let listeners register or unregister while a dispatch loop iterates its
     * own snapshot.
     */
    private static List<TKOpenLoginStateListener> loginStateListeners = new CopyOnWriteArrayList<>();
    private static List<WebPageEventListener> pageEventListeners = new CopyOnWriteArrayList<>();
    private static List<TKOpenMessageHandler> extMessageHandler = new CopyOnWriteArrayList<>();
    /**
     * Last content given to _notifyAction; setupLoginInfo copies it as the base of its login
     * message.
     */
    private static JSONObject s_temp_content;
    /**
     * Module named by the last _notifyAction; sendMessageToH5 reads it when its posted runnable
     * runs, not when it is posted.
     */
    private static String s_targetModule = null;
    @Deprecated
    public static boolean isWebViewCache = false; // 是否开启h5全局缓存

    public static void setDelegate(TKOpenDelegate delegate) {
        s_delegate = delegate;
    }

    /**
     * add LoginState Listener
     *
     * @param listener
     * @return true 添加成功
     */
    public static boolean addLoginStateListeners(TKOpenLoginStateListener listener) {
        // Not deduplicated: adding the same listener twice makes it run twice per dispatch, and
        // each remove takes out one copy.
        return loginStateListeners.add(listener);
    }

    /**
     * remove LoginState Listener
     *
     * @param listener
     * @return true 移除成功
     */
    public static boolean removeLoginStateListeners(TKOpenLoginStateListener listener) {
        return loginStateListeners.remove(listener);
    }

    /**
     * 注册WebView各声明周期的回调监听
     * @param listener
     * @return
     */
    public static boolean addPageEventListeners(WebPageEventListener listener) {
        return pageEventListeners.add(listener);
    }

    /**
     * 注销WebView各声明周期的回调监听
     * @param listener
     * @return
     */
    public static boolean removePageEventListeners(WebPageEventListener listener) {
        return pageEventListeners.remove(listener);
    }

    public static List<WebPageEventListener> getPageEventListeners() {
        return pageEventListeners;
    }

    /**
     * 扩展消息处理器，允许处理H5传递的自定义消息类型
     *
     * @param handler
     * @return
     */
    public static boolean registerMessageHandler(TKOpenMessageHandler handler) {
        return extMessageHandler.add(handler);
    }

    /**
     * 注销消息处理器
     *
     * @param handler
     * @return
     */
    public static boolean unregisterMessageHandler(TKOpenMessageHandler handler) {
        return extMessageHandler.remove(handler);
    }

    public static void start(Context context, String url, Map<String, String> params) {
        start(context, url, null, null, params);
    }

    public static void start(Context context, String url, OpenPluginOption option, Map<String, String> params) {
        start(context, url, option, null, params);
    }

    /**
     * 启动open plugin
     *
     * @param context       用于启动页面的context
     * @param url           启动的url
     * @param jsonParamsKey H5额外参数封装到json中，并提供该json的key
     * @param params        H5需要的额外参数
     */
    public static void start(Context context, String url, String jsonParamsKey, Map<String, String> params) {
        start(context, url, null, jsonParamsKey, params);
    }

    /**
     * 启动open plugin
     *
     * @param context       用于启动页面的context
     * @param url           启动的url
     * @param jsonParamsKey H5额外参数封装到json中，并提供该json的key
     * @param params        H5需要的额外参数
     */
    public static void start(Context context, String url, OpenPluginOption option, String jsonParamsKey, Map<String, String> params) {
        // ClickUtils decides, from the url and 1800, whether this start comes too soon after the
        // last one; if so nothing is saved or launched.
        if(ClickUtils.clickTooFast(url, 1800)){
            return;
        }
        if(params != null){
            try{
                MemoryStorage memoryStorage = new MemoryStorage();
                // Without a key, each non-null key is saved as its own MemoryStorage entry; with
                // one, all pairs go into one JSON string, e.g. {a=1, b=2} with key "ext" saves
                // "ext" as {"a":"1","b":"2"}.
                if(null == jsonParamsKey){
                    for(Map.Entry<String, String> entry : params.entrySet()){
                        String key = entry.getKey();
                        if(key != null){
                            memoryStorage.saveData(key, entry.getValue());
                        }
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    for(Map.Entry<String, String> entry : params.entrySet()){
                        String key = entry.getKey();
                        if(key != null){
                            jsonObject.put(key, entry.getValue());
                        }
                    }
                    memoryStorage.saveData(jsonParamsKey, jsonObject.toString());
                }
            } catch (Exception e){
                // A failure while saving is logged and the launch still goes on.
                Log.e("初始化SDK参数异常", e);
            }
        }
        //step0: 如果option为空，new OpenPluginOption
        if (option == null) {
            option = new OpenPluginOption();
        }
        //step1: 如果url有前缀tk_，则该值直接设置到option
        try{
            // Query values override what the caller set on option, since they are applied after it
            // is created or passed in.
            initOptionWithUrl(option, url);
        } catch (Exception e){
            Log.e("初始化url参数异常", e);
        }
        // step2: 启动activity
        Class clazz = null;
        try {
            // The v4 activity is tried first; the other class is loaded only when the v4 one is
            // not found.
            clazz = Class.forName("com.jalvirex.account.v4.android.ui.OpenMainActivity");
        } catch (ClassNotFoundException e) {
            Log.i("cannot fond v4 OpenMainActivity");

            try {
                clazz = Class.forName("com.jalvirex.android.ui.OpenMainActivity");
            } catch (ClassNotFoundException exception) {

            }
        }
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.putExtra("url", url);
        intent.putExtra("open_plugin_option", option);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Launch mode 1 adds SINGLE_TOP, so an OpenMainActivity already on top receives the intent
        // instead of a new instance being created.
        if (option.getLaunchMode() == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        AppStatusManager.getInstance().setAppStatus(0);
        context.startActivity(intent);

    }

    /**
     * 多账号登录
     *
     * @param accountType 账号类型
     * @param loginInfo
     */
    public static void setupLoginInfo(String accountType, Map<String, String> loginInfo) {
        Log.d("setup loginInfo , accountType = " + accountType);
        // Null or empty login data throws before anything is stored or sent.
        if (loginInfo == null || loginInfo.size() == 0) {
            throw new IllegalArgumentException("loginInfo == null");
        }
        if (accountType != null) {
            accountTypeSet.add(accountType);//记录有哪些账号被保存过
            // E.g. accountType "2" is stored under "fxcAccountInfo_2".
            String accountKey = KEY_ACCOUNT_INFO + "_" + accountType;
            MemoryStorage memoryStorage = new MemoryStorage();
            JSONObject jsonObject = new JSONObject(loginInfo);
            memoryStorage.saveData(accountKey, jsonObject.toString());
        } else {
            MemoryStorage memoryStorage = new MemoryStorage();
            JSONObject jsonObject = new JSONObject(loginInfo);
            memoryStorage.saveData(KEY_ACCOUNT_INFO, jsonObject.toString());
        }
        Log.d("save loginInfo success, accountType = " + accountType);
        try {
            // Copied through toString so adding actionType and accountType leaves s_temp_content
            // unchanged; with no prior action the message starts empty.
            JSONObject msg = (s_temp_content != null) ? new JSONObject(s_temp_content.toString()) : new JSONObject();
            // actionType "1" marks a login here, "2" a logout and "4" a skin change in the methods
            // below.
            msg.put("actionType", "1");
            if(accountType != null){
                msg.put("accountType", accountType);
            }
            sendMessageToH5(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单账号登陆
     *
     * @param loginInfo
     */
    public static void setupLoginInfo(Map<String, String> loginInfo) {
        setupLoginInfo(null, loginInfo);
    }

    public static void logout(String accountType) {
        // With no type, the base key and every recorded account key are removed; with a type, only
        // that type's key is removed.
        if (accountType == null) {
            (new MemoryStorage()).removeData(KEY_ACCOUNT_INFO);
            //同时清除登录账号Map里的所有账号信息
            if(accountTypeSet.size() > 0){
                for(String key : accountTypeSet){
                    String accountKey = KEY_ACCOUNT_INFO + "_" + key;
                    (new MemoryStorage()).removeData(accountKey);
                }
            }
        } else {
            String accountKey = KEY_ACCOUNT_INFO + "_" + accountType;
            (new MemoryStorage()).removeData(accountKey);
        }
        // Unlike setupLoginInfo, the logout message starts empty and holds only actionType and,
        // when given, accountType.
        JSONObject msg = new JSONObject();
        try {
            msg.put("actionType", "2");
            if(accountType != null){
                msg.put("accountType", accountType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(msg);
    }

    public static void logout() {
        logout(null);
    }

    /**
     * 修改皮肤
     *
     * @param skinType
     */
    public static void changeSkin(String skinType) {
        // The skin is set before the message is posted.
        TKOpenPluginConfig.setSkin(skinType);
        JSONObject msg = new JSONObject();
        try {
            msg.put("actionType", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(msg);
    }

    public static void _notifyAction(Context context, JSONObject content) {
        s_temp_content = content;
        s_targetModule = content.optString("moduleName");
        // The content and module are recorded even without a delegate, so later login, logout and
        // skin messages still target that module.
        if (s_delegate != null) {
            String actionType = content.optString("actionType");
            JSONObject params = content.optJSONObject("params");
            s_delegate.onStartAction(context, actionType, params);
        }
    }

    public static boolean _notifyLoginTimeout(Context context, String message) {
        if (loginStateListeners != null && loginStateListeners.size() > 0) {
            boolean result = false;
            // Every listener is called even after one returns true; the result is true if any
            // listener returned true.
            for (TKOpenLoginStateListener l : loginStateListeners) {
                if (l.onLoginTimeout(context, message))
                    result = true;
            }
            return result;
        } else {
            return false;
        }
    }

    private static void sendMessageToH5(final JSONObject msg) {
        // With no known target module, the message goes to every registered module that is a
        // BaseWebFragment.
        if (s_targetModule == null || ModuleManagerCompat.getModule(s_targetModule) == null) {
            Log.e("targetModule == null");
            // Both branches post to the framework handler, so sending happens later on that
            // handler's thread, not inside this call.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ModuleEntry> list = ModuleManager.getInstance().getAllModule();
                    AppMessage message = new AppMessage(s_targetModule, 60098, msg);
                    for (ModuleEntry entry : list) {
                        IModule module = entry.getModule();
                        if(module != null && module instanceof BaseWebFragment){
                            BaseWebFragment webFragment = (BaseWebFragment) module;
                            webFragment.sendMessageToH5(message);
                            Log.d("send Message60098 to H5, on module =" + entry.getModuleName());
                        }
                    }
                }
            });
        } else {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppMessage message = new AppMessage(s_targetModule, 60098, msg);
                    BaseWebFragment fragment = (BaseWebFragment) ModuleManagerCompat.getModule(s_targetModule);
                    fragment.sendMessageToH5(message);
                    Log.d("60098 notify H5 =" + message.getContent());
                }
            });
        }
    }

    /**
     * Forwards the page event to each registered listener in order; the other page-event methods
     * below work the same way.
     */
    public static void onPageStarted(View webView, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageStarted(webView, url);
            }
        }
    }

    public static void onPageFinished(View webView, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageFinished(webView, url);
            }
        }
    }

    public static void onError(View webView, int errorCode, String description, String failingUrl) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onError(webView, errorCode, description, failingUrl);
            }
        }
    }

    public static void onErrorPageBack(View webView) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onErrorPageBack(webView);
            }
        }
    }

    public static void onReload(View webView) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onReload(webView);
            }
        }
    }

    public static void onUrlLoading(View webView, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onUrlLoading(webView, url);
            }
        }
    }

    /**
     * This list is copy-on-write, so the dispatch methods below iterate a snapshot without the
     * lock.
     */
    private static final List<Application.ActivityLifecycleCallbacks> mLifecycleCallbacks = new CopyOnWriteArrayList<>();

    public static void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks listener) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.add(listener);
        }
    }

    public static void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks listener) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.remove(listener);
        }
    }

    /**
     * Forwards the lifecycle event to each registered callback; the methods below do the same for
     * the other events.
     */
    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    public static void onActivityStarted(Activity activity) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityStarted(activity);
            }
        }
    }

    public static void onActivityResumed(Activity activity) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityResumed(activity);
            }
        }
    }

    public static void onActivityPaused(Activity activity) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityPaused(activity);
            }
        }
    }

    public static void onActivityStopped(Activity activity) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityStopped(activity);
            }
        }
    }

    public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        if (mLifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callbacks : mLifecycleCallbacks) {
                callbacks.onActivityDestroyed(activity);
            }
        }
    }

    /**
     * 扩展自定义消息协议处理
     *
     * @param activity
     * @param message
     * @param targetModule
     * @return 返回消息处理结果，会立即回传给H5
     */
    public static String onHandlerMessage(Context activity, AppMessage message, BaseWebFragment targetModule) {
        // Handlers are asked in registration order and the first non-null result is returned;
        // later handlers are not called, and null means none returned a result.
        if (extMessageHandler != null && extMessageHandler.size() > 0) {
            for (TKOpenMessageHandler handler : extMessageHandler) {
                String result = handler.handlerMessage(activity, message, targetModule);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private static void initOptionWithUrl(OpenPluginOption option, String url){
        if(null == url){
            return;
        }

        Log.d("initOptionWithUrl : " + url);
        Uri uri = Uri.parse(url);
        Set<String> names = getQueryParameterNames(uri.getQuery());
        // Names are checked with getQueryParameterNames first, so only keys present in the URL
        // change the option; values come from Uri.getQueryParameter.
        if(names.contains("tk_moduleName")){
            String tk_moduleName = uri.getQueryParameter("tk_moduleName");
            // The value "UUID" asks for a random module name, giving each such launch its own
            // module.
            if("UUID".equals(tk_moduleName)){//取值为UUID时生成随机模块名
                option.setModuleName(String.valueOf(UUID.randomUUID()));
            } else {
                option.setModuleName(tk_moduleName);
            }
        }

        if(names.contains("tk_title")){
            String tk_title = uri.getQueryParameter("tk_title");
            option.setTitle(tk_title);
        }

        if(names.contains("tk_titleColor")){
            String tk_titleColor = uri.getQueryParameter("tk_titleColor");
            // A missing "#" is added, e.g. tk_titleColor=ff0000 becomes "#ff0000"; the button and
            // status colors below follow the same rule.
            if(!tk_titleColor.startsWith("#")){
                tk_titleColor = "#" + tk_titleColor;
            }
            option.setTitleColor(tk_titleColor);
        }

        if(names.contains("tk_btnColor")){
            String tk_btnColor = uri.getQueryParameter("tk_btnColor");
            if(!tk_btnColor.startsWith("#")){
                tk_btnColor = "#" + tk_btnColor;
            }
            option.setBtnColor(tk_btnColor);
        }

        if(names.contains("tk_statusColor")){
            String tk_statusColor = uri.getQueryParameter("tk_statusColor");
            if(!tk_statusColor.startsWith("#")){
                tk_statusColor = "#" + tk_statusColor;
            }
            option.setStatusColor(tk_statusColor);
        }

        if(names.contains("tk_statusStyle")){
            String tk_statusStyle = uri.getQueryParameter("tk_statusStyle");
            option.setStatusStyle(tk_statusStyle);
        }

        if(names.contains("tk_isChangeTitle")){
            String tk_isChangeTitle = uri.getQueryParameter("tk_isChangeTitle");
            // Opt-in flags like this one are true only for "1"; any other value sets false.
            option.setChangeTitle("1".equals(tk_isChangeTitle));
        }

        if(names.contains("tk_isShowCloseBtn")){
            String tk_isShowCloseBtn = uri.getQueryParameter("tk_isShowCloseBtn");
            option.setShowCloseBtn("1".equals(tk_isShowCloseBtn));
        }

        if(names.contains("tk_isShowBackBtn")){
            String tk_isShowBackBtn = uri.getQueryParameter("tk_isShowBackBtn");
            // Default-on flags like this one, tk_isTKH5 and tk_isUseCache are false only for "0";
            // any other value sets true.
            option.setShowBackBtn(!"0".equals(tk_isShowBackBtn));//默认显示
        }

        if(names.contains("tk_isUseFullScreenH5")){
            String tk_isUseFullScreenH5 = uri.getQueryParameter("tk_isUseFullScreenH5");
            option.setUseFullScreenH5("1".equals(tk_isUseFullScreenH5));
        }

        if(names.contains("tk_isTKH5")){
            String tk_isTKH5 = uri.getQueryParameter("tk_isTKH5");
            option.setTKH5(!"0".equals(tk_isTKH5));
        }

        if(names.contains("tk_isUseCache")){
            String tk_isUseCache = uri.getQueryParameter("tk_isUseCache");
            option.setWebViewCache(!"0".equals(tk_isUseCache));
        }

        if(names.contains("tk_isSupportReInitH5")){
            String tk_isSupportReInitH5 = uri.getQueryParameter("tk_isSupportReInitH5");
            option.setSupportReInitH5("1".equals(tk_isSupportReInitH5));
        }

        if(names.contains("tk_isPullRefresh")){
            String tk_isPullRefresh = uri.getQueryParameter("tk_isPullRefresh");
            option.setSupportPullrefresh("1".equals(tk_isPullRefresh));
        }
    }

    /**
     * Splits the raw query on '&' and takes each segment up to its first '=' as a decoded name,
     * keeping first-seen order and dropping duplicates; e.g. "a=1&b&c=x=y&a=2" gives {a, b, c},
     * and a null query gives an empty set.
     */
    public static Set<String> getQueryParameterNames(String query){
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An '=' past this segment's end belongs to a later pair, so the whole segment is
            // taken as the name.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // A trailing '&' ends the loop, e.g. "a=1&" gives only {a}.
            start = end + 1;
        } while (start < query.length());

        return names;
    }

    /**
     * Returns the undecoded value of the first pair whose raw name equals key, "" when that name
     * has no '=', and null when it is absent or query is null; e.g. in "a=1&b&a=2", "a" gives "1"
     * and "b" gives "".
     */
    public String getQueryParameter(String key, String query) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (query != null) {
            final int encodedLength = query.length();
            int encodedNameStart = 0;
            while (true) {

                int encodedNameEnd = query.indexOf('&', encodedNameStart);
                if (encodedNameEnd == -1) {
                    encodedNameEnd = encodedLength;
                }

                int equalsIndex = query.indexOf('=', encodedNameStart);
                if (equalsIndex > encodedNameEnd || equalsIndex == -1) {
                    equalsIndex = encodedNameEnd;
                }

                // Comparing lengths first makes regionMatches test only whole names, so key "a"
                // does not match "ab=1".
                int encodedNameLength = equalsIndex - encodedNameStart;
                if (encodedNameLength == key.length()
                        && query.regionMatches(encodedNameStart, key, 0,
                        key.length())) {
                    if (equalsIndex == encodedNameEnd) {
                        return "";
                    } else {
                        int encodedValueStart = equalsIndex + 1;
                        return query.substring(encodedValueStart, encodedNameEnd);
                    }
                }

                // This segment reached the end of the query, so it was the last one.
                if (encodedNameEnd == encodedLength) {
                    break;
                }
                encodedNameStart = encodedNameEnd + 1;
            }
        }
        return null;
    }
}
