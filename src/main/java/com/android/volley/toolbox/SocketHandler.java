/*
 * Callbacks that split a socket stream into messages. The receiver reads a header map, then the
 * body, and uses the header to decide between a push message and a reply. It is told when the
 * connection opens and closes.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

/**
 * define Socket response handler methods
 */
public interface SocketHandler {
	public boolean isPushMsg(Map<String, String> responseHeaders);
	/**
	 * The serial of a reply is the key matched against the waiting request's sequence number.
	 */
	public int getSerial(Map<String, String> responseHeaders);
	/**
	 * 解析消息头
	 * @param socket
	 * @param inputStream
	 * @throws IOException
	 * @throws ParseError
	 */
	public Map<String, String> parseResponseHeader(Socket socket, InputStream inputStream) throws IOException, ParseError;
	/**
	 * Gets the header map just parsed, so the body framing can depend on it.
	 */
	public byte[] parseResponseBody(Socket socket, InputStream inputStream,Map<String,String> headers) throws IOException, ParseError;

	public void onPush(NetworkResponse networkResponse);
	public void onSocketConnect(String host, int port);
	public void onSocketDisconnect();
}
