// Stand-in for the X5 web core's GeolocationPermissionsCallback, over Android's own (see com.tencent.smtt.sdk.WebViewClient).
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
