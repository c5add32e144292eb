/*
 * Saves a base64 image sent by H5 as a PNG in the public Pictures folder. The handler checks the
 * data and the name, then replies with code 1 at once. After storage permission is granted, it
 * posts saveBitmap to the framework handler. saveBitmap decodes the image, refuses names that
 * resolve outside the folder, and writes the file. It then registers the file with MediaStore and
 * a media-scan broadcast, reporting the outcome only through toasts and tips.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 保存图片到相册
 * </pre>
 */
public class Message60017 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject jsonObject = message.getContent();

        // Only the part after the first comma is kept, as in a data URL:
        // "data:image/png;base64,AAAA" gives "AAAA", and input with no comma yields "", which is
        // rejected below.
        String[] base64Parts = jsonObject.optString("base64").split(",");
        final String base64 = base64Parts.length > 1 ? base64Parts[1] : "";
        final String fileName = jsonObject.optString("fileName");
        if (base64.isEmpty()) {
            Common.tips(context, "图片数据不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001401, "图片数据不能为空", null);
        }

        if (fileName.isEmpty()) {
            Common.tips(context, "图片名称不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "图片名称不能为空", null);
        }
        PermissionTools.showPermissionDescription(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new AbsPermissionCallback(context, ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60017")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmap(context, base64, fileName);
                    }
                });
            }
        });
        // The reply does not wait for the permission prompt or the save, so code 1 says nothing
        // about whether the file was written.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    private void saveBitmap(Context context, String base64, String fileName) {
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64);
        String path;
        try {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        } catch (Exception e) {
            Toast.makeText(context, "保存图片失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extension is always added, so "photo" becomes "photo.png" and a name already ending
        // in ".png" gets a second one.
        fileName = fileName + ".png";
        // The check runs after the extension is added, so a name like "../x" (resolving as
        // "../x.png") is refused before anything is written.
        if (!isInsideDirectory(path, fileName)) {
            Common.tips(context, "图片保存失败！");
            return;
        }
        String filePath = BitmapUtils.saveBitmap(bitmap, path, fileName);
        // An empty path from BitmapUtils.saveBitmap is treated as a failed save.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            try {
                // 通知图库更新
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "图片已保存至：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Common.tips(context, "图片保存失败！");
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The separator added
     * to the base stops a sibling such as "Pictures2" from matching "Pictures". A target equal to
     * the folder itself also fails, and so does any IOException.
     */
    private static boolean isInsideDirectory(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
