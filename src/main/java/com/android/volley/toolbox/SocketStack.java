package com.android.volley.toolbox;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Socket-based {@link com.android.volley.Network} implementation.
 */
public class SocketStack implements Network {
	private HandlerThread mReceiverThread;
	private Handler mReceiverHandler;
	private Receiver mReceiver;
	private String mHost;
	private int mPort;
	private Socket mSocket;
	private SocketHandler mSocketHandler;
	private BlockingHashMap mResponseMap = new BlockingHashMap();
	/**
	 * Static, so performRequest is serialized across every SocketStack instance, not just this
	 * one.
	 */
	private static ReentrantLock socketLock = new ReentrantLock();

	/**
	 * Sentinel compared by identity; waiting requests receive it when the socket dies.
	 */
	private final NetworkResponse EXCEPTION_NETWORK_RESPONSE = new NetworkResponse(null);
	/**
	 * Runs on the receiver thread, reading messages until a read fails, then closes the socket,
	 * fails waiters and reports disconnect.
	 */
	private class Receiver implements Runnable {
		@Override
		public void run() {
			VolleyLog.d("Receiver begin run ");
			onSocketConnect();
			final Socket socket = mSocket;
			try {
				InputStream inputStream = socket.getInputStream();
				VolleyLog.d("Start to read message from Socket. I may enter dead cycle till Socket is close or error.");
				while (true) {// 不断的从Socket中读取消息
					VolleyLog.v("Begin blocking read message from Socket");
					NetworkResponse response;
					Map<String, String> responseHeaders;
					byte[] responseContents;
					try {
						// Ensure that the socket is in a good state before trying to read from it.
						if (mSocket.isClosed()) {
							// Throwing here ends the read loop through the IOException path.
							throw new IOException("Socket closed.");
						}
						responseHeaders = mSocketHandler.parseResponseHeader(mSocket, inputStream);// 第一步，读取消息头
						responseContents = mSocketHandler.parseResponseBody(mSocket, inputStream, responseHeaders);// 第二步，读取消息体

						// Status is always 200; networkTimeMs holds the receive time, and
						// performRequest later subtracts the start time.
						response = new NetworkResponse(200, responseContents, responseHeaders, false,
								SystemClock.elapsedRealtime());

						if (mSocketHandler.isPushMsg(responseHeaders)) {
							VolleyLog.v("received push message.");
							onPush(response);
						} else {// A response message
							try {
								// Stored under the serial whether or not anyone is waiting; an
								// unclaimed reply stays until a request with that sequence takes
								// it.
								mResponseMap.put(mSocketHandler.getSerial(responseHeaders), response);
							} catch (Exception e) {
								VolleyLog.e(e, "Exception occur.");
							}
						}
					} catch (ParseError e) {// 消息解析错误，继续
						// A ParseError drops only this message; the stream keeps being read.
						VolleyLog.e(e, "ParseError occur.");
					}
					VolleyLog.v("End read one message.");
				}
			} catch (IOException e) {
				VolleyLog.e(e, "'%s:%d' socket colsed", mHost, mPort);
			} catch (Throwable t) {
				VolleyLog.e(t, "Uncaught exception read length=%s", t.toString());
			} finally {
				try {
					// Close the socket
					VolleyLog.d("Disconnected from '%s:%d' socket", mHost, mPort);
					if (socket != null) {
						try {
							if (socket.isConnected()) {
								socket.close();
							}
						} catch (IOException ignored) {
						}
					}
				    // Cleared before waiters are woken, so later data requests fail fast with
				    // RADIO_NOT_AVAILABLE.
				    if (mSocket == socket) {
				    	mSocket = null;
				    }
					VolleyLog.d("responseWaitingRequestUseException");
					//通知等待请求
					mResponseMap.responseWaitingRequestUseException();
				} catch (Throwable t) {
					VolleyLog.e(t, "Uncaught exception");
				}
			}

			onSocketDisconnect();

			VolleyLog.d("Receiver end run ");
		}
	}

