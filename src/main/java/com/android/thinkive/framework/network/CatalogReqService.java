package com.android.thinkive.framework.network;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.CatalogBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.util.HashMap;

import org.json.JSONObject;

public class CatalogReqService {

    private String catalogName;
    /**
     * Stays null if the constructor throws; addParam then drops values, and request() swaps in an
     * empty map before sending.
     */
    private HashMap<String, String> mParams;

    private static final String UPDATE_URL_PRE_HTTP = "http://";
    private static final String UPDATE_URL_PRE_HTTPS = "https://";
    private static final String UPDATE_URL_PRE_SOCKET = "socket://";
    private static final String UPDATE_URL_PRE_SEVER = "server://";

    private CatalogReqService(String catalogName) {
        this.catalogName = catalogName;
        try {
            TKNetReqParams params = TKNetReqParams.getInstance();
            params.initGrayControlParam(null, null);
            // Without a signed privacy agreement the device fields are overwritten with empty
            // strings rather than removed, so the keys are still sent.
            if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
                params.put("device_os_version", "");
                params.put("device_os_sdk_code", "");
                params.put("phone_num", "");
                params.put("device_network_type", "");
                params.put("device_network_operator", "");
            }
            mParams = params.get();
        } catch (Exception e) {
        }
    }

    public static CatalogReqService with(String catalogName) {
        return new CatalogReqService(catalogName);
    }


    public CatalogReqService addParam(String key, String value) {
        if (null != mParams) {
            mParams.put(key, value);
        }
        return this;
    }

    /**
     * Written before sending, so it replaces any "funcNo" added earlier with addParam.
     */
    public void request(String funcNo, ResponseListener<JSONObject> resultListener) {
        if (null != mParams) {
            mParams.put("funcNo", funcNo);
        }
        request(resultListener);
    }

    public void request(ResponseListener<JSONObject> resultListener) {
        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig(catalogName, "url");
        // On these early returns the listener is never called, so a caller gets no callback at
        // all.
        if (catalogBean == null) {
            return;
        }
        String url = catalogBean.getValue();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestBean requestBean;
        if (url.startsWith(UPDATE_URL_PRE_HTTP) || url.startsWith(UPDATE_URL_PRE_HTTPS)) {
            HttpRequestBean httpRequestBean = new HttpRequestBean();
            httpRequestBean.setRequestMethod(RequestMethod.POST);
            httpRequestBean.setProtocolType(ProtocolType.HTTP);
            httpRequestBean.setUrlAddress(url);
            httpRequestBean.setReTryCount(0);
            requestBean = httpRequestBean;

        } else if (url.startsWith(UPDATE_URL_PRE_SOCKET)) {
            String urlName;
            String companyId = "JALVIREX";
            String systemId = "COMMBUS";

            // Query pairs are split on "&" and "=". A pair without "=" is skipped, and "a=" gives
            // an empty value.
            if (url.contains("?")) {
                urlName = url.substring(UPDATE_URL_PRE_SOCKET.length(), url.indexOf("?"));

                String params = url.substring(url.indexOf("?") + 1, url.length());
                if (!TextUtils.isEmpty(params)) {
                    // split drops trailing empty strings, so the added "&" and any "&&" produce no
                    // empty entries to handle.
                    String[] keyValue = (params + "&").split("&");

                    for (String str : keyValue) {
                        if (str.contains("=")) {
                            // The -1 limit keeps the trailing empty string, so "a=" yields ["a",
                            // ""] and kv[1] exists; "a=b=c" keeps only "b" as the value.
                            String[] kv = str.split("=", -1);
                            if (!TextUtils.isEmpty(kv[0])) {
                                // companyId and systemId go to the socket header instead of the
                                // parameters, overriding the defaults "JALVIREX" and "COMMBUS".
                                // Every other pair becomes a request parameter.
                                switch (kv[0]) {
                                    case "companyId":
                                        companyId = kv[1];
                                        break;
                                    case "systemId":
                                        systemId = kv[1];
                                        break;
                                    default:
                                        // Goes through addParam, so it lands in the shared mParams
                                        // and can overwrite seeded parameters of the same name.
                                        addParam(kv[0], kv[1]);
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {
                urlName = url.substring(UPDATE_URL_PRE_SOCKET.length());
            }

            SocketRequestBean socketRequestBean = new SocketRequestBean();
            socketRequestBean.setProtocolType(ProtocolType.SOCKET);

            HashMap<String, String> header = new HashMap<>();
            header.put("companyId", companyId);
            header.put("systemId", systemId);
            // Every socket request carries this fixed msgType, and no query pair can change it.
            header.put("msgType", "3");
            socketRequestBean.setHeader(header);

            socketRequestBean.setUrlName(urlName);
            socketRequestBean.setSocketType(SocketType.TK_SOCKET);
            requestBean = socketRequestBean;

        } else if (url.startsWith(UPDATE_URL_PRE_SEVER)) {
            String newUrl;
            if (url.contains("?")) {
                newUrl = url.substring(UPDATE_URL_PRE_SEVER.length(), url.indexOf("?"));
            } else {
                newUrl = url.substring(UPDATE_URL_PRE_SEVER.length());
            }
            requestBean = new RequestBean();
            requestBean.setProtocolType(ProtocolType.HTTP);
            requestBean.setUrlName(newUrl);

        } else {
            return;
        }

        /*公共参数*/
        if (null == mParams) {
            // Covers a constructor that failed, so the bean always gets a non-null parameter map.
            mParams = new HashMap<>();
        }
        requestBean.setParam(mParams);
        NetWorkService.getInstance().request(requestBean, resultListener);
    }
}
