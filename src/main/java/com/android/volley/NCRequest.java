package com.android.volley;

/**
 * Base Request interface
 */
public interface NCRequest {
	/**
	 * 设置入参
	 * @param jsonStr
	 */
	public NCRequest setParams(String jsonStr);
	
	/**
	 * 设置入参
	 * @param key
	 * @param object
	 */
	public NCRequest setParams(String key, Object object);
	
	/**
	 * 获得入参
	 * @param key
	 */
	public String getParams(String key);
	
	/**
	 * 设置功能点
	 * @param index
	 * @param function
	 */
	public NCRequest setFunction(int index, int function);
	
	/**
	 * 设置位置索引
	 * @param index
	 */
	public NCRequest setIndex(int index);
	
	/**
	 * 设置进度条
	 * @param strongReferent 可以是Dialog/View/Activity对象
	 */
	public NCRequest setProgress(Object strongReferent);
	/**
	 * 发送请求
	 * @param queue
	 */
	public NCRequest sendRequest(RequestQueue queue);
}
