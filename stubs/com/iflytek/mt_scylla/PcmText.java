/*
 * Stand-in helper for the native speech engines (mt_scylla, vad, local_ivw): hears the text that
 * 16-bit little-endian mono PCM carries, tells speech from silence by energy, and speaks text as
 * such PCM. The form: each non-zero sample that follows a zero sample (or opens the audio) is one
 * character, its UTF-16 code; all other samples are ignored.
 */
package com.iflytek.mt_scylla;

public class PcmText {
	/** A frame whose mean absolute sample reaches this level is speech. */
	public static final int SPEECH_LEVEL = 32;

	public StringBuilder text = new StringBuilder();
	public boolean lastZero = true;
	public boolean speech = false;

	public void hear(byte[] data, int length) {
		for (int i = 0; i + 1 < length; i += 2) {
			char sample = (char) ((data[i] & 0xff) | (data[i + 1] & 0xff) << 8);
			if (sample != 0 && lastZero) {
				text.append(sample);
			}
			lastZero = sample == 0;
		}
		speech |= isSpeech(data, length);
	}

	public static boolean isSpeech(byte[] data, int length) {
		long sum = 0;
		int count = length / 2;
		for (int i = 0; i < count * 2; i += 2) {
			sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		}
		return count > 0 && sum / count >= SPEECH_LEVEL;
	}

	/** One character as 100 ms of its code followed by 20 ms of silence. */
	public static byte[] speak(char c, int sampleRate) {
		byte[] pcm = new byte[sampleRate * 12 / 100 * 2];
		for (int i = 0; i < sampleRate / 10 * 2; i += 2) {
			pcm[i] = (byte) c;
			pcm[i + 1] = (byte) (c >> 8);
		}
		return pcm;
	}

	/** A voice detector's state for the next frame: 2 speech starts, 1 goes on, 3 ends, 4 silence. */
	public static int vadStatus(boolean wasSpeech, boolean speech) {
		return speech ? (wasSpeech ? 1 : 2) : (wasSpeech ? 3 : 4);
	}
}
