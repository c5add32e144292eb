/*
 * Callback whose exception hook takes an int code and any number of T values.
 */
package com.jalvirex.account.v3.android.media.callback;

/**
 * 扩展网络回调，方便处理自定义网络错误码及消息
 */
public interface ResponseCallBack<T> extends CallBack {
	public boolean exception(int paramInt, T... paramVarArgs);
}
