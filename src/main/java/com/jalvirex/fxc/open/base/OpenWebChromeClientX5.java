/*
 * Chrome client for the Tencent X5 WebView that passes page progress and title updates to an
 * optional listener once the wrapped client has handled them. It answers geolocation prompts by
 * posting to the framework handler, which shows a permission description and asks for fine and
 * coarse location. The web callback is then answered through the permission callbacks: allowed on
 * grant, refused on denial or on the dialog's negative button. Retain is false in every answer.
 */
package com.jalvirex.fxc.open.base;

import android.Manifest;
import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.WrapperTkWebChromeClient;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;

import java.util.List;

public class OpenWebChromeClientX5 extends WrapperTkWebChromeClient implements ErrorPageWebViewClient {

    /**
     * Optional and null until it is set; each forward checks for it first.
     */
    private WebPageEventListener webPageEventListener;
    private Context mContext;

    public OpenWebChromeClientX5(Context context, MyWebView webView) {
        super(context, webView);
        mContext = context;
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener webPageEventListener) {
        this.webPageEventListener = webPageEventListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webPageEventListener != null) {
            webPageEventListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webPageEventListener != null) {
            webPageEventListener.onReceivedTitle(title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        // The prompt is handled later on the framework handler, so the page waits until one of the
        // permission callbacks answers it.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                PermissionTools.showPermissionDescription(mContext,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,},
                        new AbsPermissionCallback(mContext,
                                "您关闭了%s权限，将不能正常获取您位置信息") {

                            @Override
                            public void onGrant() {
                                if (callback != null) {
                                    // Passing retain false means the choice is not remembered, so
                                    // the page is asked again on the next request.
                                    callback.invoke(origin, true, false);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // Lets the base callback handle the denial first, then refuses the
                                // page's request.
                                super.onDenied(permissions);
                                if (callback != null) {
                                    callback.invoke(origin, false, false);
                                }
                            }
                        }, new PermissionTools.PermissionDialogListener() {
                            @Override
                            public void onClickPositive(List<String> permissionList) {

                            }

                            @Override
                            public void onClickNegative(List<String> permissionList) {
                                // Dismissing the description counts as a refusal, so the page does
                                // not wait forever.
                                if (callback != null) {
                                    callback.invoke(origin, false, false);
                                }
                            }
                        }
                );
            }
        });
    }
}
