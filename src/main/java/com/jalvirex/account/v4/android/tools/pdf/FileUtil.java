/*
 * Static helpers that read assets and files into strings, pick and create storage directories,
 * name and create files, and copy streams to disk. Reads go through getBytes, which drains a
 * stream into memory, and the caller's charset decodes the bytes; read failures are printed and
 * turned into an empty string. Writing usually starts with createNewFile, which clears any old
 * file and builds parent directories, before saveStreamToFile fills it and reports throttled
 * percentage progress. The only shared state is the static path, buffer and date-format values set
 * when the class loads.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.thinkive.framework.JalvirexInitializer;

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
	/**
	 * Chunk size for the copy loops below: 4096 bytes per read.
	 */
	private static final int SIZE_BUFFER = 1024 * 4;
	private static String ENV_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static String DATA_PATH = "/data/data/com.eno.android.cj.page/";
	private static String ASNAME = "/Android/data/com.eno.android.cj.page/";
	private static String SDCARD_PATH = ENV_PATH + ASNAME;
	private static String PERSISTENT_PATH = ENV_PATH + "/cjzq/data/persistent/";
	private static String mTempFilePath;
	private static String FILE_SUFFIX = ".tmp";
	/**
	 * Fourteen-digit year-to-second stamp used as the prefix of names from generateFileName.
	 */
	private static SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Decodes the asset as GBK; a missing asset or read error returns "" instead of throwing, so
	 * callers can't tell a failure from an empty asset.
	 */
	public static String getAssetContent(Context context,String fileName){
		InputStream in = null;
		try{
			in = context.getAssets().open(fileName);
			return new String(getBytes(in), "gbk");
		}catch(IOException ex){
			ex.printStackTrace();	
			return "";
		}finally{
			// Closing is best effort: the return value was already computed, so a close error is
			// dropped.
			if(in!=null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
	
	/**
	 * Returns "" when the path doesn't exist or reading fails. The charset name goes straight to
	 * the String constructor, so an unknown name raises UnsupportedEncodingException, which is an
	 * IOException and also ends as "".
	 */
	public static String getFileContent(String fileName,String encode){
		InputStream in = null;
		try{
			File fileIn = new File(fileName);
			if(!fileIn.exists())
				return "";
			in = new FileInputStream(fileIn);			
			return new String(getBytes(in), encode);
		}catch(IOException ex){
			ex.printStackTrace();	
			return "";
		}finally{
			if(in!=null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
	
	 /**
     * 将读入流转换为字节数组
     * @param in 要读取的流
     * @return 字节数组
     * @throws IOException
     */
    public static byte[] getBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int readTimes = 0;
        // Reads to end of stream in 256-byte chunks, so the whole content sits in memory; the
        // stream is left open for the caller to close.
        while ((readTimes = in.read(buffer)) != -1) {
            bos.write(buffer, 0, readTimes);
        }
        byte[] ret = bos.toByteArray();
        bos.close();
        return ret;
    }
    
    /**获取缓存文件夹
	 * @param context
	 * @return
	 */
	public static String getCacheFileDir(Context context){
		// Same directory as getFilePath; kept as a separate name for callers that treat it as the
		// cache root.
		return getFilePath(context);
	}
	
	/**
	 * Picks the storage root in three steps: external storage when mounted, else the framework
	 * context's internal files dir, and then on newer Android both are replaced by an app-specific
	 * directory.
	 */
	public  static String getFilePath(Context context){
		String path = "";
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// The external root merely existing is taken as the writability check.
		boolean sdCardWriteable = Environment.getExternalStorageDirectory().exists();
		if(sdCardExist && sdCardWriteable){
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/persistent/";
		}else{
			// Uses the context held by JalvirexInitializer, not the one passed in.
			path = JalvirexInitializer.getInstance().getContext().getFilesDir().getAbsolutePath() + "/persistent/";
		}
		// SDK_INT above 28 means Android 10 or later; there the earlier result is discarded for
		// the Documents folder under the passed context's external files dir.
		if(Build.VERSION.SDK_INT>28){
			//android10目录包名/Documents
			path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+"/persistent";
		}
		return path;
	}
	
    /**
     * 获取SD卡下缓存文件夹路径
     * 
     * @return
     * @throws Exception
     */
    public static String getPersistentFileDir() throws Exception {
        // Returns PERSISTENT_PATH, creating it on first use; unmounted storage gives
        // FileNotFoundException and a failed mkdirs gives IOException, so a normal return always
        // names an existing directory.
        String dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = PERSISTENT_PATH;
        }
        if (dir == null) {
            throw new FileNotFoundException("external storage not mounted");
        }
        File persistentFileDir = new File(dir);
        /* 创建文件夹 */
        if (!persistentFileDir.exists()) {
            if (!persistentFileDir.mkdirs()) {
                throw new IOException("make directory failure");
            }
        }
        return dir;
    }
	
	/**
     * 生成文件名， 时间+随机数
     * 
     * @param fileSuffix 文件的后缀
     * @return 生成的文件名称
     */
    public static String generateFileName(String fileSuffix) {
        StringBuilder fileName = new StringBuilder();
        String time = FILE_NAME_FORMAT.format(new Date());
        Random rd = new Random();
        // The number is 0 to 9999 and not zero-padded, so names vary in length: stamp, then 42,
        // then ".pdf" gives the 14 digits followed by "42.pdf". Two calls in the same second can
        // collide when the numbers match.
        int randomNum = rd.nextInt(10000);

        fileName.append(time).append(randomNum);
        // A null suffix leaves the name without an extension.
        if (fileSuffix != null)
            fileName.append(fileSuffix);
        return fileName.toString();
    }
    
    /**
     * Get the file extension.<br>
     * eg: "file.txt" will return ".txt"
     * 得到文件后缀名
     * @param filename
     * @return file extension
     */
    public static String getFileSuffix(String filename) {
        if (filename != null) {
            // The last dot wins, so "a.tar.gz" gives ".gz"; a null name or one without any dot
            // gives "".
            int dot = filename.lastIndexOf(FILE_EXTENSION_SEPARATOR);
            if (dot >= 0) {
                return filename.substring(dot);
            }
        }
        return "";
    }
    
    /**
     * 创建新文件，已存在则先删除
     * 
     * @param savePath
     * @return
     * @throws IOException
     */
    public static File createNewFile(String savePath) throws IOException {
        // Any existing file is deleted first so the caller always gets a new empty file; a failed
        // delete, such as for a non-empty directory, becomes an IOException.
        File file = new File(savePath);
        /* 文件存在先删除 */
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("file delete failure");
            }
        }
        /* 创建文件夹 */
        createParentDir(file);
        /* 创建文件 */
        if (!file.createNewFile()) {
            throw new IOException("create new file failure");
        }
        return file;
    }
    
    /**
     * 创建父目录
     * 
     * @param file
     * @throws IOException
     */
    public static void createParentDir(File file) throws IOException {
        if (file == null) {
            throw new FileNotFoundException("file is null");
        }
        // A bare name such as "x.pdf" has no parent and is rejected, so callers must pass a path
        // that includes a directory.
        File parent = file.getParentFile();
        if (parent == null) {
            throw new FileNotFoundException("file parent is null");
        }
        if (!parent.exists()) {
            // mkdirs builds every missing ancestor, not only the direct parent.
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("make directory failure");
            }
        }
    }
    
    /**
     * 从文件流中取得数据，保存到file对象中
     * 
     * @param fileStream 数据流
     * @param file 保存的文件对象
     * @param percentetor 进度百分比
     * @param contentLength 文件数据长度
     */
    public static boolean saveStreamToFile(
            final InputStream fileStream, final File file,
            final FileTransferKits.FileTransferProgress percentetor, int contentLength) {
        /* 数据接收标志 */
        boolean downloadFlag = false;
        // HttpURLConnection reports -1 when the length is unknown; available() is then used as an
        // estimate, and if it is also 0 the loop copies without reporting progress.
        if (contentLength <= 0) {
            try {
                /*
                 * 长度未知时，按流的可用字节数计算进度
                 */
                contentLength = fileStream.available();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // A null file means nothing is read and false is returned.
        if (null != file) {
            FileOutputStream downloadFileStream = null;
            int readCount = 0;
            int percent = 0;
            int downTotal = 0;
            int oldpercent = 0;
            try {
                // FileOutputStream truncates any existing content of the file.
                downloadFileStream = new FileOutputStream(file);
                byte[] buf = new byte[SIZE_BUFFER];
                while ((readCount = fileStream.read(buf)) != -1) {
                    downloadFileStream.write(buf, 0, readCount);
                    /* 需要显示记录进度且长度已知才执行 */
                    if (null != percentetor && contentLength > 0) {
                        downTotal += readCount;
                        percent = downTotal * 100 / contentLength;

                        // Throttles callbacks: report when more than 5 points past the last
                        // report, or on any new value above 95. With length 100000 and 4096-byte
                        // reads, 4% is skipped, 8% is reported, 12% skipped, 16% reported, and the
                        // last read reports 100.
                        if (percent - 5 > oldpercent
                                || (percent > 95 && percent != oldpercent)) {
                            percentetor.onProgress(percent);
                            oldpercent = percent;
                        }
                    }
                }
                downloadFileStream.flush();
                // True only once the whole stream is copied and flushed; the input stream stays
                // open for the caller.
                downloadFlag = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != downloadFileStream) {
                    try {
                        downloadFileStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return downloadFlag;
    }
    
    /**
     * Overwrites putPath with the stream's content; errors are printed and swallowed, so nothing
     * tells the caller the copy failed, and the input stream is not closed here.
     */
    public static void copyFile(InputStream inputStream, String putPath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(putPath));
            byte[] buf = new byte[SIZE_BUFFER];
            int readCount = 0;
            while ((readCount = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, readCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }
}
