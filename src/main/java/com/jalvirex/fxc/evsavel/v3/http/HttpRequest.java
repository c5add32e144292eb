/*
 * Sends requests through the shared client from HttpFactory, for form POSTs, query-string GETs,
 * multipart uploads and image downloads. The constructor resolves the charset from the "system"
 * CHARSET setting, falling back to UTF-8, and fetches the shared client. Errors are not thrown to
 * the caller; they come back as small JSON payloads whose error_no is -110 for a socket reset,
 * -111 for a timeout and -119 for anything else. The synchronous post, get and getBitmapFromUrl
 * calls store the HTTP status in the instance field responseCode. The callback overloads then read
 * that field right after the call, so one instance should not run two calls at the same time.
 */
package com.jalvirex.fxc.evsavel.v3.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.open.base.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 描述：网络访问的封装
 * 
 */
public class HttpRequest {
	private String charset = "UTF-8";
	/**
	 * Set only after execute returns. When execute throws, the field keeps the previous call's
	 * code, or -1 on a new instance.
	 */
	private int responseCode = -1;
	private DefaultHttpClient httpClient = null;

	/**
	 * 初始化字符集以及httpClient
	 */
	public HttpRequest() {
		// 设置字符集
		charset = ConfigStore.getConfigValue("system", "CHARSET");
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		httpClient = (DefaultHttpClient)HttpFactory.getHttpClient(charset);
	}

