/*
 * Defines the result states of a network call, each with an int code and a user-facing message.
 * SUCCESS has code 0, and the fifteen error states run from -1099 to -1085. parseException turns a
 * Volley error into one of these states, and callers read the code and message back from the state
 * it returns.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;

public enum NetState {
	/**
	 * 成功
	 */
	SUCCESS(0,"成功"),
	/**
	 * 无网络
	 */
	RADIO_NOT_AVAILABLE(-1099,"网络未连接"),
	/**
	 * 读写错误
	 */
	IO_EXCEPTION(-1098,"网络读写错误"),
	/**
	 * 网络断开
	 */
	NETWORK_DISCONNECT(-1097,"网络异常断开"),
	/**
	 * 网络错误
	 */
	GENERIC_FAILURE(-1096,"常规网络错误"),
	/**
	 * 请求超时
	 */
	REQUEST_TIMEOUT(-1095,"网络超时"),
	/**
	 * 未知错误
	 */
	UNKNOW_EXCEPTION(-1094,"未知错误"),
	/**
	 * 解析数据错误
	 */
	PARSE_EXCEPTION(-1093,"解析数据错误"),
	/**
	 * 连接失败
	 */
	CONNECT_TIMEOUT(-1092,"网络超时"),
	/**
	 * 服务器返回数据错误
	 */
	SERVER_ERROR(-1091,"服务器返回错误"),
	/**
	 * session失效
	 */
	SESSION_EXPIRED(-1090,"Session过期"),
	/**
	 * 用户取消请求
	 */
	USER_CANCELED(-1089,"请求被取消"),
	/**
	 * 异常中断
	 */
	THREAD_INTERRUPT(-1088,"异常中断"),
	/**
	 * 其他网络错误
	 */
	NETWORK_EXCEPTION(-1087,"网络错误"),
	/**
	 * URL地址错误
	 */
	VALIDURL_EXCEPTION(-1086,"URL错误"),
	/**
	 * 请求异常
	 */
	REQUEST_OFTEN(-1085,"请求异常");

	private int errorCode;
	private String errorMsg;
	private NetState(int errorCode, String errorMsg){
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
	/**
	 * Every constant except SUCCESS counts as an error.
	 */
	public boolean isError(){
		return this != SUCCESS;
	}
	public boolean isSuccess(){
		return !isError();
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * The order of tests matters. A SocketError returns the state it carries. NoConnectionError is
	 * tested before NetworkError, which it extends in Volley, so it keeps its own state. A null
	 * error gives UNKNOW_EXCEPTION.
	 */
	public static NetState parseException(VolleyError error){
		if(error != null){
			if(error instanceof SocketError ){
				return ((SocketError)error).getError();
			}else if(error instanceof NoConnectionError){//无连接错误
				return RADIO_NOT_AVAILABLE;
			}else if(error instanceof ServerError){//服务器返回错误
				return SERVER_ERROR;
			}else if (error instanceof NetworkError ) {//其他网络错误
				return NETWORK_EXCEPTION;
			}else if (error instanceof TimeoutError ) {//超时
				return CONNECT_TIMEOUT;
			}else if (error instanceof ParseError) {//解析错误
				return PARSE_EXCEPTION;
			}else {
				// This looks two causes deep. For example, an error wrapping an exception whose
				// own cause is a MalformedURLException gives VALIDURL_EXCEPTION. Anything else
				// falls through to UNKNOW_EXCEPTION.
				Throwable throwable = error.getCause();
				if(throwable != null){
					throwable = throwable.getCause();
					if(throwable != null && throwable instanceof MalformedURLException){
						return VALIDURL_EXCEPTION;
					}
				}
			}
		}
		return UNKNOW_EXCEPTION;
	}
}
