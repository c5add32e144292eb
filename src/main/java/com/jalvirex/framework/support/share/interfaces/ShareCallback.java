package com.jalvirex.framework.support.share.interfaces;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The result of a share started from the share dialog: the share SDK's own listener callbacks.
 */
public interface ShareCallback extends PlatformActionListener {
}
