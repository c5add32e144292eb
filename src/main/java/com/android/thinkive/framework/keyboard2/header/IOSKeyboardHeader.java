/*
 * Builds a 38dp header with an optional logo and a title. The logo is a drawable whose name is
 * read from KeyboardManager's iOS icon setting while the view is built. When that name is null or
 * empty, the icon is removed from the layout. setTitleText writes into the title view found during
 * buildView.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * IOS顶部头布局
 */

public class IOSKeyboardHeader extends BaseKeyHeader {

    private TextView titleView;

    private ImageView imageIcon;
    /**
     * Set only after super() returns, so buildView works from its context parameter instead.
     */
    private Context context;

    private int headerHeight;

    public IOSKeyboardHeader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_ios_type_header, null);
        headerHeight = (int) ScreenUtil.dpToPx(context, 38);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        imageIcon = (ImageView) view.findViewById(R.id.tk_keyboard_log_icon);
        // Read once during construction; later changes to the setting do not update a header
        // already built.
        String imageIconName = KeyboardManager.getConfig_iOSKeyboardIcon();
        if (!TextUtils.isEmpty(imageIconName)) {
            imageIcon.setVisibility(View.VISIBLE);
            // The drawable id is looked up by name at run time through ResourceUtil.
            imageIcon.setImageResource(ResourceUtil.getResourceID(context, "drawable", imageIconName));
            imageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space and the title can use it.
            imageIcon.setVisibility(View.GONE);
        }

        titleView = (TextView) view.findViewById(R.id.tv_header_title);

        return view;
    }

    /**
     * Works any time after construction, since titleView is found in buildView.
     */
    public void setTitleText(String titleString) {
        titleView.setText(titleString);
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
