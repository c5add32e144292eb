package com.jalvirex.fxc.open.base.common;

/**
 * The caller's handle on a two-way video started through JalvirexVideoPlugin.
 */
public interface IVideoCallback {
}