	/**
	 * Implement a Map collection, support Blocking wait for the data.
	 *
	 */
	private class BlockingHashMap {
		/**
		 * Identity sentinel meaning "waiting, no reply yet", distinct from null meaning no entry.
		 */
		private final NetworkResponse EMPTY_NETWORK_RESPONSE = new NetworkResponse(null);
		/** The queued items */
		final HashMap<Integer, NetworkResponse> items;
		/** Main lock guarding all access */
		final ReentrantLock lock;
		/** Condition for waiting takes */
		private final Condition notEmpty;
		public BlockingHashMap() {
			items = new HashMap<Integer, NetworkResponse>();
			// Fair lock: waiting threads acquire it in arrival order.
			lock = new ReentrantLock(true);
			notEmpty = lock.newCondition();
		}
		/**
		 * Maps the key to the response and wakes all waiting threads.
		 *
		 * @param i
		 *            the key.
		 * @param response
		 *            the response to store.
		 * @return the previous value associated with <tt>key</tt>, or
		 *         <tt>null</tt> if there was no mapping for <tt>key</tt>.
		 * @throws InterruptedException
		 *             if interrupted while waiting for the lock.
		 */
		public NetworkResponse put(Integer i, NetworkResponse response)
				throws InterruptedException {
			final ReentrantLock lock = this.lock;
			lock.lockInterruptibly();
			try {
				NetworkResponse previous = items.put(i, response);
				// Always true after a put; every waiter is woken because each checks only its own
				// key.
				if (!items.isEmpty()) {
					notEmpty.signalAll();// 唤醒所有等待的线程
				}
				return previous;
			} finally {
				lock.unlock();
			}
		}
		/**
		 * Puts a placeholder for the key, then waits until a response for it arrives and removes it from the map.
		 *
		 * @param timeout
		 *            how long to wait before giving up
		 * @param unit
		 *            a <tt>TimeUnit</tt> determining how to interpret the timeout parameter
		 * @return the response for the key, or null if the timeout elapsed
		 * @throws InterruptedException
		 *             if interrupted while waiting
		 */
		public NetworkResponse putAndRemoveResponse(Integer i, long timeout, TimeUnit unit) throws InterruptedException {
			long nanos = unit.toNanos(timeout);
			final ReentrantLock lock = this.lock;
			lock.lockInterruptibly();
			try {
				// The placeholder registers the key so a socket failure can mark it; on timeout
				// the placeholder stays in the map.
				items.put(i, EMPTY_NETWORK_RESPONSE);// put a mapping then wait for result data
				for (;;) {
					NetworkResponse x = removeNonNullResponse(i);
					if (x != null) {
						return x;
					}
					// A timeout of zero or less returns null after a single check.
					if (nanos <= 0) {
						return null;
					}
					// awaitNanos returns the time left, so wakeups for other keys do not extend
					// the total wait.
					nanos = notEmpty.awaitNanos(nanos);// 阻塞timeout等待数据
				}
			} finally {
				lock.unlock();
			}
		}
		/**
		 * Remove a mapping when the value not be null nor EMPTY_NETWORK_RESPONSE.
		 * @param key
		 */
		private NetworkResponse removeNonNullResponse(Integer key) {
			NetworkResponse response = items.get(key);
			// The placeholder counts as no reply yet.
			if (response != null && response != EMPTY_NETWORK_RESPONSE) {
				return items.remove(key);
			}
			return null;
		}

		/**
		 * 对等待数据的请求返回异常
		 * @throws InterruptedException
		 */
		public void responseWaitingRequestUseException() throws InterruptedException {
			final ReentrantLock lock = this.lock;
			lock.lockInterruptibly();
			try {
				Set<Integer> set = items.keySet();
				if (set != null && !set.isEmpty()) {
					for (Integer key : set) {
						VolleyLog.d("Response waining request [%d]", key);
						// Only values of existing keys change, so putting while iterating keySet
						// is allowed; replies not yet taken are overwritten too.
						items.put(key, EXCEPTION_NETWORK_RESPONSE);
					}
					notEmpty.signalAll();// 唤醒所有等待的线程
				}
			} finally {
				lock.unlock();
			}
		}
		/**
		 * Returns <tt>true</tt> if this map contains the specified key.
		 *
		 * @param key
		 *            key whose presence in this map is to be tested
		 * @return <tt>true</tt> if this map contains the specified key
		 */
		public boolean contains(Integer key) {
			if (key == null)
				return false;
			final ReentrantLock lock = this.lock;
			lock.lock();
			try {
				return items.containsKey(key);
			} finally {
				lock.unlock();
			}
		}
	}


