/*
 * Uploads the entries of a Parameter as a multipart POST and turns the JSON reply into two
 * strings, "wrapped" and "source", for a message callback. uploadImage returns a scheduler
 * callback that reads "url" from the same parameter, runs uploadTo on its own thread of control,
 * and passes both strings in a Bundle to transferAction together with the callback built by
 * uploadMessage. That message callback, when given a CameraActivity, either sends the source JSON
 * as an AppMessage and finishes the activity, or keeps it open and shows an error. The source JSON
 * also carries the static CameraActivity.base64Str, so that field must already be set when an
 * upload runs.
 */
package com.jalvirex.mobile.account.activitys.takephoto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.adf.a.a.e;
import com.jalvirex.adf.ui.a_2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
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
import org.json.JSONObject;

/**
 * @Description:[文件上传回调处理类]
 */
public class NetCallBack {
	private InputStream inStream = null;

	/**
	 * Applied only as the client's content charset; uploadTo decodes the reply with its own
	 * literal "utf-8".
	 */
	String charSet = "utf-8";

	/**
	 * Builds a new client with its own thread-safe connection manager on every call, so no
	 * connections are shared between uploads.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, charSet);
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 设置User-Agent
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML," +
								"like Gecko) Version/4.0 Mobile Safari/533.1");
		// 超时设置
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, 1000);
		/* 连接超时 */
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		/* 请求超时 */
		HttpConnectionParams.setSoTimeout(params, 50000);

