/*
 * Wraps a socket control command, such as connect, disconnect or heartbeat, as a Volley request
 * with a Boolean result. The stack reads the control type, host, port and handler from it. Success
 * or failure reaches the listener as true or false, and it always runs at IMMEDIATE priority.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

/**
 * 定义Scoket相关控制请求
 */
public class SocketControlRequest extends Request<Boolean> {
	/**
	 * Values for mControlType, which the stack switches on.
	 */
	public static final int CONTROL_TYPE_CONNECT = 1;
	public static final int CONTROL_TYPE_DISCONNECT = 2;
	public static final int CONTROL_TYPE_HANDLER = 3;
	public static final int CONTROL_TYPE_QUIT = 4;
	public static final int CONTROL_TYPE_HEARTBEATS = 5;

	private final int mControlType;
	private final Listener<Boolean> mListener;
	private final String host;
	private final int port;
	private final SocketHandler socketHandler;

	public SocketControlRequest(Object tag,String host, int port, SocketHandler socketHandler,
			Listener<Boolean> listener) {
		this(tag, CONTROL_TYPE_CONNECT, host, port, socketHandler, listener);
	}
	/**
	 * Builds a disconnect request, which needs no host, handler or real port.
	 */
	public SocketControlRequest( Object tag, Listener<Boolean> listener){
		this(tag, CONTROL_TYPE_DISCONNECT, null, 0, null,listener);
	}

	public SocketControlRequest(Object tag, int controlType, String host, int port, SocketHandler socketHandler,
			Listener<Boolean> listener) {
		// Method code 8 and the URL "socket" are fixed markers, since no HTTP call is made.
		// Turning caching off keeps control results out of the cache.
		super(8, "socket", null);
		setShouldCache(false);
		setTag(tag);
		this.host = host;
		this.port = port;
		this.socketHandler = socketHandler;
		this.mListener = listener;
		this.mControlType = controlType;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
	public SocketHandler getSocketHandler(){
		return socketHandler;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		// Only a non-null response with status 200 gives true. No cache entry is attached.
		return Response.success((response == null || response.statusCode != 200) ? false : true, null);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Errors reach the listener as false, so it never sees the error itself. The listener must
		// be non-null here and in deliverResponse.
		mListener.onResponse(false);
	}

	@Override
	protected void deliverResponse(Boolean response) {
		mListener.onResponse(response);
	}
	
	public int getControlType() {
		return mControlType;
	}

	/**
	 * Always true, which is how the stack tells control requests apart.
	 */
	public boolean isControlRequest() {
		return true;
	}

	@Override
	public Priority getPriority() {
		return Priority.IMMEDIATE;
	}
	protected boolean isConnectRequest() {
		return mControlType == CONTROL_TYPE_CONNECT;
	}
	
	protected boolean isDisconnectRequest() {
		return mControlType == CONTROL_TYPE_DISCONNECT;
	}

}
