package com.android.thinkive.viewlibrary.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.android.thinkive.viewlibrary.R;

import java.util.ArrayList;

/**
 * A picker of one to three columns at the bottom of the screen. With linkage, a column's choices
 * are the children of the choice in the column before it; without, each column shows the first
 * list. OK hands the chosen indexes to the listener.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker[] mPickers = new NumberPicker[3];
    private ArrayList<String> mOptions1;
    private ArrayList<ArrayList<String>> mOptions2;
    private ArrayList<ArrayList<ArrayList<String>>> mOptions3;
    private boolean mLinkage;
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.vlb_options_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        mPickers[0] = (NumberPicker) view.findViewById(R.id.vlb_options1);
        mPickers[1] = (NumberPicker) view.findViewById(R.id.vlb_options2);
        mPickers[2] = (NumberPicker) view.findViewById(R.id.vlb_options3);
        NumberPicker.OnValueChangeListener linkage = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh();
            }
        };
        mPickers[0].setOnValueChangedListener(linkage);
        mPickers[1].setOnValueChangedListener(linkage);
        view.findViewById(R.id.vlb_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.vlb_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onOptionsSelect(mPickers[0].getValue(), mPickers[1].getValue(), mPickers[2].getValue());
                }
            }
        });
    }

    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                          ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mLinkage = linkage;
        fill(mPickers[0], options1);
        mPickers[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        mPickers[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        refresh();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /** Fills the second and third columns for the choices before them. */
    private void refresh() {
        int i = mLinkage ? mPickers[0].getValue() : 0;
        if (mOptions2 != null && i < mOptions2.size()) {
            fill(mPickers[1], mOptions2.get(i));
        }
        int j = mLinkage ? mPickers[1].getValue() : 0;
        if (mOptions3 != null && i < mOptions3.size() && j < mOptions3.get(i).size()) {
            fill(mPickers[2], mOptions3.get(i).get(j));
        }
    }

    private static void fill(NumberPicker picker, ArrayList<String> items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(items.size() - 1, 0));
        picker.setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
    }
}
