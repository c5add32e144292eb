/*
 * Static logger that sends each message to the Android log when printFlag is set and, when
 * saveFlag is set and a file is open, appends a formatted line to a log file. setSaveFlag opens a
 * file named by the current timestamp in mLogPath or in a "test" folder on external storage.
 * writeFile rolls over to a new file once the bytes written pass fileSize. perf and result log the
 * milliseconds elapsed since a given start time.
 */
package com.iflytek.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logs {
	/**
	 * perf logs only while this is set.
	 */
	public static boolean perfFlag;

	public static final String DEVIDER = "/";
	/**
	 * Rollover threshold in bytes, 2,000,000 by default.
	 */
	public static int fileSize = 20000 * 100;
	public static boolean printFlag = true;
	/**
	 * Bytes written to the current file; reset to zero on rollover.
	 */
	public static int mFileSize;
	public static boolean saveFlag = true;
	/**
	 * Serializes writes and rollover in writeFile.
	 */
	public static Object lock = new Object();
	public static String mLogPath;
	public static RandomAccessFile mFileAccess;
	public static final String TAG = "Logs";

	/**
	 * Does nothing when saving is off; the handle is nulled even if close fails.
	 */
	public static synchronized void closeFile() {
		if (!saveFlag)
			return;
		if (mFileAccess != null) {
			try {
				mFileAccess.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mFileAccess = null;
			}
		}
	}

	/**
	 * Returns the Android Log result, or 0 when printing is off; the file write does not depend on
	 * printFlag.
	 */
	public static int d(String tag, String msg) {
		int ret = 0;
		if (printFlag) {
			ret = android.util.Log.d(tag, msg);
		}
		// writeFile returns early when no file is open, so saveFlag alone does not create one.
		if (saveFlag)
			writeFile(tag, msg, "d");
		return ret;
	}

	public static int e(String tag, String msg) {
		int ret = 0;
		if (printFlag) {
			ret = android.util.Log.e(tag, msg);
		}
		if (saveFlag)
			writeFile(tag, msg, "v");
		return ret;
	}

	public static int i(String tag, String msg) {
		int ret = 0;
		if (printFlag) {
			ret = android.util.Log.i(tag, msg);
		}
		if (saveFlag)
			writeFile(tag, msg, "i");
		return ret;
	}

	public static int v(String tag, String msg) {
		int ret = 0;
		if (printFlag) {
			ret = android.util.Log.v(tag, msg);
		}
		if (saveFlag)
			writeFile(tag, msg, "v");

		return ret;
	}

	public static int w(String tag, String msg) {
		int ret = 0;
		if (printFlag) {
			ret = android.util.Log.w(tag, msg);
		}
		if (saveFlag)
			writeFile(tag, msg, "w");

		return ret;
	}

	public static String getDateTime() {
		Date del = new Date();
		// Second resolution, so two files opened in the same second share a name and the later one
		// deletes the earlier.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(del);
	}

	public static RandomAccessFile getAccessFile() {
		return mFileAccess;
	}

	public static String getLogTime() {
		Date d = new Date();
		String str = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss SSS");
		str = simpleDateFormat.format(d);
		return str;
	}

	public static void openFile() {
		// Default directory, replaced by mLogPath when that is non-empty.
		String filePath = Environment.getExternalStorageDirectory().getPath() + DEVIDER + "test";
		if (!TextUtils.isEmpty(mLogPath)) {
			filePath = mLogPath;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdir creates only the last directory, not missing parents.
			file.mkdir();
		}
		filePath += DEVIDER + "Log_" + getDateTime() + ".txt";
		try {
			File txtfile = new File(filePath);
			if (txtfile.isFile() && txtfile.exists()) {
				txtfile.delete();
			}
			mFileAccess = new RandomAccessFile(filePath, "rw");
		} catch (FileNotFoundException e) {
			// Only the error is logged; nothing is thrown to the caller.
			Log.e(TAG, e.toString());
		}
	}

	public static void perf(long start, String info) {
		if (perfFlag) {
			long cost = System.currentTimeMillis() - start;
			// E.g. start 1000 with the clock at 1250 logs "[250]" followed by info.
			d("PREF", ("[" + cost + "]" + info));
		}
	}

	/**
	 * Produces "[time][tag][level]message" and a newline.
	 */
	public static String rebuildLogData(String tag, String message, String level) {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(getLogTime()).append("]");
		sb.append("[").append(tag).append("]");
		sb.append("[").append(level).append("]");
		sb.append(message);
		sb.append("\n");
		return sb.toString();
	}

	public static void result(long start, String info) {
		long cost = System.currentTimeMillis() - start;
		d("RESULT", ("[" + cost + "]" + info));

	}

	public static void setFileSize(int size) {
		fileSize = size;
	}

	public static void setPerfFlag(boolean flag) {
		perfFlag = flag;
	}

	public static void setPrintFlag(boolean flag) {
		printFlag = flag;
	}

	/**
	 * The path is stored even when saving is off; a file is opened only if none is open, so a new
	 * path has no effect while one is.
	 */
	public static void setSaveFlag(boolean flag, String path) {
		saveFlag = flag;
		mLogPath = path;
		if (saveFlag) {
			if (mFileAccess == null) {
				openFile();
			}

		}
	}

	public static void writeFile(String tag, String message, String level) {
		if (mFileAccess == null) {
			return;
		}
		synchronized (lock) {
			try {
				String data = rebuildLogData(tag, message, level);
				byte[] content = data.getBytes("utf-8");
				int len = content.length;
				// start a new log file once the current one exceeds the size limit
				if (mFileSize > fileSize) {
					closeFile();
					openFile();
					mFileSize = 0;
				}
				// Counts UTF-8 bytes, not characters.
				mFileSize += len;
				mFileAccess.write(content, 0, len);
			} catch (IOException e) {
				Log.e(TAG, e.toString());

			}
		}
	}

	/**
	 * Only prints the stack trace; nothing goes to Log or the file.
	 */
	public static void e(Throwable e) {
		if (e != null) {
			e.printStackTrace();
		}

	}
}
