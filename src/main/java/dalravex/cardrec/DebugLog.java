/*
 * Writes Android log lines at six levels, but only while RecCardManager reports logging enabled.
 * Each level method captures a stack trace, stores the caller's file name, method name and line in
 * the static fields, then formats the message from those fields, so getMethodNames must run before
 * createLog on each call.
 */
package dalravex.cardrec;

import android.util.Log;

class DebugLog {
	static int lineNumber;
	static String methodName;
	static String className;

	private DebugLog() {
	}

	/**
	 * Whether logging is enabled
	 */
	public static boolean isDebuggable() {
		return RecCardManager.getInstance().isUseLog();
	}

	/**
	 * Create log information
	 */
	private static String createLog(String log) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(methodName);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("]");
		buffer.append(log);
		return buffer.toString();
	}

	/**
	 * Dynamic get Class、Method、Line
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		// Index 0 is the level method that created the Throwable, so index 1 is its caller; that
		// caller's source file name becomes the log tag.
		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	public static void e(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.e(className, createLog(message));
	}

	public static void i(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.i(className, createLog(message));
	}

	public static void d(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.d(className, createLog(message));
	}

	public static void v(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.v(className, createLog(message));
	}

	public static void w(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.w(className, createLog(message));
	}

	public static void wtf(String message) {
		if (!isDebuggable()) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		Log.wtf(className, createLog(message));
	}
}
