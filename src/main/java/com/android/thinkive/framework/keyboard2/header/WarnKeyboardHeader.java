/*
 * Builds a 38dp header with a title and a hide icon. Both views are found in buildView during
 * construction. setTitleText and setBlackSkinEnable change them later; the latter turns the title
 * white and swaps in the black-skin hide icon.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * 短信验证码key board 预警短信key board
 */

public class WarnKeyboardHeader extends BaseKeyHeader {

    /**
     * Null while buildView runs, because it is assigned after super() returns.
     */
    private Context context;
    private TextView titleView;
    private ImageView hideBtn;

    private int headerHeight;

    public WarnKeyboardHeader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_warn_set_header, null);
        headerHeight = (int) ScreenUtil.dpToPx(context, 38);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        titleView = (TextView) view.findViewById(R.id.tv_header_title);
        // Found here but given no click handler in this class.
        hideBtn = (ImageView) view.findViewById(R.id.tk_keyboard_hide_btn);

        return view;
    }

    public void setTitleText(String titleString) {
        titleView.setText(titleString);
    }

    public void setBlackSkinEnable(boolean enable) {
        // false does not restore the default look; it only skips the change.
        if (enable) {
            titleView.setTextColor(0xFFFFFFFF);
            hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.tk_keyboard_black_skin_hide_icon));
        }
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
}
