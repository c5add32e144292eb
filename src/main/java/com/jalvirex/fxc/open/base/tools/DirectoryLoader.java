/*
 * Finds a directory for the app's files. With a context it returns a "jalvirex" folder, on
 * external app storage when that is mounted and otherwise under internal files, creating the
 * folder if needed. Without a context it falls back to the external storage root or, on KitKat and
 * later, the public Documents folder, and may return null. The older methods take the context from
 * JalvirexInitializer or wrap the result in a list.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

    /**
     *
     * @deprecated 请使用getExtSDCardPath(Context)
     *
     * 获取用户中心 sd 卡外部存储目录
     *
     * @return path
     * @throws IOException
     */
    @Deprecated
    public static String getExtSDCardPath() throws IOException {
        return getExtSDCardPath(JalvirexInitializer.getInstance().getContext());
    }

    /**
     * 获取用户中心 sd 卡外部存储目录
     *
     * @return path
     * @throws IOException
     */
    public static String getExtSDCardPath(Context context) throws IOException {
        if(context != null) {

            // getExternalFilesDir can return null even when storage reports mounted; the check
            // below then drops through to internal storage.
            if (Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED)) {
                File rootPath = context.getExternalFilesDir("jalvirex");
                if (rootPath != null) {
                    if (!rootPath.exists())
                        rootPath.mkdirs();
                    return rootPath.getAbsolutePath();
                }
            }

            //默认内部
            File rootPath = new File(context.getFilesDir(),"/jalvirex");
            if(!rootPath.exists())
                rootPath.mkdirs();
            return rootPath.getAbsolutePath();
        } else {

            // In this branch no folder is created, and null is returned when neither external
            // location is available.
            String rootPath = null;

            File rootFile = Environment.getExternalStorageDirectory();
            if (Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED)) {
                if (null != rootFile)
                    rootPath = rootFile.getAbsolutePath();
            }

            // The Documents folder is only tried when the storage root was not used.
            if (null == rootPath && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (null != Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS))
                    rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            }

            return rootPath;
        }
    }


    /**
     * @deprecated
     */
    @Deprecated
    public static List<String> getExtSDCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        try {
            paths.add(getExtSDCardPath());
        } catch (Exception e) {
            Toast.makeText(context, "启动拍照失败，请检查是否sd卡文件读写权限", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            if (context instanceof Activity)
                ((Activity) context).finish();
        }
        return paths;
    }

}
