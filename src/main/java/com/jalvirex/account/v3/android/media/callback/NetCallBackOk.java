/*
 * Sends form fields and image files as one multipart POST over a single shared OkHttp client, then
 * passes the outcome to the app's message bus. uploadImage returns a scheduler callback that runs
 * uploadTo with the param's "url" and puts its "wrapped" and "source" strings into a Bundle under
 * "result" and "source". It hands that Bundle on with the callback built by uploadMessage, which
 * checks the error code and sends an AppMessage numbered 60052 when "isUpload" is "async" (any
 * case), or 60050 otherwise. Only the first initClient or initHttpClient call sets the client;
 * later calls return that instance unchanged.
 */
package com.jalvirex.account.v3.android.media.callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * okhttp方式
 */

@SuppressWarnings("deprecation")
public class NetCallBackOk {

	/**
	 * Set at most once by initClient; every later accessor returns this same object.
	 */
	private static NetCallBackOk mInstance;
	private OkHttpClient mOkHttpClient;
	private InputStream inStream = null;
	/**
	 * A null argument falls back to an OkHttpClient with library default settings.
	 */
	public NetCallBackOk(OkHttpClient okHttpClient) {
		if (okHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
		} else {
			mOkHttpClient = okHttpClient;
		}
	}

	//进行全局初始化
	public static void initHttpClient() {

		// Timeouts are 10 s to connect and 15 s to read or write; if an instance already exists
		// this client is built and then dropped.
		OkHttpClient okHttpClient   =  new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(15000L, TimeUnit.MILLISECONDS)
				.writeTimeout(15000L, TimeUnit.MILLISECONDS)
				.build();

		initClient(okHttpClient);
	}

