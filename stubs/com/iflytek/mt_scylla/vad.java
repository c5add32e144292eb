/*
 * Stand-in for the native voice detector com.iflytek.mt_scylla.vad, which can't be had here. It
 * follows the PCM's energy (PcmText.isSpeech): count[0] gets the state 2 speech starts, 1 goes on,
 * 3 ends, 4 silence, and the frame comes back while it is speech or ends it. A vad_res that names
 * no file gives 10102; an unknown sid 10108.
 */
package com.iflytek.mt_scylla;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class vad {
	static final Map<String, boolean[]> detectors = new ConcurrentHashMap<String, boolean[]>();

	public int VADIninitialize() {
		return 0;
	}

	public String VADAudioCreate(String params, int[] err, byte[] unused) {
		String res = mt_scylla.param(params, "vad_res");
		if (!TextUtils.isEmpty(res) && !new File(res).isFile()) {
			err[0] = 10102;
			return "";
		}
		String sid = "vad" + mt_scylla.ids.incrementAndGet();
		detectors.put(sid, new boolean[1]);
		err[0] = 0;
		return sid;
	}

	public byte[] VADAudioHandel(String sid, byte[] data, int len, int[] count, int[] err, int[] cell) {
		boolean[] inSpeech = detectors.get(sid);
		if (inSpeech == null) {
			err[0] = 10108;
			return new byte[0];
		}
		boolean speech = PcmText.isSpeech(data, len);
		count[0] = PcmText.vadStatus(inSpeech[0], speech);
		inSpeech[0] = speech;
		byte[] out = new byte[count[0] == 4 ? 0 : len];
		System.arraycopy(data, 0, out, 0, out.length);
		cell[0] = out.length;
		err[0] = 0;
		return out;
	}

	public int VADAudioDestory(String sid) {
		return detectors.remove(sid) == null ? 10108 : 0;
	}
}
