/*
 * Uploads local files to a URL as one multipart request. The content supplies a JSON map of form
 * field to file path, plus optional params, request headers and a timeout. Every file must exist
 * and must not lie in the app's private data area, otherwise the call fails at once. The request
 * goes on the shared request queue with one retry. The response, any error, and (when useProgress
 * is 1) progress updates all reply asynchronously under 60045, with progress passed through a
 * main-looper Handler. The synchronous reply is code 1 once the request is queued.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.network.http.JsonErrorResponseListener;
import com.android.thinkive.framework.network.http.JsonResponseListener;
import com.android.thinkive.framework.network.http.MultiPartStringRequest;
import com.android.thinkive.framework.network.http.ProgressEntity;
import com.android.thinkive.framework.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/*
  如果是做文件上传功能，需要快速完成，可以用这一条消息，界面与交互可以整个自己来写
 */
public class Message60044 extends BaseMessageHandler {
    /**
     * Set on each call and read later by the progress listener, so a new call on the same handler
     * instance changes whether an upload still running sends progress.
     */
    private boolean useProgress;

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        content.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);
        String urlAddress = content.optString("urlAddress");//上传文件业务名
        useProgress = 1 == content.optInt("useProgress", 0);//是否使用上传进度,1：使用，0：不使用

        // An empty or missing urlAddress returns -6004401 before any file is checked.
        if (TextUtils.isEmpty(urlAddress))
            //地址为空
            return MessageManager.getInstance().buildMessageReturn(-6004401, "地址不能为空", null);

        // Cookies for the upload URL are synced before the request is built and sent.
        WebViewCompat.syncCookie(context, urlAddress);

        String files_s = content.optString("files");//要上传的文件集合
        HashMap<String, FileBody> files = new HashMap<>();
        try {
            // If "files" is missing, optString gives "" and parsing fails, so the call returns
            // -6004403. One bad entry stops the whole upload, and no files are sent.
            JSONObject fileJson = new JSONObject(files_s);
            Iterator iterator = fileJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String file_path = fileJson.optString(key);
                File file = new File(file_path);
                // A missing path returns -6004402 with the path in the message.
                if (!file.exists()) {
                    //文件不存在
                    return MessageManager.getInstance().buildMessageReturn(-6004402, "文件" + file_path + "不存在", null);
                }
                // A path inside the private data area, or one whose canonical path cannot be
                // resolved (an IOException caught below), returns -6004403.
                if (isPrivateFile(context, file)) {
                    return MessageManager.getInstance().buildMessageReturn(-6004403, "上传文件错误", null);
                }
                FileBody fileBody = new FileBody(file);
                files.put(key, fileBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MessageManager.getInstance().buildMessageReturn(-6004403, "上传文件错误", null);
        }

        String params_s = content.optString("params");//上传请求参数
        HashMap<String, String> params = new HashMap<>();
        // Params that fail to parse are only logged and the upload goes on with no form params.
        // The same holds for headers below.
        if (!TextUtils.isEmpty(params_s)) {
            JSONObject paramsJson = null;
            try {
                paramsJson = new JSONObject(params_s);
                Iterator iterator = paramsJson.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = paramsJson.optString(key);
                    params.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String header = content.optString("requestHeaders");//上传请求头
        HashMap<String, String> headers = new HashMap<>();

        if (!TextUtils.isEmpty(header)) {
            JSONObject headerJson = null;
            try {
                headerJson = new JSONObject(header);
                Iterator iterator = headerJson.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = headerJson.optString(key);
                    headers.put(key, value);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The default is 30000 ms, and multiPartRequest turns any value of 0 or below into 15000.
        int timeout = content.optInt("timeout", 30000);//超时时间
        // A single retry is allowed.
        multiPartRequest(urlAddress, files, params, headers, timeout, 1, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("上传成功");
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A "code"/"msg"/"data" response is copied onto error_no, error_info and
                        // result. A "results" key is applied afterwards, so when both are present,
                        // result ends up holding "results".
                        if (result != null) {
                            if (result.has("code")) {
                                try {
                                    result.put("error_no", result.optString("code"));
                                    result.put("error_info", result.optString("msg"));
                                    result.put("result", result.opt("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (result.has("results")) {
                                try {
                                    result.put("result", result.opt("results"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Also called when the response is null, passing null through unchanged.
                        returnMessageResultAsync(result, 60045);
                    }
                });
            }

            @Override
            public void onErrorResponse(Exception error) {
                Log.e("上传失败", error);
                // A transport failure replies with -6004404 and the exception's message.
                final JSONObject result = MessageManager.getInstance().buildMessageReturnJsonObj(-6004404, error.getMessage(), null);
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        returnMessageResultAsync(result, 60045);
                    }
                });
            }
        }, new ProgressEntity.ProgressListener() {
            @Override
            public void transferred(long num, long size) {
                if (useProgress) {
                    Message message = mHandler.obtainMessage(MSG_PROGRESS);
                    // Percent done uses float division, then truncates. For example, num 512 of
                    // size 2048 gives 25.
                    message.obj = (int) ((float) num / size * 100);
                    mHandler.sendMessage(message);
                }
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

    /**
     * Returns true only for paths under the app's data directory that are neither in its cache
     * directory nor under the external app directory. Canonical paths resolve ".." and symbolic
     * links before comparing. Adding the separator stops a neighbour such as ".../pkg2" matching
     * ".../pkg". For example, with dataDir /data/user/0/pkg, ".../pkg/files/a" is private and
     * ".../pkg/cache/a" is not.
     */
    private static boolean isPrivateFile(Context context, File file) throws IOException {
        String path = file.getCanonicalPath();
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String cacheDir = context.getCacheDir().getCanonicalPath();
        String appDir = DirectoryLoader.getExtSDCardPath(context);
        boolean inData = path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        boolean inCache = path.equals(cacheDir) || path.startsWith(cacheDir + File.separator);
        boolean inAppDir = appDir != null && path.startsWith(new File(appDir).getCanonicalPath() + File.separator);
        return inData && !inCache && !inAppDir;
    }

    public final static int MSG_PROGRESS = 1;

    /**
     * Bound to the main looper, so progress replies are sent on the main thread even though the
     * listener is called from the transfer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_PROGRESS://上传进度回调
                    int progress = (int) msg.obj;
                    //上传进度
                    JSONObject resultObj = new JSONObject();
                    try {
                        // Progress updates use error_no "1", which separates them from the final
                        // response that also arrives under 60045.
                        resultObj.put("error_no", "1");
                        resultObj.put("progress", progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    returnMessageResultAsync(resultObj, 60045);
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Wraps the JSON listener for success and failure, configures the request, and adds it to the
     * shared request queue.
     */
    public void multiPartRequest(String url,
                                 HashMap<String, FileBody> fileUploads,
                                 HashMap<String, String> stringUploads,
                                 HashMap<String, String> headerPrams,
                                 int timeout, int maxNumRetries,
                                 ResponseListener<JSONObject> responseListener,
                                 ProgressEntity.ProgressListener progressListener) {

        JsonResponseListener jsonListener = new JsonResponseListener(null, responseListener);
        JsonErrorResponseListener errorListener = new JsonErrorResponseListener(null, responseListener);

        MultiPartStringHeaderRequest require = new MultiPartStringHeaderRequest(url, jsonListener,
                errorListener, progressListener);
        require.setFileUploads(fileUploads);
        require.setStringUploads(stringUploads);

        // The ignore-SSL setting is taken from HttpService for each request.
        require.setIgnoreSsl(HttpService.getInstance().isIgnoreSsl());
        if (timeout <= 0) {
            timeout = 15000;
        }

        // Negative retry counts are raised to 0.
        if (maxNumRetries <= 0) {
            maxNumRetries = 0;
        }

        // Headers are set only when present; otherwise getHeaders creates an empty map of its own.
        if (headerPrams != null && !headerPrams.isEmpty()) {
            require.setHeader(headerPrams);
        }
        // With Volley's DefaultRetryPolicy and a multiplier of 1.0, each retry doubles the
        // timeout. For example, a 30000 ms first attempt is followed by a 60000 ms retry.
        require.setRetryPolicy(new DefaultRetryPolicy(timeout,
                maxNumRetries, 1.0f));

        JalvirexInitializer.getInstance().addToRequestQueue(require);
    }

    /**
     * An inner class, so each request keeps a reference to its handler. It adds custom headers on
     * top of the session cookie.
     */
    public class MultiPartStringHeaderRequest extends MultiPartStringRequest {

        private Map<String, String> mHeaders;

        public MultiPartStringHeaderRequest(String url,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        public MultiPartStringHeaderRequest(String url,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener,
                                            ProgressEntity.ProgressListener pListener) {
            super(url, listener, errorListener, pListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            addSessionCookie(mHeaders);
            return mHeaders;
        }

        public void setHeader(HashMap<String, String> header) {
            // The caller's map is stored as it is, not copied.
            this.mHeaders = header;
        }
    }

}
