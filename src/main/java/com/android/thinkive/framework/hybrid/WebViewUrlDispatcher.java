package com.android.thinkive.framework.hybrid;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Answers the web views' file:// requests (TkWebViewClient hands them on) from the app's assets
 * (file:///android_asset/...) or files; null lets the web view load the url itself.
 */
public class WebViewUrlDispatcher {

    private static final String ASSET_PREFIX = "/android_asset/";
    private static final WebViewUrlDispatcher INSTANCE = new WebViewUrlDispatcher();

    public static WebViewUrlDispatcher getInstance() {
        return INSTANCE;
    }

    public WebResourceResponse dispatchUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        String path = uri.getPath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        try {
            InputStream data;
            if (path.startsWith(ASSET_PREFIX)) {
                Context context = JalvirexInitializer.getInstance().getContext();
                data = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else {
                data = new FileInputStream(path);
            }
            return new WebResourceResponse(mimeType == null ? "text/plain" : mimeType, "UTF-8", data);
        } catch (Exception e) {
            Log.w("WebViewUrlDispatcher: cannot open " + url);
            return null;
        }
    }
}
