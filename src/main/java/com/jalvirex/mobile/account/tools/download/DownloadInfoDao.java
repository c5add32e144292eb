/*
 * Reads and writes per-thread download progress as DownloadInfo rows. Each download is keyed by
 * the downpath column, which holds path + "_" + name, and each thread is keyed by threadid. One
 * instance is shared and bound to the DbUtils handle obtained when it is first built; logout
 * clears it so the next getInstance call builds a new one. Database errors are printed, except in
 * getThreadData, which rethrows them unchecked.
 */
package com.jalvirex.mobile.account.tools.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadInfoDao {
	private DbUtils mDbUtils;
	private static DownloadInfoDao instance;

	private DownloadInfoDao(Context context) {
		try {
			mDbUtils = DbManager.getDbUtils(context);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance.
	 */
	public static DownloadInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadInfoDao(context);
		}
		return instance;
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		try {
			mDbUtils.deleteAll(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一次性保存所有线程信息
	 */
	public void saveAllThread(List<DownloadInfo> infos) {
		try {
			mDbUtils.saveOrUpdateAll(infos);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到特定URL的特定文件下载的所有线程的信息
	 * @param path URL
	 * @param name 文件名
	 */
	public List<DownloadInfo> getThreadData(String path, String name) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downpath", "=", path + "_" + name);
		try {
			return mDbUtils.findAll(selector);
		} catch (DbException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新特定URL的特定文件的每条线程的进度的信息的数据
	 * @param path URL
	 * @param name 文件名
	 * @param map  更新的内容 
	 */
	public void updateThread(String path, String name,
			Map<Integer, Integer> map) {
		try {
			// Each entry is looked up by key and thread id, and only the first match is updated. A
			// missing row makes get(0) throw, which is not caught here, and a DbException ends the
			// loop after earlier entries were already written.
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				Selector selector = Selector.from(DownloadInfo.class);
				selector.where("downpath", "=", path + "_" + name).and("threadid", "=", entry.getKey());
				DownloadInfo info = (DownloadInfo) mDbUtils.findAll(selector).get(0);
				info.setDownlength(entry.getValue());
				mDbUtils.update(info);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据
	 * @param path URL
	 * @param name  文件名
	 */
	public void deleteThread(String path, String name) {
		try {
			mDbUtils.delete(DownloadInfo.class,WhereBuilder.b("downpath", "=", path + "_" + name));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void logout(){
		instance = null;
	}



}
