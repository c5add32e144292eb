package com.android.thinkive.framework.network.http;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.NetWorkTipsManager;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.TkBusinessType;
import com.android.thinkive.framework.util.NetRequestUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

/**
 * The HTTP path of the framework's requests, through the initializer's Volley queue.
 */
public class HttpService {

    /**
     * The cookies kept from the servers' Set-Cookie headers, under NetRequestUtil.COOKIE_KEY.
     */
    public static Map<String, LinkedHashMap<String, String>> sCookieMap = new ConcurrentHashMap<String, LinkedHashMap<String, String>>();

    private static final HttpService INSTANCE = new HttpService();

    public static HttpService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether certificates go unchecked: system config "isIgnoreSsl".
     */
    public boolean isIgnoreSsl() {
        return Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("isIgnoreSsl"));
    }

    /**
     * Posts params to the address configured for urlName.
     */
    public void jsonRequest(String urlName, HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        HttpRequestBean bean = new HttpRequestBean();
        bean.setUrlName(urlName);
        bean.setParam(params);
        request(bean, listener);
    }

    /**
     * Sends the bean to its address (HttpRequestBean.getUrlAddress, else the address configured
     * for its url name): parameters url-encoded and signed as the bean says, the stored cookie in
     * the header.
     */
    public void request(RequestBean bean, ResponseListener<JSONObject> listener) {
        HttpRequestBean httpBean = bean instanceof HttpRequestBean ? (HttpRequestBean) bean : null;
        String url = httpBean == null ? null : httpBean.getUrlAddress();
        if (TextUtils.isEmpty(url)) {
            url = ConfigManager.getInstance().getAddressConfigValue(bean.getUrlName());
        }
        JsonErrorResponseListener errorListener = new JsonErrorResponseListener(bean, listener);
        if (TextUtils.isEmpty(url)) {
            errorListener.onErrorResponse(new TKVolleyError("-100004",
                    NetWorkTipsManager.getInstance().getTip("-100004") + " " + bean.getUrlName(), null));
            return;
        }
        if (bean.getParam() == null) {
            bean.setParam(new HashMap<String, String>());
        }
        if (bean.getTkBusinessType() == TkBusinessType.JALVIREX_SPRING) {
            NetRequestUtil.updateJalvirexSpringParams(bean);
        }
        NetRequestUtil.jsonContentType(bean);
        HashMap<String, String> params = NetRequestUtil.updateJalvirexParams(bean);
        boolean get = httpBean != null && httpBean.getRequestMethod() == RequestMethod.GET;
        if (get) {
            url = NetRequestUtil.buildGetRequestUrlFormat(url, NetRequestUtil.urlDecoderParams(params));
        }
        JsonRequest request = new JsonRequest(url, get ? Request.Method.GET : Request.Method.POST,
                get ? null : new JSONObject(params), new JsonResponseListener(bean, listener), errorListener);
        request.setRequestBean(bean);
        request.setShouldCache(bean.shouldCache());
        int timeout = httpBean == null || httpBean.getTimeOut() <= 0 ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4 : httpBean.getTimeOut();
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, httpBean == null ? 0 : httpBean.getReTryCount(), 1f));
        bean.setRequest(request);
        JalvirexInitializer.getInstance().addToRequestQueue(request, null, bean.getTag());
    }

    /**
     * Posts files and fields as multipart/form-data to url.
     */
    public void multiPartRequest(String url, Map<String, ? extends ContentBody> files, Map<String, String> params,
                                 int timeout, int retry, ResponseListener<JSONObject> listener) {
        MultiPartStringRequest request = new MultiPartStringRequest(url, new JsonResponseListener(null, listener),
                new JsonErrorResponseListener(null, listener));
        request.setFileUploads(files);
        request.setStringUploads(params);
        request.setIgnoreSsl(isIgnoreSsl());
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, 1f));
        JalvirexInitializer.getInstance().addToRequestQueue(request);
    }
}
