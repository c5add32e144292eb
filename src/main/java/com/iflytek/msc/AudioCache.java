package com.iflytek.msc;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Recorded chunks waiting for the VAD thread, in order.
 */
public class AudioCache {
	public ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();

	public void offer(byte[] data) {
		queue.offer(data);
	}

	public byte[] poll() {
		return queue.poll();
	}
}
