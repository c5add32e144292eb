/*
 * Saves a base64-encoded image from a message into the photo gallery. handlerMessage reads
 * "base64Image" and "fileName", rejects an empty image with code -5013101, and otherwise returns 1
 * at once, so success means only that saving has started. A background thread runs saveBitmap,
 * which decodes the image, confirms the PNG path stays inside the app's external files directory
 * using isInsideDir, and writes the file. It then moves to the UI thread to add the image to
 * MediaStore, request a media scan and show a toast.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.BitmapUtil;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.view.TkToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class Message50131 implements IMessageHandler{

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject param = message.getContent();
        final String base64=param.optString("base64Image");
        final String fileName=param.optString("fileName");
        // optString yields "" for a missing key, so an absent image is rejected here too.
        if (base64.isEmpty()){
            return MessageManager.getInstance(context).buildMessageReturn(-5013101,"保存图片不能为空",null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a fileName, the file is named after the current time in milliseconds.
                saveBitmap(context,base64,fileName.isEmpty()?""+System.currentTimeMillis():fileName);
            }
        }).start();
        return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
    }

    private void saveBitmap(final Context context,String base64,final String fileName){
        String base64Path = base64;
        final String fName = fileName;
        // strip a data-URI prefix such as "data:image/png;base64,"
        if(!TextUtils.isEmpty(base64Path) && base64Path.contains("base64,")) {
            // The offset 7 is the length of "base64,", so only the text after that marker is
            // decoded.
            base64Path = base64Path.substring(base64Path.indexOf("base64,") + 7);
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.base64ToBitmap(base64Path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Decode failures end silently because the caller has already been told the save started.
        if(bitmap==null){
            return ;
        }
        String path = "";
        try {
            path = FileUtil.getTkExternalFilesDir();
        } catch (Exception e) {
            return ;
        }
        // Blocks names such as "../x" that resolve outside the directory once canonicalized.
        if (!isInsideDir(path, fName + ".png")) {
            return ;
        }
        final String finalFilePath = BitmapUtil.saveBitmap(bitmap, path,  fName + ".png");

        // An empty path from saveBitmap leads to the failure toast instead of a gallery insert.
        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(finalFilePath)) {
                    File file = new File(finalFilePath);
                    try {
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    TkToast.makeText("保存图片到相册成功", Toast.LENGTH_SHORT).show();
                } else {
                    TkToast.makeText("保存图片到相册失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops base "/a/files" from matching the sibling
            // "/a/files2/x.png".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
