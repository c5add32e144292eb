/*
 * Builds a pull-to-refresh container from a layout resource and passes its refresh event to a
 * simple no-argument callback. The refresh is closed as soon as that callback returns.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.android.thinkive.framework.R;
import com.jalvirex.framework.support.pullrefresh.TkPullRefreshLayout;
import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.listener.OnRefreshListener;

public class TkPullRefreshLayoutImpl {

    public interface IRefreshListener{
        void onRefresh();
    }

    /**
     * Inflates with a null parent, so the caller must add the returned view to a hierarchy. The
     * listener may be null, in which case a pull just finishes the refresh.
     */
    public static TkPullRefreshLayout getRefreshLayout(Context context, final IRefreshListener refreshListener) {
        final TkPullRefreshLayout pullrefreshRoot = (TkPullRefreshLayout) LayoutInflater
                .from(context)
                .inflate(R.layout.tk_framework_web_pullrefresh_root, null, false);
        pullrefreshRoot.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (null != refreshListener) {
                    refreshListener.onRefresh();
                }
                // Runs right after the callback returns, so work the listener starts
                // asynchronously is not awaited.
                pullrefreshRoot.finishRefresh(200, true);
            }
        });
        return pullrefreshRoot;
    }
}
