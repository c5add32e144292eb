/*
 * Entry point for permission requests. with(activity) returns a Builder, which is given
 * permissions, optional tip texts, an intercept event key, a custom dialog and a callback.
 * request() first offers the request to TkPermissionsIntercepter. If no interceptor takes it, the
 * builder moves to the UI thread, attaches a PermissionFragment, collects the permissions not yet
 * granted and their tips, and may show a tip dialog. startRequest then gives the denied list to
 * the fragment. The static dialog, tip map and tag name are shared by every Builder.
 */
package com.jalvirex.framework.support.grand;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;

import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.dialog.TkNormalDialog;
import com.jalvirex.framework.support.dialog.TkScrollDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TKPermission {

    private static final String TAG = "TKSupportPermission";
    private static IUserDefineDialog mUserDefineDialog;
    /**
     * Global tips keyed by permission name, used when the caller gives no tip for that permission.
     */
    private static HashMap<String,String> mPermissonTips;
    /**
     * Prefix put before the tip text in the built-in dialog only; custom dialogs get the tips
     * without it.
     */
    private static String mTagName = "";

    public static Builder with(@NonNull final Activity activity) {
        return new Builder(activity);
    }

    /**
     * Before 6.0 permissions count as granted. For apps targeting 6.0 or later, ContextCompat
     * reads the runtime grant. For older targets, PermissionChecker also checks the app-op, which
     * the user can revoke in settings.
     */
    public static boolean isGranted(String permission, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // 6.0 才用的判断方式
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
        } else {
            // 使用此方法判断权限授予情况
            return PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(context, permission);
        }
    }

    /**
     * The first non-null dialog wins; later calls cannot replace it.
     */
    public static void setUserDefineTipDialog(IUserDefineDialog userDefineDialog) {
        if (mUserDefineDialog == null) {
            mUserDefineDialog = userDefineDialog;
        }
    }

    /**
     * Clears any prefix set by the two-argument overload.
     */
    public static void setGlobalPermissonTips(HashMap<String, String> tips) {
        mTagName = "";
        mPermissonTips = tips;
    }

    public static void setGlobalPermissonTips(String tagName,HashMap<String, String> tips) {
        mTagName = tagName;
        mPermissonTips = tips;
    }

    /**
     * Implements Requester so an interceptor can resume the whole flow, tip dialogs included, and
     * IBuilder so a custom dialog can start the system request directly.
     */
    public static class Builder implements IBuilder ,Requester{
        /**
         * Per-request dialog, tried before the global mUserDefineDialog.
         */
        private IUserDefineDialog userDefineDialog;
        /** 授权回调 */
        private IPermissionCallback callback = null;
        /** 需要提示的权限说明：权限 -> 提示语 */
        private HashMap<String, String> dialogTipMaps = new HashMap<>();
        /** 申请权限 */
        private String[] permissions = new String[]{};
        /**
         * Compared with the keys registered in TkPermissionsIntercepter; a null or empty key is
         * never intercepted.
         */
        private String eventKey;
        /** 弹框提示语 */
        private String[] dialogTips;
        private PermissionFragment mPermissionFragment;
        private Activity mActivity;
        /**
         * Set by requestPermissions1 and read by startRequest, so startRequest has nothing to send
         * until the first has run.
         */
        private List<String> mDeniedPermissions;

        public Builder(@NonNull final Activity activity) {
            this.mActivity = activity;
        }

        public Builder permissions(String[] permisions) {
            this.permissions = permisions;
            return this;
        }

        public Builder addInterceptEventKey(String key){
            this.eventKey = key;
            return this;
        }

        /**
         * dialogTip[i] is the tip for permisions[i]; a missing or empty entry falls back to the
         * global tips.
         */
        public Builder permissions(String[] permisions, String[] dialogTip) {
            this.dialogTips = dialogTip;
            return permissions(permisions);
        }

        public Builder setUserDefineTipDialog(IUserDefineDialog mUserDefineDialog) {
            this.userDefineDialog = mUserDefineDialog;
            return this;
        }

        public Builder callback(IPermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * If an interceptor claims the event key, nothing more happens here; the interceptor may
         * call requestPermissions on this builder to resume.
         */
        public void request(){
            // 命中拦截策略则交由拦截方处理
            if(TkPermissionsIntercepter.getInstance().onNotifyIntercept(eventKey, permissions, Builder.this)){
                return;
            }
            requestPermissions();
        }

        public void request(IPermissionCallback callback){
            this.callback(callback);
            this.request();
        }

        @Override
        public void requestPermissions() {
            // Fragment transactions and dialogs have to run on the main thread, so calls from
            // other threads are posted to it.
            if(Looper.getMainLooper().getThread() != Thread.currentThread()){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestPermissions1();
                    }
                });
            }else{
                requestPermissions1();
            }
        }

        /**
         * Reuses the fragment already added under TAG. executePendingTransactions attaches a new
         * fragment at once, so it can request permissions right away. commitAllowingStateLoss
         * still works after the activity has saved its state.
         */
        private PermissionFragment getPermissionFragment(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);

            if (fragment == null) {
                fragment = new PermissionFragment();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }

            return fragment;
        }

        /**
         * Example: permissions [A, B], dialogTips ["tipA", ""], global tips {B: "tipB"} gives {A:
         * tipA, B: tipB}. dialogTipMaps is never cleared, so a reused builder keeps earlier
         * entries.
         */
        private List<String> getDeniedPermissions(@NonNull String[] permissions, String[] dialogTips) {
            // 被拒绝的权限列表
            List<String> deniedPermissions = new ArrayList<>();

            for (int i = 0; i < permissions.length; i++) {
                if (!isGranted(permissions[i], mActivity)) {
                    deniedPermissions.add(permissions[i]);

                    // 不同权限弹框语言提示取消：1、调用处指定的提示语 2、基础配置多权限通用语言提示 3、对应权限使用系统提示语
                    if(dialogTips != null && dialogTips.length > i && !TextUtils.isEmpty(dialogTips[i])) {
                        dialogTipMaps.put(permissions[i], dialogTips[i]);
                    } else if(mPermissonTips != null && !TextUtils.isEmpty(mPermissonTips.get(permissions[i]))) {
                        dialogTipMaps.put(permissions[i], mPermissonTips.get(permissions[i]));
                    }
                }
            }

            return deniedPermissions;
        }

        private void requestPermissions1() {
            mPermissionFragment = getPermissionFragment(mActivity);

            // 被拒绝的权限列表
            mDeniedPermissions = getDeniedPermissions(permissions, dialogTips);

            // 已标记为不再询问的权限，仅在系统仍需说明时才提示
            List<String> permissionsShowRationale = new ArrayList<>();
            // A permission flagged earlier by PermissionFragment is tipped only if the system
            // would now show a rationale; unflagged ones are always tipped. Below 6.0 the list
            // stays empty, so the request starts without a dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(mDeniedPermissions != null && !mDeniedPermissions.isEmpty()){
                    for (String permission : mDeniedPermissions) {
                        if(PreferencesUtil.getBoolean(mActivity , "needShowRationale_" + permission, false)) {
                            if(mPermissionFragment.shouldShowRequestPermissionRationale(permission)) {
                                permissionsShowRationale.add(permission);
                            }
                        } else {
                            permissionsShowRationale.add(permission);
                        }
                    }
                }
            }

            StringBuilder permissionTips = new StringBuilder();
            if(!permissionsShowRationale.isEmpty()){
                // Tips are joined in permission order with no separator: "tipA" and "tipB" become
                // "tipAtipB".
                for (String showRationlPermission : permissionsShowRationale) {
                    String tips = dialogTipMaps.get(showRationlPermission);
                    if(!TextUtils.isEmpty(tips)) {
                        permissionTips.append(tips);
                    }
                }
            }

            final String tipContent  = permissionTips.toString();
            String content = "";
            if (!TextUtils.isEmpty(tipContent)){
                content = mTagName + tipContent;
            }
            // 无权限需要弹框提示 且 当前是Fragement对应的Activity
            if(!TextUtils.isEmpty(content) && (mActivity instanceof FragmentActivity)) {
                // 使用注册给框架的自定提示框对象：优先调用处的dialog，其次使用全局注册的dialog，都无或者都不拦截，就使用提示语统一提示
                if(this.userDefineDialog != null) {
                    // Returning false means this dialog handles the request and the flow stops
                    // here; it gets this builder so it can call startRequest later. Returning true
                    // passes on to the global dialog.
                    if(!this.userDefineDialog.showMyTipDialog(mDeniedPermissions, tipContent, this)) {
                        return;
                    }
                }
                // The global dialog is tried only when no per-request dialog exists or that one
                // returned true.
                if(mUserDefineDialog != null){
                    if(!TextUtils.isEmpty(tipContent)) {
                        if (!mUserDefineDialog.showMyTipDialog(mDeniedPermissions, tipContent, this)) {
                            return;
                        }
                    }
                }
                if(!TextUtils.isEmpty(tipContent)) {
                    // In the built-in dialog, "不允许" does nothing, so neither the request nor any
                    // callback runs; "允许" starts the system request.
                    TkScrollDialog dialog = TkScrollDialog.with();
                    dialog.setTitleText("温馨提示").setContentText(content)
                            .setLeftBtnTextOrColor("不允许", Color.parseColor("#FF000000"))
                            .setRightBtnTextOrColor("允许", Color.parseColor("#FFE14F3C"))
                            .setButtonMode(TkNormalDialog.ButtonMode.DOUBLE)
                            .setOnLeftBtnClickListener(new TkNormalDialog.OnLeftBtnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setOnRightBtnClickListener(new TkNormalDialog.OnRightBtnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startRequest();
                                }
                            })
                            .show(((FragmentActivity) mActivity).getSupportFragmentManager());
                    // Returns so the request starts only from the dialog's button.
                    return;
                }
            }

            // 无需提示时直接发起系统权限请求
            startRequest();
        }

        @Override
        public void startRequest() {
            if(mPermissionFragment != null) {
                mPermissionFragment.requestPermissions(mDeniedPermissions, callback);
            }
        }
    }

    public interface Requester{
        void requestPermissions();
    }

    public interface IBuilder{
        void startRequest();
    }
}
