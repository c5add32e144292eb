package com.android.thinkive.framework.util;

import android.text.TextUtils;

import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.util.security.SM4Util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Signs and encrypts request parameters, and decrypts encrypted replies.
 */
public class DataSignHelper {

    /**
     * The parameters to send for a bean that should be signed: its parameters (url-encoded when the
     * bean says so) plus "sign", the MD5 of "k1=v1&k2=v2&...&key=signKey" over the parameters in
     * key order.
     */
    public static HashMap<String, String> generateSignDataMap(RequestBean bean) {
        HashMap<String, String> params = bean.getParam() == null ? new HashMap<String, String>() : bean.getParam();
        if (bean.isEncodeURL()) {
            params = NetRequestUtil.urlEncodeParams(params);
        } else {
            params = new HashMap<String, String>(params);
        }
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            source.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        source.append("key=").append(bean.getSignKey() == null ? "" : bean.getSignKey());
        params.put("sign", EncryptUtil.encryptToMD5(source.toString()));
        return params;
    }

    /**
     * For the spring boot servers: when the bean should be encrypted, its parameters become
     * {data: SM4 of their JSON, request_id, encrypted: "true"}, signed in the headers with the
     * merchant key and an SM3 signature; the SM4 key is the first 16 hex digits of SM3(secret).
     */
    public static void springBootSecret(RequestBean request) {
        if (!request.isShouldEncrypt() && !request.isShouldSign() || TextUtils.isEmpty(request.getSpringBootSecret())) {
            return;
        }
        String secret = request.getSpringBootSecret();
        String dataValue = SM4Util.stringWithSM4EncryptString(sm4Key(secret),
                new JSONObject(request.getParam()).toString(), SM4Util.SM4Mode.ECB_Padding);
        HashMap<String, String> formMaps = new HashMap<String, String>();
        StringBuilder requestId = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            requestId.append(random.nextInt(10));
        }
        if (request.isShouldEncrypt()) {
            formMaps.put("data", dataValue);
            formMaps.put("request_id", requestId.toString());
            formMaps.put("encrypted", "true");
            request.setParam(formMaps);
        }
        String sign = "secret=" + secret + "data=" + dataValue + "request_id=" + formMaps.get("request_id") + "encrypted=true";
        HashMap<String, String> headers = request.getHeader();
        if (headers == null) {
            headers = new HashMap<String, String>();
            request.setHeader(headers);
        }
        headers.put("tk-trans-merchant-key", request.getSpringBootMerchantKey());
        headers.put("tk-trans-signature", SMSecurityUtil.SM3Digest(sign));
        request.setShouldEncrypt(false);
        request.setShouldSign(false);
    }

    /**
     * @param key  the spring boot secret
     * @param data Base64 of the SM4 (ECB, PKCS#7) encrypted text
     */
    public static String SM4DecryptString(String key, String data) {
        return SM4Util.stringWithSM4DecryptString(sm4Key(key), data, SM4Util.SM4Mode.ECB_Padding);
    }

    private static String sm4Key(String secret) {
        return SMSecurityUtil.SM3Digest(secret).substring(0, 16);
    }
}
