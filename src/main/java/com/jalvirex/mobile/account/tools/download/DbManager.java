/*
 * Keeps one lazily created DbUtils handle for the download database and makes sure the
 * DownloadInfo table exists when that handle is first created. logout drops this handle and the
 * DAO singleton, so later calls recreate them.
 */
package com.jalvirex.mobile.account.tools.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbManager {
	public static final int version = 2;
	private static DbUtils mDbUtils;
	public static Context context;
	public static DbUtils getDbUtils(Context context) throws DbException{
		DbManager.context = context;
		if(mDbUtils == null){
			mDbUtils = DbUtils.create(context,"cjekh.db");
			onCreate(mDbUtils);
		}
		return mDbUtils;
	}
	
	public static void onDbUpgrade(DbUtils db, int old, int version){
	}
	
	public static void onCreate(DbUtils db) throws DbException{
		db.createTableIfNotExist(DownloadInfo.class);
	}
	
	public static void logout(){
		mDbUtils = null;
		DownloadInfoDao.logout();
	}
}