	/**
	 * Returns the response body on 200, null on any other status, or an error JSON in the
	 * configured charset when an exception is thrown.
	 */
	public byte[] post(String url, Parameter parameter) {
		HttpPost post = new HttpPost(url);
		byte[] result = null;
		try {
			if (parameter != null && !parameter.isEmpty()) {
				List<NameValuePair> parRes = new ArrayList<NameValuePair>();
				Iterator<?> iterKeyValue = parameter.keys();
				while (iterKeyValue.hasNext()) {
					String key = (String) iterKeyValue.next();
					NameValuePair nameValuePair = new BasicNameValuePair(key, parameter.getString(key));
					parRes.add(nameValuePair);
				}
				// Form fields are always encoded as UTF-8, whatever charset the constructor chose.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parRes, "UTF-8");
				post.setEntity(entity);
			}
			Logger.i("请求URL:  " + url +"参数: " + parameter);
			HttpResponse response = httpClient.execute(post);
			responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();
				result = EntityUtils.toByteArray(responseEntity);
				// Consuming the entity hands the connection back to the pool; on other statuses
				// abort releases it instead.
				responseEntity.consumeContent();
			} else {
				post.abort();
			}
			
		} catch (SocketException e) {
			try {
				// Socket errors have already been through the factory's retry handler, so reaching
				// this branch means every allowed attempt failed.
				result = "{\"error_info\":\"连接被重置,数据无法返回（SocketException）\",\"error_no\":\"-110\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
				Logger.i("", e);
			}
			post.abort();
			Logger.i("HttpRequest.post", e);
		} catch (SocketTimeoutException e3) {
			try {
				result = "{\"error_info\":\"请求数据超时,请检查网络或服务是否运行正常.\",\"error_no\":\"-111\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				Logger.i("", e3);
			}
			post.abort();
			Logger.i("HttpFactory.post", e3);
		} catch (Exception e2) {
			try {
				// Code -119 covers every failure not caught above, including an invalid URL in the
				// HttpPost constructor.
				result = "{\"error_info\":\"框架内部错误!.\",\"error_no\":\"-119\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
				Logger.i("", e2);
			}
			post.abort();
			Logger.i(HttpRequest.class + "HttpFactory.post", e2);
		}
		return result;
	}

	/**
	 * get请求
	 */
	public byte[] get(String url, Parameter parameter) {
		Logger.i(HttpRequest.class.getName()+"进入同步get()");
		HttpResponse response = null;
		HttpGet get = null;
		byte[] result = null;
		try {
			if (parameter != null && !parameter.isEmpty()) {
				List<NameValuePair> parRes = new ArrayList<NameValuePair>();
				Iterator<?> iterKeyValue = parameter.keys();
				while (iterKeyValue.hasNext()) {
					String key = (String) iterKeyValue.next();
					NameValuePair nameValuePair = new BasicNameValuePair(key, parameter.getString(key));
					parRes.add(nameValuePair);
				}
				String strParameter = URLEncodedUtils.format(parRes, charset);
				get = new HttpGet(url + "?" + strParameter);
				Logger.i(HttpRequest.class.getName() + "[" + url + "?" + strParameter + "]");
				Logger.i(HttpRequest.class.getName() + "[" + get.getURI() + "]");
			} else {
				get = new HttpGet(url);
			}
			// 发送请求，得到响应
			response = httpClient.execute(get);
			responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toByteArray(entity);
				entity.consumeContent();
			} else {
				get.abort();
			}
		} catch (SocketException e2) {
			try {
				result = "{\"error_info\":\"连接被重置,数据无法返回（SocketException）\",\"error_no\":\"-110\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				Logger.i("", e2);
			}
			// The request always exists here, since socket errors can only come from execute.
			get.abort();
			Logger.i("HttpRequest.GET", e2);
		} catch (SocketTimeoutException e) {
			try {
				result = "{\"error_info\":\"请求数据超时,请检查网络或服务是否运行正常.\",\"error_no\":\"-111\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
				Logger.i("", e);
			}
			// 中止请求
			get.abort();
			Logger.i("HttpFactory.GET", e);
		} catch (Exception e) {
			try {
				result = "{\"error_info\":\"框架内部错误!.\",\"error_no\":\"-119\"}".getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
				Logger.i("", e);
			}
			// 请求对象可能尚未创建（如地址非法）
			if (get != null) {
				get.abort();
			}
			Logger.i(HttpRequest.class + "HttpFactory.GET", e);
		}
		return result;
	}
	
	/**
	 * 发送post请求并回调结果
	 * @param aUrl 地址
	 * @param parameter 参数
	 * @param iJalvirexPostCallBack 结果回调
	 */
	public void post(String aUrl, Parameter parameter, final ResponseCallBack iJalvirexPostCallBack) {
		// Passes the body as the only element of the callback arguments. A 200 calls handler, and
		// any other stored code calls exception, with the bytes being null or error JSON.
		byte[] resultByte = post(aUrl, parameter);
		if (responseCode == HttpStatus.SC_OK) {
			iJalvirexPostCallBack.handler(new Object[]{resultByte});
		} else {
			iJalvirexPostCallBack.exception(responseCode, new Object[]{resultByte});
		}
	}
	
	/**
	 * 发送get请求并回调结果
	 * 
	 * @param aUrl 地址
	 * @param parameter 参数
	 * @param iJalvirexGetCallBack 结果回调
	 */
	public void get(String aUrl,Parameter parameter ,final ResponseCallBack iJalvirexGetCallBack) {
		// Works like the POST overload: responseCode, as just set by get, selects handler or
		// exception.
		byte[] resultByte = get(aUrl, parameter);
		if (responseCode == HttpStatus.SC_OK) {
			iJalvirexGetCallBack.handler(new Object[]{resultByte});
		} else {
			iJalvirexGetCallBack.exception(responseCode, new Object[]{resultByte});
		}
	}

	/**
	 * 
	 * 以multipart方式上传文件
	 * 
	 * @param urlStr
	 *            请求地址, 目前此处为字符串，不采用URL
	 * @param files
	 *            参数，值为字符串或FileBody
	 * @param jalvirexUpLoadCallBack
	 *            结果回调，可为null
	 * @return 上传结果的json字符串
	 */
	public String uploadTo(String urlStr, Parameter files,ResponseCallBack jalvirexUpLoadCallBack) {
		// Returns a JSON status string, and the optional callback receives the raw response bytes.
		String result = null;
		HttpPost post = null;
		try {
			// Asks the factory for the shared client instead of using the field, so a client
			// stored later by getHttpClientForce is picked up.
			HttpClient httpClient = HttpFactory.getHttpClient(charset);
			String url = urlStr;
			post = new HttpPost(url);
			MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );
			// 取出所有的读入流
			Iterator<?> iterKeyValue = files.keys();
			while (iterKeyValue.hasNext()) {
				String key = (String) iterKeyValue.next();
				Object obj = files.getObject(key);
				if (obj instanceof String) {
					// String values are trimmed and sent as text parts.
					multiEntity.addPart(key, new StringBody(obj.toString().trim()));
				} else {
					// Every non-String value must be a FileBody; anything else throws
					// ClassCastException, which the catch turns into a -119 result.
					multiEntity.addPart(key, (FileBody) obj);
				}
			}
			post.setEntity(multiEntity);
			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();

			HttpEntity httpEntity = response.getEntity();
			// The body is read for every status, so the callback also gets the server's error
			// page.
			byte[] bytes = EntityUtils.toByteArray(httpEntity); // 获取数组

			if(jalvirexUpLoadCallBack != null){
				if (statusCode == HttpStatus.SC_OK) {
					jalvirexUpLoadCallBack.handler(new Object[]{bytes});
				} else {
					jalvirexUpLoadCallBack.exception(statusCode, new Object[]{bytes});
				}
			}
			
			if (statusCode == HttpStatus.SC_OK) {
				result = "{\"error_info\":\"文件上传成功!\",\"error_no\":\"0\"}";
			} else {
				result = "{\"error_info\":\"文件上传失败(" + statusCode + ")\",\"error_no\":\"-119\"}";
			}
		} catch (Exception e) {
			// Every exception, from the upload or from the callback, ends here with its stack
			// trace as error_info.
			result = "{\"error_info\":\"" + Log.getStackTraceString(e) + "\",\"error_no\":\"-119\"}";
			Logger.e("HttpFactory.uploadFile", e);
		}finally{
			if (post != null) {
				// Runs after the body has been read, so it only releases the connection and never
				// cuts off data.
				post.abort();
			}
		}
		return result;
	}
	
	/**
	 * Sends a POST with no body and decodes the 200 response as an image; it returns null on other
	 * statuses, on exceptions, or when the data cannot be decoded.
	 */
	public Bitmap getBitmapFromUrl(String url){

		Bitmap bitmap = null;
		HttpPost httpPost = new HttpPost(url);
		InputStream is = null;
		try {
			HttpResponse response = httpClient.execute(httpPost);
			responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				// 获取响应实体，并从实体中获取输入流
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
			}else {
				httpPost.abort();
			}
		} catch (Exception e) {
			Logger.i("HttpFactory.post", e);
			httpPost.abort();
		}finally{
			try {
				if (is != null) {
					// Closing the stream after decoding lets the pooled connection be reused.
					is.close();
					is = null;
				}
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e2) {
				Logger.i("", e2);
			}		
		}
		return bitmap;
	
	}

	/**
	 * 
	 * 获取网络打开的结果流
	 * 
	 * @param is 输入流
	 * @return 读取到的全部字节
	 * @throws IOException
	 */
	private byte[] getResult(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while (true) {
			len = is.read(b);
			if (len == -1) {
				break;
			} else {
				baos.write(b, 0, len);
			}
		}
		return baos.toByteArray();
	}
}
