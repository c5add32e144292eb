/*
 * Holds process-wide settings for the account-opening plugin. Three values are read once from
 * system config when the class loads, and setters can override two of them. The skin name and
 * status-bar color are saved and loaded through MemoryStorage, and the loading layout id falls
 * back to a bundled layout until one is set.
 */
package com.jalvirex.fxc.open.base.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.R;

/**
 *
 * 开户插件配置
 */

public class TKOpenPluginConfig {

    private static boolean useH5Complete = false;
    private static boolean isImmersion = false;
    private static int permissionDeniedType = 3;



    static {
        // Boolean.parseBoolean gives false for a missing value or for anything other than "true",
        // ignoring case. An empty permissionDeniedType keeps 3, and a non-numeric one makes
        // parseInt throw while the class initializes.
        useH5Complete = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC.useH5Complete"));
        isImmersion = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC.isImmersion"));
        String deniedType = ConfigManager.getInstance().getSystemConfigValue("FXC.permissionDeniedType");
        permissionDeniedType = TextUtils.isEmpty(deniedType)?3:Integer.parseInt(deniedType);
    }

    @NonNull
    public static String getErrorViewDir() {
        String skin = getSkin();
        return "file:///android_asset/open_sdk/errorview" + (TextUtils.isEmpty(skin)?"":"-"+skin);
    }

    /**
     * 获取开户主题
     */
    @Deprecated
    public static String getSkin() {
        return new MemoryStorage().loadData("open_skin_name");
    }

    /**
     * 设置开户主题，如果不需要设置主题，请传入null
     */
    @Deprecated
    public static void setSkin(String name) {
        new MemoryStorage().saveData("open_skin_name", name);
    }

    /**
     * 设置状态栏颜色
     * @param color 背景色
     */
    @Deprecated
    public static void setSkinColor(String color) {
        new MemoryStorage().saveData("open_skin_statusbar_color", color);
    }

    @Deprecated
    public static String getSkinColor(){
        return new MemoryStorage().loadData("open_skin_statusbar_color");
    }


    public static int getLoadingViewId() {
        // Zero means no custom layout was set, so the bundled load dialog layout is returned.
        return loadingViewId==0 ? R.layout.fxc_kh_load_dialog : loadingViewId;
    }

    private static int loadingViewId = 0;

    /**
     * 设置加载框布局
     * @param layoutId 布局ID
     */
    public static void setCustomLoadingView(int layoutId){
        loadingViewId = layoutId;
    }

    /**
     * 是否使用H5补录信息
     */
    public static boolean isUseH5Complete() {
        return TKOpenPluginConfig.useH5Complete;
    }

    /**
     * 设置是否使用H5补录信息
     * @param useH5Complete 是否使用
     */
    public static void setUseH5Complete(boolean useH5Complete) {
        TKOpenPluginConfig.useH5Complete = useH5Complete;
    }


    /**
     * 权限被拒绝时的处理方式
     */
    public static int getPermissionDeniedType() {
        // No setter exists, so this value comes only from config at class load or the default of
        // 3.
        return TKOpenPluginConfig.permissionDeniedType;
    }

    /**
     * 是否全面屏模式
     */
    @Deprecated
    public static boolean isImmersion() {
        return TKOpenPluginConfig.isImmersion;
    }

    /**
     * 设置是否全面屏模式
     * @param immersion 是否全面屏
     */
    @Deprecated
    public static void setImmersion(boolean immersion) {
        TKOpenPluginConfig.isImmersion = immersion;
    }


}
