package com.jalvirex.adf.tools;

/**
 * JNI binding; the native library must be loaded before patch is called.
 */
public class PatchUtils {

    /**
     * 打补丁
     *
     * @param oldAPK 应该存在的apk
     * @param newApk 需要生成新的apk
     * @param patch  补丁包
     */
    public native static int patch(String oldAPK, String newApk, String patch);
}
