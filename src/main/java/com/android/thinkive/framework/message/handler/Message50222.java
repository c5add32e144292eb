/*
 * Lets a caller pick a phone contact and returns that contact's name and phone number
 * asynchronously. handlerMessage stores the message and activity in fields, registers a listener
 * with TkCallbackManager and starts PluginTempActivity for a result; it then returns code 1 at
 * once. When the listener later gets the result Intent, it checks READ_CONTACTS and requests it if
 * needed. It then reads the contact through getContacts, sends the JSON to both native and JS
 * callbacks, and unregisters this message's handler. The listener reads the fields through the
 * getters, so a second message on the same instance before the result arrives replaces the message
 * the answer goes to.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.MessageService;
import com.android.thinkive.framework.message.PluginTempActivity;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通讯录联系人
 */
public class Message50222 implements IMessageHandler {

    /**
     * Used both as the activity request code and as the msgId extra for PluginTempActivity.
     */
    public static final int REQUEST_CODE = 50222;
    private Activity mActivity = null;
    private AppMessage mAppMessage = null;

    public Activity getActivity() {
        return mActivity;
    }

    public AppMessage getAppMessage() {
        return mAppMessage;
    }

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        mAppMessage = message;
        // With a non-Activity context nothing is registered or launched, yet code 1 is still
        // returned, so the caller gets no later callback.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            //在跳转通讯录页面前，先把callback函数缓存起来
            final String callbackId = TkCallbackManager.getInstance().register(new TkCallbackManager.OnCallbackListener<Intent>() {

                @Override
                public void onCallback(final Intent intent, Map backData) {
                    // The permission check uses the application context from the initializer,
                    // while the request itself needs the stored Activity.
                    if (!TKPermission.isGranted("android.permission.READ_CONTACTS", JalvirexInitializer.getInstance().getContext())) { //当前应用未授权
                        TKPermission.with(getActivity())
                                .callback(new IPermissionCallback() {
                                    @Override
                                    public void onGrant() {
                                        getContacts(getActivity(),getAppMessage(),intent);
                                    }

                                    // On denial nothing is sent back, so the JS side never
                                    // receives a callback for this message.
                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }

                                    @Override
                                    public void needShowRationale(List<String> permissions) {
                                    }
                                })
                                .permissions(new String[]{"android.permission.READ_CONTACTS"})
                                .request();
                    } else {
                        getContacts(getActivity(),getAppMessage(),intent);
                    }
                }
            });
            //启动通讯录
            Intent intent = new Intent(context, PluginTempActivity.class);
            intent.putExtra("msgId", REQUEST_CODE);
            // The id returned by register above is passed along with the launch.
            intent.putExtra("callbackId", callbackId);
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        }
        return MessageManager.getInstance().buildMessageReturn(1,null,null);
    }

    /**
     * Reads the first row of the contact URI in the result Intent and looks up its phone numbers
     * by contact id. It returns silently when the Intent, its data or the first row is missing, in
     * which case no callback is sent and the handler is not removed.
     */
    private void getContacts(Activity context, AppMessage mAppMessage, Intent intent) {
        if (intent == null) return;
        if (intent.getData() == null) return;

        Uri contactData = intent.getData();
        Cursor cursor = context.getContentResolver().query(contactData, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String num = "";
            // HAS_PHONE_NUMBER is stored as a string flag: "1" maps to "true" and then true, and
            // any other value such as "0" gives false, so the phone lookup is skipped.
            if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
                //获取联系人电话
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phones != null) {
                    // Each row overwrites num, so with several numbers only the last row's number
                    // is returned. For two rows "111" then "222", the phone is "222".
                    while (phones.moveToNext()) {
                        num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }
            }
            cursor.close();

            // The result has the shape {"name": ..., "phone": ...}; phone stays "" when the
            // contact has no number.
            JSONObject obj = new JSONObject();
            try {
                obj.put("name",name);
                obj.put("phone",num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MessageManager.getInstance().onNativeCallback(mAppMessage, obj);
            MessageManager.getInstance().onJsAsynCallback(mAppMessage, obj);
            // The handler is removed only after both callbacks have been sent.
            MessageService.getInstance().removeMsgHandler(mAppMessage.getMsgId() + "");
        }
    }
}