		// 设置HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		// Default ports 80 and 443 are used for URLs that give no explicit port.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params,
				schReg);
		return new DefaultHttpClient(conMgr, params);
	}

    /**
     * Every return path puts both "wrapped" and "source" into the map: success sets them at the
     * end, a non-zero server errorNo replaces them, and the catch overwrites both with fixed
     * values. The listener may be null, and uploadImage passes null.
     */
    public HashMap<String, String> uploadTo(String url, Parameter parameter,
            e listener) {
        HashMap<String, String> content = new HashMap<String, String>();
        HttpPost httpPost = null;
        try {
            // Starts as the success envelope; it only reaches the caller if the server's own
            // errorNo is 0.
            JSONObject json = new JSONObject();
            json.put("errorInfo", "文件上传成功");
            json.put("errorNo", "0");
            HttpClient httpClient = getHttpClient();
            // 设置jsessionid
            StringBuilder stringBuilder = new StringBuilder();
            // Builds the Cookie value from two parameter strings, e.g.
            // "JSESSIONID=abc;clientinfo=xyz". The loop below does not skip these keys, so they
            // are also sent as form parts.
            stringBuilder.append("JSESSIONID=").append(
                    parameter.getString("jsessionid"));
            stringBuilder.append(";");
            stringBuilder.append("clientinfo=").append(
                    parameter.getString("clientinfo"));
            httpPost = new HttpPost(url);
            // 设置Cookie
            httpPost.addHeader(new BasicHeader("Cookie", stringBuilder
                    .toString()));
            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            Iterator<String> keys = parameter.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = parameter.getObject(key);
                // String values are trimmed and sent as text parts. Any other value is cast to
                // FileBody, so a non-null object of another type throws ClassCastException and
                // ends in the generic failure result. A null value is not a String, casts to null
                // and is skipped.
                if (value instanceof String) {

                    entity.addPart(key,
                            new StringBody(value.toString().trim()));
                } else {
                    FileBody filBody = (FileBody) value;
                    if (filBody != null) {
                        entity.addPart(key, filBody);
                    }
                }
            }
            httpPost.setEntity(entity);
            // Blocks the calling thread until the reply arrives or a timeout set in getHttpClient
            // fires.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int returnCode = httpResponse.getStatusLine().getStatusCode();
            // The whole body is read into memory for every status code, before the listener sees
            // it.
            byte[] byteArray = EntityUtils.toByteArray(
                    httpResponse.getEntity());
            if (listener != null) {
                if (returnCode == 200) {
                    listener.handler(new Object[] { byteArray });
                } else {
                    listener.a(returnCode, new Object[] { byteArray });
                }
            }
            // Releases the connection once the body has already been consumed into byteArray.
            httpPost.abort();
            // 封装数据处理
            json.put("data", new String(byteArray, "utf-8"));
            content.put("wrapped", json.toString());
            // 封装原始数据
            JSONObject sourceJson = new JSONObject(new String(byteArray,
                    "utf-8"));
            // 拼接图片原始数据
            sourceJson.put("base64", CameraActivity.base64Str);
            // By here the reply must parse as a JSON object holding an int errorNo; a non-JSON
            // reply throws and lands in the catch.
            if (sourceJson.getInt("errorNo") == 0) {
                // A missing "results" object or any missing key read below throws JSONException,
                // which also lands in the catch.
                JSONObject arrJSONObject = sourceJson.getJSONObject("results");
                String imgType = parameter.getString("img_type");
                // For type "4", the reply's fields are copied to new top-level keys; ethnicName
                // alone comes from the request parameter, not from the reply.
                if ("4".equals(imgType)) {
                    sourceJson.put("idNo", arrJSONObject.getString("id_no"));
                    sourceJson.put("custName", arrJSONObject.getString(
                            "cust_name"));
                    sourceJson.put("userSex", arrJSONObject.getString(
                            "cust_gender"));
                    sourceJson.put("birthday", arrJSONObject.getString(
                            "birthday"));
                    sourceJson.put("native", arrJSONObject.getString(
                            "id_address"));
                    sourceJson.put("ethnicName", parameter.getString(
                            "cust_nation"));
                } else if ("5".equals(imgType)) {
                    // id_validity is split on "_": "X_Y" sets idBeginDate X and idEndDate Y,
                    // "X_Y_Z" uses only X and Y, and "X" with no underscore sets neither.
                    if (arrJSONObject.getString("id_validity").split("_").length > 1) {
                        sourceJson.put("idBeginDate", arrJSONObject.getString(
                                "id_validity").split("_")[0]);
                        sourceJson.put("idEndDate", arrJSONObject.getString(
                                "id_validity").split("_")[1]);
                    }
                    sourceJson.put("policeOrg", arrJSONObject.getString(
                            "id_agency"));
                }
                // Added in snake_case next to the server's camelCase errorNo.
                sourceJson.put("error_no", 0);
                sourceJson.put("error_info", "上传成功");
                content.put("source", sourceJson.toString());
            } else {
                // A non-zero server errorNo replaces the success envelope with the server's
                // errorMsg and the fixed code "-119", and source becomes an empty string.
                JSONObject errorJson = new JSONObject();
                errorJson.put("errorInfo", sourceJson.getString("errorMsg"));
                errorJson.put("errorNo", "-119");
                content.put("wrapped", errorJson.toString());
                content.put("source", "");
            }
        } catch (Exception e) {
            // httpPost is still null if the failure happened before the request was built.
            if (httpPost != null) {
                httpPost.abort();
            }
            content.put("wrapped",
                    "{\"errorInfo\":\"识别失败,请重新上传图片\",\"errorNo\":\"-119\"}");
            content.put("source", "");
        }
        return content;
    }

    /**
     * 根据身份证号获取生日
     * 
     * @param idcard
     * @return
     */
    private String getBirthday(String idcard) {
        String year = "";
        String month = "";
        String day = "";
        String str = "";
        // Needs at least 15 characters: characters 6–9, 10–11 and 12–13 become year, month and
        // day, so "YYYYMMDD" at those positions gives "YYYY-MM-DD". Shorter input returns "".
        if (idcard.length() > 14) {
            year = idcard.substring(6, 10);
            month = idcard.substring(10, 12);
            day = idcard.substring(12, 14);
            str = year + "-" + month + "-" + day;
        }
        return str;
    }

	/**
	 * Returns a new callback on each call; it reads the "result" and "source" keys that
	 * uploadImage puts into the Bundle.
	 */
	public CallBack.MessageCallBack uploadMessage() {
		CallBack.MessageCallBack messageCallBack = new CallBack.MessageCallBack() {
			@Override
			public void handler(Context context, int id, Bundle bundle) {
			    // Any other context is cast to Activity and finished without reading the bundle.
			    if (context instanceof CameraActivity) {
			        a_2 mQuestionDialog = new a_2(context);
			        // 拍照业务处理回调
			        String result = bundle.getString("result");
	                // The "result" string is the wrapped JSON from uploadTo; a value of 0 from a()
	                // chooses the success branch.
	                com.jalvirex.adf.a.b.a_2 jsonHandler = new com.jalvirex.adf.a.b.a_2(result);
	                CameraActivity activity = (CameraActivity) context;
	                if (0 == jsonHandler.a()) {
	                    try {
	                        // The source JSON holds the server reply plus base64 and the fields
	                        // copied in uploadTo. If parsing or sending fails, the trace is
	                        // printed and the two calls after the try still run.
	                        JSONObject json = new JSONObject(bundle.getString("source"));
	                        json.put("error_no", 0);
	                        AppMessage appMessage = new AppMessage("open",
	                                60050, json);
	                        MessageManager.getInstance(context).sendMessage(
	                                appMessage);
	                        mQuestionDialog.a();
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    // Runs whether or not the message was sent, so the success branch always
	                    // ends the activity.
	                    activity.detletPicture();
	                    activity.finish();
	                } else {
	                    try {
	                        // The text shown is fixed, whatever failure produced the result, and
	                        // the activity stays open for another try.
	                        mQuestionDialog.a();
	                        mQuestionDialog.a("错误",
	                                "网络连接超时，请重新上传", null);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
			    } else {
	                Activity activity = (Activity) context;
	                activity.finish();
			    }

			}
		};
		return messageCallBack;
	}

	/**
	 * param is captured by the callback and must contain "url"; all its entries, "url" included,
	 * go into the upload.
	 */
	public CallBack.SchedulerCallBack uploadImage(final Parameter param) {
		CallBack.SchedulerCallBack schedulerCallBack = new CallBack.SchedulerCallBack() {
			@Override
			public void handler(MessageAction action) {
				Parameter p = param;
				String url = param.getString("url");
				// No listener is passed, so only the returned map carries the outcome.
				HashMap<String, String> content = uploadTo(url, p, null);
				Bundle bundle = new Bundle();
				bundle.putString("result", content.get("wrapped"));
				bundle.putString("source", content.get("source"));
				action.transferAction(1,
						bundle, uploadMessage());
			}
		};
		return schedulerCallBack;
	}
}
