/*
 * Confirms at runtime that the support library class can be loaded and that its version code is at
 * least 11; otherwise it throws a RuntimeException, and if both checks pass it returns true.
 */
package com.android.thinkive.framework.util;

import com.jalvirex.framework.support.TKFrameworkSupport;

/**
 * 描述：Support 包检测
 */

public class PackageCheckTool {
    /**
     * 功能：Support包检测及版本控制
     */
    public static boolean checkFrameworkSupport() {
        boolean isClass = false;
        try {
            //获取support包的class对象
            Class<?> supportClass = Class.forName("com.jalvirex.framework.support.TKFrameworkSupport");
            // Class.forName throws when the class is absent; the Throwable is swallowed, and
            // isClass stays false.
            isClass = (supportClass != null);
        } catch (Throwable ignore) {
        }
        if (isClass) {
            //当前 Support 包版本
            int supportVersion = 0;
            //当前适配的最低 Support 版本
            int needsVersion = 11;
            try {
                supportVersion = Integer.parseInt(TKFrameworkSupport.getInstance().getSupportVersionCode());
                needsVersion = Integer.parseInt("11");
            } catch (Exception e){
                e.printStackTrace();
                // If the version code fails to parse, supportVersion stays 0 and needsVersion
                // becomes 1, so the check 0 < 1 still throws.
                needsVersion = 1;
            }
            if (supportVersion < needsVersion) {
                throw new RuntimeException("思迪框架 Support 包版本过低，请联系思迪框架开发人员更新版本至：jalvirex-framework-support-1.0.8-rc32.8.aar");
            }
        } else {
            throw new RuntimeException("缺少思迪框架 Support 包，请联系思迪框架开发人员添加依赖包： jalvirex-framework-support-xx.aar");
        }
        return true;
    }
}
