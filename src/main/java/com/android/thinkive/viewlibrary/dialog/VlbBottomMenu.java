package com.android.thinkive.viewlibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.thinkive.viewlibrary.R;

import java.util.ArrayList;

/**
 * A menu at the bottom of the screen, one row per VlbMenuBean; a tap closes it and tells the
 * listener which entry was chosen.
 */
public class VlbBottomMenu extends DialogFragment {

    private ArrayList<VlbMenuBean> mMenus = new ArrayList<VlbMenuBean>();
    private OnMenuClickListener mListener;

    public interface OnMenuClickListener {
        void onClick(View view, VlbMenuBean bean);
    }

    public static VlbBottomMenu with() {
        return new VlbBottomMenu();
    }

    public VlbBottomMenu setMenus(ArrayList<VlbMenuBean> menus) {
        mMenus = menus;
        return this;
    }

    public VlbBottomMenu setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "VlbBottomMenu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.vlb_bottom_menu, container, false);
        for (final VlbMenuBean bean : mMenus) {
            TextView item = (TextView) inflater.inflate(R.layout.vlb_bottom_menu_item, root, false);
            item.setText(bean.getTitle());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (mListener != null) {
                        mListener.onClick(v, bean);
                    }
                }
            });
            root.addView(item);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
