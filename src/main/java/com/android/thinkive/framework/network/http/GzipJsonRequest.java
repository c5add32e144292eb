package com.android.thinkive.framework.network.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 功能描述：使用gzip压缩json请求
 */

public class GzipJsonRequest extends JsonRequest {
    /**
     * Creates a new request using method 1 (POST).
     *
     * @param url           URL to fetch the JSON at
     * @param requestBody   A {@link JSONObject} to post with the request
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public GzipJsonRequest(String url, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, 1, requestBody, listener, errorListener);
    }

    /**
     * Creates a new request with the given method.
     *
     * @param url           URL to fetch the JSON at
     * @param method        the request method
     * @param jsonRequest   A {@link JSONObject} to post with the request
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public GzipJsonRequest(String url, int method, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, method, jsonRequest, listener, errorListener);
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = super.getBody();
        // The buffer starts at the uncompressed size; it can still grow if gzip output ends up
        // larger, as it can for very short bodies.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(body.length);
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Closing the gzip stream writes its trailer; reading the bytes before this would give
            // a truncated stream. If construction failed above, gzipOutputStream is still null
            // here.
            gzipOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] cpmresody = byteArrayOutputStream.toByteArray();

        return cpmresody;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty map from the parent may be immutable, so it is replaced with a HashMap before a
        // header is added.
        Map<String, String> header = super.getHeaders();
        if (header == null || header.equals(Collections.emptyMap())) {
            header = new HashMap<String, String>();
        }
        // Only asks the server for a compressed response; the compressed request body itself is
        // not labelled here.
        header.put("Accept-Encoding", "gzip,deflate");
        return header;
    }
}
