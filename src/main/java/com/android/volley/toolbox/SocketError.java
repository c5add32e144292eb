/*
 * A Volley error that carries a NetState, so parseException can return the exact state instead of
 * guessing from the error's type.
 */
package com.android.volley.toolbox;

import com.android.volley.VolleyError;

public class SocketError extends VolleyError {
	private NetState netState;
	public SocketError(NetState netState) {
		super();
		this.netState = netState;
	}

	public SocketError(NetState netState, Throwable cause) {
		super(cause);
		this.netState = netState;
	}
	public NetState getError(){
		return netState;
	}
	public int getErrorCode(){
		return netState.getErrorCode();
	}
	public String getErrorMsg(){
		return netState.getErrorMsg();
	}
}
