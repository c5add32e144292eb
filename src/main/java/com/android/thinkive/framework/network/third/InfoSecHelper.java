/*
 * Signs or encrypts request parameters through the TKInfoSecSdkManager singleton and builds HTTP
 * clients that trust that SDK's root certificate. businessSign joins the parameters as sorted
 * key=value pairs and signs them with the user certificate. businessEnvelopeSign picks an SDK
 * operation from the TKGMMode header and feeds it the parameters as JSON. Both report through
 * OnInfosecCallback once the SDK answers, so callers must wait for it before using the result.
 * getOkHttpClient caches one client, while getInfosecURLConnection opens a fresh connection on
 * every call.
 */
package com.android.thinkive.framework.network.third;

import android.text.TextUtils;

import cn.com.infosec.mobile.OkHttpHelper;
import cn.com.infosec.mobile.android.net.InfosecHttpsURLConnection;
import cn.com.infosec.mobile.android.net.InfosecURLStreamHandler;
import cn.com.infosec.mobile.android.result.Result;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.util.NetRequestUtil;
import com.jalvirex.framework.infosecsdk.TKInfoSecSdkManager;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class InfoSecHelper {
    /**
     * Single shared helper, created on the first getInstance call.
     */
    static InfoSecHelper instance;
    /**
     * Built on the first getOkHttpClient call and reused afterwards, including the fallback
     * client.
     */
    private OkHttpClient okHttpClient;

    /**
     * The outer check skips locking once the instance exists; the inner check stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static InfoSecHelper getInstance() {
        if (instance == null) {
            synchronized (InfoSecHelper.class) {
                if (instance == null) {
                    instance = new InfoSecHelper();
                }
            }
        }
        return instance;
    }

    public void businessSign(RequestBean requestBean, final OnInfosecCallback callback) {
        // Held as final so the asynchronous callback writes into the same header map the
        // RequestBean returned.
        final HashMap<String, String> header = requestBean.getHeader();
        HashMap<String, String> content = requestBean.getParam();
        if (content == null) {
            content = new HashMap<>();
        }
        // Example: params {b=2, a=1} sort to "a=1&b=2"; with no params an empty string is signed.
        List<String> keys = new ArrayList<>(content.keySet());
        StringBuilder paramBuilder = new StringBuilder();
        if (keys.size() > 0) {
            Collections.sort(keys);
            for (String key : keys) {
                // A null value is appended as the text "null".
                paramBuilder.append(key).append("=").append(content.get(key)).append("&");
            }
            // Drops the trailing '&'; this runs only when keys exist, so an empty builder is never
            // cut.
            paramBuilder = new StringBuilder(paramBuilder.substring(0, paramBuilder.length() - 1));
        }
        TKInfoSecSdkManager.getInstance().userCertSign(JalvirexInitializer.getInstance().getContext()
                , paramBuilder.toString(), new TKInfoSecSdkManager.InfosecCallBack() {
                    @Override
                    public void onCallBack(Result result) {
                        // Only a "000000" result is stored in the shared request header as
                        // GMSignResult. The callback below reports the SDK's result code,
                        // with the SDK's description as its text.
                        if (TextUtils.equals("000000", result.getResultID())) {
                            header.put("GMSignResult", result.getResultDesc());
                        }
                        if (callback != null) {
                            callback.onCallback(result.getResultID(), result.getResultDesc());
                        }
                    }
                });
    }

    /**
     * 请求参数国密加密加签数据整合
     *
     * @param requestBean 请求数据
     * @param callback    回调
     */
    public void businessEnvelopeSign(RequestBean requestBean, final OnInfosecCallback callback) {
        // A missing or empty mode becomes "0", which reaches the default branch below.
        String gmMode = (String) requestBean.getHeader().get("TKGMMode");
        if (TextUtils.isEmpty(gmMode)) {
            gmMode = "0";
        }
        HashMap<String, String> content = requestBean.getParam();
        if (content == null) {
            content = new HashMap<>();
        }
        String params;
        // A value under "@@S" is signed as given, skipping both decoding and JSON conversion.
        if (content.containsKey("@@S")) {
            params = content.get("@@S");
        } else {
            // Modes 1 to 3 with URL-encoded params are decoded first, so the JSON carries decoded
            // values.
            if (("2".equals(gmMode) || "3".equals(gmMode)
                    || "1".equals(gmMode)) && requestBean.isEncodeURL()) {
                content = NetRequestUtil.urlDecoderParams(content);
            }
            // Example: {a=1} becomes {"a":"1"}.
            params = String.valueOf(new JSONObject(content));
        }
        // Each mode forwards the SDK's resultID and description unchanged; unlike businessSign, no
        // branch writes to the header.
        switch (gmMode) {
            case "2":     // 非对称加密加签
                TKInfoSecSdkManager.getInstance().makeEnvelope(JalvirexInitializer.getInstance().getContext()
                        , params, new TKInfoSecSdkManager.InfosecCallBack() {
                            @Override
                            public void onCallBack(Result result) {
                                if (callback != null) {
                                    callback.onCallback(result.getResultID(), result.getResultDesc());
                                }
                            }
                        });
                break;

            case "1":        // 仅数字签名
                TKInfoSecSdkManager.getInstance().userCertSign(JalvirexInitializer.getInstance().getContext()
                        , params, new TKInfoSecSdkManager.InfosecCallBack() {
                            @Override
                            public void onCallBack(Result result) {
                                if (callback != null) {
                                    callback.onCallback(result.getResultID(), result.getResultDesc());
                                }
                            }
                        });
                break;

            case "3":  // 非对称加密加签，签名证书需PIN
                TKInfoSecSdkManager.getInstance().makeEnvelopeWithSignCertPin(JalvirexInitializer.getInstance().getContext()
                        , params, new TKInfoSecSdkManager.InfosecCallBack() {
                            @Override
                            public void onCallBack(Result result) {
                                if (callback != null) {
                                    callback.onCallback(result.getResultID(), result.getResultDesc());
                                }
                            }
                        });
                break;

            // Any unlisted mode, including the default "0", reports "999999" without calling the
            // SDK.
            default:
                if (callback != null) {
                    callback.onCallback("999999", "未设置国密加密加签模式");
                }
                break;
        }
    }

    /**
     * Receives the SDK result code and its description, or the local error pair from
     * businessEnvelopeSign.
     */
    public interface OnInfosecCallback {
        void onCallback(String resultID, String resultDesc);
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        // If building the trusting client throws, a plain OkHttpClient without the SDK root
        // certificate is cached instead, so later calls do not retry.
        try {
            okHttpClient = new OkHttpHelper()
                    .trustCerts(new String[]{TKInfoSecSdkManager.getInstance().getRootCert()})
                    .createBuilder().build();
        } catch (Exception e) {
            e.printStackTrace();
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Returns null when the opened connection is not an InfosecHttpsURLConnection; otherwise it
     * trusts the certificate at the SDK's root path.
     */
    public InfosecHttpsURLConnection getInfosecURLConnection(URL url) {
        try {
            URLConnection connection = new InfosecURLStreamHandler().openConnection(url);
            InfosecHttpsURLConnection infosecHttpsURLConnection = null;
            if (connection instanceof InfosecHttpsURLConnection) {
                infosecHttpsURLConnection = (InfosecHttpsURLConnection) connection;
                //设置信任证书
                infosecHttpsURLConnection.setTrustCert(TKInfoSecSdkManager.getInstance().getRootCertPath());
            }
            return infosecHttpsURLConnection;
        } catch (Throwable throwable) {
            throw new RuntimeException("请检查是否有成功初始化信安SDK。message:" + throwable.getMessage());
        }
    }
}
