/*
 * Generic dialog whose layout comes from setLayoutId and whose views are filled in by a
 * ViewConvertListener, so callers can build a dialog without subclassing. intLayoutId returns the
 * field itself, so the base onCreate keeps the id given to setLayoutId or the restored one. The
 * listener is saved in the Bundle as a Serializable and cast back in onCreate.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

public class TkCustomDialog extends BaseNiceDialog {

    private ViewConvertListener convertListener;

    public static TkCustomDialog with() {
        return new TkCustomDialog();
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // With no listener, the inflated layout is shown as is.
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public TkCustomDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public TkCustomDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            convertListener =(ViewConvertListener) savedInstanceState.getSerializable("listener");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listener", convertListener);
    }
}
