/*
 * Static helpers read asset or file text into strings, build timestamp-based temporary and cache
 * file names under external storage or a fixed app-private path, create files along with their
 * parent directories, and copy streams into files. getTempFileName and getCacheFileName share the
 * lazily set mTempFilePath. Whichever of them runs first fixes both the storage root and the
 * "temp/" or "cache/" subdirectory for all later calls. The read helpers return an empty string on
 * failure, and the copy helpers print errors instead of throwing them.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileUtil {
	public static final String FILE_EXTENSION_SEPARATOR = ".";
	private static final int SIZE_BUFFER = 1024 * 4;

	/** 文件后缀 */
	private static String FILE_SUFFIX = ".tmp";
	/** 文件夹路径 */
	private static String mTempFilePath;
	/** 存储卡上可写路径前缀 */
	private static String ENV_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/** 私有可写路径前缀 */
	private static String DATA_PATH = "/data/data/"
			+ "com.eno.android.cj.page" + "/";

	private static String ASNAME = "/Android/data/" + "com.eno.android.cj.page" + "/";

	/**
	 * Both this path and PERSISTENT_PATH are computed once at class load, from the external
	 * storage directory reported at that moment.
	 */
	private static String SDCARD_PATH = ENV_PATH  + ASNAME;

	private static String PERSISTENT_PATH = ENV_PATH + "/cjzq/data/persistent/";

	/**
	 * 生成文件名所用的时间格式
	 */
	private static SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * 获取应用中的文本文件的内容，使用GBK编码。
	 * 
	 * @param assetsFile
	 *            应用中的文件。文件名的字符串。只能在assets目录下。 eg: templetsExample.html
	 */
	public static String getAssetContent(Context context, String assetsFile) {
		InputStream inputStream = null;
		String ret = "";
		try {
			AssetManager am = context.getAssets();
			inputStream = am.open(assetsFile);
			byte[] buffer = getBytes(inputStream);
			// The whole asset is buffered in memory and decoded as GBK. If the open or the read
			// fails, the method returns "".
			ret = new String(buffer, "gbk");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
		}
		return ret;
	}

	/**
	 * 获取文本文件的内容
	 * 
	 * @param filePath
	 *            完整路径文件名。eg:/mnt/sdcard/Android/data/packagename/files/text.txt
	 * @param charset
	 *            文件编码
	 */
	public static String getFileContent(String filePath, String charset) {
		InputStream inputStream = null;
		String ret = "";
		try {
			File file = new File(filePath);
			// A missing file returns "" without opening any stream, so the finally block has
			// nothing to close.
			if (file != null && file.exists()) {
				inputStream = new FileInputStream(file);
			} else {
				return ret;
			}
			byte[] buffer = getBytes(inputStream);
			// An unsupported charset name throws UnsupportedEncodingException, which is a subclass
			// of IOException, so it is caught and the method returns "".
			ret = new String(buffer, charset);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
		}
		return ret;
	}

	/**
	 * Reads until end of stream in 256-byte chunks. The caller keeps ownership of is and must
	 * close it.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 256;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf)) != -1)
			bos.write(buf, 0, len);
		buf = bos.toByteArray();
		bos.close();
		return buf;
	}

	/**
	 * 获取一个唯一的临时文件名
	 */
	public static String getTempFileName() {
		String fileName = generateFileName(FILE_SUFFIX);
		// The root is resolved only on the first call. Later calls keep the earlier path even if
		// the storage state changes.
		if (mTempFilePath == null) {
			mTempFilePath = getCacheFileDir() + "temp/";
		}
		return mTempFilePath + fileName;
	}

	public static String getCacheFileName() {
		return getCacheFileName(FILE_SUFFIX);
	}

	public static String getCacheFileName(String postfix) {
		String fileName = generateFileName(postfix);
		if (mTempFilePath == null) {
			mTempFilePath = getCacheFileDir() + "cache/";
		}
		return mTempFilePath + fileName;
	}

	/**
	 * 获取默认存放临时文件与缓存文件的目录，如果需要保存重要文件，请调用getPersistentFileDir()函数
	 *
	 * @return 返回的绝对路径，eg ：/storage/emulated/0/Android/data/包名/
	 */
	public static String getCacheFileDir() {
		// Uses external storage only while it is mounted and otherwise falls back to DATA_PATH.
		// This is checked on every call.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return SDCARD_PATH;
		} else {
			return DATA_PATH;
		}
	}

	/**
	 * 获取持久化保存文件目录的绝对路径
	 * 
	 * @return 返回的绝对路径，eg ：/storage/emulated/0/cjzq/data/persistent/
	 * @throws IOException
	 */
	public static String getPersistentFileDir() throws IOException {
		String pathName = null;
		// pathName stays null when external storage is not mounted, which is reported as
		// FileNotFoundException.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			pathName = PERSISTENT_PATH;
		}
		if (pathName == null) {
			throw new FileNotFoundException("external storage not mounted");
		}
		File file = new File(pathName);
		if (file == null) {
			throw new FileNotFoundException("file parent is null");
		}
		// Creates the whole directory tree on first use and returns the path with its trailing
		// slash, ready for appending a file name.
		if (!file.exists()) {
			if (!file.mkdirs()) {
				throw new IOException("make directory failure");
			}
		}
		return pathName;
	}

	/**
	 * 生成文件名
	 * 
	 * @param postfix
	 *            文件后缀，可为null
	 */
	public static String generateFileName(String postfix) {
		String name = FILE_NAME_FORMAT.format(new Date());
		// The random number is not zero-padded, so names vary in length. For example, the
		// timestamp followed by "7" and ".tmp" is shorter than the timestamp followed by "4821"
		// and ".tmp".
		int ran = new Random().nextInt(10000);
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(ran);
		if (postfix != null) {
			sb.append(postfix);
		}
		return sb.toString();
	}

	/**
	 * 获取文件后缀名包含.
	 */
	public static String getFileSuffix(String fileName) {
		String result = "";
		if (fileName != null) {
			// Only the last dot counts: "a.b.pdf" gives ".pdf", "readme" gives "", and ".tmp"
			// gives ".tmp".
			int index = fileName.lastIndexOf('.');
			if (index >= 0) {
				result = fileName.substring(index);
			}
		}
		return result;
	}

	public static File createNewFile(String pathName) throws IOException {
		File file = new File(pathName);
		// An existing file is deleted first, so that createNewFile succeeds and the caller gets an
		// empty file.
		if (file.exists()) {
			if (!file.delete()) {
				throw new IOException("file delete failure");
			}
		}
		createParentDir(file);
		if (file.createNewFile()) {
			return file;
		} else {
			throw new IOException("create new file failure");
		}
	}

	public static void createParentDir(File file) throws IOException {
		if (file == null) {
			throw new FileNotFoundException("file is null");
		}
		File parent = file.getParentFile();
		// A bare name such as "x.pdf" has no parent, so it fails here instead of resolving against
		// the working directory.
		if (parent == null) {
			throw new FileNotFoundException("file parent is null");
		}
		if (!parent.exists()) {
			if (!file.getParentFile().mkdirs()) {
				throw new IOException("make directory failure");
			}
		}
	}

	/**
	 * 将网络流写入到本地文件
	 * 
	 * @param inputStream
	 * @param file
	 * @param fileTransferProgress
	 * @param lengh
	 *            流的总长度，小于等于0时使用available()
	 */
	public static boolean saveStreamToFile(InputStream inputStream, File file,
			FileTransferKits.FileTransferProgress fileTransferProgress,
			int lengh) {
		boolean result = false;
		OutputStream outputStream = null;
		// When no length is given, available() is used as the total, and it may undercount. If it
		// yields 0, no progress is reported, but the copy still runs.
		if (lengh <= 0) {
			try {
				lengh = inputStream.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file != null) {
			try {
				outputStream = new FileOutputStream(file);
				// 创建一个写入的缓冲管道
				byte[] buffer = new byte[SIZE_BUFFER];
				// 读取一次长度
				int readlen = 0;
				// 文件已被传送的长度
				int sumLen = 0;
				// 传送百分比
				int pert = 0, lastPert = 0;
				while ((readlen = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readlen);
					if (fileTransferProgress != null && lengh > 0) {
						sumLen += readlen;
						// Example: with lengh 1000 and lastPert 0, a progress of 6 fires and then
						// 12 fires next. Above 95, every change fires, so 96 through 100 are each
						// reported.
						pert = sumLen * 100 / lengh;
						if (pert - 5 > lastPert || pert > 95 && pert != lastPert) {
							lastPert = pert;
							fileTransferProgress.onProgress(pert);
						}
					}
				}
				outputStream.flush();
				// Set only after the whole stream has been written and flushed. The input stream
				// is left open for the caller.
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	public static void copyFile(InputStream inputStream, String fileName) {
		byte[] buffer = new byte[SIZE_BUFFER];
		int nLen;
		FileOutputStream outputStream = null;
		try {
			// Overwrites fileName without creating parent directories. Any exception, including
			// one from close, is printed and not rethrown, so callers cannot detect failure.
			outputStream = new FileOutputStream(new File(fileName));
			while ((nLen = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, nLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
