/*
 * Stores small string values under a key, either in a process-wide in-memory map or persistently
 * in shared preferences mirrored to a JSON file under a package-named folder on external storage.
 * witeCache stores nothing until the privacy agreement is signed. For persistent values, readCache
 * tries preferences first and falls back to parsing the file's first line as JSON. An empty
 * in-memory value is read back as "-999" so callers can tell it apart from an absent key (""), and
 * witeCache turns "-999" back into "". File access happens only when external storage is mounted
 * and write permission is granted.
 */
package com.jalvirex.framework.support.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppCacheUtils {


	//缓存值
	private static ConcurrentHashMap<String, String> mMemaryCaches = new ConcurrentHashMap<String, String>();

	/**
	 * 缓存操作
	 * @param fileName  标识文件名称
	 * @param key       key值
	 * @param isMemory  是否为内存缓存
	 * @return
	 */
	public static String readCache(String fileName, String key, boolean isMemory)
	{
		//内存缓存
		if(isMemory)
		{
			if(mMemaryCaches.containsKey(key))
			{
				String value  = mMemaryCaches.get(key);
				// Example: after witeCache(f, k, "", true) the map holds "" and this returns
				// "-999"; a key never written returns "" below.
				return TextUtils.isEmpty(value) ? "-999" : value;
			}
			else
			{
				return "";
			}
		}
		else
		{
			//从sharedpreference获取缓存
			String value = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), key);
			// The file is consulted only when preferences hold nothing, for example after
			// preferences are cleared while the external file survives.
			if( value == null || value.equals("") )
			{
				//从sdcard读取
				String jString = readDeviceIDbySDCard(JalvirexInitializer.getInstance().getContext(),fileName);
				try {
					// jString is null when storage is unavailable or the file is empty; the
					// constructor then throws, the exception is swallowed, and value keeps what
					// preferences gave.
					value = new JSONObject(jString).optString(key, "");
				} catch(Exception ex) {
					//ignore
				}
			}

			return value;
		}
	}

	/**
	 * 缓存操作
	 * @param fileName
	 * @param key
	 * @param value
	 * @param isMemory  是否使用内存缓存
	 * @return
	 */
	public static String witeCache(String fileName, String key, String value, boolean isMemory)
	{
		//如果未授权相关权限，则不保存缓存
		if(!TKFrameworkSupport.getInstance().isSignPrivacyAgreement()){
			return "";
		}
		String ret = "";
		// Maps the read-side marker back to empty, so writing back a value just read from memory
		// never stores the marker itself.
		if("-999".equals(value) || key == null)
		{
			value = "";
		}

		//内存缓存
		if(isMemory)
		{
			mMemaryCaches.put(key, value != null ? value : ret);
			return value;
		}
		else
		{
			// Null or empty values are not persisted, so an existing stored value stays as it is
			// rather than being cleared.
			if( value == null || value.equals("") )
			{
				return value;
			}
			//写入sharedpreference
			PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), key, value);

			//存入sdcard
			try
			{
				// The file holds one JSON object with only this key, so writing another key to the
				// same fileName replaces it.
				JSONObject jStr = new JSONObject();
				jStr.put(key, value);
				writeDeviceID2SDCard(JalvirexInitializer.getInstance().getContext(), fileName,jStr );
			}
			catch(Exception ex)
			{
				//ignore
			}

			return value;
		}
	}

	/**
	 * 写入手机 sd卡
	 * @param context
	 * @param fileName
	 * @param jStr
	 */
	public static void writeDeviceID2SDCard(Context context, String fileName,
											JSONObject jStr) {
		boolean haveWriteExternalStoragePermission = context.getPackageManager()
				.checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)
				&& haveWriteExternalStoragePermission) {
			String destPath = AppUtil.getPackageName(context);
			File fk = Environment.getExternalStorageDirectory();
			String path = fk.getAbsolutePath() + File.separator +destPath;
			File file = new File(path);
			if (!file.exists()){
				file.mkdirs();
			}

			//清空文件内容
			path = file.getAbsolutePath()+ File.separator +fileName;
			// Truncates the file first; the stream below also opens with append set to false, so
			// the old contents are gone before the new JSON is written.
			clearInfoForFile(path);;
			FileOutputStream fout = null;
			BufferedWriter bw = null;
			try {
				file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				fout = new FileOutputStream(path, false);
				bw = new BufferedWriter(new OutputStreamWriter(fout));
				bw.write(jStr.toString());
				bw.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
					if (fout != null) {
						fout.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}


	}

	/**
	 * 从sd卡中读信息
	 *
	 * @param context
	 * @param fileName
	 *
	 */
	public static String readDeviceIDbySDCard(Context context,
											  String fileName) {
		PackageManager pm = context.getPackageManager();
		// Reading is gated on the same mounted-and-write-permission check as the write path.
		boolean haveWriteExternalStoragePermission = Environment
				.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)
				&& pm.checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED;
		if (!haveWriteExternalStoragePermission) {
			return null;
		}
		String destPath = AppUtil.getPackageName(context);
		File fk = Environment.getExternalStorageDirectory();
		File file = new File(fk, destPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		String path = file.getAbsolutePath() + File.separator + fileName;


		FileInputStream fin = null;
		BufferedReader br = null;
		try
		{
			file = new File(path);
			// A missing file is created empty, so readLine returns null and the method returns
			// null.
			if(!file.exists()){
				file.createNewFile();
			}

			fin = new FileInputStream(path);
			br	= new BufferedReader(new InputStreamReader(fin));

			String line =  br.readLine();
			if (line != null){
				return line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null)
					fin.close();

				if(br!=null)
					br.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private static void clearInfoForFile(String fileName) {
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fileWriter =new FileWriter(file);
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
