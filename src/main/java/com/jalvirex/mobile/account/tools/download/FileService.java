/*
 * Translates between a map of thread id to downloaded length and the DownloadInfo rows kept by
 * DownloadInfoDao, for the download identified by a path and a file name.
 */
package com.jalvirex.mobile.account.tools.download;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileService {
	private DownloadInfoDao mDownloadInfoDao; 
	public FileService(Context context){
		mDownloadInfoDao = DownloadInfoDao.getInstance(context);
	}
	/** 
     * 获取特定URL下载的所有线程信息 
     */ 
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Integer> getData(String path,String name){  
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        // If two rows share a thread id, the later one overwrites the earlier one in the map.
        for(DownloadInfo info : mDownloadInfoDao.getThreadData(path, name)){
        	 data.put(info.getThreadid(), info.getDownlength());
        }
        return data;
    }
    
    /** 
     * 保存每条线程已经下载的文件长度 
     * @param path 下载的路径 
     * @param map  现在的下载进度 
     */ 
    public void save(String path,String name, Map<Integer, Integer> map) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
    	for(Map.Entry<Integer, Integer> entry : map.entrySet()){
    		DownloadInfo info = new DownloadInfo();
    		// The key must match the path + "_" + name form that the DAO queries by, or later
    		// reads and deletes will not find these rows.
    		info.setDownpath(path + "_" + name);
    		info.setDownlength(entry.getValue());
    		info.setThreadid(entry.getKey());  
    		list.add(info);
    	}
    	mDownloadInfoDao.saveAllThread(list);
    } 
    
    public void update(String path,String name, Map<Integer, Integer> map) { 
    } 
    
    /** 
     * 删除对应的下载线程信息 
     */ 
    public void delete(String path,String name) { 
    	mDownloadInfoDao.deleteThread(path, name);
    } 
}
