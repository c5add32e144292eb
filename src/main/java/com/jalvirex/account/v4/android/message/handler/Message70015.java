/*
 * Handles an H5 request for an image. It first turns away rapid repeats and checks eight required
 * fields. It then reports whether the needed permissions are already held and asks for them. Once
 * they are granted, action "phone" opens an image picker and any other action opens the camera;
 * both are started through ActivityHelper with request code 2. The picked or captured bitmap goes
 * back to the page as a base64 data URL in a new message 60050, so the immediate reply carries
 * only the permission state.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the page take a photo, or pick an image from the album with action "phone"; the base64 result
 * comes back later as a separate message 60050, not in this reply.
 */
public class Message70015 extends BaseMessageHandler {

    private IntentTransformer transformer;

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {

        //快速双击处理
        if(ClickUtils.clickTooFast("70015",2000)){
            // When ClickUtils.clickTooFast reports a repeat for key "70015" with limit 2000, the
            // call returns code 1 with the text "重复调用" and requests nothing.
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(1, "重复调用",null);
            return errorMessage;
        }

        JSONObject obj = appMessage.getContent();
        // The fields are checked in this order and the first empty one sets the message, returned
        // with code 0. A missing key counts as empty because optString yields "".
        if(TextUtils.isEmpty(obj.optString("businessType"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "businessType不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("clientId"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "clientId不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("userToken"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "userToken不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("imgType"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "imgType不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("photoType"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "phototype不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("action"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "action不能为空",null);
            return errorMessage;
        }if(TextUtils.isEmpty(obj.optString("url"))){
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空",null);
            return errorMessage;
        }
        if (TextUtils.isEmpty(obj.optString("moduleName"))) {
            String errorMessage = MessageManager.getInstance(context).buildMessageReturn(0, "moduleName不能为空", null);
            return errorMessage;
        }

        JSONArray array = new JSONArray();
        /**1、检测权限**/
        if("phone".equals(obj.optString("action"))){
            String[] permission2 = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // The 1 or 0 reflects the permissions before the request, so the reply does not show
            // what the user then chooses.
            if(PermissionTools.hasPowers(permission2,context)){
                array.put(1);
            }else{
                array.put(0);
            }
            PermissionTools.showPermissionDescription(context, permission2, new AbsPermissionCallback(context,
                    ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60013")) {
                @Override
                public void onGrant() {
                    super.onGrant();
                    selectPhoto(context,obj);
                }
            });
        }else{
            String[] permission1 = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            if(PermissionTools.hasPowers(permission1,context)){
                array.put(1);
            }else{
                array.put(0);
            }
            PermissionTools.showPermissionDescription(context, permission1, new AbsPermissionCallback(context,
                    ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60013")) {
                @Override
                public void onGrant() {
                    super.onGrant();
                    takePhoto(context,obj);
                }
            });
        }

        String resultMessage = MessageManager.getInstance(context).buildMessageReturn(1, null, array);
        return resultMessage;
    }

    /**
     * Waits through ActivityHelper for request code 2 with RESULT_OK, then loads the chosen URI as
     * a bitmap, passing 800 and 800 as size arguments. A cancelled pick or a null bitmap sends no
     * 60050 at all.
     */
    private void selectPhoto(final Context context, final JSONObject obj) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }

        ActivityHelper.startActivityForResult(context, intent, 2, new ActivityHelper.ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 2) {
                        Uri uri = data.getData();
                        Bitmap bitmap = BitmapUtils.loadBitmapWithUri(context, uri, 800, 800);
                        if (bitmap != null) {
                            JSONObject json = new JSONObject();
                            try {
                                // The payload repeats funcNo 60050 with error_no 0. The
                                // "data:image/jpg;base64," prefix makes the string a data URL that
                                // the page can use as an image source.
                                json.put("funcNo", 60050);
                                json.put("error_no", 0);
                                json.put("base64", "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppMessage appMessage = new AppMessage(60050, json);
                            // sendMessage delivers the image outside the original reply, which was
                            // returned before the picker opened.
                            MessageManager.getInstance(context).sendMessage(appMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the camera with request code 2 and returns the photo it hands back (its "data" extra)
     * as message 60050.
     */
    private void takePhoto(final Context context, final JSONObject obj) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ActivityHelper.startActivityForResult(context, intent, 2, new ActivityHelper.ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 2) {
                        // With no output URI set, the camera returns only a small bitmap in the
                        // "data" extra, so the base64 sent is that bitmap, not a full-size photo.
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                        if (bitmap != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("funcNo", 60050);
                                json.put("error_no", 0);
                                json.put("base64","data:image/jpg;base64,"+BitmapUtils.bitmapToBase64(bitmap));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppMessage appMessage = new AppMessage(60050, json);
                            MessageManager.getInstance(context).sendMessage(appMessage);
                        }
                    }
                }
            }
        });
    }
}
