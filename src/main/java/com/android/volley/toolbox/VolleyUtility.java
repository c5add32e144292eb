/*
 * Main-thread helpers. They tell whether the caller is on the UI thread, post runnables through
 * one lazily created main-looper Handler, and show or hide a progress indicator whose kind is
 * chosen from the object's type.
 */
package com.android.volley.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyLog;

public class VolleyUtility {
	private static Handler handler;

	public static boolean isUIThread() {
		return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
	}

	public static Handler getMainHandler() {
		// The Handler is created on the first call and bound to the main looper. Later calls reuse
		// it.
		if (handler == null) {
			synchronized (VolleyUtility.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return handler;
	}
	
	public static void post(Runnable runnable){
		getMainHandler().post(runnable);
	}

	/**
	 * A null referent, or one that is not a View, Dialog or Activity, does nothing.
	 */
	public static void showProgress(Object referent, boolean show) {
		VolleyLog.d("showProgress %s", show);
		if (referent != null) {
			if (referent instanceof View) {
				View view = (View) referent;
				ProgressBar progressBar = null;
				if (referent instanceof ProgressBar) {
					progressBar = (ProgressBar) referent;
				}
				if (show) {
					view.setVisibility(View.VISIBLE);
					if(progressBar != null){
						progressBar.setProgress(0);
						progressBar.setMax(100);
					}
				} else if (progressBar == null || progressBar.isIndeterminate()) {//进度条「或者非进度条」 且目前为死循环
					view.setVisibility(View.GONE);
				}
			} else if (referent instanceof Dialog) {
				Dialog dialog = (Dialog) referent;
				// Exceptions thrown by show or dismiss are swallowed, so a failed toggle does not
				// reach the caller.
				try {
					if (dialog != null) {
						if (show) {
							dialog.show();
						} else {
							dialog.dismiss();
						}
					}
				} catch (Exception e) {
				}
			} else if (referent instanceof Activity) {// 显示系统Preoress if a activity
				Activity activity = (Activity) referent;
				// Both window progress indicators are toggled together. Progress goes back to 0
				// whenever the indicator is shown.
				activity.setProgressBarIndeterminateVisibility(show);
				activity.setProgressBarVisibility(show);
				if (show) {// Reset to 0 when start request
					activity.setProgress(0);
				}
			}
		}
	}
}