	/**
	 * Double-checked lock, so only the first caller's client is kept and later arguments, null
	 * included, are ignored.
	 */
	public static NetCallBackOk initClient(OkHttpClient okHttpClient) {
		if (mInstance == null) {
			synchronized (NetCallBackOk.class) {
				if (mInstance == null) {
					mInstance = new NetCallBackOk(okHttpClient);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Creates an instance with a default client only if none exists yet.
	 */
	public static NetCallBackOk getInstance() {
		return  initClient(null);
	}

	/**
	 * 多文件上传
	 *
	 * @param actionUrl
	 * @param param
	 * @param callBack
	 */
	public HashMap<String, String> uploadTo(String actionUrl, JSONObject param, ResponseCallBack callBack, String base64Str, String imgDir) {
		// Both "wrapped" and "source" are set on every path, because the catch overwrites whatever
		// the success branch had already put.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			JSONObject p = new JSONObject();
			p.put("errorInfo", "文件上传成功");
			p.put("errorNo", "0");
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM); //表单方式
			// String values become text parts and other non-null values must be FileBody, sent as
			// image/png with their filename; any other type fails the cast and ends in the catch
			// with errorNo -119.
			Iterator<String> it = param.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object value = param.get(key);
				if (value instanceof String) {
					builder.addFormDataPart(key, (String) value);
				} else {
					if (value != null) {
						FileBody f = (FileBody) value;
						f.getFile();
						RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), f.getFile());
						builder.addFormDataPart(key, f.getFilename(), fileBody);

					}
				}
			}
			// optString gives "" for a missing key, so the cookie is still sent with empty values.
			String jSessionId = param.optString("jsessionid");
			String clientinfo = param.optString("clientinfo");
			RequestBody requestBody = builder.build();
			Request request = new Request.Builder()
					.url(actionUrl)
					.header("Cookie","JSESSIONID="+jSessionId+";clientinfo="+clientinfo)
					.post(requestBody)
					.build();

			long start = System.currentTimeMillis();
			// The call is synchronous and blocks this thread until the server answers or a timeout
			// fires.
			Response response = mInstance.mOkHttpClient.newCall(request).execute();
			System.out.print("上传照片耗时==");
			System.out.println(String.valueOf(System.currentTimeMillis() - start));
			String result = response.body().string();
			p.put("data", result);
			if (response.isSuccessful()) {
				// On a 2xx status, "wrapped" holds the fixed success status with the raw response
				// body under "data".
				resultMap.put("wrapped", p.toString());

				// The body must be JSON with an integer "errorNo" and a string "errorMsg"; if
				// either is missing, JSONException is caught and reported as -119 with an empty
				// source.
				JSONObject object = new JSONObject(result);
				object.put("error_no", object.getInt("errorNo"));
				object.put("error_info", object.getString("errorMsg"));
				object.put("base64", base64Str);
				// img_type "4" copies identity fields from param, "5" copies validity dates and
				// issuing office, and any other value copies none; each named key must exist in
				// param.
				String img_type = param.getString("img_type");
				if ("4".equals(img_type)) {
					object.put("idNo", param.getString("idno"));
					object.put("custName", param.getString("custname"));
					object.put("userSex", param.getString("usersex"));
					object.put("birthday", param.getString("birthday"));
					object.put("native", param.getString("native"));
					object.put("ethnicName", param.getString("ethnicname"));
				} else if ("5".equals(img_type)) {
					object.put("idBeginDate", param.getString("idbegindate"));
					object.put("idEndDate", param.getString("idenddate"));
					object.put("policeOrg", param.getString("policeorg"));
				}
				resultMap.put("source", object.toString());
			} else {
				// A status outside 200–299 gives errorNo -120 and an empty source.
				result = "{\"errorInfo\":\"网络请求异常\",\"errorNo\":\"-120\"}";
				resultMap.put("wrapped", "{\"errorInfo\":\"网络请求异常\",\"errorNo\":\"-120\"}");
				resultMap.put("source", "");
			}
			System.out.println(response.code());
		} catch (Exception e) {
			// Any exception gives errorNo -119, with the stack trace text as errorInfo.
			resultMap.put("wrapped", "{\"errorInfo\":\"" + Log.getStackTraceString(e) + "\",\"errorNo\":\"-119\"}");
			resultMap.put("source", "");
		}
		// Runs after success and failure alike, so the local image is removed either way.
		detletPicture(imgDir);
        return resultMap;
	}

	/**
	 * 删除图片
	 * @param filePath
	 */
	private void detletPicture(String filePath){
		// Only a regular file is deleted; a directory or missing path is left alone, and the
		// delete result is not checked.
		File imgtoDelet = new File(filePath);
		if (imgtoDelet.isFile() && imgtoDelet.exists()) {
			imgtoDelet.delete();
		}
	}

	/**
	 * 文件上传消息
	 *
	 * @param param
	 * @return
	 */
	public com.android.thinkive.framework.compatible.CallBack.MessageCallBack uploadMessage(final JSONObject param) {
		return new com.android.thinkive.framework.compatible.CallBack.MessageCallBack() {

			@Override
			public void handler(Context context, int arg0, Bundle bundle) {
				// "result" is the wrapped status JSON from uploadTo; its error code picks one of
				// three branches.
				String strResult = bundle.getString("result");
				Results r = new DefaultResults(strResult);
				// Code 0 forwards the server JSON from "source" with funcNo added; if it does not
				// parse, nothing is sent and the exception is only printed.
				if (0 == r.errorCode()) {
					JSONObject source = null;
					try {
						source = new JSONObject(bundle.getString("source"));
						AppMessage message;
						if (param.optString("isUpload").equalsIgnoreCase("async")) {
							source.put("funcNo", 60052);
							message = new AppMessage(60052, source);
						} else {
							source.put("funcNo", 60050);
							message = new AppMessage(60050, source);
						}
						MessageManager mm = MessageManager.getInstance(context);
						mm.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// For -999, the async reply carries img_type, error_no -999 and the error
					// message, while the sync reply carries only funcNo.
					if(-999 == r.errorCode()){
						AppMessage message = null;
						JSONObject source = new JSONObject();
						try {
							if (param.optString("isUpload").equalsIgnoreCase("async")) {
								source.put("funcNo", 60052);
								source.put("img_type", param.optString("img_type"));
								source.put("error_no", -999);
								source.put("error_info", r.errorMessage());
								message = new AppMessage(60052, source);
							} else {
								source.put("funcNo", 60050);
								message = new AppMessage(60050, source);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MessageManager mm = MessageManager.getInstance(context);
						mm.sendMessage(message);
					}else {
						// Any other code sends error_no 2 in both forms and shows a long toast
						// about a network timeout; a failure to show it is caught.
						JSONObject source = new JSONObject();
						AppMessage message = null;
						try {
							if (param.optString("isUpload").equalsIgnoreCase("async")) {
								source.put("funcNo", 60052);
								source.put("img_type", param.optString("img_type"));
								source.put("error_no", 2);
								message = new AppMessage(60052, source);
							} else {
								source.put("funcNo", 60050);
								source.put("error_no", 2);
								message = new AppMessage(60050, source);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MessageManager mm = MessageManager.getInstance(context);
						mm.sendMessage(message);
						try {
							Toast.makeText(context, "网络连接超时，请稍后再试", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		};
	}

	/**
	 * 多文件上传call
	 *
	 * @param param
	 * @return
	 */
	public com.android.thinkive.framework.compatible.CallBack.SchedulerCallBack uploadImage(final JSONObject param, final String base64Str, final String imgDir) {
		return new com.android.thinkive.framework.compatible.CallBack.SchedulerCallBack() {
			public void handler(MessageAction action) {
				// A missing "url" yields "", which fails when the request is built and comes back
				// as -119.
				String actionUrl = param.optString("url");
				HashMap<String, String> resultMap = uploadTo(actionUrl, param, null, base64Str, imgDir);
				Bundle bundle = new Bundle();
				bundle.putString("result", resultMap.get("wrapped"));
				bundle.putString("source", resultMap.get("source"));
				// The bundle goes to transferAction with code 1 and the callback that reads
				// exactly these two keys.
				action.transferAction(1, bundle, uploadMessage(param));
			}
		};
	}
}
