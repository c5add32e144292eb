package com.android.thinkive.framework.compatible;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the framework's screens that hold fragments: the find/init/listen/data steps a screen
 * runs after setting its content, and the status bar colour.
 */
public abstract class TKFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableStatusBarColor() && initStatusBarColor() != -1 && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(initStatusBarColor()));
        }
    }

    /**
     * Whether the status bar takes the colour of initStatusBarColor().
     */
    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * @return the status bar's colour resource, -1 for none
     */
    protected int initStatusBarColor() {
        return -1;
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();
}
