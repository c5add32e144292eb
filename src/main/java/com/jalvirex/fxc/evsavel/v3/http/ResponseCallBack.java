package com.jalvirex.fxc.evsavel.v3.http;

import com.android.thinkive.framework.compatible.CallBack;

/**
 * 描述：网络获取返回数据回调接口
 * 
 */  
public interface ResponseCallBack<T> extends CallBack{
	
	/**
	 * 网络响应异常回调方法
	 * @param statusCode 错误码
	 * @param resultArg 响应内容
	 */
	public boolean exception(int statusCode,T ...resultArg);
}
