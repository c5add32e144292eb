/*
 * Abstract activity base that, each time the activity starts, hands the URL a subclass supplies to
 * WebViewCompat.syncCookie, and gives empty defaults for the view and data setup hooks.
 */
package com.jalvirex.onewayvideo.base;

import com.jalvirex.fxc.open.base.CallbackActivity;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;

/**
 * activity基类
 *
 */
public abstract class BaseActivity extends CallbackActivity {
    /**
     * 同步cookies
     */
    private void syncMyCookies() {
        String cookieUrl = getCookieUrl();
        if (cookieUrl != null) {
            WebViewCompat.syncCookie(this, cookieUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart on every start, not only the first, so cookies are synced again
        // when returning to the activity; a null URL skips it.
        syncMyCookies();
    }

    /**
     * 获取同步cookies所用的url
     *
     * @return cookie url，为null时不同步
     */
    protected abstract String getCookieUrl();


    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

}
