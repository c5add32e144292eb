/*
 * Requests a list of Android runtime permissions one at a time while an alert describes the one
 * being asked for. Build collects the items and a callback. show() keeps only the items not yet
 * granted and calls onGrant at once if none remain. Otherwise it steps through them by index: each
 * step updates and shows the alert, then requests that single permission. A grant advances to the
 * next item, a denial broadcasts message 60059, shows a tip and ends the chain, and a rationale
 * case opens a dialog leading to system settings. After the last grant the alert closes and
 * onGrant fires.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.AppUtil;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;
import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.widget.PermissionDesAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 申请权限说明弹层，调用Build builder 创建
 * 用于向用户描述权限用途如下：
 * PermissionDescription.Build permissionDescription = new PermissionDescription.Build(MainActivity.this)
 * .addPermissionItem(permissionItem)
 * .setPermissionCallback(new IPermissionCallback());
 * permissionDescription.show();
 *
 */
public class PermissionDescription {

    /**
     * One alert is reused across every step of a request chain and reached through the instance
     * that show() creates.
     */
    private PermissionDesAlert mPermissionDesAlert;

    private PermissionDescription(Context context) {
        mPermissionDesAlert = new PermissionDesAlert(context);
    }

    public void dismiss() {
        if (mPermissionDesAlert != null) {
            mPermissionDesAlert.dismiss();
        }
    }

    public static class Build {

        private Context mContext;
        private List<PermissionDialog.PermissionItem> mItems;
        /**
         * Format pattern with one %s for the permission names; an AbsPermissionCallback can supply
         * a non-empty replacement.
         */
        private String mDeniedDesc= "您关闭了%s权限";
        private IPermissionCallback mPermissionCallback;
        /**
         * Starts at -1 so the first increment in nextPermissionRequest selects index 0.
         */
        private int requestItemIndex = -1;
        private PermissionDialog.PermissionItem currPermissionItem;
        private PermissionDescription permissionDescription;

        public Build(Context context) {
            this.mContext = context;
            mItems = new ArrayList<>();
        }

        public Build addPermissionItem(PermissionDialog.PermissionItem item) {
            this.mItems.add(item);
            return this;
        }

        public Build addPermissionItem(int position, PermissionDialog.PermissionItem item) {
            // Follows ArrayList insertion rules, so a position beyond the current size throws
            // IndexOutOfBoundsException.
            this.mItems.add(position, item);
            return this;
        }

        public Build setPermissionCallback(IPermissionCallback callback) {
            this.mPermissionCallback = callback;
            if(callback instanceof AbsPermissionCallback){
                String deniedDesc = ((AbsPermissionCallback) callback).getPermissionDesc();
                if(!TextUtils.isEmpty(deniedDesc)){
                    mDeniedDesc = deniedDesc;
                }
            }
            return this;
        }

