/*
 * Reacts to the outcome of a runtime permission request: every grant or denial first sends app
 * message 60059 with error_no 0, and a denial then explains itself by a tip or by a dialog built
 * from the subclass's description. The description is a format string that receives the readable
 * names of the denied permissions. The system config key FXC.permissionDescriptionType set to "1"
 * suppresses these explanations, and TKOpenPluginConfig.getPermissionDeniedType chooses between
 * tip and dialog and picks the button texts. needShowRationale sets a flag that makes later
 * onDenied calls skip their own explanation.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.AppUtil;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base implementation of IPermissionCallback that notifies H5 of the result
 * and shows the permission description supplied by the subclass.
 * @see com.jalvirex.framework.support.grand.IPermissionCallback
 */
public abstract class AbsPermissionCallback implements IPermissionCallback
{

    /**
     * Set by needShowRationale; once it is true, onDenied stops after the H5 message, and nothing
     * in this class resets it.
     */
    protected boolean needShowRationale = false;

    public AbsPermissionCallback(Context context, String permissionDesc)
    {
        this.mContext = context;
        this.mPermissionDesc = permissionDesc;
    }
    private Context mContext;

    private String mPermissionDesc;

    @Override
    public void onGrant()
    {
        sendH5PermissionMsg();
    }

    @Override
    public void onDenied(List<String> deniedList)
    {
        sendH5PermissionMsg();
        //如果是NeedShowRationale，在needShowRationale方法里去处理
        if (needShowRationale)
        {
            return;
        }
        // This check comes after the H5 message, so the page is still notified even when no text
        // is shown.
        if ("1".equals(ConfigManager.getInstance().getSystemConfigValue("FXC.permissionDescriptionType"))){//如果后台配置需要 隐藏权限描述，那么业务方定制的文案描述不再显示
            return;
        }
        // Types 1 and 3 use the dialog without rationale labels; any other value falls back to a
        // tip with the same formatted description.
        if (1 == TKOpenPluginConfig.getPermissionDeniedType() || 3 == TKOpenPluginConfig.getPermissionDeniedType())
        {
            showDialog(deniedList, false);
        }
        else
        {
            String permissionName = PermissionsUtil.getPermissionsNameStr(mContext, deniedList);
            String toastMessage = String.format(Locale.getDefault(), mPermissionDesc,
                    permissionName);
            Common.tips(mContext, toastMessage);
        }
    }

    public String getPermissionDesc()
    {
        return mPermissionDesc;
    }

    @Override
    public void needShowRationale(List<String> deniedList)
    {
        if ("1".equals(ConfigManager.getInstance().getSystemConfigValue("FXC.permissionDescriptionType"))){//如果后台配置需要 隐藏权限描述，那么业务方定制的文案描述不再显示
            return;
        }
        // The names are copied before the caller's list is cleared, so the dialog can still list
        // the denied permissions.
        List<String> list = new ArrayList<>(deniedList);
        deniedList.clear();
        needShowRationale = true;
        // Type 3 only records the flag and shows nothing here; any other type opens the dialog
        // with showRationale true.
        if (3 == TKOpenPluginConfig.getPermissionDeniedType())
        {
            //不再询问，不再弹出框
        }
        else
        {
            showDialog(list, needShowRationale);
        }
    }

    private void sendH5PermissionMsg()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("funcNo", 60059);
            jsonObject.put("error_no", 0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        AppMessage message = new AppMessage(60059, jsonObject);
        MessageManager.getInstance(mContext).sendMessage(message);
    }

    private void showDialog(List<String> deniedList, boolean showRationale)
    {
        String permissionName = PermissionsUtil.getPermissionsNameStr(mContext, deniedList);

        String content = "";
        String message = String.format(Locale.getDefault(), mPermissionDesc,
                permissionName);
        // Appended hint that names this app and points the user to the system settings page for
        // its permissions.
        String addMessage = String.format(Locale.getDefault(),"，您可以通过设置-应用-%s-权限开启后再使用该功能",AppUtil.getAppName(mContext));

        content = message + addMessage;

        String okText = "确定";
        // Rationale dialogs under type 2 or 3 get action-style labels; every other case keeps the
        // plain confirm and cancel texts.
        if(showRationale&&(2==TKOpenPluginConfig.getPermissionDeniedType()||3 == TKOpenPluginConfig.getPermissionDeniedType())){
            okText = "去授权";
        }

        String cancelText = "取消";
        if(showRationale&&(2==TKOpenPluginConfig.getPermissionDeniedType()||3 == TKOpenPluginConfig.getPermissionDeniedType())){
            cancelText = "暂不授权";
        }

        showDialog(mContext, "温馨提示", content, okText, cancelText);
    }

    private void showDialog(Context resTitle, String title, String content, String okText,
            String cancelText)
    {
        LayoutInflater inFlater = (LayoutInflater) resTitle.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linearLayout = inFlater.inflate(R.layout.skin_common_dialog_custom_view, null);
        TextView textTitle = (TextView) linearLayout.findViewById(R.id.dialog_title);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(title);
        final TextView textContent = (TextView) linearLayout.findViewById(R.id.dialog_content);
        // The combined text is rendered as HTML, so markup in the description string takes effect.
        textContent.setText(Html.fromHtml(content));
        final Dialog dialog = new Dialog(resTitle);
        View layout = inFlater.inflate(R.layout.skin_common_dialog, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button buttonLeft = (Button) layout.findViewById(R.id.btn_left);
        Button buttonRight = (Button) layout.findViewById(R.id.btn_right);

        buttonLeft.setText(cancelText);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling calls the initializer's exit before closing the dialog.
                JalvirexInitializer.getInstance().exit();
                dialog.cancel();
            }
        });

        buttonRight.setText(okText);
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                int i = v.getId();
                if (i == R.id.btn_right )
                {
                    // Confirming closes the dialog and opens the system permission settings
                    // through PermissionsUtil.
                    PermissionsUtil.startSystemPermissionSetting(mContext);
                }
            }
        });
        LinearLayout linearLayout1 = (LinearLayout) layout.findViewById(R.id.linear_dialog_panel);
        linearLayout1.addView(linearLayout);
        dialog.setContentView(layout);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = resTitle.getResources().getDisplayMetrics();
        // Width is the smaller of 8/9 of the screen's shorter side and 320 dp; for example, 1080
        // px at density 2.75 gives min(960, 880) = 880 px, while at density 3 both are 960.
        int deviceWidth =
                metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        int maxWidth = (int) (metrics.density * 320);
        int minWidth = deviceWidth * 8 / 9;
        int realWidth = minWidth < maxWidth ? minWidth : maxWidth;
        dialog.getWindow().setLayout(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getDecorView().requestLayout();
        // Touching outside closes the dialog without running either button's action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
