/*
 * Records audio through PcmRecorder and runs each chunk through a native VAD session, then reports
 * the processed data or an error code to an AudioListener. startRecord (or init, which does not
 * record) creates the session id sid from the parameters and then starts the recorder. Recorder
 * callbacks copy each chunk, drop the leading filter_audio bytes and post the chunk to
 * audioHandler. The handler passes chunks to audioHandel only while sid is non-empty, so audio
 * flows only after a session exists. All instances share one static vad object, and stopRecord or
 * a VAD error stops the recorder and destroys the session.
 */
package com.iflytek.aipsdk.audio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.audio.PcmRecorder;
import com.iflytek.mt_scylla.vad;
import com.iflytek.util.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AudioHelper {
	public final String TAG = AudioHelper.class.getSimpleName();
	public PcmRecorder recorder;

	/**
	 * Uses Handler's no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs AudioHelper, and audioHandel runs on that thread.
	 */
	public AudioHandler audioHandler = new AudioHandler();
	public PcmRecorder.RecordListener pcmRecordListener;
	public AudioListener listener;// 数据监听器
	public String sid;
	public Context context;
	/**
	 * Number of leading recorded bytes still to discard. It counts down to 0 across chunks.
	 */
	public int filter_audio = 0;

	/** 麦克风默认的录音类型 AudioSource.MIC */
	static final int AUDIO_SOURCE_MIC = 1;

	/**
	 * Frame setting passed to PcmRecorder. startRecord limits it to 40, 80, 100 or 160.
	 */
	public int mi = 40;
	/**
	 * Shared by every AudioHelper. The first constructor creates and initialises it, and later
	 * ones reuse it.
	 */
	public static vad mtScylla;

	public AudioHelper(Context context) {
		this.context = context;
		pcmRecordListener = new PcmRecorder.RecordListener() {
			@Override
			public void onRecordStart(boolean success) {

			}

			@Override
			public void onRecordReleased() {

			}

			@Override
			public void onError(SpeechError e) {
				if (listener != null) {
					Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][onError] [Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "onError:"
							+ e.getErrorCode());
					listener.onError(e.getErrorCode());
				}
			}

			@Override
			public void onAudioData(byte[] audio, int offset, int length) {
				// Skips null or empty chunks, and chunks whose array is shorter than the reported
				// length.
				if (audio != null && length > 0 && audio.length >= length) {
					if (length > 0) {
						// 先丢弃 filter_audio 指定字节数的音频
						if (filter_audio > 0) {
							// Example: with filter_audio 500 and 320-byte chunks, the first chunk
							// is dropped and 180 bytes remain to skip. The second chunk then
							// yields 140 bytes copied from offset+180, and filter_audio becomes 0.
							if (filter_audio >= length) {
								filter_audio = filter_audio - length;
							} else {
								byte[] buf = new byte[length
										- filter_audio];
								System.arraycopy(audio, offset + filter_audio, buf,
										0, length - filter_audio);
								// A private copy is posted. what stays 0, so clearBuffer's
								// removeMessages(0) removes chunks still queued.
								Message message = Message.obtain();
								message.arg1 = 1;
								message.obj = buf;
								audioHandler.sendMessage(message);
								filter_audio = 0;
							}
						} else {
							byte[] buf = new byte[length];
							System.arraycopy(audio, offset, buf, 0, length);

							Message message = Message.obtain();
							message.arg1 = 1;
							message.obj = buf;
							audioHandler.sendMessage(message);
						}
					}
				}
			}
		};

		if (mtScylla == null) {
			mtScylla = new vad();
			mtScylla.VADIninitialize();
		}

	}

	/**
	 * 音频前置处理，处理结果通过监听器回调
	 */
	private int audioHandel(byte[] audio) {
		// One-element arrays receive the native call's output values: the valid byte count, the
		// error code and an extra value.
		int[] count = new int[1];
		int[] err_code = new int[1];
		int[] cell = new int[1];

		Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][audioHandel] [Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "--sid--" + sid + " data.lenght:"
				+ audio.length);
		byte[] data = mtScylla.VADAudioHandel(sid, audio, audio.length, count, err_code, cell);
		int errCode = err_code[0];
		if (errCode == 0) {
			if (listener != null) {
				// Only the first count[0] bytes of data are meaningful to the listener.
				listener.onRecordBuffer(data, count[0]);
			}
		} else {
			// On a VAD error, recording stops and the session is destroyed. sid is then cleared,
			// so chunks still queued are dropped by the handler before the error is reported.
			if (recorder != null)
				recorder.stopRecord(true);
			if (!TextUtils.isEmpty(sid)) {
				mtScylla.VADAudioDestory(sid);
				sid = "";
			}
			if (listener != null) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][audioHandel] [Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + errCode);
				listener.onError(errCode);
			}
		}

		return errCode;
	}

	/**
	 * 开始录音
	 */
	private void start(int audio_source) {
		// A new recorder is created on every start, with the chosen audio source and the current
		// mi.
		recorder = new PcmRecorder(16000, 16, audio_source, mi);
		try {
			recorder.start(pcmRecordListener);
		} catch (SpeechError e) {
			// A recorder start failure is only logged. startRecord still returns the VAD creation
			// code.
			Logs.e("AIPSDK",
					"[" + Thread.currentThread().getName() + "][" + TAG + "][start] [Line " + Thread.currentThread()
							.getStackTrace()[2].getLineNumber() + "] " + e.getMessage());
		}
	}

	/**
	 * 客户端发送消息处理
	 */
	public class AudioHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Chunks that arrive after stopRecord or a VAD error find sid empty and are discarded.
			if (!TextUtils.isEmpty(sid)) {
				audioHandel((byte[]) msg.obj);
			}
		}
	}

	/**
	 * 清除发送缓冲
	 */
	public void clearBuffer() {
		audioHandler.removeMessages(0);
	}

	/**
	 * 
	 * @param param
	 *            VAD参数
	 * @param listener
	 *            回调接口
	 */
	public void init(String param, AudioListener listener) {
		// Any existing session is destroyed first, so the helper holds at most one VAD session.
		// Unlike startRecord, init starts no recorder.
		if (!TextUtils.isEmpty(sid)) {
			mtScylla.VADAudioDestory(sid);
			sid = "";
		}

		this.listener = listener;
		int[] err_code = new int[1];
		Logs.d("AIPSDK",
				"[" + Thread.currentThread().getName() + "][" + TAG + "][init] [Line " + Thread.currentThread()
						.getStackTrace()[2].getLineNumber() + "] " + "VADAudioCreate param:" + param);
		this.sid = mtScylla.VADAudioCreate(param, err_code, null);
		if (err_code[0] != 0) {
			Logs.e("AIPSDK",
					"[" + Thread.currentThread().getName() + "][" + TAG + "][audioHandel] [Line " + Thread
							.currentThread().getStackTrace()[2].getLineNumber() + "] " + "init:" + err_code[0]);
			listener.onError(err_code[0]);
		}
	}

	/**
	 * 开始录音
	 */
	public int startRecord(String param, AudioListener listener) {
		if (!TextUtils.isEmpty(sid)) {
			mtScylla.VADAudioDestory(sid);
			sid = "";
		}

		this.listener = listener;
		int[] err_code = new int[1];
		HashParam hashParam = new HashParam();
		hashParam.putMultiParam(param);
		// Any value other than 40, 80, 100 or 160 falls back to 40; for example, mi=60 gives 40.
		int frame = hashParam.getInt("mi", 40);
		switch (frame) {
		case 40:
			mi = 40;
			break;
		case 80:
			mi = 80;
			break;
		case 100:
			mi = 100;
			break;
		case 160:
			mi = 160;
			break;
		default:
			mi = 40;
		}
		String fileName = hashParam.getString("vad_res");
		if (!TextUtils.isEmpty(fileName)) {
			String sdcardAddr = "";
			// When res is 0 (the default), the asset named by vad_res is copied to iflyrobot/vad/
			// under the external cache directory above API 23, and under a relative "sdcard" path
			// otherwise. vad_res is then rewritten to the file's absolute path.
			if (hashParam.getInt("res", 0) == 0) {
				try {
					String dirAddr;
					if (Build.VERSION.SDK_INT > 23) {
						dirAddr = "" + context.getExternalCacheDir();
					} else {
						dirAddr = "sdcard";
					}
					File file2 = new File(dirAddr + "/iflyrobot/vad/");
					if (!file2.exists()) {
						file2.mkdirs();
					}
					File file = new File(file2.getAbsolutePath(), fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					sdcardAddr = file.getAbsolutePath();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(context.getAssets().open(fileName));
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[2048];
					int len = 0;
					while ((len = bis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.close();
					fos.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hashParam.putParam("vad_res", sdcardAddr);
			// res is removed so that only the rewritten parameters reach VADAudioCreate.
			hashParam.removeParam("res");
		}
		String paramStr = hashParam.toString();
		Logs.d("AIPSDK",
				"[" + Thread.currentThread().getName() + "][" + TAG + "][startRecord] [Line " + Thread.currentThread()
						.getStackTrace()[2].getLineNumber() + "] " + "VADAudioCreate param:" + paramStr);
		this.sid = mtScylla.VADAudioCreate(paramStr, err_code, null);
		// If session creation fails, its code is returned and recording never starts.
		if (err_code[0] != 0) {
			return err_code[0];
		}
		// audio_source defaults to AUDIO_SOURCE_MIC.
		int mic_state = hashParam.getInt("audio_source", AUDIO_SOURCE_MIC);
		start(mic_state);
		return err_code[0];
	}

	/**
	 * Processes caller-supplied audio synchronously on the calling thread with the current
	 * session, bypassing the recorder and handler.
	 */
	public int startUnSpeex(byte[] data) {
		return audioHandel(data);
	}

	/**
	 * 停止录音
	 */
	public int stopRecord() {
		if (recorder != null) {
			recorder.stopRecord(true);
		}
		int stopState = 0;
		// Returns VADAudioDestory's result, or 0 when no session was open.
		if (!TextUtils.isEmpty(sid)) {
			stopState = mtScylla.VADAudioDestory(sid);
			sid = "";
		}
		return stopState;
	}
}
