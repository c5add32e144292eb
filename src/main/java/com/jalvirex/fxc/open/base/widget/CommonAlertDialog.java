/*
 * Builds and shows dialogs from a skinned frame: a content view (a title plus an HTML message, or
 * a view from the caller) inside a panel with one or two buttons. Callbacks and the main color
 * live in static fields that must be set before showDialog, and they are shared by every caller.
 * In single mode the shown dialog is tracked in messageDialog, the previous one is dismissed
 * first, and cancel, dismiss and key events go through internal listeners that call the user's
 * listener once and then clear it. A button click passes the button's tag (btnCancelId or
 * btnConfirmId) to userListener, and the boolean it returns decides whether the dialog closes.
 */
package com.jalvirex.fxc.open.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.skin.SkinCompatResources;

/**
 * 统一弹出框
 */
public class CommonAlertDialog {

    private final static String TAG = "CommonDialog";
    /**
     * Return true to close the dialog; which is btnCancelId or btnConfirmId.
     */
    public static interface OnUserClickListener{
         boolean onClick(DialogInterface dialog, int which);
    }
    public static interface OnUserClickListener2{
         boolean onClick(DialogInterface dialog, int which,View v);
    }


    /**
     * Last dialog shown in single mode; static, so it is shared across all callers.
     */
    private static Dialog messageDialog;
    /**
     * Cleared after a click that closes the dialog, so it has to be set again before each dialog.
     */
    private static OnUserClickListener userListener;
    private static DialogInterface.OnCancelListener userOnCancelListener;
    private static DialogInterface.OnDismissListener userOnDismissListener;
    private static DialogInterface.OnKeyListener userOnKeyListener;

    /**
     * Used by the next showDialog and then reset to null. It must be a string Color.parseColor
     * accepts, otherwise that call throws IllegalArgumentException.
     */
    private static String sMainColor;

    /**
     * Stored as button tags and parsed back to an int on click.
     */
    public final static int btnCancelId=19;
    public final static int btnConfirmId=24;

    public static void setOnClickListener(final OnUserClickListener listener){
        userListener=listener;
    }
    public static void setOnCancelListener(final DialogInterface.OnCancelListener listener){
        userOnCancelListener=listener;
    }
    public static void setOnDismissListener(final DialogInterface.OnDismissListener listener){
        userOnDismissListener=listener;
    }
    public static void setOnKeyListener(final DialogInterface.OnKeyListener listener){
        userOnKeyListener=listener;
    }

    public static void setMainColor(String mainColor){
        sMainColor = mainColor;
    }

    public static Dialog showDialog(Context context, String content, String btnConfirm, String btnCancel){
        return showDialog(context, null, content, btnConfirm, btnCancel, true);
    }

    public static Dialog showDialog(Context context, String title, String content, String btnConfirm, String btnCancel,boolean isSingle ){
        if(context==null){
            return null;
        }
        View customView=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(SkinCompatResources.getLayoutSkin(context,R.layout.skin_common_dialog_custom_view), null);
        TextView tv_title=(TextView)customView.findViewById(R.id.dialog_title);
        if(!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }else{
            tv_title.setVisibility(View.GONE);
        }
        TextView tv_content=(TextView)customView.findViewById(R.id.dialog_content);
        // The content goes through Html.fromHtml, so markup in it is rendered rather than shown as
        // text.
        tv_content.setText(Html.fromHtml(content));
        return showDialog(context, customView, title, btnConfirm, btnCancel, isSingle, false, null);
    }

