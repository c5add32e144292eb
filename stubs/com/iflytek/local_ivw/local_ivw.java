/*
 * Stand-in for the native wake-word engine com.iflytek.local_ivw.local_ivw, which can't be had
 * here. The wake words are the lines of the IVW_KEYWORD and IVW_CONTENT resources (UTF-8); an
 * instance needs the IVW_MLP and IVW_FILLER resources. It hears the written audio in the PCM form
 * PcmText describes and calls onMVWWakeup({"keyword": word}, resource id) when what it heard holds
 * a wake word. An unknown sid or empty resource gives 10108.
 */
package com.iflytek.local_ivw;

import com.iflytek.mt_scylla.PcmText;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class local_ivw {
	static final Map<Integer, String[]> resources = new TreeMap<Integer, String[]>();
	static final Map<String, Instance> instances = new ConcurrentHashMap<String, Instance>();
	static final AtomicInteger ids = new AtomicInteger();

	static class Instance {
		ivwListener listener;
		PcmText heard = new PcmText();
	}

	public static int wIvwInit(String params) {
		return 0;
	}

	public static synchronized int wIvwResourceadd(int id, String type, byte[] data, int flag, int len) {
		if (data == null || len <= 0) {
			return 10108;
		}
		resources.put(id, new String[] { type, new String(data, 0, len, StandardCharsets.UTF_8) });
		return 0;
	}

	public static synchronized int wIvwResourcedel(int id, String type) {
		if (id == -1) {
			resources.clear();
		} else {
			resources.remove(id);
		}
		return 0;
	}

	public static synchronized String wIVWCreantinst(String params) {
		boolean mlp = false, filler = false;
		for (String[] res : resources.values()) {
			mlp |= res[0].equals("IVW_MLP");
			filler |= res[0].equals("IVW_FILLER");
		}
		if (!mlp || !filler) {
			return "";
		}
		String sid = "ivw" + ids.incrementAndGet();
		instances.put(sid, new Instance());
		return sid;
	}

	public static int wIvwSetparams(String sid, String key, String value) {
		return instances.containsKey(sid) ? 0 : 10108;
	}

	public static int wIvwStart(String sid, String func, ivwListener listener) {
		Instance instance = instances.get(sid);
		if (instance == null) {
			return 10108;
		}
		instance.listener = listener;
		return 0;
	}

	public static int wIvwAudiowrite(String sid, byte[] data, int len) {
		Instance instance = instances.get(sid);
		if (instance == null) {
			return 10108;
		}
		instance.heard.hear(data, len);
		synchronized (local_ivw.class) {
			for (Map.Entry<Integer, String[]> res : resources.entrySet()) {
				if (!res.getValue()[0].equals("IVW_KEYWORD") && !res.getValue()[0].equals("IVW_CONTENT")) {
					continue;
				}
				for (String word : res.getValue()[1].split("\n")) {
					if (word.trim().length() > 0 && instance.heard.text.indexOf(word.trim()) >= 0) {
						instance.heard = new PcmText();
						if (instance.listener != null) {
							instance.listener.onMVWWakeup("{\"keyword\":" + JSONObject.quote(word.trim()) + "}", res.getKey());
						}
						return 0;
					}
				}
			}
		}
		return 0;
	}

	public static int wIvwDestoryinst(String sid) {
		return instances.remove(sid) == null ? 10108 : 0;
	}

	public static int wIvwUninit() {
		instances.clear();
		return 0;
	}
}
