package com.android.thinkive.framework.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The chrome client of a MyWebView: it marks the page loaded when its progress is full, and lets
 * the page pick a file through the screen that hosts it (request code 4097, whose result the
 * screen hands to {@link #onActivityResult}).
 */
public class WrapperTkWebChromeClient extends WebChromeClient {

    public static final int INPUT_FILE_REQUEST_CODE = 4097;

    private Context mContext;
    private final MyWebView mWebView;
    private ValueCallback<Uri[]> mFilePathCallback;

    public WrapperTkWebChromeClient(Context context, MyWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public void setContext(Activity activity) {
        mContext = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && mWebView != null) {
            mWebView.setIsLoadComplete(true);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (!(mContext instanceof Activity)) {
            return false;
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            ((Activity) mContext).startActivityForResult(params.createIntent(), INPUT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        mFilePathCallback = null;
    }
}
