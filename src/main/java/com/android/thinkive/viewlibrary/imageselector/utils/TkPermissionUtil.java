package com.android.thinkive.viewlibrary.imageselector.utils;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The prompt shown when the photo screens' permissions are refused.
 */
public class TkPermissionUtil {

    /** "请在设置中打开相机、存储权限" for the refused permissions, each named once. */
    public static String permissionDeniedPrompt(List<String> permissions) {
        Set<String> names = new LinkedHashSet<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(Manifest.permission.CAMERA.equals(permission) ? "相机" : "存储");
            }
        }
        StringBuilder prompt = new StringBuilder("请在设置中打开");
        for (String name : names) {
            prompt.append(prompt.length() > 7 ? "、" : "").append(name);
        }
        return prompt.append("权限").toString();
    }
}
