package com.android.thinkive.framework.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkPullRefreshLayoutImpl;
import com.android.thinkive.framework.view.WrapperTkWebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page in a fragment: the web view kept under {@link #returnWebViewName()} (or a new one when
 * its cache is disabled), with optional pull-to-refresh and loading view. Subclasses answer
 * their module's messages and send messages to the page.
 */
public abstract class BaseWebFragment extends Fragment implements IModule {

    protected Context mContext;
    private MyWebView mWebView;
    private View mLoadingView;
    private boolean mDisableWebViewCache;
    private boolean mSupportWebPullrefresh;

    public abstract String returnWebViewName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = mDisableWebViewCache ? WebViewManager.getInstance().getNewWebView(getActivity())
                : WebViewManager.getInstance().getWebView(returnWebViewName());
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mWebView.setSupportWebPullrefresh(mSupportWebPullrefresh);
        mWebView.getWrapperChromeClient().setContext(getActivity());
        FrameLayout root = new FrameLayout(mContext);
        if (mSupportWebPullrefresh) {
            View refreshLayout = TkPullRefreshLayoutImpl.getRefreshLayout(mContext, new TkPullRefreshLayoutImpl.IRefreshListener() {
                @Override
                public void onRefresh() {
                    mWebView.reload();
                    mWebView.setLoadingViewVisibily(View.VISIBLE);
                }
            });
            ((RelativeLayout) refreshLayout.findViewById(R.id.ll_web_root)).addView(mWebView);
            root.addView(refreshLayout);
        } else {
            root.addView(mWebView);
        }
        if (mLoadingView != null) {
            ViewParent loadingParent = mLoadingView.getParent();
            if (loadingParent instanceof ViewGroup) {
                ((ViewGroup) loadingParent).removeView(mLoadingView);
            }
        }
        if (mLoadingView != null && mLoadingView.getParent() == null) {
            root.addView(mLoadingView);
            mWebView.setLoadingView(mLoadingView);
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null && mWebView.getWrapperChromeClient() != null) {
            mWebView.getWrapperChromeClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        if (mDisableWebViewCache) {
            WebViewManager.getInstance().releaseWebView(mWebView);
        }
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    public void setDisableWebViewCache(boolean disableWebViewCache) {
        mDisableWebViewCache = disableWebViewCache;
    }

    public void setSupportWebPullrefresh(boolean supportWebPullrefresh) {
        mSupportWebPullrefresh = supportWebPullrefresh;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public void reloadUrl(String url) {
        if (mWebView != null) {
            mWebView.setIsLoadComplete(false);
            mWebView.setLoadingViewVisibily(View.VISIBLE);
            WebViewManager.getInstance().doUrlLoad(mWebView, url);
        }
    }

    /**
     * Sends the message to the page as callMessage({funcNo: msgId, ...}) once it has loaded.
     */
    public void sendMessageToH5(AppMessage msg) {
        if (msg == null || mWebView == null || !mWebView.isLoadComplete()) {
            return;
        }
        JSONObject content = msg.getContent();
        try {
            content.put("funcNo", msg.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.loadUrl("javascript:callMessage(" + content + ")");
    }
}
