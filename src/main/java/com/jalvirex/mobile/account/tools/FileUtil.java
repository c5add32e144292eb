/*
 * Two separate groups of file helpers. The static methods handle the file zocr0.lib in the app's
 * private files directory: one checks whether it exists, and the other downloads it on a new
 * background thread through FileDownloader, reporting to the given listener. The instance methods
 * resolve every name against the external storage root read in the constructor, which the create,
 * exists, write and read helpers put in front of the name they get.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.os.Environment;

import com.jalvirex.mobile.account.tools.download.DownloadProgressListener;
import com.jalvirex.mobile.account.tools.download.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Source of the file that downLoadDict saves as zocr0.lib in getFilesDir().
     */
    public static final String DICT_URL = "https://download.example/package/ocr/zocr0.lib";

    public static boolean dictIsExist(Context context) {
        // This directory and name must match what downLoadDict passes to FileDownloader, or the
        // check never finds the downloaded file.
        String path = context.getFilesDir().getAbsolutePath() + "/" + "zocr0.lib";
        File file = new File(path);
        return file.exists();
    }

    public static void downLoadDict(final Context context, final DownloadProgressListener listener) {
        // Returns at once; the download runs off the calling thread, and its exceptions are only
        // printed there.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    FileDownloader fileDownloader = new FileDownloader(context, FileUtil.DICT_URL, context.getFilesDir().getAbsolutePath(), 3, "0",
                            "zocr0.lib");
                    fileDownloader.download(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private String SDPATH;

    public String getSDPATH() {
        return SDPATH;
    }

    /**
     * The root is read once here and ends in "/", so names are appended directly: "a.txt" becomes
     * root + "/a.txt".
     */
    public FileUtil() {
        // 得到当前外部存储设备的目录( /SDCARD )
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    /**
     * 在SD卡上创建文件
     * 
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile returns false without error if the file already exists, and the File is
        // returned either way; it throws IOException when the parent directory is missing.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param dirName
     */
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only the last path segment; the File is returned whether or not it was
        // created.
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, InputStream input) {
        // Copies in 4 KB chunks; the input stream is not closed here, so the caller owns it. The
        // File is returned even if the copy stopped partway.
        File file = null;
        OutputStream output = null;
        try {
            file = new File(SDPATH + path);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }

    public String readFile(String path) {
        String line = "";
        File file;
        try {
            file = new File(SDPATH + path);
            FileReader read = new FileReader(file);
            BufferedReader bReader = new BufferedReader(read);
            // Only the first line is read; the result is "" if the file cannot be opened, and null
            // if the file is empty.
            line = bReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;

    }
}
