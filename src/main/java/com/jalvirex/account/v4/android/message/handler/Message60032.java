/*
 * Takes a credential photo, either from the camera screen or from the gallery. The whole message
 * content is turned into an IntentTransformer with Gson, its module name is overridden by the
 * message's target module, and imgType must be present. With action "phone" the gallery picker
 * opens directly. Any other action asks for camera permission and then opens
 * CredentialsPhotoActivity with the transformer as an extra. Both paths answer asynchronously
 * under Constant.FUNCTION_60050, while the synchronous reply is code 1.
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

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.activitys.CredentialsPhotoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Message60032 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        //防重复点击
        if (ClickUtils.clickTooFast(Message60032.class.getSimpleName(), 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        JSONObject content = appMessage.getContent();
        // Gson fills the transformer's fields from JSON keys with the same names and skips keys
        // that have no matching field.
        final IntentTransformer transformer = new Gson().fromJson(content.toString(), IntentTransformer.class);
        // Applied before validation, so a target module always overrides any moduleName given in
        // the content.
        if (!TextUtils.isEmpty(appMessage.getTargetModule())) {
            transformer.setModuleName(appMessage.getTargetModule());
        }

        // An empty or missing imgType shows a tip and returns -60013 at once; no permission prompt
        // or picker appears.
        if (TextUtils.isEmpty(transformer.getImgType())) {
            Common.tips(context, "imgType不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "imgType不能为空", null);
        }

        NetWorkRequestCompat.initFromH5Message(appMessage);
        // The gallery path asks for no camera permission here.
        if ("phone".equals(transformer.getAction())) {
            selectPhoto(context, transformer);
        } else {
            PermissionTools.showPermissionDescription(context, new String[]{Manifest.permission.CAMERA},
                    new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60032")) {
                        @Override
                        public void onGrant() {
                            // The launch is posted to the initializer's shared handler to run
                            // later, instead of running inside the permission callback itself.
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    if ("phone".equals(transformer.getAction())) {
                                        selectPhoto(context, transformer);
                                    } else {
                                        intent.setClass(context, CredentialsPhotoActivity.class);
                                        // The whole transformer travels as a single extra, so the
                                        // activity sees every content option, not a chosen subset.
                                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                        // Shares FUNCTION_60050 with the gallery path, so both
                                        // ways reply under the same function number.
                                        startActivityForCallback(context, intent, Constant.FUNCTION_60050);
                                    }
                                }
                            });
                        }
                    });
        }
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * 从相册中选照片
     *
     * @param context
     */
    private void selectPhoto(final Context context, final IntentTransformer transformer) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        // Request code 2 is checked again in the callback below, so both must change together.
        ActivityHelper.startActivityForResult(context, intent, 2, new ActivityHelper.ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 本地相册
                if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                    // 照片的原始资源地址
                    Uri uri = data.getData();
                    // The image is loaded within 800×800 bounds. If loading fails, the method
                    // returns without sending any reply.
                    Bitmap returnedBitmap = BitmapUtils.loadBitmapWithUri(context, uri, 800, 800);
                    if (null == returnedBitmap) {
                        return;
                    }

                    // 转成Base64
                    String photoBase64 = "data:image/jpg;base64,";
                    // The result is a data URI: the fixed JPEG prefix followed by the Base64 of
                    // the bitmap compressed to transformer.getCompressSize().
                    photoBase64 += BitmapUtils.compressBitmapSizeWithBase64(returnedBitmap, transformer.getCompressSize());

                    JSONObject result = new JSONObject();
                    try {
                        // imgType "4" puts the image under frontBase64, "5" under backBase64, and
                        // any other value under base64. All three set error_no "0".
                        if ("4".equals(transformer.getImgType())) {
                            result.put("error_no", "0");
                            result.put("frontBase64", photoBase64);
                        } else if ("5".equals(transformer.getImgType())) {
                            result.put("error_no", "0");
                            result.put("backBase64", photoBase64);
                        } else {
                            result.put("error_no", "0");
                            result.put("base64", photoBase64);
                        }

                        // imgType is echoed back so the caller can match the image to its request.
                        result.put("imgType", transformer.getImgType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    returnMessageResultAsync(result, Constant.FUNCTION_60050);
                } else if (resultCode == 0) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("error_no", "-1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    returnMessageResultAsync(result, Constant.FUNCTION_60050);
                }
            }
        });
    }

}
