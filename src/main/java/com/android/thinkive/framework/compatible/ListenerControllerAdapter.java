package com.android.thinkive.framework.compatible;

import android.content.Context;
import android.view.View;

/**
 * A screen's controller: TKActivity.registerListener hands it the screen and each view to wire.
 */
public abstract class ListenerControllerAdapter {

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void register(int id, View view);
}
