package com.iflytek.aipsdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class JsonParseUtil.
 *
 */
public class JsonParseUtil {
	
	/**
	 * 从Json串中获取Dom串 .
	 *
	 * @param jsonStr Json串
	 * @param pathStr 路径串，如bg/bg[0]
	 * @return 返回找到的json串，路径不存在时返回null
	 * @throws JSONException JSON解析相关异常
	 */
	public static String getDom(String jsonStr, String pathStr) throws JSONException{
		// Each "/" segment descends one level, e.g. "bg/bg[0]" reads key "bg", then element 0 of
		// array "bg" inside it.
		String[] paths = pathStr.split("\\/");
		for(String path : paths){
			ArrayRef arrayRef = prase(path);
			// An index of -1 means the segment had no "[n]" suffix and is a plain key.
			if(arrayRef.getIndex()<0){
				JSONObject jsonObj = new JSONObject(jsonStr);
				if(jsonObj.has(path)){
					// The value is kept as text and parsed again on the next segment, so
					// intermediate levels must be JSON objects.
					jsonStr = jsonObj.getString(path);
				} else {
					// A missing key stops the walk and returns null. A missing array in an indexed
					// segment throws instead.
					jsonStr = null;
					break;
				}
			} else {
				JSONArray array = new JSONObject(jsonStr).getJSONArray(arrayRef.getName());
				jsonStr = array.getJSONObject(arrayRef.getIndex()).toString();
			}
		}
		return jsonStr;
	}
	
	/**
	 * 从Json数组串中对每个元素获取Dom串
	 * 
	 * @param jsonStr Json数组串
	 * @param pathStr 路径串
	 * @return 每个元素对应的Dom串
	 * @throws JSONException JSON解析相关异常
	 */
	public static List<String> getDoms(String jsonStr, String pathStr) throws JSONException{
		List<String> list = new ArrayList<String>();
		JSONArray array = new JSONArray(jsonStr);
		for(int i=0;i<array.length();i++){
			// Each element must be a JSON object. The result has one entry per element, null where
			// the path is absent.
			list.add(getDom(array.getJSONObject(i).toString(), pathStr));
		}
		return list;
	}
	
	
	public static ArrayRef prase(String path){
		// The greedy name group takes the last bracket, so "a[1][2]" gives name "a[1]" and index
		// 2. Because find() is used, a match may sit inside a longer segment.
		Pattern p = Pattern.compile("(.+)\\[(\\d+)\\]");
		Matcher m = p.matcher(path);
		ArrayRef arrayRef = new ArrayRef();
		if(m.find()){
			arrayRef.setName(m.group(1));
			arrayRef.setIndex(Integer.parseInt(m.group(2)));
		}
		return arrayRef;
	}
	
	/**
	 * The Class ArrayRef.
	 *
	 */
	public static class ArrayRef {
		public int index = -1;

		/**
		 * Name.
		 */
		public String name;

		/**
		 * Instantiates a new array ref.
		 */
		public ArrayRef() {
		}

		/**
		 * Gets the index.
		 *
		 * @return the index
		 */
		public int getIndex() {
			return this.index;
		}

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * Sets the index.
		 *
		 * @param index the new index
		 */
		public void setIndex(int index) {
			this.index = index;
		}

		/**
		 * Sets the name.
		 *
		 * @param name the new name
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

}
