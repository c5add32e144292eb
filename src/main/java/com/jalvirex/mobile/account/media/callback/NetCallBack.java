/*
 * Sends a multipart POST built from a Parameter's entries and turns the JSON reply into two
 * strings, "wrapped" and "source", which it routes back to the camera screen. uploadImage returns
 * a scheduler callback that reads "url" from the same Parameter and calls uploadTo with no
 * handler. It packs both strings into a Bundle and passes that Bundle to transferAction, together
 * with the message callback from uploadMessage. On a CameraActivity, that callback forwards the
 * "source" JSON as an "open" message with code 60050 on success, or a JSON holding error_no 2 on
 * failure.
 */
package com.jalvirex.mobile.account.media.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.evsavel.v3.http.HttpFactory;
import com.jalvirex.adf.net.http.ResponseHandler;
import com.jalvirex.adf.net.result.ResultParser;
import com.jalvirex.adf.logging.AppLogger;
import com.jalvirex.adf.tools.CommonUtils;
import com.jalvirex.adf.ui.LoadingDialog;
import com.jalvirex.mobile.account.activitys.CameraActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCallBack {

	private InputStream inStream = null;
	/**
	 * Only used as the content charset in getHttpClient; uploadTo decodes reply bytes with a
	 * literal "utf-8".
	 */
	String charSet = "utf-8";

	/**
	 * 获取http客户端
	 * 
	 * @return HttpClient
	 */
	public HttpClient getHttpClient() {

		// 创建默认的httpParams
		BasicHttpParams httpParams = new BasicHttpParams();

		// 设置是否使用Expect：Continue
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, charSet);
		// The client sends an Expect: 100-continue header and waits for the server before
		// streaming the multipart body.
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		// 设置user-agent
		HttpProtocolParams
				.setUserAgent(
						httpParams,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 从连接池获取连接的超时时间
		ConnManagerParams.setTimeout(httpParams, 1000);
		// 设置连接超时时间 10s
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		// 请求socket的超时时间 50s
		HttpConnectionParams.setSoTimeout(httpParams, 50 * 1000);
		// 创建protocolRegistor
		SchemeRegistry registry = new SchemeRegistry();
		// Maps the plain and TLS schemes to their default ports, so URLs without an explicit port
		// still connect.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// 多线程情况下，创建client
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);
		// 获取httpClient
		return new DefaultHttpClient(manager, httpParams);
	}


	/**
	 * Blocks on the network, so it must run off the UI thread; the returned map always holds
	 * "wrapped", and "source" is set on every path except when the reply parses with a nonzero
	 * errorNo key.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> uploadTo(String url, Parameter param, ResponseHandler handler) {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		HttpPost httpPost = null;
		JSONObject root = new JSONObject();
		try {
			// The success values set here stay in "wrapped" unless the reply's errorNo is nonzero
			// or an exception occurs; a non-200 status alone does not change them.
			root.put("errorInfo", "文件上传成功");
			root.put("errorNo", "0");
			HttpClient client = getHttpClient();
			StringBuilder builder = new StringBuilder();
			// Builds a value such as "JSESSIONID=abc;clientinfo=xyz" from the parameter entries.
			builder.append("JSESSIONID=").append(param.getString("jsessionid"));
			builder.append(";");
			builder.append("clientinfo=").append(param.getString("clientinfo"));
			httpPost = new HttpPost(url);
			httpPost.addHeader(new BasicHeader("Cookie", builder.toString()));
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Every entry becomes a form part, including url, jsessionid and clientinfo.
			for (Iterator<String> iterator = param.keys(); iterator.hasNext();) {
				String key = iterator.next();
				Object objValue = param.getObject(key);
				if (objValue instanceof String) {
					StringBody body = new StringBody(objValue.toString().trim());
					entity.addPart(key, body);
				} else if (objValue != null) {
					// A non-null value that is neither a String nor a FileBody throws
					// ClassCastException here, which the catch below reports as errorNo -119.
					FileBody fileBody = (FileBody) objValue;
					entity.addPart(key, fileBody);
				}
			}
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			// The body is read fully before abort below releases the connection.
			byte[] result = EntityUtils.toByteArray(response.getEntity());
			// uploadImage passes null, so this branch runs only for other callers.
			if (handler != null) {
				if (status == HttpStatus.SC_OK) {
					handler.handler(new Object[] { result });
				} else {
					handler.onFailure(status, new Object[] { result });
				}
			}
			httpPost.abort();
			root.put("data", new String(result, "utf-8"));
			hashMap.put("wrapped", root.toString());
			// The reply must be a JSON object with an integer errorNo and a string errorMsg;
			// otherwise a JSONException leads to the -119 path.
			JSONObject res = new JSONObject(new String(result, "utf-8"));
			res.put("error_no", res.getInt("errorNo"));
			res.put("error_info", res.getString("errorMsg"));
			// Reads the static base64Str from CameraActivity.
			res.put("base64", CameraActivity.base64Str);
			if (res.getInt("errorNo") == 0) {
				String img_type = param.getString("img_type");
				// For img_type "4" the identity fields from the parameter are copied into the
				// reply; for "5" the validity period and issuing office are copied instead.
				if ("4".equals(img_type)) {
					res.put("idNo", param.getString("idno"));
					res.put("custName", param.getString("custname"));
					res.put("userSex", param.getString("usersex"));
					res.put("birthday", param.getString("birthday"));
					res.put("native", param.getString("native"));
					res.put("ethnicName", param.getString("ethnicname"));
				} else if ("5".equals(img_type)) {
					res.put("idBeginDate", param.getString("idbegindate"));
					res.put("idEndDate", param.getString("idenddate"));
					res.put("policeOrg", param.getString("policeorg"));
				}
				hashMap.put("source", res.toString());
			} else {
				// Replaces the success text with the server's errorMsg and errorNo -119 and
				// empties "source".
				hashMap.put("wrapped", "{\"errorInfo\":\"" + res.getString("errorMsg") + "\",\"errorNo\":\"-119\"}");
				hashMap.put("source", "");
			}
		} catch (Exception e) {
			String log = Log.getStackTraceString(e);
			// The full stack trace becomes the errorInfo text.
			String info = "{\"errorInfo\":\"" + log + "\",\"errorNo\":\"-119\"}";
			AppLogger.error(HttpFactory.class, "HttpFactory.uploadFile", e);
			// the request may not have been created yet
			if (httpPost != null) {
				httpPost.abort();
			}
			hashMap.put("wrapped", info);
			hashMap.put("source", "");
		}
		return hashMap;
	}


	/**
	 * Runs with the Context of the activity that receives the transferred action.
	 */
	public CallBack.MessageCallBack uploadMessage() {
		CallBack.MessageCallBack messageCallBack = new CallBack.MessageCallBack() {

			@Override
			public void handler(Context context, int code, Bundle bundle) {
				// Any other context is cast to Activity and finished without processing the
				// result.
				if (context instanceof CameraActivity) {
					LoadingDialog loadingDlg = new LoadingDialog(context);
					String result = bundle.getString("result");
					ResultParser parser = new ResultParser(result);
					CameraActivity cameraActivity = (CameraActivity) context;
					// ResultParser reads the "wrapped" string, so errorNo is 0 only when uploadTo
					// left the initial success values in place.
					if (parser.getErrorNo() == 0) {
						try {
							cameraActivity.getParameter().getString("img_type");
							JSONObject json = null;
							// On this path "source" holds the enriched reply JSON.
							json = new JSONObject(bundle.getString("source"));
							// 发送消息
							AppMessage appMessage = new AppMessage("open", 60050,
									json);
							MessageManager.getInstance(context).sendMessage(appMessage);
							loadingDlg.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when building or sending the message threw, because it sits
						// after the try.
						cameraActivity.detletPicture();
						// 关闭相机页面
						cameraActivity.finish();
					} else {
						JSONObject json_1 = new JSONObject();
						try {
							// Uses error_no 2 whatever the failure was, whether a timeout, an HTTP
							// error or a bad reply, though the toast mentions only a timeout.
							json_1.put("error_no", 2);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Sends the same action and code as the success path, so the receiver
						// tells outcomes apart by error_no.
						CommonUtils.sendMessage(context, "open", 60050, json_1);
						try {
							loadingDlg.close();
							Toast.makeText(context, "网络连接超时，请稍后再试", Toast.LENGTH_LONG).show();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					((Activity) context).finish();
				}
			}
		};
		return messageCallBack;
	}

	/**
	 * The param object is captured and read only when the scheduler invokes handler.
	 */
	public CallBack.SchedulerCallBack uploadImage(final Parameter param) {
		CallBack.SchedulerCallBack upLoadImageCallback = new CallBack.SchedulerCallBack() {

			@Override
			public void handler(MessageAction action) {
				String url = param.getString("url");
				HashMap<String, String> map = uploadTo(url, param, null);
				Bundle bundle = new Bundle();
				bundle.putString("result", map.get("wrapped"));
				bundle.putString("source", map.get("source"));
				// Code 1 and the callback from uploadMessage go with the bundle, so the result
				// handling runs in uploadMessage's handler.
				action.transferAction(1, bundle, uploadMessage());
			}
		};
		return upLoadImageCallback;
	}
}
