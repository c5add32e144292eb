/*
 * Callbacks for a download's reported size and for its success or failure, each given a Context.
 */
package com.jalvirex.mobile.account.tools.download;

import android.content.Context;

public interface DownloadProgressListener {
	public void onDownloadSize(Context context,int size);
	public void onDownloadSuccess(Context context);
	public void onDownloadFailed(Context context);
}
