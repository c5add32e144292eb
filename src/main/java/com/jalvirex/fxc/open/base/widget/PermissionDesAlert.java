/*
 * Shows a panel with a title and a description as a window added directly through WindowManager,
 * sliding it down into place when shown. setTitle and setDescription write into the inflated view
 * and work before or after show. show and dismiss add and remove that same view, with the show
 * flag recording which state it is in, so they must alternate.
 */
package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.R;

public class PermissionDesAlert {

    private Context context;
    private View contentView;
    private final WindowManager mWindowManager;

    private TextView titleView;
    private TextView desView;

    private String title;
    private String description;

    /**
     * True while contentView is added to the window manager; callers can check isShow to avoid
     * adding twice or removing a view that is absent.
     */
    private boolean show;

    public PermissionDesAlert(Context context){
        this.context = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        intView();
    }

    private void intView(){
        contentView = View.inflate(context, R.layout.fxc_kh_permission_des_alert, null);
        titleView = (TextView) contentView.findViewById(R.id.item_title);
        desView = (TextView) contentView.findViewById(R.id.item_des);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    public void setDescription(String description) {
        this.description = description;
        desView.setText(this.description);
    }

    public boolean isShow(){
        return show;
    }

    public void show(){
        show = true;
        // Fixed 1024 by 1024 pixel window, centred horizontally and placed at the top of the
        // screen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(1024, 1024);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mWindowManager.addView(contentView, params);

        startEndAnim(contentView);
    }

    public void dismiss(){
        show = false;
        mWindowManager.removeView(contentView);
    }

    private void startEndAnim(View view){
        final View loading = view.findViewById(R.id.permission_des);
        // Only Y moves: from 0.8 of the panel's own height above its place down to 0, so a 200 px
        // panel starts 160 px higher; it plays once over 300 ms, and fill-before applies the start
        // offset before the first frame.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.8f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setFillBefore(true);
        animation.setRepeatMode(Animation.RESTART);
        loading.startAnimation(animation);
    }
}
