/*
 * Dialog that shows one message, with a cancel view that closes it and a confirm view whose click
 * action the caller supplies. The layout is inflated in the constructor, so its views exist before
 * show or setOnRightBtnListener is called.
 */
package com.jalvirex.framework.support.grand;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.framework.support.R;

public class GrandTipDialog extends Dialog {

    private TextView mTvConfirm;
    private TextView mTvContent;

    public GrandTipDialog(@NonNull Context context) {
        this(context, R.style.TkGrandTipDialog);
    }

    public GrandTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.tk_framework_support_dialog_grand_tip_layout);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        initView();
    }

    private void initView() {

    }

    /**
     * Sets the text just before showing, so one dialog can be shown again with new content.
     */
    public void show(String content){
        if(mTvContent != null){
            mTvContent.setText(content);
        }
        super.show();
    }

    /**
     * The confirm view has no listener of its own, so the given listener must call dismiss if the
     * dialog should close.
     */
    public void setOnRightBtnListener(View.OnClickListener listener){
        if(mTvConfirm != null){
            mTvConfirm.setOnClickListener(listener);
        }
    }
}
