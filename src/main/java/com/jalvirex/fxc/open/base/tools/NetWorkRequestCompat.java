/*
 * Routes H5-style network calls to HTTP or socket transport and hands each result back on the main
 * thread. The static block reads the timeout, default access type and RESTful flag from config.
 * initFromH5Message can then replace the access type, the socket options and the signing
 * credentials, and later requests read these shared statics. The String/Map/Parameter request
 * overloads all reach the Parameter-plus-header overload, which builds an HttpRequestBean or
 * SocketRequestBean and submits it through request(RequestBean, ...). springBootFormSecret turns a
 * bean flagged for encryption or signing into an encrypted form with signature headers.
 */
package com.jalvirex.fxc.open.base.tools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.network.NetChannelType;
import com.android.thinkive.framework.network.NetContentType;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.TkBusinessType;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.util.SMSecurityUtil;
import com.android.thinkive.framework.util.security.SM4Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * function: 这是一个主动触发网络请求的工具类
 * 主要作用是简化网络请求的处理
 * 也提供简单请求的方式
 * 兼容H5所使用的通知协议网络请求兼容层
 *
 */
public class NetWorkRequestCompat {

	public final static String SERVER_ACCESS_TYPE = "serverAccessType";
	public static final int ACCESS_TYPE_HTTP = 0;//http访问
	public static final int ACCESS_TYPE_C = 1;//C参数方式访问
	public static final int ACCESS_TYPE_SPRING = 2;//SPRING访问

	/**
	 * Socket settings: companyId and systemId become headers, while mode and protocol are numeric
	 * strings that request maps to a msgType header and a SocketType; checkOption requires all
	 * four to be non-null.
	 */
	public static class OptionsForC {
		public String companyId;
		public String systemId;
		public String mode;
		public String protocol;
	}

	/**
	 * Replaced only when an H5 message carries extParams; while it stays null, any socket request
	 * throws from checkOption.
	 */
	private static OptionsForC options;
    /**
     * Only overwritten when a message turns RESTful on; it is read only on the RESTful HTTP path
     * and becomes the merchant key there.
     */
    public static String requestSignAppId;
	public static String requestSignKey;

	/**
	 * Starts at 0 (HTTP) and changes only through setUpAccessType or initFromH5Message.
	 */
	private static int serverAccessType;
	/**
	 * Defaults to 15000 and is passed to every bean's setTimeOut; the config value must be an
	 * integer string, or parseInt throws while the class initialises.
	 */
	private static int requestTimeout = 15000;

	/**
	 * Config defaults used as fallbacks when an H5 message omits the matching key.
	 */
	private static int defServerAccessType;
	private static String defRestFull;
	public static boolean isRestFull;

	static {
		String connectTimeoutStr = ConfigManager.getInstance().getSystemConfigValue("FXC.requestTimeout");
		if (!TextUtils.isEmpty(connectTimeoutStr)) {
			requestTimeout = Integer.parseInt(connectTimeoutStr);
		}
		String serverAccessTypeStr = ConfigManager.getInstance().getSystemConfigValue("FXC.serverAccessType");
		// An empty or missing config value gives 0, the HTTP access type.
		defServerAccessType = !TextUtils.isEmpty(serverAccessTypeStr) ? Integer.parseInt(serverAccessTypeStr) : 0;
		defRestFull = ConfigManager.getInstance().getSystemConfigValue("FXC.isRestFullRequest");
		// Only the exact string "1" enables RESTful mode; "true" or "01" leave it off.
		isRestFull = "1".equals(defRestFull);
	}

	public static void initFromH5Message(AppMessage msg) {
		// The content must be a JSONObject or this cast throws; a null content leaves every
		// setting unchanged.
		JSONObject content = (JSONObject) msg.getContent();
		if (content == null) {
			return;
		}
		// A message without the key falls back to the configured default, not to the current
		// value, so it resets any type set earlier.
		setUpAccessType(content.optInt(SERVER_ACCESS_TYPE, defServerAccessType));
		JSONObject extParams = content.optJSONObject("extParams");
		if (extParams != null) {
			// optString turns missing keys into empty strings, which pass checkOption's null
			// checks; for example extParams {"mode":"5","protocol":"2"} later yields msgType "2"
			// and a TRADE socket.
			OptionsForC options = new OptionsForC();
			options.companyId = extParams.optString("companyId");
			options.systemId = extParams.optString("systemId");
			options.mode = extParams.optString("mode");
			options.protocol = extParams.optString("protocol");
			setOptionsForC(options);
		}

		// Recomputed on every message; a missing key falls back to the config string.
		isRestFull = "1".equals(content.optString("isRestFull", defRestFull));
		if (isRestFull) {
            // When RESTful is off the old keys stay but go unread, because only the RESTful branch
            // reads them.
            requestSignAppId = content.optString("requestSignAppId", null);
			requestSignKey = content.optString("requestSignKey", null);
		}
	}

