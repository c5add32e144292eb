package com.android.thinkive.framework.util;

/**
 * The framework's name for the cache of small values the support library keeps
 * (com.jalvirex.framework.support.util.AppCacheUtils).
 */
public class AppCacheUtils extends com.jalvirex.framework.support.util.AppCacheUtils {
}
