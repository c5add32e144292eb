package com.jalvirex.adf.a.a;

import com.android.thinkive.framework.compatible.CallBack;

/**
 * The listener of an HTTP reply (obfuscated adf name): handler(...) gets the body of a 200 reply,
 * a(status, ...) the status and body of any other.
 */
public interface e extends CallBack {

    void a(int statusCode, Object... result);
}
