package com.android.thinkive.framework.compatible;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * The framework's base screen: the steps a screen fills in (findViews, initViews, setListeners,
 * initData; a screen calls them from its onCreate) and the colour of its status bar.
 */
public abstract class TKFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = initStatusBarColor();
        if (enableStatusBarColor() && color != -1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(color));
        }
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void setListeners() {
    }

    protected void initData() {
    }

    /**
     * @deprecated screens say so through {@link #initStatusBarColor()}
     */
    @Deprecated
    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * @return the colour resource of the status bar, -1 for none
     */
    protected int initStatusBarColor() {
        return -1;
    }
}