    public static Dialog showDialog(Context context, View customView, String title, String btnConfirm, String btnCancel,boolean isSingle,boolean isNeedSystemCalled,WindowManager.LayoutParams windowParams) {
        if (context == null) {
            return null;
        }
        if(isSingle){
            // 仅当所属界面仍存在时才关闭上一个窗口
            if(messageDialog!=null && messageDialog.isShowing() && Build.VERSION.SDK_INT>=17
                    && messageDialog.getOwnerActivity()!=null && !messageDialog.getOwnerActivity().isDestroyed()) {
                try {
                    messageDialog.dismiss();
                    messageDialog = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        final Dialog dialog = new Dialog(context);
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the dialog captured here, not on messageDialog, so a later dialog
                // replacing messageDialog does not redirect this click.
                onDialogButtonClick(dialog, v);
            }
        };
        View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(SkinCompatResources.getLayoutSkin(context,R.layout.skin_common_dialog), null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnLeft = (Button) dialogView.findViewById(R.id.btn_left);
        Button btnRight = (Button) dialogView.findViewById(R.id.btn_right);
        TextView dialog_common_line=(TextView)dialogView.findViewById(R.id.dialog_common_line);
        //设置按钮点击背景色
        if(!TextUtils.isEmpty(sMainColor)){
            Drawable drawableLeft = SkinCompatResources.getDrawableWithMainColor(context,R.drawable.skin_dialog_cancelbtn_normal_bg,sMainColor);
            Drawable drawableRight = SkinCompatResources.getDrawableWithMainColor(context,R.drawable.skin_dialog_confirmbtn_normal_bg,sMainColor);

            btnLeft.setBackground(drawableLeft);
            btnLeft.setTextColor(Color.parseColor(sMainColor));
            btnRight.setBackground(drawableRight);
            sMainColor = null;
        }else{
            Drawable drawableLeft = SkinCompatResources.getDrawableWithMainColor(context,R.drawable.skin_dialog_cancelbtn_normal_bg,"#1061FF");
            Drawable drawableRight = SkinCompatResources.getDrawableWithMainColor(context,R.drawable.skin_dialog_confirmbtn_normal_bg,"#1061FF");

            btnLeft.setBackground(drawableLeft);
            btnLeft.setTextColor(Color.parseColor("#1061FF"));
            btnRight.setBackground(drawableRight);
        }

        // The confirm button gets text, tag and listener only when text is given. An empty cancel
        // label hides both the cancel button and the divider line.
        if (!TextUtils.isEmpty(btnConfirm)) {
            btnRight.setTag(btnConfirmId);
            btnRight.setText(btnConfirm);
            btnRight.setOnClickListener(btnListener);
            btnRight.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(btnCancel)) {
            btnLeft.setTag(btnCancelId);
            btnLeft.setText(btnCancel);
            btnLeft.setOnClickListener(btnListener);
            btnLeft.setVisibility(View.VISIBLE);
        } else {
            dialog_common_line.setVisibility(View.GONE);
            btnLeft.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linear_dialog_panel);
        linearLayout.addView(customView);
        dialog.setContentView(dialogView);
        // The dialog is made non-cancelable below, so this listener is reached only by a direct
        // cancel() call.
        dialog.setOnCancelListener(onCancelListener);
        // Single mode uses the wrappers that clear the user listeners after use. Otherwise the
        // user listeners are attached directly and never cleared.
        if(isSingle) {
            dialog.setOnDismissListener(onDismissListener);
        }else{
            dialog.setOnDismissListener(userOnDismissListener);
        }
        if(isSingle) {
            dialog.setOnKeyListener(onKeyListener);
        }else{
            dialog.setOnKeyListener(userOnKeyListener);
        }

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is 8/9 of the shorter screen side, capped at MAX_WIDTH dp. For example, 1440 px at
        // density 3.5 gives 1280, which is capped to 1120.
        int temp = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        int max = (int)(MAX_WIDTH*dm.density);
        int w = temp == dm.widthPixels ? (int) ((float) temp * 8f / 9f) :
                (int) ((float) temp * 8f / 9f);
        Log.i(TAG, " dm.density:" + dm.density +
                " dm.widthPixels:" + dm.widthPixels +
                " dm.heightPixels:" + dm.heightPixels +" max:"+max+" w:"+ w);
        if(w>=max){
            w=max;
        }
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getDecorView().requestLayout();
        if(isNeedSystemCalled) {
            // TYPE_SYSTEM_ALERT (TYPE_APPLICATION_OVERLAY on Android 8 and later) shows the dialog
            // outside any activity, which needs the overlay permission.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (windowParams!=null){
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = windowParams.dimAmount;
            params.alpha = windowParams.alpha;
            dialog.getWindow().setAttributes(params);
        }
        if (context instanceof Activity) {
            // Returns the dialog without showing it if the activity is finishing; messageDialog is
            // then left unchanged.
            if (((Activity) context).isFinishing() || dialog.isShowing())
                return dialog;
        }

        // Outside touches and the back key do not close the dialog; a button, dismissDialog or the
        // key listener has to.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        if(isSingle) {
            messageDialog = dialog;
        }

        return dialog;
    }


    private static final int MAX_WIDTH = 320;//弹窗最大宽度限制
    /**
     * Only affects the dialog recorded in single mode.
     */
    public static void dismissDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    private static  DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(userOnCancelListener!=null){
                userOnCancelListener.onCancel(dialog);
                // Cleared after one call so it cannot fire for a later dialog.
                userOnCancelListener=null;
            }
        }
    };

    private static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissing also drops the cancel listener. The dismiss listener itself runs once and
            // is then cleared.
            userOnCancelListener=null;
            if(userOnDismissListener!=null){
                userOnDismissListener.onDismiss(dialog);
                userOnDismissListener=null;
            }
        }
    };

    private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns false when no user key listener is set, so default key handling applies.
            return userOnKeyListener!=null?userOnKeyListener.onKey(dialog,keyCode,event):false;
        }
    };

    private static void onDialogButtonClick(Dialog dialog, View v) {
        // The view must carry a numeric tag; only buttons given a label get both the tag and this
        // listener.
        int id = Integer.parseInt(v.getTag().toString());
        boolean needDismiss = true;
        if (userListener != null) {
            needDismiss = userListener.onClick(dialog, id);
            // If the listener returns false, the dialog stays open and the listener is kept for
            // the next click.
            if(needDismiss){
                userListener =null;
            }
        }
        if(needDismiss) {
            dialog.dismiss();
            if(dialog == messageDialog) {
                messageDialog = null;
            }
        }
    }

    /**
     * For tagged views inside custom layouts. It acts on messageDialog, which may be null, rather
     * than on a particular dialog.
     */
    public static View.OnClickListener commonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = Integer.parseInt(v.getTag().toString());
            boolean needDismiss = true;
            if (userListener != null) {
                needDismiss = userListener.onClick(messageDialog, id);
                if(needDismiss){
                    userListener =null;
                }
            }
            if(messageDialog !=null&&needDismiss) {
                messageDialog.dismiss();
                messageDialog = null;
            }

        }
    };
}