	protected final ByteArrayPool mPool;

	/**
	 * Constructor.
	 */
	public SocketStack() {
		VolleyLog.d("SocketStack created");
		this.mPool = new ByteArrayPool(4096);
		mReceiverThread = new HandlerThread("Receiver");
		mReceiverThread.start();
		mReceiverHandler = new Handler(mReceiverThread.getLooper());
		mReceiver = new Receiver();
	}

	/**
	 * Fills the whole buffer and returns its length, or -1 if the stream ends first; e.g. a
	 * 10-byte buffer may need several reads.
	 */
	protected int readRilMessage(InputStream is, byte[] buffer) throws IOException {
		int countRead;
		int offset;
		int remaining;
		int messageLength = buffer.length;
		offset = 0;
		remaining = messageLength;
		do {
			countRead = is.read(buffer, offset, remaining);

			if (countRead < 0) {
				VolleyLog.e("Hit EOS reading message.  messageLength=%d,remaining=%d", messageLength, remaining);
				return -1;
			}

			offset += countRead;
			remaining -= countRead;
		} while (remaining > 0);
		return messageLength;
	}
	/**
	 * Reads the contents of an InputStream into a byte[].
	 */
	private byte[] entityToBytes(InputStream is, int contentLength) throws IOException, ServerError {
		// Reads until end of stream; contentLength only sizes the initial buffer.
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, contentLength);
		byte[] buffer = null;
		try {
			buffer = mPool.getBuf(1024);
			int count;
			while ((count = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			// The pooled buffer goes back even when reading throws.
			mPool.returnBuf(buffer);
			bytes.close();
		}
	}

	private void disConnect() throws IOException {
		if (VolleyLog.DEBUG) VolleyLog.v("To close socket. isConnected?" + isConnected());
		Socket socket = mSocket;
		if (socket != null) {
			socket.close();
			mSocket = null;
		}
	}

	private void connect(String host, int port, int timeoutMs) throws IOException {
		Socket sckt = null;
		try {
			sckt = new Socket();
			// timeoutMs bounds the connect; 0 means wait indefinitely.
			sckt.connect(new InetSocketAddress(host, port), timeoutMs);// 如果连接失败，此方法会抛IOException。
			sckt.setKeepAlive(true);
			// Fields are set only after a successful connect, so a failure leaves the previous
			// address.
			mHost = host;
			mPort = port;
			mSocket = sckt;

			// Start to read receive data from Socket
			mReceiverHandler.post(mReceiver);
			VolleyLog.v("Connected to '%s:%d' socket", host, port);
		} catch (IOException e) {
			if (sckt != null) {
				try {
					sckt.close();
				} catch (IOException ignored) {
				}
			}
			VolleyLog.e(e, "Couldn't connect '%s:%d' ", host, port);
			throw e;
		}
	}

	private void open(String host, int port, int timeoutMs) throws IOException {
		if (isConnected()) {
			// Same host and port reuses the live connection.
			if (mPort == port && mHost != null && mHost.equals(host)) {
				VolleyLog.v("connect request. We have already connect this addr ");
				return;
			}
			disConnect();
			connect(host, port, timeoutMs);
		} else {
			connect(host, port, timeoutMs);
		}
	}

	public boolean isConnected() {
		Socket socket = mSocket;
		return socket != null && socket.isConnected();
	}

	public String getHost(){
		// The host is reported only while connected; the port is returned regardless.
		return isConnected() ? mHost : null;
	}
	public int getPort(){
		return mPort;
	}

	@Override
	public final NetworkResponse performRequest(Request<?> request) throws VolleyError {
		NetworkResponse response = null;
		long requestStart = SystemClock.elapsedRealtime();

		// Control and data requests are serialized; a data request holds the lock while waiting
		// for its reply, up to its timeout.
		socketLock.lock();
		try {
			if (request instanceof SocketControlRequest && ((SocketControlRequest) request).isControlRequest()) {
				SocketControlRequest controlRequest = (SocketControlRequest) request;
				switch (controlRequest.getControlType()) {
				case SocketControlRequest.CONTROL_TYPE_CONNECT:
					// The handler is replaced before open, even when the connection is reused.
					mSocketHandler = controlRequest.getSocketHandler();
					request.addMarker("NCSocket begin connect");
					VolleyLog.v("To open socket '%s:%d' ", controlRequest.getHost(), controlRequest.getPort());
					open(controlRequest.getHost(), controlRequest.getPort(), controlRequest.getTimeoutMs());
					request.addMarker("NCSocket end connect");
					break;
				case SocketControlRequest.CONTROL_TYPE_HEARTBEATS:
					VolleyLog.v("Heart beast.");
					if(mSocket != null && mSocket.isConnected()){
						// Sends a single byte out of band as the heartbeat.
						mSocket.sendUrgentData(0xFF);//紧急数据通道

					}
					break;
				case SocketControlRequest.CONTROL_TYPE_DISCONNECT:
					VolleyLog.v("To close socket. isConnected?" + isConnected());
					// Closes without waiting; the receiver's read then fails and runs its own
					// cleanup.
					if (mSocket != null) {
						// 注意，仅仅是关闭，但是不等待Receiver线程结束处理
						mSocket.close();
						mSocket = null;
					}
					break;
				default:
					break;
				}

				// Control requests always get 200 with no body; failures surface as IOException
				// and become SocketError.
				return new NetworkResponse(200, null, null, false, SystemClock.elapsedRealtime()
						- requestStart);
			}

			//!!!!!!!!Here we don't connect Socket!!!!!!!
			Socket socket = mSocket;
			// Data requests never connect; a prior connect request is required.
			if (socket == null) {
				VolleyLog.e("socket == null.");
				throw new SocketError(NetState.RADIO_NOT_AVAILABLE);
			}

			request.addMarker("NCSocket begin send");
			VolleyLog.v("Begin sent request");

			// 将请求正文写入Socket
			sendRequest(socket, socket.getOutputStream(), request);

			try {
				VolleyLog.v("Begin wait response for [%d] ",request.getSequence());

				// The key is the request sequence, which the handler's getSerial must echo.
				response = mResponseMap.putAndRemoveResponse(request.getSequence(), request.getTimeoutMs(),
						TimeUnit.MILLISECONDS);

				VolleyLog.v("End wait response for [%d] ",request.getSequence());
			} catch (InterruptedException e) {
				// An interrupt leaves response null, which is reported as REQUEST_TIMEOUT.
				VolleyLog.e(e, "InterruptedException occur.");
			}

			if (response == null) {//没有返回消息头
				VolleyLog.e(new StringBuilder(request.toString()).append(" time out").toString());
				throw new SocketError(NetState.REQUEST_TIMEOUT);
			} else if (response == EXCEPTION_NETWORK_RESPONSE) {
				VolleyLog.e(new StringBuilder(request.toString()).append(" EXCEPTION_NETWORK_RESPONSE").toString());
				throw new SocketError(NetState.NETWORK_DISCONNECT);
			} else {
				// networkTimeMs holds the receive time set by the Receiver
				response = new NetworkResponse(response.statusCode, response.data, response.headers,
						response.notModified, response.networkTimeMs - requestStart);
			}

		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it must be caught first to get
			// CONNECT_TIMEOUT.
			throw new SocketError(NetState.CONNECT_TIMEOUT, e);
		}catch (IOException e) {
			throw new SocketError(NetState.IO_EXCEPTION, e);
		} finally{
			socketLock.unlock();
		}

		return response;
	}

	protected void sendRequest(Socket socket, OutputStream os, Request<?> request) throws AuthFailureError, IOException {
		// The body is written as-is; any framing must already be in it.
		os.write(request.getBody());
		os.flush();
	}

	/**
	 * Called when push message received.
	 */
	protected void onPush(NetworkResponse networkResponse) {
		SocketHandler handler = mSocketHandler;
		if (handler != null) {
			handler.onPush(networkResponse);
		}
	}
	/**
	 * Called when socket connected.
	 */
	protected  void onSocketConnect() {
		SocketHandler handler = mSocketHandler;
		if (handler != null) {
			handler.onSocketConnect(mHost, mPort);
		}
	}
	/**
	 * Called when socket disconnect.
	 */
	protected  void onSocketDisconnect() {
		SocketHandler handler = mSocketHandler;
		if (handler != null) {
			handler.onSocketDisconnect();
		}
	}

}
