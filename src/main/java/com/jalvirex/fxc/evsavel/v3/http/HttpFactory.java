/*
 * Builds one shared Apache HttpClient from the "http" section of ConfigStore and hands it out,
 * together with that client's cookie store. getHttpClient creates the shared client lazily on its
 * first call, and getHttpClientForce always builds a fresh one. getHttpClientForce replaces the
 * shared client only when asked to. Both paths call initHttpClient, which attaches the single
 * retry handler to every client. getSession returns the cookie store of whichever client was last
 * stored, and it stays null until one of the two getters has stored a client.
 */
package com.jalvirex.fxc.evsavel.v3.http;

import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * http请求工厂
 * 可为http client的成员变量
 *
 */
public final class HttpFactory {

	private HttpFactory(){}

	public static final int GET = 0x0000;// 标示GET

	public static final int POST = 0x0001;// 标示POST

	/**
	 * Always the cookie store of the client held in httpClient, because it is reassigned every
	 * time httpClient is; it is null before the first stored client.
	 */
	private static CookieStore cookieStore;

	// http client 共享
	private static HttpClient httpClient = null;
	
	/**
	 * 重试策略
	 */
	// 初始化http retry handler
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		// Read once, when the handler object is created during class initialisation, so a later
		// change to REQUEST_RETRY_COUNT does not reach existing clients.
		final int tryCount = ConfigStore.getIntConfigValue("http", "REQUEST_RETRY_COUNT");

		@Override
		public boolean retryRequest(IOException exception, int count, HttpContext httpcontext) {
			// 如果重试次数超过了tryCount则不再重试请求
			if (count >= tryCount) {
				// HttpClient numbers executions from 1, so with tryCount 3 the calls with count 1
				// and 2 retry and the call with count 3 gives up, giving at most three attempts.
				return false;
			}
			// 服务端断掉客户端的连接异常
			if (exception instanceof NoHttpResponseException) {
				// Dropped responses, socket errors and timeouts are retried for every request,
				// POST bodies included.
				return true;
			}
			// SocketException
			if (exception instanceof SocketException) {
				return true;
			}
			// SocketTimeoutException
			if (exception instanceof SocketTimeoutException) {
				return true;
			}
			// Any other IOException is retried only when the request carries no entity.
			org.apache.http.HttpRequest request = (org.apache.http.HttpRequest) httpcontext.getAttribute(ExecutionContext.HTTP_REQUEST);
			// Requests that carry a body, such as the form POSTs built in HttpRequest, count as
			// non-idempotent and are not resent here.
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			// 请求是幂等的，再次尝试
			if (idempotent) {
				return true;
			}
			return false;
		}
	};

	// HttpClient工厂实现
	public static HttpClient getHttpClient(final String charset) {
		// The charset takes effect only on the call that creates the client; the charset passed on
		// later calls is ignored.
		if (httpClient == null) {
			httpClient = initHttpClient(charset);
			// The cast holds because initHttpClient always returns a DefaultHttpClient.
			cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
		}
		return httpClient;
	}
	
	/**
	 * 
	 * 重新初始化一个HttpCliebt
	 * 
	 * @param charset 字符集
	 * @param isStore 是否保存为共享的httpClient
	 * @return 新建的httpClient
	 */
	public static HttpClient getHttpClientForce(final String charset,boolean isStore) {
		// Each call builds a new client with its own connection pool and cookie store.
		DefaultHttpClient defaultHttpClient = initHttpClient(charset);
		if (isStore) {
			httpClient = defaultHttpClient;
			cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
		}
		return defaultHttpClient;
	}
	
	/**
	 * 初始化httpClient
	 * 
	 * @param charset 字符集
	 * @return 新建的httpClient
	 */
	private static DefaultHttpClient initHttpClient(final String charset) {
		HttpParams httpParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, charset);
		// With expect-continue on, a request with a body first sends headers and waits for the
		// server's 100 reply before sending the body.
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpProtocolParams.setUserAgent(httpParams,"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// Both timeouts are in milliseconds: the first limits establishing the socket, the second
		// limits waiting for data on it.
		HttpConnectionParams.setConnectionTimeout(httpParams, ConfigStore.getIntConfigValue("http", "CONNECTION_TIMEOUT"));
		HttpConnectionParams.setSoTimeout(httpParams, ConfigStore.getIntConfigValue("http", "REQUEST_TIMEOUT"));

		// Limits, in milliseconds, how long a request waits for a free pooled connection once
		// MAX_CONNECTION connections are in use.
		ConnManagerParams.setTimeout(httpParams, ConfigStore.getIntConfigValue("http", "WAIT_TIMEOUT"));
		ConnManagerParams.setMaxTotalConnections(httpParams, ConfigStore.getIntConfigValue("http", "MAX_CONNECTION"));
		// Every host route is capped at MAX_LINK_ROUTE connections; MAX_CONNECTION caps the pool
		// as a whole.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(ConfigStore.getIntConfigValue("http", "MAX_LINK_ROUTE"));
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		// 初始化支持的协议端口 register the https
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe pool lets one client serve requests from several threads at once.
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		defaultHttpClient.setHttpRequestRetryHandler(retryHandler);
		return defaultHttpClient;
	}
	
	/**
	 * 获取Session
	 * 
	 * @return 共享httpClient的CookieStore
	 */
	public static CookieStore getSession() {
		return cookieStore;
	}
}
