/*
 * Extends TkNormalDialog with a content layout holding an optional message and a scrollable
 * container whose rows are created by the caller's ICreatItem. creatListItem stores the data, its
 * count and the builder. convertView, after the parent's, caps the scroll view at a third of the
 * screen height when there are more than 5 items, applies any stored message, then hands the data
 * and container to the builder.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.util.TKDensityUtil;

import java.util.List;

/**
 * 此弹窗可动态创建Item View
 */
public class TkListDialog<E> extends TkNormalDialog {
    private LinearLayout mListItemParent;
    private ICreatItem mICreatItem;
    private List<E> datas;
    private int dataCount;
    private ScrollView mScrollView;
    private TextView listDialogMessageView;
    private String listDialogMessage;

    public static TkListDialog with() {
        Bundle args = new Bundle();
        args.putString("type", "type");
        TkListDialog<Object> tkInputDialog = new TkListDialog<>();
        tkInputDialog.setArguments(args);

        // A 37 dp margin with width left at 0 makes the base class derive the width from the
        // screen; outside taps and back do not close it.
        tkInputDialog.setMargin(37);
        tkInputDialog.setOutCancel(false);
        return tkInputDialog;
    }


    @Override
    public int onContentLayoutResId() {
        return R.layout.tk_framework_list_dialog_content;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        super.convertView(holder, dialog);
        mScrollView = (ScrollView) holder.getView(R.id.sv_listDialogScrollView);
        // For example, 6 items on a 1920 px high screen give a 640 px scroll view, while 5 or
        // fewer keep the layout's own height.
        if (dataCount > 5) {
            mScrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, TKDensityUtil.getScreenHeight() / 3));
        }
        mListItemParent = (LinearLayout) holder.getView(R.id.ll_listDialogParent);
        listDialogMessageView = (TextView) holder.getView(R.id.tv_listDialogMessage);

        // A message set before the view existed is stored and applied here.
        if (!TextUtils.isEmpty(listDialogMessage)) {
            setListDialogMessage(listDialogMessage);
        }
        if (mICreatItem != null) {
            mICreatItem.onCreatListItem(datas, mListItemParent);
        }
    }

    /**
     * Can be called before or after the view exists; the text is kept either way and shown once
     * the view is bound.
     */
    public void setListDialogMessage(String listDialogMessage) {
        this.listDialogMessage = listDialogMessage;
        if (listDialogMessageView != null) {
            listDialogMessageView.setText(listDialogMessage);
        }
    }

    /**
     * data must not be null, since size() is called on it. Call it before the view is built,
     * because convertView reads these values only then.
     */
    public void creatListItem(List<E> data, ICreatItem iCreatItem) {
        this.datas = data;
        dataCount = data.size();
        this.mICreatItem = iCreatItem;
    }


    public interface ICreatItem<T> {
        void onCreatListItem(List<T> datas, ViewGroup mParent);
    }
}
