/*
 * Bottom-anchored menu dialog that builds one 50 dp row for each BottomMenu passed to setMenus. It
 * colors each title by its selected flag, and a tap dismisses the dialog and reports the item to
 * the OnMenuClickListener. Rows are added to ll_parent in convertView, which picks the row layout
 * and background drawables by position, so the first, second-to-last and last rows can differ.
 * Unless hideLastItemEmployArea() was called, blank 15 dp spacers are added next to the last row.
 * Setters only store values, so they must be called before the view is built to have an effect.
 */
package com.jalvirex.framework.support.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.model.BottomMenu;
import com.jalvirex.framework.support.util.TKDensityUtil;

import java.util.ArrayList;

/**
 * 底部菜单
 */
public class TkBottomMenu extends BaseNiceDialog<TkBottomMenu> {
    private String mTextDefColor="#ff598ef3";
    private String selectedTextColor = "#ffE14F3C";
    /**
     * Copied from mTextDefColor when the object is built; setTextDefColor updates both afterwards.
     */
    private String unSelectedTextColor = mTextDefColor;
    private ArrayList<BottomMenu> menuArrayList;
    private String type;
    private OnMenuClickListener mOnMenuClickListener;
    private boolean hideLastItemEmployArea;
    /**
     * Anchors the menu at the bottom and lets an outside tap close it; the "type" argument is read
     * back into type in onCreate.
     */
    public static TkBottomMenu with() {

        Bundle args = new Bundle();
        args.putString("type", "type");
        TkBottomMenu tkBottomMenu = new TkBottomMenu();
        tkBottomMenu.setArguments(args);
        tkBottomMenu.setOutCancel(true);
        tkBottomMenu.setShowBottom(true);
        return tkBottomMenu;
    }
   @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        type = arguments.getString("type");

    }


    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_dialog_bottom_menu_layout;
    }

    @Override
    public void convertView(ViewHolder holder, TkBottomMenu dialog) {
        // When setMenus was never called or got null, nothing is added; an empty list adds no rows
        // either.
        LinearLayout mParent = (LinearLayout) holder.getView(R.id.ll_parent);
        if (menuArrayList!=null){
            for (int i = 0; i < menuArrayList.size(); i++) {
                RelativeLayout itemView;
                // hideLastItemEmployArea picks the alternate row layout for every row.
                if (hideLastItemEmployArea) {
                    itemView= (RelativeLayout) mInflater.inflate(R.layout.tk_framework_support_menu_item_textview1,null);
                } else {
                    itemView= (RelativeLayout) mInflater.inflate(R.layout.tk_framework_support_menu_item_textview,null);
                }
                // -1 is MATCH_PARENT, so each row spans the width at a fixed 50 dp height.
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(-1, TKDensityUtil.dp2px(50.0F));
                    itemView.setLayoutParams(lp);


                RelativeLayout rl_contentParent = (RelativeLayout) itemView.findViewById(R.id.rl_contentParent);
                BottomMenu bottomMenu = menuArrayList.get(i);
                TextView mTextView = (TextView) itemView.findViewById(R.id.tv_textView);
                mTextView.setText(bottomMenu.getTitle());
                // Color.parseColor throws IllegalArgumentException if the chosen color string
                // cannot be parsed.
                mTextView.setTextColor(Color.parseColor(bottomMenu.isSelected()?selectedTextColor:unSelectedTextColor));

                // Backgrounds depend on position when there are several rows. Without
                // hideLastItemEmployArea and with 4 rows, row 0 gets the gray shape, row 1 keeps
                // its layout default, row 2 gets the white shape, and row 3 the rounded one. With
                // exactly 2 rows, both get the rounded one.
                if (menuArrayList.size()>1){
                    if (!hideLastItemEmployArea) {

                        if (i == 0) {

                            if (menuArrayList.size() == 2) {
                                rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_conner_radius_dialog_background);
                            } else {
                                rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_bottom_gray_cornner_bg);
                            }
                        }else{
                            if (i==menuArrayList.size()-2){
                                rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_bottom_white_cornner_bg);
                            }else if (i==menuArrayList.size()-1){
                                rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_conner_radius_dialog_background);
                            }


                        }

                    }else {
                        // With hideLastItemEmployArea, only the first row gets a special
                        // background.
                        if (i == 0) {

                            rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_bottom_gray_cornner_bg);

                        }
                    }


                    // Dividers go on rows before the last one when spacers are hidden, and before
                    // the second-to-last otherwise; with 4 rows and spacers shown, only rows 0 and
                    // 1 get one.
                    if (i<(hideLastItemEmployArea?menuArrayList.size()-1:menuArrayList.size()-2)){
                        itemView.findViewById(R.id.line_divider).setVisibility(View.VISIBLE);
                    }else if (i==menuArrayList.size()-1&&!hideLastItemEmployArea){
                        // For the last of several rows with spacers shown, a spacer is added above
                        // the row, before addView below.
                        addEmployArea(mParent);
                    }

                }else {
                    // A single row gets a full background of its own, chosen by whether spacers
                    // are shown.
                    if (!hideLastItemEmployArea) {

                        rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_conner_radius_dialog_background);

                    } else {
                        rl_contentParent.setBackgroundResource(R.drawable.tk_framework_shape_bottom_gray_cornner_bg);
                    }
                }

                mParent.addView(itemView);

                // Adds a spacer after the last row, so several rows end with spacers both above
                // and below the last row, and a single row gets one below.
                if (i==menuArrayList.size()-1&&!hideLastItemEmployArea){

                    addEmployArea(mParent);
                }

                // Each listener captures its own row's BottomMenu, so the callback reports the
                // tapped item.
                rl_contentParent.setOnClickListener(new MyOnClickListener(bottomMenu));
            }
        }

    }

    /**
     * Spacer is a plain full-width View, 15 dp high.
     */
    private void addEmployArea(ViewGroup mParent) {
        View view=new View(getContext());
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(-1, TKDensityUtil.dp2px(15.0F));
        view.setLayoutParams(lp);
        mParent.addView(view);
    }


    /**
     * Must be called before the view is built, since convertView reads it only then.
     */
    public TkBottomMenu  hideLastItemEmployArea() {
        this.hideLastItemEmployArea = true;
        return this;
    }


    /**
     * Also resets the unselected color, overriding any earlier setUnSelectedTextColor.
     */
    public TkBottomMenu setTextDefColor(String mTextDefColor) {
        this.mTextDefColor = mTextDefColor;
        setUnSelectedTextColor(mTextDefColor);
        return this;
    }

    public TkBottomMenu setSelectedTextColor(String selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        return this;
    }

    public TkBottomMenu setUnSelectedTextColor(String unSelectedTextColor) {
        this.unSelectedTextColor = unSelectedTextColor;
        return this;
    }

    public TkBottomMenu setMenus(ArrayList<BottomMenu> menus) {
        this.menuArrayList=menus;
        return this;
    }
    public TkBottomMenu setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
        this.mOnMenuClickListener=onMenuClickListener;
        return this;
    }

        /**
         * Dismisses before calling the listener; with no listener set, a tap only closes the menu.
         */
        private class MyOnClickListener implements View.OnClickListener{
        private BottomMenu bottomMenu;

        public MyOnClickListener(BottomMenu bottomMenu ){
            this.bottomMenu = bottomMenu;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            if (mOnMenuClickListener!=null){
                mOnMenuClickListener.onClick(v, bottomMenu);
            }

        }
    }
    public interface OnMenuClickListener{

        void onClick(View v, BottomMenu bottomMenu);
    }
}
