/*
 * Starts a video witness session when the page asks for one. It replies at once with whether
 * record-audio and camera permissions are already held. Once the user grants them, it launches a
 * video activity on the framework's handler. Content whose version is "3.0" (the default) goes
 * through startVideo3: it checks the user fields, registers a VideoReceiver and opens the V3
 * activity. Any other version is mapped by Gson into an IntentTransformer, and its videoType picks
 * the activity class. VideoReceiver turns the V3 activity's result broadcast into message 60051
 * for the named module, then unregisters itself.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60005 extends BaseMessageHandler{

    /**
     * Returns before any activity starts. The returned array holds one element: 1 if both
     * permissions were held when the call arrived, otherwise 0. So the caller sees the state
     * before the permission prompt, not after it.
     */
    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        // 防重复请求
        if(ClickUtils.clickTooFast("Message60005", 2000)){
            return MessageManager.getInstance(context).buildMessageReturn(1,"重复调用",null);
        }
        JSONObject content = appMessage.getContent();
        // A missing version counts as "3.0", so only content that names another version reaches
        // the IntentTransformer path below.
        String version = content.optString("version", "3.0");
        JSONArray array = new JSONArray();
        String[] powers = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };
        if (PermissionTools.hasPowers(powers,context)) {
            array.put(1);
        }else{
            array.put(0);
        }
        if("3.0".equals(version)){
            // startVideo3 returns null once its checks pass and the permission prompt is queued. A
            // non-null string is an error reply it has already built, and it is passed back
            // unchanged.
            String error = startVideo3(context, content);
            if (error != null) {
                return error;
            }
            return MessageManager.getInstance(context).buildMessageReturn(1, null, array);
        }
        // Gson fills IntentTransformer fields from content keys of the same name. The whole object
        // later travels to the activity as the INTENT_TRANS_PARAMS extra.
        final IntentTransformer intentTransformer = new Gson().fromJson(content.toString(),IntentTransformer.class);
        //自定义开启指定模块
        if(!TextUtils.isEmpty(appMessage.getTargetModule())){
            // A non-empty target module on the message replaces any moduleName from the content,
            // so the moduleName check below sees the override.
            intentTransformer.setModuleName(appMessage.getTargetModule());
        }
        final HashMap<String, String> paramsMap = new HashMap<>();
        // Copies each top-level content key whose string form is non-empty into paramsMap. Numbers
        // and nested objects arrive as their string text. For example, {"url":"a","x":""} yields
        // only url=a.
        for (Iterator it = content.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = content.optString(key);
            if (!TextUtils.isEmpty(value)) {
                paramsMap.put(key, value);
            }
        }

        final String url = intentTransformer.getUrl();
        // url and moduleName are both required on this path. A missing one shows a toast and
        // returns code -60005 before any permission prompt is shown.
        if(TextUtils.isEmpty(url)){
            Common.tips(context, "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "url不能为空", null);
        }

        final String moduleName = intentTransformer.getModuleName();
        if(TextUtils.isEmpty(moduleName)){
            Common.tips(context, "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "moduleName不能为空", null);
        }
        final String isNewView = content.optString("isNewView");
        NetWorkRequestCompat.initFromH5Message(appMessage);
        // onGrant runs only when the permissions are granted. The denial text given to
        // AbsPermissionCallback comes from the TK_PERMISSION_DENIED_60005 string resource.
        PermissionTools.showPermissionDescription(context, powers, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60005")) {
            @Override
            public void onGrant() {
                super.onGrant();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("funcNo", 60059);
                    jsonObject.put("error_no",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //返回h5，权限申请成功
                AppMessage appMessage = new AppMessage(60059,jsonObject);
                MessageManager.getInstance(context).sendMessage(appMessage);

                // The launch is queued on the framework's handler instead of running inside
                // onGrant, so it comes after the 60059 message has been sent.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String className = null;
                        // videoType "0" or "tchat" (any letter case) selects the tchat classes,
                        // and "2" and "3" each name a class of their own. Anything else, including
                        // a null videoType, takes the default branch. In the tchat and default
                        // branches, isNewView "0" picks the New variant. For example, videoType
                        // "TCHAT" with isNewView "1" opens TChatQueueWitnessActivity.
                        if("0".equals(intentTransformer.getVideoType()) || "tchat".equalsIgnoreCase(intentTransformer.getVideoType())){
                            //0 走tchat
                            className = "0".equals(isNewView) ? "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew" : "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity";
                        }else if("2".equals(intentTransformer.getVideoType())){
                            //2走云房间
                            className = "com.jalvirex.fxc.cloudroomvideo.video.queue.TChatQueueWitnessActivity";
                        } else if("3".equals(intentTransformer.getVideoType())){
                            //3走 trtc
                            className = "com.jalvirex.fxc.trtc.TrtcQueueActivity";
                        }else{
                            //默认anychat
                            className = "0".equals(isNewView) ? "com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivityNew" : "com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivity";
                        }
                        // Request code 60051 passed to startActivityForCallback is the same number
                        // VideoReceiver uses for its result message on the V3 path.
                        Intent intent = new Intent();
                        intent.putExtra("intent_all_params", paramsMap);
                        intent.setClassName(context, className);
                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS,intentTransformer);
                        startActivityForCallback(context, intent, 60051);
                    }
                });
            }
        });
        // Sent straight back while the permission prompt and the activity launch carry on
        // asynchronously.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, array);
    }


    /**
     * Loads ConfigStore, then checks userId, userName, orgId and url in that order. It returns a
     * code-0 error reply naming only the first one that is empty. On success it returns null and
     * leaves the launch to the permission callback.
     */
    private String startVideo3(final Context context,JSONObject content){
        // Runs on every call, before validation, so the configuration_v3 XML resource is read even
        // when the request is then rejected.
        ConfigStore.initialize(context.getResources().getXml(ResourceUtil.getResourceID(context, "xml", "configuration_v3")));
        String userId = content.optString("userId");
        String userName = content.optString("userName");
        String orgId = content.optString("orgId");
        String jsessionId = content.optString("jsessionId");
        String netWorkStatus = content.optString("netWorkStatus");
        String url = content.optString("url");
        String userType = content.optString("userType","1");
        String securitiesName = content.optString("securitiesName");
        String isShowOccupationNumber = content.optString("isShowOccupationNumber","false");
        String isHiddenServiceName = content.optString("isHiddenServiceName","1");
        String isHiddenCleanTip = content.optString("isHiddenCleanTip","1");
        String isHiddenUpDown = content.optString("isHiddenUpDown","1");
        String appId = content.optString("appId",null);
        String ext_type =  content.optString("ext_type",null);
        String videoNotice =  content.optString("videoNotice","视频见证中");   //视频见证中心提示语
        final String moduleName = content.optString("moduleName","open");//模块名称

        String mainColor = content.optString("mainColor");//主色调
        String isRejectToH5 = content.optString("isRejectToH5");
        String isNewView = content.optString("isNewView");//是否启用新的视频V3页面，0是启用 1是不使用
        String queueLocationMsg = content.optString("queueLocationMsg");

        // These replies use code 0, while the other path uses -60005 for its missing fields.
        if (TextUtils.isEmpty(userId)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "userId不能为空", null);
        }
        if (TextUtils.isEmpty(userName)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "userName不能为空", null);
        }
        if (TextUtils.isEmpty(orgId)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "orgId不能为空", null);
        }
        if (TextUtils.isEmpty(url)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空", null);
        }


        PermissionTools.showPermissionDescription(context, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60005")) {
            @Override
            public void onGrant() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("funcNo", 60059);
                    jsonObject.put("error_no",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //返回h5，权限申请成功
                AppMessage appMessage = new AppMessage(60059,jsonObject);
                MessageManager.getInstance(context).sendMessage(appMessage);
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A new receiver is registered for each granted launch and removes itself
                        // after the first matching broadcast. On Android 13 and later it is
                        // registered as not exported, so only broadcasts from within the app reach
                        // it.
                        VideoReceiver receiver = new VideoReceiver();
                        IntentFilter intentFilter = new IntentFilter("com.jalvirex.mobile.video");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(receiver, intentFilter);
                        }
                        Intent intent = new Intent();
                        intent.setClassName(context,"com.jalvirex.fxc.evsavel.v3.activities.ApplyVideoActivityNew");
                        // userName is put under both "username" and "user_name", so the activity
                        // can read either key.
                        intent.putExtra("username", userName);
                        intent.putExtra("user_id", userId);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("org_id", orgId);
                        intent.putExtra("jsessionid", jsessionId);
                        intent.putExtra("url", url);
                        intent.putExtra("netWorkStatus", netWorkStatus);
                        context.startActivity(intent);
                    }
                });

            }
        });

        return null;
    }

    /**
     * Receives the V3 activity's result broadcast and forwards it as message 60051 to the module
     * named in the broadcast, or to "open" when none is given.
     */
    public static class VideoReceiver extends BroadcastReceiver{
        public static final String ACTION_VIDEO_RESULT = "com.jalvirex.mobile.video";
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_VIDEO_RESULT.equals(intent.getAction())) {
                String data = intent.getStringExtra("data");
                String msg = intent.getStringExtra("message");
                String moduleName = intent.getStringExtra("moduleName");
                if(TextUtils.isEmpty(moduleName)) {
                    moduleName = "open";
                }
                // "data" is compared with the system config values CHECK_SUCCESS, CHECK_FAILED and
                // CHECK_REJECT, giving videoFlag "0", "1" or "2". A null or unmatched data leaves
                // videoFlag out, so only "message" is present.
                String CHECK_SUCCESS = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_SUCCESS");
                String CHECK_FAILED = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_FAILED");
                String CHECK_REJECT = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_REJECT");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", msg);
                    AppMessage appMessage = new AppMessage(moduleName, 60051, jsonObject);

                    if(data != null) {
                        if(data.equals(CHECK_SUCCESS)) {
                            jsonObject.put("videoFlag", "0");
                        }else if(data.equals(CHECK_FAILED)) {
                            jsonObject.put("videoFlag", "1");
                        }else if(data.equals(CHECK_REJECT)) {
                            jsonObject.put("videoFlag", "2");
                        }
                    }
                    Log.e("asos", jsonObject.toString());

                    MessageManager.getInstance(context).sendMessage(appMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregisters after the first matching broadcast, so each registration handles one
                // result. It has its own try so that an unregister exception is printed and
                // ignored.
                try {
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
