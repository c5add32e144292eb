package com.jalvirex.fxc.open.base.common;

import android.content.Context;

/**
 * Told when a screen finds the login has timed out; returns whether it handled it.
 */
public interface TKOpenLoginStateListener {

    boolean onLoginTimeout(Context context, String message);
}
