package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.util.NetRequestUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

/**
 * Posts files and text fields as multipart/form-data, with the stored cookie; the reply is read as
 * JSON and its Set-Cookie kept.
 */
public class MultiPartStringRequest extends JsonRequest {

    private final ProgressEntity.ProgressListener mProgressListener;
    private Map<String, ? extends ContentBody> mFileUploads;
    private Map<String, String> mStringUploads;
    private boolean mIgnoreSsl;
    private HttpEntity mEntity;

    public MultiPartStringRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, listener, errorListener, null);
    }

    public MultiPartStringRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                  ProgressEntity.ProgressListener progressListener) {
        super(url, Request.Method.POST, null, listener, errorListener);
        this.mProgressListener = progressListener;
        setShouldCache(false);
    }

    public void setFileUploads(Map<String, ? extends ContentBody> fileUploads) {
        this.mFileUploads = fileUploads;
    }

    public void setStringUploads(Map<String, String> stringUploads) {
        this.mStringUploads = stringUploads;
    }

    public boolean isIgnoreSsl() {
        return mIgnoreSsl;
    }

    public void setIgnoreSsl(boolean ignoreSsl) {
        this.mIgnoreSsl = ignoreSsl;
    }

    /**
     * Adds the stored session cookie to headers.
     */
    public void addSessionCookie(Map<String, String> headers) {
        NetRequestUtil.loadCacheCookie(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        addSessionCookie(headers);
        return headers;
    }

    private synchronized HttpEntity entity() {
        if (mEntity == null) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            if (mFileUploads != null) {
                for (Map.Entry<String, ? extends ContentBody> file : mFileUploads.entrySet()) {
                    builder.addPart(file.getKey(), file.getValue());
                }
            }
            if (mStringUploads != null) {
                for (Map.Entry<String, String> field : mStringUploads.entrySet()) {
                    builder.addTextBody(field.getKey(), field.getValue() == null ? "" : field.getValue());
                }
            }
            mEntity = new ProgressEntity(builder.build(), mProgressListener);
        }
        return mEntity;
    }

    @Override
    public String getBodyContentType() {
        return entity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entity().writeTo(out);
        } catch (IOException e) {
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }
}
