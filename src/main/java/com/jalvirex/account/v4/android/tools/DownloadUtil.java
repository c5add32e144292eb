/*
 * Fetches a JSON index of config files over HTTP and saves the listed files into an assets
 * directory on external storage. GetIniTask fetches the index on a background thread. It calls
 * downloadConfigFile when the index's versionCode is higher than the one stored under "urlFlag" in
 * shared preferences, or when nothing is stored. When every file succeeds, downloadConfigFile
 * stores each key's local path plus versionCode back under "urlFlag". The static isError flag and
 * configUrlPath are shared by every task.
 */
package com.jalvirex.account.v4.android.tools;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtil {
    /**
     * Set to true only after an index response other than 200. A GetIniTask built afterwards reads
     * it to choose the backup address.
     */
    private static boolean isError;//是否请求失败
	/**
	 * Static and overwritten by each GetIniTask constructor, so the most recently built task
	 * decides the address every later doInBackground fetches.
	 */
	private static String configUrlPath = "https://config.example/ssidDic/configUrl.ini";

	/**
	 * 用于存储下载的assets的路径
	 */
	public static String getAssetPath(Context context) {
		String assetsPath = Environment.getExternalStorageDirectory() + "/assets";
		// Above API 28, the app-specific Documents directory is used, giving a path like <app
		// external files>/Documents/assets. Otherwise the path is <external storage root>/assets.
		if (Build.VERSION.SDK_INT > 28) {
			//手机存储内的Documents文件夹下
			assetsPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/assets";
		}
		return assetsPath;
	}

	/**
	 * 异步下载ini文件
	 */
	public static class GetIniTask extends AsyncTask<String, Integer, String> {
		static final String TAG = "GetIniTask";
		private final Context context;

		/**
		 * 默认从configUrlPath中去获取ini配置文件的下载地址
		 * @param path 获取配置的ini文件对应的网址
		 */
		public GetIniTask(Context context,String path) {
			this.context = context;
			// After an earlier failed fetch, the path argument is ignored and the backup address
			// is used.
			if (isError){
				configUrlPath = "https://backup.example/configUrl.ini";
			}else{
				configUrlPath = path;
			}

		}

		//获取域名
		public static String getDomain(String urlStr) {
			// Strings that are empty or do not start with "http" are returned unchanged.
			if (!TextUtils.isEmpty(urlStr)&&urlStr.startsWith("http")){
				try {
					String path = Uri.parse(urlStr).getPath();
					urlStr = urlStr.replace(path,"");
				} catch (Exception e) {
					return urlStr;
				}
			}
			return urlStr;
		}
		@Override
		protected void onPreExecute() {
			// 线程开始
			Log.i(TAG,"onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG,"doInBackground(Params... params) called");
			String result = null;
			try {
				// The params passed to execute are ignored; the address always comes from
				// configUrlPath.
				URL url = new URL(configUrlPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set, to 5 seconds; reading has no timeout here.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if (conn.getResponseCode() == 200) {
					// 得到输入流
					InputStream inputStream = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((len = inputStream.read(buffer)) > -1) {
						baos.write(buffer, 0, len);
					}
					// Bytes are decoded with the platform default charset.
					result = new String(baos.toByteArray());
					//上一次保存的ini有值，则比较版本大小。如果没有值，则直接下载
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString returns "" for a missing key, so an empty value means no
						// complete download has been saved yet.
						if (!SharedPrefsUtil.getString("urlFlag").isEmpty()){
							//获取versionCode比较大小，文件地址
							try {
								JSONObject fileUrlMap = new JSONObject(SharedPrefsUtil.getString("urlFlag"));
								/**
								 * 判断是否有新版，如果有新版，则下载新版ini中的url指向的文件
								 */

								int localVersion = fileUrlMap.getInt("versionCode");
								// For example, local 3 and server 4 triggers a download, while
								// equal versions skip it. A missing versionCode on either side
								// throws, which is caught, and nothing is downloaded.
								int serverVersion = jsonObject.getInt("versionCode");
								//本地版本小于服务器版本，进入下载更新
								if (localVersion < serverVersion) {
									downloadConfigFile(context,jsonObject);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							//sp未存储信息，直接下载文件
							downloadConfigFile(context,jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					//请求失败
					isError = true;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Always null, so onPostExecute receives nothing useful.
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... integers) {
			//可用于更新进度
			Log.i(TAG,"onProgressUpdate(Progress... progresses) called");

		}

		@Override
		protected void onPostExecute(String s) {
			//执行完毕
			Log.i(TAG,"onPostExecute(Result result) called");
		}

		@Override
		protected void onCancelled() {
			//任务被取消
			Log.i(TAG,"onCancelled() called");
		}

	}


	/**
	 * 下载配置文件到assets目录下，任一文件失败则不保存
	 * @param jsonObject 要下载的文件的json
	 */
	public static void downloadConfigFile(Context context, JSONObject jsonObject){
		// Every key except versionCode, matched ignoring case, names one file URL. Any failure
		// returns before preferences are written, so "urlFlag" only advances when all files were
		// saved, although files written before the failure stay on disk.
		final Iterator<String> it = jsonObject.keys();
		JSONObject fileContentMap = new JSONObject();
		while(it.hasNext()){
			String key = it.next();
			if (key.equalsIgnoreCase("versionCode")){
				//如果是versionCode，则不下载文件
				continue;
			}
			try {
				String configUrl = (String) jsonObject.get(key);
				//文件名称+后缀，包含开头的/
				String fileName = configUrl.substring(configUrl.lastIndexOf("/"));
				URL url = new URL(configUrl);
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					File dir = new File(getAssetPath(context));
					if (!dir.exists()){
						// mkdir creates only the last directory level, so the parent directory
						// must already exist.
						dir.mkdir();
					}
					File targetFile = new File(getAssetPath(context) + fileName);
					String basePath = dir.getCanonicalPath() + File.separator;
					// The target must resolve inside the asset directory. A URL ending in "/.."
					// gives fileName "/..", which resolves to the parent and makes the method
					// return without saving anything.
					if (!targetFile.getCanonicalPath().startsWith(basePath)) {
						is.close();
						return;
					}
					byte[] buffer = new byte[1024];
					int len;
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.flush();
					bos.close();
					is.close();
					//重新组装json串
					fileContentMap.put(key,getAssetPath(context) + fileName);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			} catch (MalformedURLException e) {
				return;
			} catch (JSONException e) {
				return;
			}
		}
		try {
			// A missing versionCode in the index aborts the method here, after the files are
			// written but before anything is stored.
			fileContentMap.put("versionCode",jsonObject.getInt("versionCode"));
		} catch (JSONException e) {
			return;
		}
		//保存versionCode及各文件在本地的路径
		SharedPrefsUtil.putString("urlFlag",fileContentMap.toString());
	}

}
