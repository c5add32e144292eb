/*
 * Reports external storage state and size through the public Environment and StatFs APIs, and
 * lists storage volumes through StorageManager methods reached by reflection. getSDCardInfo takes
 * the volume paths, stores the first under the internal key and the second, if present, under the
 * external key, and checks each path's mount state with checkSDCardMount14. Reflection failures
 * are printed, not thrown, and give an empty map or an unmounted result.
 */
package com.jalvirex.tchat.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DeviceUtil {

	public static String NETWORK_IP = "";
	private static String SDCARD_INTERNAL = "internal";
	private static String SDCARD_EXTERNAL = "external";

	/**
	 * 判断外部存储是否可用
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取外部存储可用空间
	 * 
	 * @return byte:-1=不可用
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableExternalStorageSize() {
		if (isExternalStorageAvailable()) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(externalStorageDirectory.getPath());
			long blockSize = statFs.getBlockSize();
			// blockSize is a long, so the product is computed in long and does not overflow int;
			// e.g. 1000 free blocks of 4096 bytes give 4,096,000 bytes.
			return statFs.getAvailableBlocks() * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 获取外部存储总空间
	 * 
	 * @return byte:-1=不可用
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalExternalStorageSize() {
		if (isExternalStorageAvailable()) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(externalStorageDirectory.getPath());
			long blockSize = statFs.getBlockSize();
			return statFs.getBlockCount() * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 返回SDcard信息
	 */
	public static HashMap<String, SDCardInfo> getSDCardInfo(Context mContext) {
		String[] mountPaths = null;
		HashMap<String, SDCardInfo> sdCardInfo = new HashMap<String, SDCardInfo>();

		try {
			StorageManager storageManager = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is looked up by name at run time; if the lookup or call fails,
			// mountPaths stays null and the map is returned empty.
			Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
			mountPaths = (String[]) getVolumePaths.invoke(storageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mountPaths != null && mountPaths.length > 0) {
			// Only the first two paths are used, so any further volumes are left out of the map.
			String internalPath = mountPaths[0];
			SDCardInfo info = new SDCardInfo();
			info.setMountPoint(internalPath);
			info.setMounted(checkSDCardMount14(mContext, internalPath));
			sdCardInfo.put(SDCARD_INTERNAL, info);
			if (mountPaths.length >= 2) {
				String externalPath = mountPaths[1];
				SDCardInfo info2 = new SDCardInfo();
				info2.setMountPoint(mountPaths[1]);
				info2.setMounted(checkSDCardMount14(mContext, externalPath));
				sdCardInfo.put(SDCARD_EXTERNAL, info2);
			}
		}
		return sdCardInfo;
	}

	/**
	 * 判断指定路径的存储是否已挂载
	 */
	public static boolean checkSDCardMount14(Context mContext, String path) {
		if (path == null) {
			return false;
		}
		boolean mounted = false;
		String state = null;
		StorageManager storageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumeState = storageManager.getClass().getMethod("getVolumeState",
					String.class);
			state = (String) getVolumeState.invoke(storageManager, path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null state, left by a failed reflective call, compares unequal here, so the path
		// counts as unmounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mounted = true;
		}
		return mounted;
	}
}
