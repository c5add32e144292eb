package com.android.thinkive.framework.network.http;

import android.text.TextUtils;

import com.android.thinkive.framework.network.NetContentType;
import com.android.thinkive.framework.network.NetWorkTipsManager;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.util.NetRequestUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One framework request: its parameters (already encoded and signed) go as a form body, or as the
 * bean's "@@S" JSON text for JSON requests; the reply is unpacked, decrypted and parsed to JSON.
 */
public class JsonRequest extends Request<JSONObject> {

    private final JSONObject mBody;
    private final Response.Listener<JSONObject> mListener;
    private RequestBean mRequestBean;

    public JsonRequest(String url, int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mBody = body;
        this.mListener = listener;
    }

    public void setRequestBean(RequestBean requestBean) {
        this.mRequestBean = requestBean;
    }

    private boolean isJson() {
        return mRequestBean != null && mRequestBean.getNetContentType() == NetContentType.JSON;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (mRequestBean != null) {
            if (mRequestBean.getHeader() != null) {
                headers.putAll(mRequestBean.getHeader());
            }
            if (mRequestBean.getRealTimeRequestHeader() != null) {
                headers.putAll(mRequestBean.getRealTimeRequestHeader());
            }
        }
        headers.remove("Content-Type");
        NetRequestUtil.loadCacheCookie(headers);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return mRequestBean != null && mRequestBean.getPriority() != null ? mRequestBean.getPriority() : super.getPriority();
    }

    @Override
    public String getBodyContentType() {
        return isJson() ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody == null) {
            return null;
        }
        String body;
        if (isJson()) {
            // the JSON text that NetRequestUtil.jsonContentType put into the bean's own parameters
            body = String.valueOf(mRequestBean.getParam().get("@@S"));
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator<String> keys = mBody.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(mBody.optString(key));
            }
            body = sb.toString();
        }
        try {
            return body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return body.getBytes();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers == null ? new HashMap<String, String>() : response.headers;
            if (mRequestBean != null) {
                mRequestBean.setRealTimeResponseHeader(headers);
            }
            NetRequestUtil.saveSessionCookie(mRequestBean, headers);
            String text = response.data == null || response.data.length < 2 ? "" : NetRequestUtil.getRealString(response.data, headers);
            if (mRequestBean != null) {
                text = NetRequestUtil.getDecryptString(mRequestBean, text, headers);
            }
            return Response.success(new JSONObject(text), cacheEntry(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * A bean that should be cached keeps the reply for its cache timeout; the next same request is
     * answered from it at once and then again from the server.
     */
    private Cache.Entry cacheEntry(NetworkResponse response) {
        if (mRequestBean == null || !mRequestBean.shouldCache()) {
            return HttpHeaderParser.parseCacheHeaders(response);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.softTtl = System.currentTimeMillis();
        entry.ttl = entry.softTtl + mRequestBean.getCacheTimeout();
        return entry;
    }

    @Override
    public String getCacheKey() {
        if (mRequestBean != null && !TextUtils.isEmpty(mRequestBean.getCacheKey())) {
            return mRequestBean.getCacheKey();
        }
        try {
            byte[] body = getBody();
            return super.getCacheKey() + (body == null ? "" : "?" + new String(body, "utf-8"));
        } catch (Exception e) {
            return super.getCacheKey();
        }
    }

    /**
     * Gives the error the framework's error number and tip.
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(toTkError(error));
    }

    private static VolleyError toTkError(VolleyError error) {
        String errorNo;
        if (error instanceof TKVolleyError) {
            return error;
        } else if (error instanceof TimeoutError) {
            errorNo = "-100002";
        } else if (error instanceof NoConnectionError) {
            errorNo = "-100000";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            errorNo = "-100001";
        } else if (error instanceof ParseError) {
            errorNo = "-100008";
        } else {
            errorNo = "-100004";
        }
        String tip = NetWorkTipsManager.getInstance().getTip(errorNo);
        return new TKVolleyError(errorNo, TextUtils.isEmpty(tip) ? String.valueOf(error.getMessage()) : tip, error);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
