package com.iflytek.aipsdk.util;

import android.content.Context;

import com.iflytek.audio.WaveFileWriter;
import com.iflytek.util.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** The SDK's folder in the app's files, created when missing. */
	public static String getUserPath(Context context) {
		File dir = new File(context.getFilesDir(), "msc");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** The whole file, or null when it cannot be read. */
	public static byte[] readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} catch (IOException e) {
			Logs.e(e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Logs.e(e);
			}
		}
	}

	/** Writes data from offset on, appended or over the file; false when nothing could be written. */
	public static boolean saveFile(byte[] data, String path, boolean append, int offset) {
		if (data == null || offset > data.length) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file, append);
			out.write(data, offset, data.length - offset);
			return true;
		} catch (IOException e) {
			Logs.e(e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Logs.e(e);
			}
		}
	}

	/** Turns the 16-bit mono PCM file at path into a WAV file of the given rate, in place. */
	public static boolean pcm2Wav(String path, int sampleRate) {
		byte[] pcm = readFile(path);
		if (pcm == null) {
			return false;
		}
		try {
			File file = new File(path);
			file.delete();
			WaveFileWriter writer = new WaveFileWriter(file, sampleRate);
			writer.file.write(pcm);
			writer.writeHeader();
			writer.file.close();
			return true;
		} catch (IOException e) {
			Logs.e(e);
			return false;
		}
	}
}
