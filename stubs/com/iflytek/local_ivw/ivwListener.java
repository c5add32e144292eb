/*
 * Stand-in for the callback interface of the native wake-word engine com.iflytek.local_ivw.
 */
package com.iflytek.local_ivw;

public interface ivwListener {
	void onMVWWakeup(String result, int resId);
}
