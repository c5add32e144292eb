/*
 * Connects to the price push server over TCP and sends requests through one shared instance, with
 * most state held in static fields. start spawns ClientThread. ClientThread logs in over a
 * blocking channel, then starts a receive thread, a heartbeat thread and a route-check timer. It
 * then loops every 500 ms, sending queued BusinessPackage requests. sIsRun is the shared
 * "connection good" flag: loss of network, the route-check timer or PricePushService clear it, and
 * the loop then reconnects. getTcpClient must run before start so the context, address and
 * ConnectivityManager are set.
 */
package com.android.thinkive.framework.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.thinkive.framework.push.beans.BusinessPackage;
import com.android.thinkive.framework.push.utils.PriceProtocolUtil;
import com.android.thinkive.framework.push.utils.SubscribePrice;
import com.android.thinkive.framework.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TcpClient {

	/**
	 * open the Socketchannel
	 */
	static SocketChannel sSocketChannel;

	public final static String TAG = "======socket=======";
	private static ConnectivityManager connectivityManager;

	/**
	 * the user name
	 */
	private static final String USER_NAME = "push_user";

	/**
	 * the password
	 */
	private static final String PASSWORD = "your_password";

	private static final int MAX_RECONNECT_TIMES = 50;

	/**
	 * the Selector
	 */
	private Selector mReadSelector;

	/**
	 * Context
	 */
	private static Context mContext;

	/**
	 * Guards connect against re-entry; a second caller gets false at once instead of waiting.
	 */
	private volatile boolean isConnecting = false;

	private static final int SEND_TIME_OUT = 2 * 1000;

	private static final int SLEEP_SEND_DATA = 500;

	/**
	 * Drained one request per loop pass; cleared when a write fails.
	 */
	public static ConcurrentLinkedQueue<BusinessPackage> sParameterQueue = new ConcurrentLinkedQueue<BusinessPackage>();

	/**
	 * Set true after a successful connect; read by isConnect.
	 */
	public static volatile boolean sIsRun = true;

	static TcpClient sTcpClient = new TcpClient();

	static String sServerIp;

	static int sServerPort;

	static Thread mPushDataThread;
	static Thread mReceiveDataThread;
	static Thread mHeartbeatThread;

	public static volatile long lastReceiveTime = 0;

	private TcpClient(){
	}

	/**
	 * start the Data Transmission Threads
	 */
	public void start() {
		try {
			if (mPushDataThread == null || !mPushDataThread.isAlive()) {
				mPushDataThread = new Thread(new ClientThread());
				mPushDataThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * stop the Data Transmission Thread
	 */
	public void stop() {
		if (mPushDataThread != null) {
			if (mPushDataThread.isAlive()) {
				Thread push = mPushDataThread;
				// cleared before the interrupt, so the stopped thread does not start itself again
				mPushDataThread = null;
				try {
					push.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * whether the push data thread is missing or dead
	 */
    static boolean isNotLive() {
		if (mPushDataThread == null || !mPushDataThread.isAlive()) {
            return true;
        }
        return false;
    }

	/**
	 * whether the Socket connection channel is normal
	 * 
	 * @return
	 */
	static boolean isConnect() {
		if (sIsRun && sSocketChannel != null && sSocketChannel.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Overwrites the static context and address on each call and returns the single instance, so
	 * every call retargets the next connectServer.
	 */
	static TcpClient getTcpClient(Context context, String ip, int port) {
		mContext = context;
		sServerIp = ip;
		sServerPort = port;
		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return sTcpClient;
	}

	/**
	 * Server has been connected by the TCP
	 */
	synchronized private boolean connectServer(Context context) {
		try {
			boolean result = false;
			close();
			InetSocketAddress endpoint = new InetSocketAddress(sServerIp,
					sServerPort);
			if (sSocketChannel == null) {
				sSocketChannel = SocketChannel.open();
			}
			if (mReadSelector == null) {
				mReadSelector = Selector.open();
			}
				sSocketChannel.connect(endpoint);
				int SOCKET_CHANNEL_STATE = 4;
				for (int i = 0; i < SOCKET_CHANNEL_STATE; i++) {
					if (!sSocketChannel.finishConnect()) {
						Thread.sleep(500);
					} else {
						break;
					}
				}
				if (sSocketChannel.finishConnect()) {
					if(login()){
						// Must precede register, which throws on a channel still in blocking mode.
						sSocketChannel.configureBlocking(false);
						sSocketChannel.socket().setSoTimeout(SEND_TIME_OUT);
						sSocketChannel.socket().setReuseAddress(true);
						sSocketChannel.socket().setSoLinger(true, 10);
						sSocketChannel.socket().setTcpNoDelay(true);
						sSocketChannel.register(mReadSelector, SelectionKey.OP_CONNECT);
						// Registering again with the same selector replaces the interest set,
						// leaving the key with OP_READ.
						sSocketChannel.register(mReadSelector, SelectionKey.OP_READ);
						result = true;
					}else{
						result = false;
					}
				} else {
					result = false;
				}
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
			return false;
		}
	}

	/**
	 * login
	 */
	private boolean login() {

		ByteBuffer headBuffer=ByteBuffer.allocate(10);
		boolean receiveTCP_HeaderResult=PriceProtocolUtil.receiveFixedData(sSocketChannel, headBuffer, 10);
		if(!receiveTCP_HeaderResult) return false;
		// Offset 6 mirrors the outgoing layout of 2 tag bytes, 4-byte type and 4-byte length; this
		// buffer keeps the default big-endian order.
		headBuffer.position(6);
		int cacheLen=headBuffer.getInt();

		ByteBuffer cacheBuffer=ByteBuffer.allocate(cacheLen);
		boolean receiveCacheResult=PriceProtocolUtil.receiveFixedData(sSocketChannel, cacheBuffer, cacheLen);
		if(!receiveCacheResult) return false;

		String md5_pwd= new String(cacheBuffer.array())+USER_NAME+PASSWORD;

		byte[] userbyte = new byte[20];
		byte[] useryte_temp=USER_NAME.getBytes();
		// Copied into a zero-filled 20-byte field; a longer name makes arraycopy throw.
		System.arraycopy(useryte_temp, 0, userbyte, 0, useryte_temp.length);

		int sendBufferLength=10+20+8;

		ByteBuffer auBuffer=ByteBuffer.allocate(sendBufferLength);
		auBuffer.order(ByteOrder.LITTLE_ENDIAN);
		auBuffer.put((byte)84).put((byte)72); //tag_h
		auBuffer.putInt(2); // Type
		auBuffer.putInt(20 + 8); // cacheSize
		auBuffer.put(userbyte); // UserName
		auBuffer.put(PriceProtocolUtil.getCipherKey(md5_pwd).getBytes()); // Password
		auBuffer.flip();

		// Send failures are printed and dropped here.
		sendMessage(auBuffer);

		ByteBuffer receiveBuffer=ByteBuffer.allocate(10);

		boolean receiveTCP_HeaderResult2=PriceProtocolUtil.receiveFixedData(sSocketChannel, receiveBuffer, 10);
		if(!receiveTCP_HeaderResult2) return false;

		receiveBuffer.position(6);
		int receiveCacheLen=receiveBuffer.getInt();

		ByteBuffer receiveCacheBuffer=ByteBuffer.allocate(receiveCacheLen);

		boolean receiveCacheResult2=PriceProtocolUtil.receiveFixedData(sSocketChannel, receiveCacheBuffer, receiveCacheLen);
		if(!receiveCacheResult2) return false;

		// The first int of the reply payload is the status; anything but 0 fails the login.
		if(receiveCacheBuffer.getInt()!=0){
			return false;
		}


		return true;

	}

	/**
	 * Tears down the heartbeat, timer, receiver, channel and selector in that order. Each
	 * reference is nulled in finally, so the next connect starts fresh even if interrupt or close
	 * throws.
	 */
	protected void close() {
		if (mHeartbeatThread != null && mHeartbeatThread.isAlive()) {
			try {
				mHeartbeatThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mHeartbeatThread = null;
			}
		}
		if (mRouteCheckTimer != null) {
			try {
				mRouteCheckTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mRouteCheckTimer = null;
			}
		}
		if (mReceiveDataThread != null && mReceiveDataThread.isAlive()) {
			try {
				mReceiveDataThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mReceiveDataThread = null;
			}
		}
		if (sSocketChannel != null) {
			try {
				sSocketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				sSocketChannel = null;
			}
		}
		if (mReadSelector != null) {
			try {
				mReadSelector.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mReadSelector = null;
			}
		}
	}

	private class ClientThread implements Runnable {
		public void run() {
			try {
				if (connect()) {
					// Once stop has nulled mPushDataThread, this check throws and control goes to
					// the catch below.
					while (!mPushDataThread.isInterrupted()) {
						if (isConnect()) {
							if(!isNetworkConnected()){
								// continue skips the sleep; the next pass sees isConnect false and
								// calls connect, which waits for the network in 2 s steps.
								sIsRun=false;
								continue;
							}
							BusinessPackage object = sParameterQueue.poll();
							if (object != null) {
								ByteBuffer buffer=PriceProtocolUtil.packRequest(object);
								try {
									// A non-blocking write may send only part of the buffer, so it
									// loops until the buffer is drained.
									while(buffer.hasRemaining()){
										if(writeData(buffer) < 0){
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
									// Pending requests are dropped before reconnecting.
									sParameterQueue.clear();
									connect();
								}
							}
						}else{
							connect();
						}
						Thread.sleep(SLEEP_SEND_DATA);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext,
						"PUSH_CONNECT_ERROR_ACTION");
				if (mPushDataThread != Thread.currentThread()) {
					// stopped: release the connection instead of starting again
					close();
					return;
				}
				// Still the current thread: stop interrupts it and clears the reference, start
				// spawns a replacement, and this thread then ends.
				stop();
				start();
			}
		}
	}

	/**
	 * Fetches the ConnectivityManager from the context on demand and recurses once; returns false
	 * without a context.
	 */
	private static boolean isNetworkConnected() {
		boolean result = false;
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				result = activeNetworkInfo.isAvailable();
			}
		} else if (mContext != null) {
			connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			result = isNetworkConnected();
		}
		return result;
	}

	/**
	 * Blocks until the network is up and the login succeeds. It then spawns the receiver, the
	 * heartbeat and the route-check timer, stamps lastReceiveTime, broadcasts success and resends
	 * the subscription list.
	 */
	private boolean connect() throws Exception {
		if (isConnecting) {
			return false;
		}
		isConnecting = true;
		try {
			// retry every 2s until the network is up and the server accepts the login
			while (!isNetworkConnected() || !connectServer(mContext)) {
				Thread.sleep(2000);
			}
			// Set before isConnecting is cleared, so the loop sees a live connection on its next
			// pass.
			sIsRun = true;
		} finally {
			isConnecting = false;
		}
		
		//连接成功后接收数据
		mReceiveDataThread = new Thread(new ReceiveDataThread(mReadSelector,mContext));
		mReceiveDataThread.start();
		
		//连接成功后发送心跳
		mHeartbeatThread = new Thread(new HeartbeatRunnable());
        mHeartbeatThread.start();

		//run timer task of check tcp state,
		buildRouteCheckTimer();

		lastReceiveTime = System.currentTimeMillis();
		PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext,"PUSH_CONNECT_SUCCESS_ACTION");
		SubscribePrice.sendSubRequest(SubscribePrice.mList);
		return true;
	}

	/**
	 * Serves as both the timer period and the staleness threshold.
	 */
	private static final long CONN_CHECK_TIME_OUT=4000;

	static Timer mRouteCheckTimer;

	/**
	 * Zero disables the check until buildRouteCheckTimer stamps it again.
	 */
	public static long mRouteCheckTimestamp = 0;

	/**
	 * 使用Timer机制 自动检测判断Tcp 连接状态\长是否有心跳包返回即可
	 *
	 */
	private void buildRouteCheckTimer(){
		mRouteCheckTimestamp = System.currentTimeMillis();
		if(mRouteCheckTimer != null){
			mRouteCheckTimer.cancel();
			mRouteCheckTimer = null;
		}
		mRouteCheckTimer = new Timer();
		mRouteCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// past the check interval: report the error and mark the connection for reconnect
				long currentTimeMillis = System.currentTimeMillis();
				long pastTime = currentTimeMillis - mRouteCheckTimestamp ;

				Log.w("===============TcpClient-虚拟链路断开重连机制:时间间隔（大于10秒即可触发启动）: "+ pastTime+" ms ,"+(pastTime > CONN_CHECK_TIME_OUT?"被触发":"未触发"));
				if(mRouteCheckTimestamp != 0 && currentTimeMillis - mRouteCheckTimestamp > CONN_CHECK_TIME_OUT){
					// Zeroing it stops repeat broadcasts until the next connect stamps it again.
					mRouteCheckTimestamp = 0;
					PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext,"PUSH_CONNECT_ERROR_ACTION");
					Log.w("===============TcpClient-准备启动-虚拟链路断开重连机制（因长时间未收到心跳包触发断线重连机制）=======");
					sIsRun = false;
				}
			}
		}, CONN_CHECK_TIME_OUT , CONN_CHECK_TIME_OUT);
	}

	/**
	 * Static and synchronized, so writers share the class lock and their buffers do not interleave
	 * on the channel.
	 */
	synchronized static int writeData(ByteBuffer buffer) throws Exception {
		return sSocketChannel.write(buffer);
	}
	
	private void sendMessage(ByteBuffer buffer) {
		try {
			writeData(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
