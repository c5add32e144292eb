/*
 * Uploads a multipart form with OkHttp and turns the reply into a message for the app framework.
 * uploadImage returns a scheduler callback that runs uploadTo, puts its "wrapped" and "source"
 * strings into a Bundle and hands that Bundle, with the callback from uploadMessage, to
 * transferAction. That message callback parses "wrapped" with DefaultResults and, by the error
 * code and the "isUpload" flag, sends an AppMessage with funcNo 60050 or 60052 through
 * MessageManager. One shared instance, created lazily, holds the OkHttpClient used for the
 * request.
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

public class NetCallBack {

    private InputStream inStream = null;

    /**
     * Never null after construction, because the constructor substitutes a default client.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * The first initClient call creates this, and its client stays in use from then on.
     */
    private static NetCallBack mInstance;

    public NetCallBack(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        } else {
            mOkHttpClient = okHttpClient;
        }
    }

    /**
     * Builds a client with a 10 s connect timeout and 15 s read and write timeouts, but it is only
     * installed if no shared instance exists yet; a prior getInstance call would already have
     * fixed a default client without these timeouts.
     */
    public static void initHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000l, TimeUnit.MILLISECONDS)
                .readTimeout(15000l, TimeUnit.MILLISECONDS)
                .writeTimeout(15000l, TimeUnit.MILLISECONDS)
                .build();
        initClient(okHttpClient);
    }


    /**
     * Double-checked creation: once the instance exists, later calls return it and ignore their
     * argument.
     */
    public static NetCallBack initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (NetCallBack.class) {
                if (mInstance == null) {
                    mInstance = new NetCallBack(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static NetCallBack getInstance() {
        // Passing null means that, if this is the first call, the instance gets a plain default
        // OkHttpClient.
        return initClient(null);
    }

    /**
     * Sends postData as a multipart POST and returns two strings: "wrapped", a JSON envelope that
     * DefaultResults reads later, and "source", the reshaped server JSON or an empty string on
     * failure. The request blocks until the reply arrives, and the file at picName is deleted
     * afterwards whether the upload succeeded or not.
     */
    public HashMap<String, String> uploadTo(String url, JSONObject postData, ResponseCallBack responseCallBack, String base64, String picName) {
        HashMap<String, String> out = new HashMap<String, String>();
        try {

            // The envelope starts as a success reply and is stored under "wrapped" only when the
            // HTTP status is successful.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorInfo", "文件上传成功");
            jsonObject.put("errorNo", "0");
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            Iterator<String> iterator = postData.keys();

            // String values become plain form fields. Any other non-null value is cast to
            // FileBody, and its file is sent as an image/png part under its own file name; a value
            // of another type makes the cast throw and ends in the catch below.
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object val = postData.get(key);
                if (val instanceof String) {
                    builder.addFormDataPart(key, (String) val);
                } else {
                    if (val != null) {
                        FileBody fileBody = (FileBody) val;
                        fileBody.getFile();
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), fileBody.getFile());
                        builder.addFormDataPart(key, fileBody.getFilename(), requestBody);
                    }

                }

            }
            // optString gives an empty string for a missing key, so the cookie is still sent, for
            // example as "JSESSIONID=;clientinfo=".
            String jsession = postData.optString("jsessionid");
            String cinfo = postData.optString("clientinfo");
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("Cookie", "JSESSIONID=" + jsession + ";clientinfo=" + cinfo)
                    .post(requestBody)
                    .build();
            long startTime = System.currentTimeMillis();
            // execute() runs the call synchronously on the calling thread.
            Response response = mInstance.mOkHttpClient.newCall(request).execute();
            System.out.print("上传照片耗时==");
            System.out.println(String.valueOf(System.currentTimeMillis() - startTime));
            String result = response.body().string();
            jsonObject.put("data", result);

            // "wrapped" is stored before the reply is parsed. If the parsing below throws, for
            // example because there is no "results" object or a key is missing, the catch replaces
            // it with an errorNo -119 entry and leaves "source" empty.
            if (response.isSuccessful()) {
                out.put("wrapped", jsonObject.toString());
                JSONObject responseJSON = new JSONObject(result);
                JSONObject resultsJson = responseJSON.getJSONObject("results");
                // Copies the camelCase code and message into snake_case keys and adds the caller's
                // base64 string, so the forwarded JSON carries both spellings.
                responseJSON.put("error_no", responseJSON.getInt("errorNo"));
                responseJSON.put("error_info", responseJSON.getString("errorMsg"));
                responseJSON.put("base64", base64);
                // getString throws when img_type is absent, which also leads to the -119 path.
                // Type "4" copies six fields from results under new names; type "5" splits
                // id_validity and copies id_agency; any other type adds nothing more.
                String imgType = postData.getString("img_type");
                if ("4".equals(imgType)) {
                    responseJSON.put("idNo", resultsJson.getString("id_no"));
                    responseJSON.put("custName", resultsJson.getString("cust_name"));
                    responseJSON.put("userSex", resultsJson.getString("cust_gender"));
                    responseJSON.put("birthday", resultsJson.getString("birthday"));
                    responseJSON.put("native", resultsJson.getString("id_address"));
                    responseJSON.put("ethnicName", resultsJson.getString("cust_nation"));
                } else if ("5".equals(imgType)) {
                    String id_validity = resultsJson.getString("id_validity");
                    // A value such as "a_b" gives idBeginDate "a" and idEndDate "b"; without an
                    // underscore, neither key is added.
                    if (id_validity.split("_").length > 1) {
                        responseJSON.put("idBeginDate", resultsJson.getString("id_validity").split("_")[0]);
                        responseJSON.put("idEndDate", resultsJson.getString("id_validity").split("_")[1]);
                    }
                    responseJSON.put("policeOrg", resultsJson.getString("id_agency"));
                }
                out.put("source", responseJSON.toString());
            } else {

                // A non-2xx status gives errorNo -120, which uploadMessage handles in its last,
                // generic branch.
                result = "{\"errorInfo\":\"网络请求异常\",\"errorNo\":\"-120\"}";
                out.put("wrapped", "{\"errorInfo\":\"网络请求异常\",\"errorNo\":\"-120\"}");
                out.put("source", "");
            }

            System.out.println(response.code());
        } catch (Exception e) {
            // Any exception from the network, a cast or JSON handling ends here; uploadMessage
            // reads this entry either as -119 or as a parse failure (-1), and both take its
            // generic failure branch.
            out.put("wrapped", "{\"errorInfo\":\"" + Log.getStackTraceString(e) + "\",\"errorNo\":\"-119\"}");
            out.put("source", "");
        }

        detletPicture(picName);
        return out;
    }


    private void detletPicture(String AbsolutePath) {
        // Only an existing regular file is deleted; a directory or a missing path is left alone.
        File file = new File(AbsolutePath);
        if (file.isFile() && file.exists()) file.delete();
    }

    /**
     * Returns a callback that reads the Bundle built by uploadImage. Error code 0 forwards the
     * "source" JSON, while -999 and every other code send a short error JSON instead. An
     * "isUpload" value equal to "async", ignoring case, selects funcNo 60052; anything else
     * selects 60050.
     */
    public com.android.thinkive.framework.compatible.CallBack.MessageCallBack uploadMessage(final JSONObject netData) {

        return new com.android.thinkive.framework.compatible.CallBack.MessageCallBack() {
            @Override
            public void handler(Context context, int what, Bundle bundle) {
                String result = bundle.getString("result");
                // result is the "wrapped" envelope, whose string errorNo "0" getInt reads as the
                // integer 0.
                DefaultResults defaultResults = new DefaultResults(result);

                if (defaultResults.errorCode() == 0) {
                    try {
                        // source is the reshaped server JSON from uploadTo; if it fails to parse,
                        // the stack trace is printed and no message is sent.
                        JSONObject dataJson = new JSONObject(bundle.getString("source"));
                        AppMessage appMessage = null;
                        if (netData.optString("isUpload").equalsIgnoreCase("async")) {
                            dataJson.put("funcNo", 60052);
                            appMessage = new AppMessage(60052, dataJson);
                        } else {
                            dataJson.put("funcNo", 60050);
                            appMessage = new AppMessage(60050, dataJson);
                        }
                        MessageManager.getInstance(context).sendMessage(appMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For -999, only the async message carries img_type, error_no and the
                    // envelope's message; the other message carries funcNo alone.
                    if (-999 == defaultResults.errorCode()) {
                        JSONObject json = new JSONObject();
                        AppMessage appMessage = null;
                        try {


                            if (netData.optString("isUpload").equalsIgnoreCase("async")) {
                                json.put("funcNo", 60052);
                                json.put("img_type", netData.optString("img_type"));
                                json.put("error_no", -999);
                                json.put("error_info", defaultResults.errorMessage());
                                appMessage = new AppMessage(60052, json);
                            } else {
                                json.put("funcNo", 60050);
                                appMessage = new AppMessage(60050, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MessageManager.getInstance(context).sendMessage(appMessage);

                    } else {

                        // Every other code, including -120 and -119 from uploadTo, sends error_no
                        // 2 and then shows a long toast.
                        JSONObject json = new JSONObject();
                        AppMessage appMessage = null;
                        try {
                            if (netData.optString("isUpload").equalsIgnoreCase("async")) {
                                json.put("funcNo", 60052);
                                json.put("img_type", netData.optString("img_type"));
                                json.put("error_no", 2);
                                appMessage = new AppMessage(60052, json);
                            } else {
                                json.put("funcNo", 60050);
                                json.put("error_no", 2);
                                appMessage = new AppMessage(60050, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MessageManager.getInstance(context).sendMessage(appMessage);
                        try {
                            // The toast comes after the message has already been sent, and any
                            // failure to show it is only printed.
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
     * Returns a scheduler callback that runs the entire upload inside handler, taking the target
     * from the "url" field of netData. It then passes the result Bundle and uploadMessage's
     * callback to transferAction with code 1.
     */
    public com.android.thinkive.framework.compatible.CallBack.SchedulerCallBack uploadImage(final JSONObject netData, final String base64, final String picName) {

        return new com.android.thinkive.framework.compatible.CallBack.SchedulerCallBack() {
            @Override
            public void handler(MessageAction messageAction) {
                String UPLOAD_URL = netData.optString("url");
                HashMap<String, String> resultMap = NetCallBack.this.uploadTo(UPLOAD_URL, netData, null, base64, picName);
                Bundle bundle = new Bundle();
                // These two keys, "result" and "source", are the ones the uploadMessage callback
                // reads back.
                bundle.putString("result", resultMap.get("wrapped"));
                bundle.putString("source", resultMap.get("source"));
                messageAction.transferAction(1, bundle, NetCallBack.this.uploadMessage(netData));
            }
        };
    }
}
