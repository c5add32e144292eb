/*
 * Builds the default 46dp header from the shared external header layout. It hides the middle text
 * and replaces the left icon with the framework header icon. The manager passed to the constructor
 * goes into this class's own field, separate from the one BaseKeyHeader's setter stores. No fields
 * are offered for binding.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * key board 默认头布局
 */
public class JalvirexStandardHeader extends BaseKeyHeader {

    private final TkKeyboardManager keyboardManager;
    private int headerHeight;

    public JalvirexStandardHeader(Context context, TkKeyboardManager keyboardManager) {
        super(context);

        // Assigned after super() has already run buildView, so buildView cannot use it.
        this.keyboardManager = keyboardManager;
    }

    @Override
    public View buildView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tk_framework_keyboard2_external_header, null);
        // Same 46dp height as ComKeyboardHeader and SwitchHideExternalHeaderView, converted to
        // pixels for this screen.
        headerHeight = (int) ScreenUtil.dpToPx(context, 46);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        // 隐藏中间文字
        view.findViewById(R.id.tv_framework_switch_text).setVisibility(View.GONE);
        // 修改左边图标
        ImageView iconImageView = (ImageView) view.findViewById(R.id.tk_keyboard_switch_left_icon);
        Drawable drawable = context.getResources().getDrawable(R.drawable.tk_framework_keyboard_header_icon);
        iconImageView.setImageDrawable(drawable);

        return view;
    }

    @Override
    public int getHeight() {
        return headerHeight;
    }

    @Override
    public EditText[] onBindingKeyboard() {


        // No extra fields need binding to the keyboard.
        return null;
    }

    @Override
    public View getView() {


        // Returns the view built during construction, unchanged.
        return super.getView();
    }
}
