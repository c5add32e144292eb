/*
 * Base DialogFragment whose subclasses supply a layout id and fill in its views, while the base
 * handles window size, position, dim, animation and cancelability. Chainable setters store these
 * values. onSaveInstanceState writes them to the Bundle and onCreate reads them back, so a
 * recreated dialog keeps its look. onCreate sets layoutId, onCreateView inflates it and hands a
 * ViewHolder to convertView, and onStart applies the stored values to the window through
 * initParams. An isDismiss flag keeps a shown dialog from being shown again and a dismissed one
 * from being dismissed twice.
 */
package com.jalvirex.framework.support.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.util.TKDensityUtil;

/**
 * T is the concrete subclass; every setter returns this cast to T so calls can be chained.
 */
public abstract class BaseNiceDialog<T extends BaseNiceDialog> extends DialogFragment {

    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String BOTTOM = "show_bottom";
    private static final String CANCEL = "out_cancel";
    private static final String ANIM = "anim_style";
    private static final String LAYOUT = "layout_id";

    protected @LayoutRes int layoutId;
    protected LayoutInflater mInflater;

    private int margin;
    private int width;
    private int height;
    /**
     * Defaults apply only to a fresh dialog; after recreation the saved values replace them.
     */
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;
    private @StyleRes int animStyle;
    /**
     * Time of the last accepted show, used by the 300 ms guard; at 0 the first show always passes.
     */
    private long oldTimeMillis = 0;

    private boolean isDismiss = true;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, T dialog);

    /*
    设置默认style
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog itself is created, which is why it is called here
        // and not later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialog);
        layoutId = intLayoutId();
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(MARGIN);
            width = savedInstanceState.getInt(WIDTH);
            height = savedInstanceState.getInt(HEIGHT);
            dimAmount = savedInstanceState.getFloat(DIM);
            showBottom = savedInstanceState.getBoolean(BOTTOM);
            outCancel = savedInstanceState.getBoolean(CANCEL);
            animStyle = savedInstanceState.getInt(ANIM);
            // The restored id overrides the one from intLayoutId, so a layout chosen at runtime
            // survives recreation.
            layoutId = savedInstanceState.getInt(LAYOUT);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // UI 层交由子类去完成
        View view = inflater.inflate(layoutId, container, false);
        // The unchecked cast holds only while T matches the runtime class of the dialog.
        convertView(ViewHolder.create(view), (T) this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(MARGIN, margin);
        outState.putInt(WIDTH, width);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(BOTTOM, showBottom);
        outState.putBoolean(CANCEL, outCancel);
        outState.putInt(ANIM, animStyle);
        outState.putInt(LAYOUT, layoutId);


    }

    private void initParams() {
        // Runs on every onStart, so values changed through setters after the first show take
        // effect the next time the dialog starts.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            if (showBottom) {
                lp.gravity = Gravity.BOTTOM;
                // A bottom dialog with no chosen animation gets the default one, stored back into
                // animStyle so that it is also saved.
                if (animStyle == 0) {
                    animStyle = R.style.DefaultAnimation;
                }
            }
            if (width == 0) {
                // Width 0 means full screen width minus the margin on both sides. For example, on
                // a 1080 px wide screen where dp2px(37) gives 111 px, the width is 1080 - 222 =
                // 858 px.
                lp.width = TKDensityUtil.getScreenWidth() - 2 * TKDensityUtil.dp2px(margin);
            } else {
                lp.width = TKDensityUtil.dp2px(width);
            }
            if (height == 0) {
                // Height 0 lets the dialog wrap its content.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = TKDensityUtil.dp2px(height);
            }
            window.setWindowAnimations(animStyle);
            window.setAttributes(lp);
        }
        // setCancelable(false) blocks both the back key and outside taps, so outCancel controls
        // both.
        setCancelable(outCancel);
    }

    /**
     * 设置左右的margin值
     *
     * @param margin dp
     * @return T
     */
    public T setMargin(int margin) {
        this.margin = margin;
        return (T) this;
    }

    /**
     * 设置宽度
     *
     * @param width dp
     * @return T
     */
    public T setWidth(int width) {
        this.width = width;
        return (T) this;
    }

    /**
     * 设置高度
     *
     * @param height dp
     * @return T
     */
    public T setHeight(int height) {
        this.height = height;
        return (T) this;
    }

    /**
     * 设置阴影
     *
     * @param dimAmount float 灰度
     * @return T
     */
    public T setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return (T) this;
    }

    /**
     * 设置是否底部显示
     *
     * @param showBottom boolean
     * @return T
     */
    public T setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return (T) this;
    }

    /**
     * 设置外部是否可以点击取消dialog
     *
     * @param outCancel boolean
     * @return T
     */
    public T setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return (T) this;
    }

    /**
     * 设置弹出动画
     *
     * @param animStyle @StyleRes int
     * @return T
     */
    public T setAnimStyle(@StyleRes int animStyle) {
        this.animStyle = animStyle;
        return (T) this;
    }

    /**
     * 以当前时间作为tag显示对话框
     *
     * @param manager FragmentManager
     * @return T
     */
    public T show(FragmentManager manager) {
        // The current time as tag gives each show call a distinct fragment tag.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return (T) this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While the dialog is showing, isDismiss is false and the call is ignored. After a
        // dismiss, a show within 300 ms of the previous accepted show is ignored too: shown at 0
        // ms, dismissed at 100 ms, and shown again at 250 ms, it returns without showing.
        if (isDismiss()) {
            // 300毫秒内重复调用不再弹出
            if ((System.currentTimeMillis() - oldTimeMillis) < 300) return;
            else oldTimeMillis = System.currentTimeMillis();

            super.show(manager, tag);
            isDismiss = false;
        }

    }

    public boolean isDismiss() {
        return this.isDismiss;
    }

    @Override
    public void dismiss() {
        // Prevents a second super.dismiss on a dialog that is already closed.
        if (!isDismiss) {
            super.dismiss();
            isDismiss = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached on back key or outside tap, which do not go through dismiss().
        isDismiss = true;
    }
}