        /**
         * Each call creates a new alert and re-checks grant state now, not when items were added.
         * startPermissionRequest depends on the instance created here, so show must run first.
         */
        public PermissionDescription show() {
            permissionDescription = new PermissionDescription(mContext);
            mDeniedPermissions = deniedPermissions();
            if (mDeniedPermissions == null || mDeniedPermissions.isEmpty()) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onGrant();
                }
            } else {
                startPermissionRequest();
            }
            return permissionDescription;
        }

        private List<PermissionDialog.PermissionItem> mDeniedPermissions;

        /**
         * Restarts from the first item of the list computed by the last show().
         */
        public void startPermissionRequest() {
            requestItemIndex = -1;
            nextPermissionRequest();
        }

        private void nextPermissionRequest() {
            // Example with two denied items: index 0 requests A; a grant moves to index 1 and
            // requests B; the next grant makes the index 2, equal to the size, so the else branch
            // closes the alert and calls onGrant.
            requestItemIndex++;
            if (mDeniedPermissions != null && mDeniedPermissions.size() > requestItemIndex) {
                currPermissionItem = mDeniedPermissions.get(requestItemIndex);
                permissionDescription.mPermissionDesAlert.setTitle(currPermissionItem.getTitle());
                permissionDescription.mPermissionDesAlert.setDescription(currPermissionItem.getDescription());
                // The alert is shown once, and later steps only change its text.
                if (!permissionDescription.mPermissionDesAlert.isShow()) {
                    permissionDescription.mPermissionDesAlert.show();
                }
                // The context is cast to Activity here, so a Build made from another Context type
                // fails at this point.
                TKPermission.with((Activity) mContext)
                        .permissions(new String[]{currPermissionItem.getPermission()})
                        .request(new IPermissionCallback() {
                            // Set by needShowRationale on this callback; if that ran first,
                            // onDenied skips the tip and the dismiss and leaves closing to the
                            // settings dialog's buttons.
                            private boolean needShowRationale = false;
                            @Override
                            public void onGrant() {
                                // The next step runs through the initializer's handler rather than
                                // inside this callback.
                                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextPermissionRequest();
                                    }
                                });
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // Message 60059 with error_no 0 is sent on every denial, whether
                                // or not a rationale was shown.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("funcNo", 60059);
                                    data.put("error_no", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppMessage appMessage = new AppMessage(60059, data);
                                MessageManager.getInstance(mContext).sendMessage(appMessage);
                                if(!needShowRationale){
                                    String permissionsStr = PermissionsUtil.getPermissionsNameStr(mContext, permissions);
                                    // Example: with the default pattern and a names string of
                                    // "Camera", the tip reads "您关闭了Camera权限".
                                    String message = String.format(Locale.getDefault(), mDeniedDesc, permissionsStr) ;
                                    Common.tips(mContext,message);
                                    if (permissionDescription.mPermissionDesAlert != null) {
                                        permissionDescription.mPermissionDesAlert.dismiss();
                                    }
                                }
                                // A denial does not continue to the remaining items; the chain
                                // stops here.
                                if(mPermissionCallback!=null){
                                    mPermissionCallback.onDenied(permissions);
                                }
                            }

                            @Override
                            public void needShowRationale(List<String> permissions) {
                                // The incoming list is copied and then emptied, so the caller's
                                // list is changed; the copy feeds the message and the forwarded
                                // callback.
                                List<String> copyPermissions = new ArrayList<>(permissions);
                                permissions.clear();
                                needShowRationale = true;
                                String permissionsStr = PermissionsUtil.getPermissionsNameStr(mContext, copyPermissions);
                                String message = String.format(Locale.getDefault(), mDeniedDesc, permissionsStr);

                                // Appends a hint naming this app's settings path.
                                message += String.format(Locale.getDefault(), "，您可以通过设置-应用-%s-权限开启后再使用该功能", AppUtil.getAppName(mContext));

                                // Both buttons only close the description alert; showDialog itself
                                // opens system settings for the confirm button.
                                showDialog(mContext, message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (permissionDescription.mPermissionDesAlert != null) {
                                            permissionDescription.mPermissionDesAlert.dismiss();
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (permissionDescription.mPermissionDesAlert != null) {
                                            permissionDescription.mPermissionDesAlert.dismiss();
                                        }
                                    }
                                });

                                if(mPermissionCallback!=null){
                                    mPermissionCallback.needShowRationale(copyPermissions);
                                }
                            }
                        });
            } else {
                // Also reached when the denied list is null.
                if (permissionDescription.mPermissionDesAlert != null) {
                    permissionDescription.mPermissionDesAlert.dismiss();
                }
                if(mPermissionCallback!=null){
                    mPermissionCallback.onGrant();
                }
            }
        }

        /**
         * Returns an empty list when everything is already granted; null would need mItems to be
         * null, which the constructor prevents, and show treats both cases as all granted.
         */
        private List<PermissionDialog.PermissionItem> deniedPermissions() {
            List<PermissionDialog.PermissionItem> deniedPermissions = null;
            if (mItems != null) {
                deniedPermissions = new ArrayList<>();
                for (PermissionDialog.PermissionItem item : mItems) {
                    if (!TKPermission.isGranted(item.getPermission(), mContext)) {
                        deniedPermissions.add(item);
                    }
                }
            }
            return deniedPermissions;
        }
    }

    /**
     * Builds a two-button prompt from shared layouts. The content is parsed as HTML, so tags in
     * the message are rendered. Back and outside touches do not close it, so only the two buttons
     * can.
     */
    private static void showDialog(Context context, String content, final View.OnClickListener commitCallback, final View.OnClickListener cancelCallback){
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载中间内容布局
        View customLayout = li.inflate(R.layout.skin_common_dialog_custom_view, null);
        //标题
        TextView dialog_title = (TextView) customLayout.findViewById(R.id.dialog_title);
        //标题可见
        dialog_title.setVisibility(View.VISIBLE);
        //设置标题
        dialog_title.setText("温馨提示");
        //显示内容
        TextView dialog_content = (TextView) customLayout.findViewById(R.id.dialog_content);

        // Html.fromHtml turns markup in the text into styled text.
        dialog_content.setText(Html.fromHtml(content));

        //弹出框
        final Dialog dialog = new Dialog(context);

        View dialogView = li.inflate(R.layout.skin_common_dialog, null);
        //设置Dialog的高，宽
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The left button is the decline action, and the right one opens settings.
        Button dialogBtnCancel = (Button) dialogView.findViewById (R.id.btn_left);

        Button dialogBtnOK = (Button) dialogView.findViewById(R.id.btn_right);

        //左侧按钮显示文字
        dialogBtnCancel.setText("暂不授权");
        dialogBtnCancel.setTextColor(Color.parseColor("#999999"));

        //左侧按钮事件
        dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog before running the caller's action.
                dialog.cancel();
                if(cancelCallback!=null){
                    cancelCallback.onClick(v);
                }
            }
        });

        //右侧按钮显示文字
        dialogBtnOK.setText("去授权");
        //右侧按钮事件
        dialogBtnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's action runs first; system permission settings open after it.
                dialog.cancel();
                if(commitCallback!=null){
                    commitCallback.onClick(v);
                }
                //根据判断weight id 做出相应的操作
                if (R.id.btn_right == v.getId()) {//确定按钮
                    PermissionsUtil.startSystemPermissionSetting(context);
                }
            }
        });

        //得到内嵌布局，就是显示标题和内容的中间布局(linear_dialog_panel)
        LinearLayout layout=(LinearLayout) dialogView.findViewById (R.id.linear_dialog_panel);
        //添加到Dialog中
        layout.addView(customLayout);
        // The container with the inserted title and content becomes the dialog's whole view.
        dialog.setContentView (dialogView);
        //透明化黑色背景和圆角
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //DIP转像素PX
        final float scale = context.getResources().getDisplayMetrics().density;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the shorter screen side, so rotating to landscape does not widen the dialog.
        int width= dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;//横向分辨率

        int maxWidth = (int) (320 * scale);//最大宽度

        // Example: 1080 px at density 2.75 gives maxWidth 880 and minWidth 960, so the dialog is
        // 880 px wide.
        int minWidth = width * 8 / 9;

        int dialogWidth = (minWidth < maxWidth) ? minWidth : maxWidth;

        //设置弹出框的大小
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Re-lays out the window so the new width takes effect before showing.
        dialog.getWindow().getDecorView().requestLayout();
        //事件处理
        dialog.setCanceledOnTouchOutside(false);
        // With this and setCanceledOnTouchOutside(false), only a button tap can close the dialog.
        dialog.setCancelable(false);
        //显示对话框
        dialog.show();
    }
}
