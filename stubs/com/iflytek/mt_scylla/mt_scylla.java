/*
 * Stand-in for the native speech engine com.iflytek.mt_scylla.mt_scylla (recognition, synthesis,
 * voice detection, NLP, translation, sessions, personal data), which can't be had here. It hears
 * and speaks text in the PCM form PcmText describes: recognition returns {"result": text heard},
 * each result only the text no earlier result of the session returned; synthesis makes 120 ms of
 * PCM per character, voice detection follows the PCM's energy.
 * Error codes: 10102 resource missing, 10108 unknown handle, 10111 engine not initialized,
 * 10118 no speech in the session's audio.
 */
package com.iflytek.mt_scylla;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class mt_scylla {
	static volatile boolean initialized = false;
	static final AtomicInteger ids = new AtomicInteger();
	static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	static final Map<String, boolean[]> detectors = new ConcurrentHashMap<String, boolean[]>();
	static final Map<String, byte[]> personalData = new ConcurrentHashMap<String, byte[]>();

	static class Session {
		PcmText heard = new PcmText();
		int returned = 0;
		String text = "";
		int spoken = 0;
		int sampleRate;
	}

	static String result(String text) {
		return "{\"result\":" + JSONObject.quote(text) + "}";
	}

	/** The result of the heard text that no earlier result of the session returned. */
	static String rest(Session session) {
		String text = session.heard.text.substring(session.returned);
		session.returned += text.length();
		return result(text);
	}

	/** The value of key in a "k=v,k=v" string, or "". */
	static String param(String params, String key) {
		for (String pair : (params == null ? "" : params).split(",")) {
			if (pair.trim().startsWith(key + "=")) {
				return pair.substring(pair.indexOf('=') + 1).trim();
			}
		}
		return "";
	}

	public int SCYMTInitializeEx(String params) {
		initialized = true;
		return 0;
	}

	public String SCYMTSessionBeginEx(String params, int[] err, byte[] unused) {
		if (!initialized) {
			err[0] = 10111;
			return "";
		}
		Session session = new Session();
		session.sampleRate = params != null && params.contains("auf=3") ? 8000 : 16000;
		String sid = "sid" + ids.incrementAndGet();
		sessions.put(sid, session);
		err[0] = 0;
		return sid;
	}

	public int SCYMTSessionEndEx(String sid) {
		return sessions.remove(sid) == null ? 10108 : 0;
	}

	/**
	 * Partial results come back with recogStatus 0. audioStatus 4 marks the last audio: 10118 when
	 * none of it was speech, else recogStatus 2 and the final result (status 5) from SCYMTGetResultEx.
	 */
	public String SCYMTAudioWriteEx(String sid, byte[] data, int len, int audioStatus, int[] epStatus, int[] recogStatus,
			int[] ret, byte[] unused) {
		Session session = sessions.get(sid);
		epStatus[0] = 0;
		recogStatus[0] = 0;
		if (session == null) {
			ret[0] = 10108;
			return "";
		}
		ret[0] = 0;
		session.heard.hear(data, len);
		if (audioStatus == 4) {
			if (!session.heard.speech) {
				ret[0] = 10118;
				return "";
			}
			recogStatus[0] = 2;
			return "";
		}
		return session.heard.text.length() > session.returned ? rest(session) : "";
	}

	public String SCYMTGetResultEx(String sid, int[] recogStatus, int timeout, int[] ret, byte[] unused) {
		Session session = sessions.get(sid);
		if (session == null) {
			ret[0] = 10108;
			return "";
		}
		ret[0] = 0;
		recogStatus[0] = 5;
		return rest(session);
	}

	public String SCYMTAudioCreate(String params, int[] ret, byte[] unused) {
		String res = param(params, "vad_res");
		if (TextUtils.isEmpty(res) || !new File(res).isFile()) {
			ret[0] = 10102;
			return "";
		}
		String handle = "vad" + ids.incrementAndGet();
		detectors.put(handle, new boolean[1]);
		ret[0] = 0;
		return handle;
	}

	/** Returns the frame while it is speech or ends it (vadStatus 2, 1, 3), else nothing (4). */
	public byte[] SCYMTAudioHandel(String handle, byte[] data, int len, int[] vadStatus, int[] ret, int[] offset) {
		boolean[] inSpeech = detectors.get(handle);
		if (inSpeech == null) {
			ret[0] = 10108;
			return new byte[0];
		}
		boolean speech = PcmText.isSpeech(data, len);
		vadStatus[0] = PcmText.vadStatus(inSpeech[0], speech);
		inSpeech[0] = speech;
		ret[0] = 0;
		offset[0] = 0;
		byte[] out = new byte[vadStatus[0] == 4 ? 0 : len];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}

	public int SCYMTAudioDestory(String handle) {
		return detectors.remove(handle) == null ? 10108 : 0;
	}

	public int SCYTTSSetParams(String sid, String params, int[] err, byte[] result) {
		err[0] = sessions.containsKey(sid) ? 0 : 10108;
		return err[0];
	}

	public int SCYMTTextPutEx(String sid, String text, int len, byte[] unused) {
		Session session = sessions.get(sid);
		if (session == null) {
			return 10108;
		}
		session.text = text;
		session.spoken = 0;
		return 0;
	}

	/** One character's audio per call; status 0 once the text is spoken. */
	public void SCYMTAudioGetEx(String sid, byte[] buf, int[] len, int[] status, int[] err, byte[] unused) {
		Session session = sessions.get(sid);
		len[0] = 0;
		if (session == null) {
			err[0] = 10108;
			return;
		}
		err[0] = 0;
		if (session.spoken < session.text.length()) {
			byte[] pcm = PcmText.speak(session.text.charAt(session.spoken++), session.sampleRate);
			System.arraycopy(pcm, 0, buf, 0, pcm.length);
			len[0] = pcm.length;
		}
		status[0] = session.spoken < session.text.length() ? 2 : 0;
	}

	/** The text and its words (runs of letters and digits). */
	public String SCYMTNLPEx(String params, String text, int len, int[] err, byte[] unused) {
		ArrayList<String> words = new ArrayList<String>();
		for (String word : text.split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		err[0] = 0;
		return "{\"rc\":0,\"text\":" + JSONObject.quote(text) + ",\"words\":" + new JSONArray(words) + "}";
	}

	public String SCYMTInitSession(String params, String csid, int[] err) {
		err[0] = 0;
		return TextUtils.isEmpty(csid) ? "csid" + ids.incrementAndGet() : csid;
	}

	/** Translation stand-in: towards "en" Chinese characters become their pinyin; other text is kept. */
	public String SCYMTTranslateEx(String params, String text, int len, int[] err, byte[] unused) {
		String to = param(params, "to");
		StringBuilder dst = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = to.startsWith("en") ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			if (pinyin != null && pinyin.length > 0) {
				dst.append(dst.length() > 0 ? " " : "").append(pinyin[0].replaceAll("\\d", ""));
			} else {
				dst.append(c);
			}
		}
		err[0] = 0;
		return "{\"from\":" + JSONObject.quote(param(params, "from")) + ",\"to\":" + JSONObject.quote(to) + ",\"src\":"
				+ JSONObject.quote(text) + ",\"dst\":" + JSONObject.quote(dst.toString()) + "}";
	}

	/** Personal data is kept per resource name: what was uploaded under res is downloaded from it. */
	public byte[] SCYMTDownloadData(String res, int[] hresult, int[] err, byte[] param) {
		byte[] data = personalData.get(res == null ? "" : res);
		err[0] = data == null ? 10102 : 0;
		return data == null ? new byte[0] : data;
	}

	public byte[] SCYMTDownloadDataEx(String res, int[] hresult, int[] err, byte[] param) {
		return SCYMTDownloadData(res, hresult, err, param);
	}

	public int SCYMTPersLogin(String res, byte[] data) {
		return TextUtils.isEmpty(res) ? 10108 : 0;
	}

	public int SCYMTUploadData(String res, byte[] data, int len, byte[] param) {
		byte[] copy = new byte[len];
		System.arraycopy(data, 0, copy, 0, len);
		personalData.put(res == null ? "" : res, copy);
		return 0;
	}

	public int SCYMTUploadDataEx(String res, byte[] data, int len, byte[] param) {
		return SCYMTUploadData(res, data, len, param);
	}
}
