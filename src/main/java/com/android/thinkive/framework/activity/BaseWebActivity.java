package com.android.thinkive.framework.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.view.MyWebView;

/**
 * The web screen of JalvirexWebActivity: BaseWebActivityNew with a loading view over the page
 * (shown until the page has loaded), the image the page's error view shows and the colour of
 * the status bar. These may be set before onCreate.
 */
public abstract class BaseWebActivity extends BaseWebActivityNew {

    private View mLoadingView;
    private String mLoadErrorImage;
    private String mStatusBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyWebView webView = (MyWebView) getWebView();
        webView.setLoadErrorImage(mLoadErrorImage);
        if (mStatusBarColor != null) {
            webView.setStatusColor(mStatusBarColor);
        }
        if (mLoadingView != null && mLoadingView.getParent() == null) {
            ((ViewGroup) webView.getParent()).addView(mLoadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setLoadingView(mLoadingView);
        }
    }

    /**
     * A view without an id gets {@code R.id.loading_ImageView}, the id the screens look it up by.
     */
    public void setLoadingView(View loadingView) {
        if (loadingView != null && loadingView.getId() == View.NO_ID) {
            loadingView.setId(R.id.loading_ImageView);
        }
        mLoadingView = loadingView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public void setLoadErrorImage(String loadErrorImage) {
        mLoadErrorImage = loadErrorImage;
        if (getWebView() != null) {
            ((MyWebView) getWebView()).setLoadErrorImage(loadErrorImage);
        }
    }

    /**
     * The status bar takes the colour when the screen shows (see onResume).
     */
    public void setStatusBarColor(String color) {
        mStatusBarColor = color;
        if (getWebView() != null) {
            ((MyWebView) getWebView()).setStatusColor(color);
        }
    }
}
