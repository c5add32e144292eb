// Stand-in for the X5 web core's WebResourceError, over Android's own (see com.tencent.smtt.sdk.WebViewClient).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();
    CharSequence getDescription();
}