	public static void setUpAccessType(int upAccessType) {
		serverAccessType = upAccessType;
	}

	public static int getUpAccessType() {
		return serverAccessType;
	}

	public static void setOptionsForC(OptionsForC options) {
		NetWorkRequestCompat.options = options;
	}

	public static OptionsForC getOptionsForC() {
		return options;
	}

	/**
	 * 发起多部分提交请求 multipart/form-data
	 *
	 * @param params
	 * @param jsonResponseListener
	 */
	public static void multiPartRequest(String url, HashMap<String, FileBody> files,
										HashMap<String, String> params, ResponseListener<JSONObject> jsonResponseListener) {
		if (url.startsWith("http://") || url.startsWith("https://") || ACCESS_TYPE_C != serverAccessType) {
			if (params.get("jsessionid") != null && !url.contains("jsessionid" + "=")) {
				if (url.contains("?")) {
					url = url.replace("?", ";" + "jsessionid" + "=" + params.get("jsessionid") + "?");
				} else {
					url = url + ";" + "jsessionid" + "=" + params.get("jsessionid")+ "?";
				}
			}
			HttpService.getInstance().multiPartRequest(url, files, params,
					requestTimeout, 1, jsonResponseListener);
		} else {
			// Each file is read fully into a Base64 string stored in params under the same key.
			// This mutates the caller's map and overwrites any text parameter of that name.
			if (files != null && files.size() > 0) {//将文件作为base64提交
				Iterator<String> itr = files.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					FileBody entity = files.get(key);
					try {
						InputStream is = entity.getInputStream();
						String bs64 = Base64Utils.getBase64FromInputStream(is);
						params.put(key, bs64);
					} catch (IOException e) {
						// The first read failure goes to the listener and nothing is sent; files
						// converted before it stay in params.
						jsonResponseListener.onErrorResponse(e);
						return;
					}
				}
			}
			// Here the URL is relative and the type is C, so the Map overload reaches the socket
			// branch.
			request(url, params, jsonResponseListener);
		}
	}

	/**
	 * A missing url throws right away instead of reaching the listener; the url entry is also sent
	 * as an ordinary parameter.
	 */
	public static void request(Map<String, String> params, ResponseListener<JSONObject> jsonResponseListener) {
		String url = params.get("url");
		if (url == null) {
			throw new IllegalArgumentException("params does not contain key \"url\"");
		}
		request(url , params, jsonResponseListener);
	}
	/**
	 * 简单请求
	 * @param params
	 * @param jsonResponseListener
	 */
	public static void request(String url , Map<String, String> params, ResponseListener<JSONObject> jsonResponseListener) {
		request(url,params,null,jsonResponseListener);
	}
	public static void request(String url , Map<String, String> params, HashMap<String, String> header, ResponseListener<JSONObject> jsonResponseListener) {
		// Copies entries in the map's own iteration order.
		Parameter p = new Parameter();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			p.addParameter(entry.getKey(), entry.getValue());
		}
		request(url,p,header,jsonResponseListener);
	}
	/**
	 * 简单请求
	 * @param reqParams
	 * @param jsonResponseListener
	 */
	public static void request(Parameter reqParams, ResponseListener<JSONObject> jsonResponseListener) {
		String url = reqParams.getString("url");
		if (url == null) {
			throw new IllegalArgumentException("parameter does not contain key \"url\"");
		}
		request(url , reqParams, jsonResponseListener);
	}

	public static void request(String url , Parameter reqParams, ResponseListener<JSONObject> jsonResponseListener) {
		request(url,reqParams,null,jsonResponseListener);
	}

	/**
	 * Branches are tried in order: an absolute URL always uses HTTP whatever the access type; a
	 * relative URL uses the HTTP name form for type 0 or a socket for type C; type 2 (SPRING), any
	 * other type, or a null url end in an error sent to the listener, and nothing is sent.
	 */
	public static void request(String url , Parameter reqParams, HashMap<String, String> header, ResponseListener<JSONObject> jsonResponseListener) {
		final RequestBean requestBean;
		if (url != null && (url.startsWith("http://") ||
				url.startsWith("https://"))) {
			requestBean = new HttpRequestBean();
			if(reqParams.getString("jsessionid")!=null && !url.contains("jsessionid" + "=")){
				if (url.contains("?")) {
					url = url.replace("?", ";" + "jsessionid" + "=" + reqParams.getString("jsessionid") + "?");
				} else {
					url = url + ";" + "jsessionid" + "=" + reqParams.getString("jsessionid") + "?";
				}
			}
			((HttpRequestBean) requestBean).setUrlAddress(url);
			((HttpRequestBean) requestBean).setTimeOut(requestTimeout);

			//是否采用RestFull发送请求
			if (isRestFull) {
				// Each value is URL-encoded and written back under its own key, for example "a
				// b&c" becomes "a+b%26c". setEncodeURL(false) then keeps the values from being
				// encoded again.
				HashMap<String, Object> map = new HashMap<>();
				Iterator<String> itr = reqParams.keys();
				String key;
				while (itr.hasNext()) {
					key = itr.next();
					map.put(key, URLEncoder.encode(reqParams.getString(key)));
				}
				reqParams.addFromMap(map);
				requestBean.setEncodeURL(false);
				// Any Throwable from setting the business type falls back to looking up the
				// channel type by name.
				try {
					requestBean.setTkBusinessType(TkBusinessType.JALVIREX_SPRING);
				} catch (Throwable t) {
					requestBean.setNetChannelType(NetChannelType.valueOf("JALVIREX_SPRING"));
				}
				requestBean.setNetContentType(NetContentType.WWW_FORM);
				// Signing starts only when a sign key exists; the app id is optional. The two
				// flags set here are what springBootFormSecret checks.
				String signKey = requestSignKey;
				if (signKey != null) {
					requestBean.setSpringBootSecret(signKey);
					String appId = requestSignAppId;
					if (appId != null) {
						requestBean.setSpringBootMerchantKey(appId);
					}
					requestBean.setShouldEncrypt(true);
					requestBean.setShouldSign(true);
				}
			}
		} else if (url != null && ACCESS_TYPE_HTTP == serverAccessType) {
			// A relative value is passed as a URL name rather than a full address.
			requestBean = new HttpRequestBean();
			((HttpRequestBean) requestBean).setUrlName(url);
			((HttpRequestBean) requestBean).setTimeOut(requestTimeout);
		} else if (url != null && ACCESS_TYPE_C == serverAccessType) {
			//SOCKET 不支持 RestFull
			checkOption();
			requestBean = new SocketRequestBean();
			((SocketRequestBean) requestBean).setProtocolType(ProtocolType.SOCKET);
			((SocketRequestBean) requestBean).setTimeOut(requestTimeout);
			// A value with a colon is treated as an address and the name is cleared; any other
			// value is used as the name.
			if (url.contains(":")) {
				((SocketRequestBean) requestBean).setUrlAddress(url);
				requestBean.setUrlName(null);
			} else {
				requestBean.setUrlName(url);
			}
			// A caller-supplied header map is modified in place with the entries below.
			if(header==null){
				header = new HashMap<>();
			}
			header.put("companyId",options.companyId);
			header.put("systemId",options.systemId);
			// Modes "4" to "7" map to msgType "1" to "4"; any other mode adds no msgType header.
			if("4".equals(options.mode)){
				header.put("msgType","1");
			} else if("5".equals(options.mode)){
				header.put("msgType","2");
			} else if("6".equals(options.mode)){
				header.put("msgType","3");
			} else if("7".equals(options.mode)){
				header.put("msgType","4");
			}

			// Protocols 1–4 each pick their own socket type and 5–7 share TK_SOCKET; any other
			// value is reported to the listener and nothing is sent.
			if ("1".equals(options.protocol)) {
				((SocketRequestBean) requestBean).setSocketType(SocketType.A);
			} else if ("2".equals(options.protocol) ) {
				((SocketRequestBean) requestBean).setSocketType(SocketType.TRADE);
			} else if ("3".equals(options.protocol)) {
				((SocketRequestBean) requestBean).setSocketType(SocketType.INFO);
			} else if ("4".equals(options.protocol)) {
				((SocketRequestBean) requestBean).setSocketType(SocketType.T_TRADE);
			} else if("5".equals(options.protocol) || "6".equals(options.protocol) || "7".equals(options.protocol)){
				((SocketRequestBean) requestBean).setSocketType(SocketType.TK_SOCKET);
			}else {
				jsonResponseListener.onErrorResponse(new IllegalArgumentException("非法请求protocol:" + options.protocol));
				return;
			}
		} else {
			jsonResponseListener.onErrorResponse(new IllegalArgumentException("非法请求url:" + url));
			return;
		}

		// Headers are set only when present, so plain HTTP calls keep the bean's default.
		if(header!=null){
			requestBean.setHeader(header);
		}
		// Reads the parameters after the RESTful encoding, so the encoded values are what get
		// sent.
		requestBean.setParam(reqParams.getParams());
		request(requestBean, jsonResponseListener);
	}

	public static void request(RequestBean requestBean,
							   ResponseListener<JSONObject> jsonResponseListener) {
		NetWorkService.getInstance().request(requestBean,
				new MainThreadResponseListener<>(jsonResponseListener));
	}


	/**
	 * Runs callbacks directly when already on the main thread and posts them otherwise. The
	 * handler is bound to the main looper, so the listener may be built on any thread.
	 */
	public static class MainThreadResponseListener<T> implements ResponseListener<T> {

		private ResponseListener<T> wrap;
		private Handler handler;

		public MainThreadResponseListener(ResponseListener<T> wrap) {
			this.wrap = wrap;
			handler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onResponse(final T response) {
			if (isCurrentThread()) {
				wrap.onResponse(response);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						wrap.onResponse(response);
					}
				});
			}
		}

		private boolean isCurrentThread() {
			return Thread.currentThread() == Looper.getMainLooper().getThread();
		}

		@Override
		public void onErrorResponse(final Exception exception) {
			if (isCurrentThread()) {
				wrap.onErrorResponse(exception);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						wrap.onErrorResponse(exception);
					}
				});
			}
		}
	}

	/**
	 * Checks each field for null in turn and throws on the first one missing.
	 */
	private static void checkOption() {
		if (options == null) {
			throw new IllegalArgumentException("options for c is null");
		}
		if (options.companyId == null) {
			throw new IllegalArgumentException("companyId for c is null");
		}
		if (options.systemId == null) {
			throw new IllegalArgumentException("systemId for c is null");
		}
		if(options.mode==null){
			throw new IllegalArgumentException("mode for c is null");
		}
		if (options.protocol == null) {
			throw new IllegalArgumentException("protocol for c is null");
		}

	}

	/**
	 * 对springBoot数据进行加密处理
	 * @param request
	 */
	public static void springBootFormSecret(RequestBean request) {
		// Does nothing unless a flag is set. The JSON of the params is SM4-ECB encrypted with a
		// key made of the first 16 characters of the secret's SM3 digest. When only signing is
		// set, formMaps stays empty, so the source reads "request_id=null" and the params stay
		// unencrypted.
		if (request.isShouldEncrypt() || request.isShouldSign()) {
			final String jsonValue = new JSONObject(request.getParam()).toString();
			HashMap<String, String> formMaps = new HashMap<>();
			String secret = request.getSpringBootSecret();
			String encryptKey = SMSecurityUtil.SM3Digest(secret).substring(0, 16);
			String dataValue = SM4Util.stringWithSM4EncryptString(encryptKey, jsonValue, SM4Util.SM4Mode.ECB_Padding);
			if (request.isShouldEncrypt()) {
				formMaps.put("data", dataValue);
				formMaps.put("request_id", get32UUID());
				formMaps.put("encrypted", "true");
				request.setParam(formMaps);
			}

			// Fields are joined with no separators:
			// "secret=<s>data=<d>request_id=<id>encrypted=true", and the SM3 digest of this
			// becomes the signature header.
			StringBuilder builderSources = new StringBuilder();
			builderSources.append("secret=");
			builderSources.append(secret);
			builderSources.append("data=");
			builderSources.append(dataValue);
			builderSources.append("request_id=");
			builderSources.append(formMaps.get("request_id"));
			builderSources.append("encrypted=true");
			String sign = builderSources.toString();

			HashMap<String, String> headers = request.getHeader();
			if (headers == null) {
				headers = new HashMap<>();
				request.setHeader(headers);
			}
			//对应终点服务器生成的appId
			headers.put("tk-trans-merchant-key", request.getSpringBootMerchantKey());
			headers.put("tk-trans-signature", SMSecurityUtil.SM3Digest(sign));
			request.setHeader(headers);

			// Clearing both flags and the secret makes a second call a no-op, and the channel type
			// is reset.
			request.setShouldEncrypt(false);
			request.setShouldSign(false);
			//用完后还原
			request.setSpringBootSecret(null);
			request.setNetChannelType(NetChannelType.JALVIREX);
		}
	}

	/**
	 * Builds 32 independent SecureRandom digits 0–9, so the result is always 32 decimal
	 * characters.
	 */
	private static String get32UUID() {
		StringBuffer builder = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 32; i++) {
			builder.append(random.nextInt(10));
		}

		return builder.toString();
	}
}
