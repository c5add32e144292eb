package com.jalvirex.framework.support.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.framework.support.R;

/**
 * Tip dialog: an optional title icon, a title, a content part (onContentLayoutResId) and one or
 * two buttons. Setters store their values; refreshAll() puts them on a dialog already showing.
 * Each button dismisses the dialog, then calls its listener.
 */
public class TkNormalDialog extends BaseNiceDialog {

    public enum ButtonMode {SINGLE, DOUBLE}

    public interface OnSingleBtnClickListener {
        void onClick(View v);
    }

    public interface OnLeftBtnClickListener {
        void onClick(View v);
    }

    public interface OnRightBtnClickListener {
        void onClick(View v);
    }

    private String titleText;
    private String contentText;
    private int titleIconVisibility = View.GONE;
    private int titleImageResource;
    private String singleBtnText = "确定";
    private int singleBtnColor;
    private String leftBtnText = "取消";
    private int leftBtnColor;
    private String rightBtnText = "确定";
    private int rightBtnColor;
    private ButtonMode buttonMode = ButtonMode.DOUBLE;
    private OnSingleBtnClickListener onSingleBtnClickListener;
    private OnLeftBtnClickListener onLeftBtnClickListener;
    private OnRightBtnClickListener onRightBtnClickListener;

    private ImageView mTitleIcon;
    private TextView mTitle, mContent, mSingleBtn, mLeftBtn, mRightBtn;
    private View mDoubleBtnParent;

    /** 37 dp side margins; an outside touch does not cancel it. */
    public static TkNormalDialog with() {
        TkNormalDialog dialog = new TkNormalDialog();
        dialog.setMargin(37);
        dialog.setOutCancel(false);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_normal_dialog;
    }

    /** The layout put into the dialog's content part. */
    public int onContentLayoutResId() {
        return R.layout.tk_framework_support_normal_dialog_content;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        mInflater.inflate(onContentLayoutResId(), (ViewGroup) holder.getView(R.id.fl_dialogContent), true);
        mTitleIcon = (ImageView) holder.getView(R.id.iv_dialogTitleIcon);
        mTitle = (TextView) holder.getView(R.id.tv_dialogTitle);
        mContent = (TextView) holder.getView(R.id.tv_dialogContent);
        mSingleBtn = (TextView) holder.getView(R.id.tv_singleBtn);
        mLeftBtn = (TextView) holder.getView(R.id.tv_leftBtn);
        mRightBtn = (TextView) holder.getView(R.id.tv_rightBtn);
        mDoubleBtnParent = holder.getView(R.id.ll_doubleBtn);
        mSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSingleBtnClickListener != null) onSingleBtnClickListener.onClick(v);
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onLeftBtnClickListener != null) onLeftBtnClickListener.onClick(v);
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onRightBtnClickListener != null) onRightBtnClickListener.onClick(v);
            }
        });
        refreshAll();
    }

    public TkNormalDialog refreshAll() {
        if (mTitle == null) return this;
        mTitleIcon.setVisibility(titleIconVisibility);
        if (titleImageResource != 0) mTitleIcon.setImageResource(titleImageResource);
        mTitle.setText(titleText);
        mTitle.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        if (mContent != null) mContent.setText(contentText);
        boolean single = buttonMode == ButtonMode.SINGLE;
        mSingleBtn.setVisibility(single ? View.VISIBLE : View.GONE);
        mDoubleBtnParent.setVisibility(single ? View.GONE : View.VISIBLE);
        setButton(mSingleBtn, singleBtnText, singleBtnColor);
        setButton(mLeftBtn, leftBtnText, leftBtnColor);
        setButton(mRightBtn, rightBtnText, rightBtnColor);
        return this;
    }

    private static void setButton(TextView button, String text, int color) {
        button.setText(text);
        if (color != 0) button.setTextColor(color);
    }

    public TkNormalDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TkNormalDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public TkNormalDialog setTitleIconVisibility(int visibility) {
        this.titleIconVisibility = visibility;
        return this;
    }

    public TkNormalDialog setTitleImageResource(int resId) {
        this.titleImageResource = resId;
        return this;
    }

    /** An empty text or a colour of 0 keeps the one before. */
    public TkNormalDialog setSingleBtnTextOrColor(String text, int color) {
        if (!TextUtils.isEmpty(text)) singleBtnText = text;
        if (color != 0) singleBtnColor = color;
        return this;
    }

    public TkNormalDialog setLeftBtnTextOrColor(String text, int color) {
        if (!TextUtils.isEmpty(text)) leftBtnText = text;
        if (color != 0) leftBtnColor = color;
        return this;
    }

    public TkNormalDialog setRightBtnTextOrColor(String text, int color) {
        if (!TextUtils.isEmpty(text)) rightBtnText = text;
        if (color != 0) rightBtnColor = color;
        return this;
    }

    public TkNormalDialog setButtonMode(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
        return this;
    }

    public TkNormalDialog setOnSingleBtnClickListener(OnSingleBtnClickListener listener) {
        this.onSingleBtnClickListener = listener;
        return this;
    }

    public TkNormalDialog setOnLeftBtnClickListener(OnLeftBtnClickListener listener) {
        this.onLeftBtnClickListener = listener;
        return this;
    }

    public TkNormalDialog setOnRightBtnClickListener(OnRightBtnClickListener listener) {
        this.onRightBtnClickListener = listener;
        return this;
    }
}
