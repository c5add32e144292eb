package com.iflytek.aipsdk.util;

import android.content.Context;

import com.iflytek.util.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
	public static final int RES_ASSETS = 0;

	/**
	 * The file path an engine loads a resource from. An asset (type 0) is copied to the SDK's
	 * folder first; any other type names a file already.
	 */
	public static String generateResourcePath(Context context, int resType, String path) {
		if (resType != RES_ASSETS) {
			return path;
		}
		File file = new File(FileUtil.getUserPath(context), path);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(path);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logs.e(e);
			return path;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Logs.e(e);
			}
		}
	}
}
