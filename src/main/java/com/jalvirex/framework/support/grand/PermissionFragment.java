/*
 * Headless, retained fragment that runs the system permission request for TKPermission.Builder and
 * reports the outcome to an IPermissionCallback. Below Android 6.0 it reports a grant straight
 * away. Otherwise it asks the system and sorts the results into denied permissions. For each
 * denied permission that the system no longer wants explained, it stores "needShowRationale_" +
 * permission as true in PreferencesUtil, and the builder reads that flag before its next request.
 * Only one callback is held, so overlapping requests report to the last one.
 */
package com.jalvirex.framework.support.grand;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.android.thinkive.framework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    /**
     * Replaced on each requestPermissions call; the system result is delivered to whichever
     * callback was stored last.
     */
    private IPermissionCallback mPermissionCallBack;

    /**
     * Tags this fragment's requests so onRequestPermissionsResult ignores results with other
     * codes.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x0111;
    /**
     * Rebuilt on every result that has a denial; it holds the denied permissions whose rationale
     * the system no longer shows.
     */
    List<String> needShowRationalePermission = new ArrayList<>();

    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the pending callback, across configuration changes
        // while the system dialog is open.
        setRetainInstance(true);
    }

    /**
     * 权限请求
     *
     * @param permissions        请求权限
     * @param permissionCallback 回调
     */
    protected void requestPermissions(List<String> permissions, IPermissionCallback permissionCallback) {
        // On 6.0 and later, an empty list is reported as granted at once; otherwise the answer
        // arrives later in onRequestPermissionsResult.
        if (this.overMarshmallow()) {
            this.mPermissionCallBack = permissionCallback;
            if (permissions.isEmpty()) {
                for (String permission : permissions){
                    PreferencesUtil.putBoolean(getContext() , "needShowRationale_" + permission, false);
                }
                if (null != permissionCallback){
                    permissionCallback.onGrant();
                }
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions){
                    PreferencesUtil.putBoolean(getContext() , "needShowRationale_" + permission, false);
                }
            }
            // Before 6.0, permissions are granted at install, so the request counts as granted
            // without asking.
            if (null != permissionCallback){
                permissionCallback.onGrant();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted; in that case no callback
        // is called.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0){
            onRequestPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * 系统权限回调
     *
     * @param permissions 回调的权限名称数组
     * @param grantResults 是否允许回调
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onRequestPermissionsResult(String[] permissions, @NonNull int[] grantResults) {
        // 被拒绝的权限列表
        List<String> deniedPermissions = new ArrayList<>();

        // Pairs names and results by index: ["CAMERA", "RECORD_AUDIO"] with [GRANTED, DENIED]
        // gives denied = ["RECORD_AUDIO"].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            // 都允许
            for (String permission : deniedPermissions){
                PreferencesUtil.putBoolean(getContext() , "needShowRationale_" + permission, false);
            }
            if (null != mPermissionCallBack){
                mPermissionCallBack.onGrant();
            }
        } else {
            needShowRationalePermission = new ArrayList<>();
            for (String permission : deniedPermissions) {
                // Right after a denial, false here means the system will not show the request
                // again, which is typically a "don't ask again" choice. The stored true flag makes
                // TKPermission skip its tip for this permission later.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    needShowRationalePermission.add(permission);
                    PreferencesUtil.putBoolean(getContext() , "needShowRationale_" + permission, true);
                }
            }
            // needShowRationale comes first, and only when at least one permission was flagged.
            if(!needShowRationalePermission.isEmpty() && null != mPermissionCallBack){
                mPermissionCallBack.needShowRationale(needShowRationalePermission);
            }

            if (null != mPermissionCallBack) {
                // onDenied receives every denied permission, including the flagged ones.
                mPermissionCallBack.onDenied(deniedPermissions);
            }
        }

    }

    /**
     * 当前版本是否 大于等于 6.0
     */
    boolean overMarshmallow() {
        // Build.VERSION_CODES.M is API level 23, where runtime permissions start.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Builds a tip dialog whose confirm button dismisses it and then calls jumpPermissionPage on a
     * PermissionSettingPage created for the attached activity.
     */
    private void dialog() {
        final GrandTipDialog tipDialog = new GrandTipDialog(mActivity);
        tipDialog.setOnRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                PermissionSettingPage permissionSettingPage = new PermissionSettingPage(mActivity);
                permissionSettingPage.jumpPermissionPage();
            }
        });

        String content = "***APP请求获取相关必要权限时被拒绝，将无法正常使用！为了正常使用***功能，请进在设置-应用-***APP中开启***权限、***权限，然后再次打开***APP即可正常使用！";
        tipDialog.show(content);
    }

}
