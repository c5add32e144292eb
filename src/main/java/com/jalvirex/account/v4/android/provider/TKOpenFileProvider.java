/*
 * Declares an unchanged subclass of the support-library FileProvider.
 */
package com.jalvirex.account.v4.android.provider;

import android.support.v4.content.FileProvider;

public class TKOpenFileProvider extends FileProvider {
}
