package com.iflytek.audio;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Synthesized 16-bit mono PCM waiting to be played, with the text range each part speaks. When a
 * path is given, every appended chunk is also written to that file.
 */
public class AudioBuffer {
	public Context context;
	public int sampleRate;
	public String path;
	public String text = "";
	public byte[] data = new byte[0];
	public int size = 0;
	public int percent = 0;
	public boolean completed = false;
	/** {end of the part in bytes, text begin, text end} per append. */
	public ArrayList<int[]> marks = new ArrayList<int[]>();

	public AudioBuffer(Context context, int sampleRate, String path) {
		this.context = context;
		this.sampleRate = sampleRate;
		this.path = path;
	}

	public void setText(String text) {
		this.text = text;
	}

	public synchronized void append(ArrayList<byte[]> chunks, int percent, int begPos, int endPos) throws IOException {
		FileOutputStream out = TextUtils.isEmpty(path) ? null : new FileOutputStream(path, true);
		try {
			for (byte[] chunk : chunks) {
				if (size + chunk.length > data.length) {
					byte[] grown = new byte[Math.max(data.length * 2, size + chunk.length)];
					System.arraycopy(data, 0, grown, 0, size);
					data = grown;
				}
				System.arraycopy(chunk, 0, data, size, chunk.length);
				size += chunk.length;
				if (out != null) {
					out.write(chunk);
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
		this.percent = percent;
		marks.add(new int[] { size, begPos, endPos });
	}

	/** No more audio will come. */
	public synchronized void complete(String audioFormat) {
		completed = true;
		percent = 100;
	}

	/** At least ms of audio is buffered (any audio for 0), or all of it is. */
	public synchronized boolean isBuffered(int ms) {
		return completed || size > 0 && size >= (long) ms * sampleRate * 2 / 1000;
	}

	/** Copies buffered bytes from position into out; returns how many. */
	public synchronized int read(int position, byte[] out) {
		int count = Math.min(out.length, size - position);
		if (count <= 0) {
			return 0;
		}
		System.arraycopy(data, position, out, 0, count);
		return count;
	}

	public synchronized boolean isFinished(int position) {
		return completed && position >= size;
	}

	/** Share of the whole audio played at position, in percent. */
	public synchronized float playPercent(int position) {
		return size == 0 ? 0 : percent * (float) position / size;
	}

	/** Text range {begin, end} of the part that position falls in. */
	public synchronized int[] textRange(int position) {
		for (int[] mark : marks) {
			if (position <= mark[0]) {
				return new int[] { mark[1], mark[2] };
			}
		}
		return new int[] { 0, 0 };
	}
}
