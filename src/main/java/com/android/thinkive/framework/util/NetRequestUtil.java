/*
 * Static helpers carry a request through its lifecycle. Before sending, they prepare parameters:
 * URL encoding, signing through DataSignHelper, or a JSON "@@S" field. They also build GET URLs
 * and load the cached cookie into headers. After the response, they merge and store Set-Cookie
 * values, turn the body bytes into text (gzip is detected from the first two bytes) and decrypt it
 * when a response header asks for it. Cookies pass between calls only through COOKIE_KEY in
 * MemoryStorage and HttpService.sCookieMap, so saveSessionCookie must run on one response before
 * loadCacheCookie can send that cookie on the next request.
 */
package com.android.thinkive.framework.util;

import android.text.TextUtils;

import com.android.thinkive.framework.network.NetContentType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.http.CookieUtils;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.storage.IStorage;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Description: 网络请求数据转换处理工具
 */
public class NetRequestUtil {


    /**
     * Serves as both the MemoryStorage key and the HttpService.sCookieMap key, so reassigning it
     * moves where cookies are written and read.
     */
    public static String COOKIE_KEY = "Cookie";//固定cookie的key

    /**
     * The gzip magic bytes 1F 8B, read as one big-endian value by getShort.
     */
    protected static final int GZIP_RESPONSE_BODY_HEADER = 0x1F8B;


    /**
     * 为请求参数添加springboot相关的安全参数，交给 DataSignHelper 处理
     *
     * @param requestBean
     */
    public static void updateJalvirexSpringParams(RequestBean requestBean) {
        if (requestBean != null) {
            //不编码
            requestBean.setEncodeURL(false);
            DataSignHelper.springBootSecret(requestBean);
        }
    }

    /**
     * 给网络请求参数添加额外处理：
     * 1. 需要时对参数值进行URL编码
     * 2. 需要时添加签名字段
     *
     * @param bean
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> updateJalvirexParams(RequestBean bean) {

        HashMap<String, String> nodifyParams;//处理后的入参map

        HashMap<String, String> originParams = new HashMap<String, String>();//原始入参map
        // With a null bean, the method returns an empty map.
        if (bean != null) {
            originParams = bean.getParam();
        }

        //运行URL编码的，就对Value-url编码
        if (bean != null && bean.isEncodeURL()) {
            originParams = urlEncodeParams(originParams);
        }
        nodifyParams = originParams;

        // 应该签名的情况，通过 DataSignHelper 生成带签名的新参数map
        if (bean != null && bean.isShouldSign()) {
            // When signing, the result is built from the bean alone, so any URL encoding done just
            // above is not in the returned map.
            nodifyParams = DataSignHelper.generateSignDataMap(bean);
        }

        return nodifyParams;
    }

    /**
     * 自定义Url编码key=value的方法
     *
     * @param params
     */
    public static HashMap<String, String> urlEncodeParams(HashMap<String, String> params) {

        HashMap<String, String> finalParams = new HashMap<String, String>();
        try {
            // A null map makes keySet throw inside the try, which yields an empty map. Values are
            // encoded as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c". Null values are kept as
            // null.
            for (String key : params.keySet()) {
                String value = params.get(key);

                if (value != null) {
                    value = URLEncoder.encode(value, "utf-8");
                }
                finalParams.put(key, value);
            }
        } catch (Exception e) {

        }

        return finalParams;
    }

    /**
     * 自定义Urldecoder解码key=value的方法
     *
     * @param params
     */
    public static HashMap<String, String> urlDecoderParams(HashMap<String, String> params) {
        HashMap<String, String> finalParams = new HashMap<String, String>();
        try {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) {
                    // A malformed escape such as "%G1" throws here, and the catch returns only the
                    // keys already copied. "+" decodes to a space.
                    value = URLDecoder.decode(value, "utf-8");
                }
                finalParams.put(key, value);
            }
        } catch (Exception e) {

        }
        return finalParams;
    }

    public static String buildGetRequestUrlFormat(String host, HashMap<String, String> postParams) {

        Iterator entries = postParams.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        sb.append(host);

        if (!host.substring(host.length() - 1).equals("?")) {
            if (host.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
        }
        while (entries.hasNext()) {

            Map.Entry entry = (Map.Entry) entries.next();

            String key;
            String value;

            try {
                key = URLEncoder.encode((String) entry.getKey(), "utf-8");
                // Keys already present in the host's query are skipped. With host "...?id=5", a
                // param "id" is not added again. The check uses the encoded key and looks only at
                // host, not at pairs appended in this loop.
                if (!host.contains("?" + key + "=") && !host.contains("&" + key + "=")) {
                    if (entry.getValue() != null) {
                        value = URLEncoder.encode((String) entry.getValue(), "utf-8");
                    } else {
                        // A null value still emits the key, giving "key=".
                        value = "";
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String requestUrl = sb.toString();

        // Trims the final separator. With host "h?x=1" and no params, the "&" appended above is
        // removed and the host comes back unchanged.
        if (requestUrl.endsWith("&")) {
            requestUrl = sb.substring(0, sb.length() - 1);
        }
        return requestUrl;
    }

    /**
     * JSON 上送时设置请求头，并把全部参数序列化后放入 "@@S" 字段
     */
    public static void jsonContentType(RequestBean bean) {

        // For any other content type, neither headers nor params are touched.
        if (bean.getNetContentType() == NetContentType.JSON) {

            HashMap<String, String> header = bean.getHeader();
            if (header == null) {
                header = new HashMap<String, String>();
            }
            header.put("Content-Type", "application/json");
            header.put("accept", "application/json");
            bean.setHeader(header);

            HashMap<String, String> param = bean.getParam();
            JSONObject object = new JSONObject(param);
            // The JSON is taken before "@@S" is inserted, so on a first call the field does not
            // contain itself. The bean's param map is changed in place.
            param.put("@@S", object.toString());
        }
    }


    /**
     * 从本地内存加载Cookie 到 请求header 中
     * @param headers
     */
    public static void loadCacheCookie(Map<String, String> headers) {
        // A fresh MemoryStorage is created, as in saveSessionCookie; the two methods meet only
        // through COOKIE_KEY.
        MemoryStorage memoryStorage = new MemoryStorage();
        String sessionCookie = memoryStorage.loadData(COOKIE_KEY);
        if (!TextUtils.isEmpty(sessionCookie)) {
            if (sessionCookie.contains("&&")) {
                // Stored cookies use "&&" between pairs. They are turned into header form, e.g.
                // "a=1&&b=2" becomes "a=1; b=2".
                sessionCookie = sessionCookie.replaceAll("&&", "; ");
            }
            Log.d("add session full cookie to header: " + sessionCookie);
            // Overwrites any Cookie header the caller already put in headers.
            headers.put("Cookie", sessionCookie);
        }
    }

    /**
     * 保存请求服务器响应的cookie
     *
     * @param requestBean 请求RequestBean
     * @param responseHeaderMap 响应头
     */
    public static void saveSessionCookie(RequestBean requestBean, Map<String, String> responseHeaderMap) {
        if (responseHeaderMap == null) {
            return;
        }

        IStorage memoryStorage = new MemoryStorage();
        if (responseHeaderMap.containsKey("Set-Cookie")) {
            String oriCookie = responseHeaderMap.get("Set-Cookie");
            // 重定向请求直接保存原始 cookie
            if (requestBean != null && requestBean.isShouldRedirect()) {
                // Redirect requests store the raw Set-Cookie value and bypass both the merge and
                // sCookieMap.
                memoryStorage.saveData(COOKIE_KEY, oriCookie);
            } else {
                // cookie 存取处理
                LinkedHashMap<String, String> cookieMap = CookieUtils.formatCookieStrToMap(HttpService.sCookieMap.get(COOKIE_KEY), oriCookie);
                HttpService.sCookieMap.put(NetRequestUtil.COOKIE_KEY, cookieMap);// 本类缓存
                String fullCookieStr = CookieUtils.formatCookieMapToStr(cookieMap);
                com.android.thinkive.framework.util.Log.d("save http header full cookie = " + fullCookieStr + " ----- 原始 cookie = " + oriCookie);
                memoryStorage.saveData(COOKIE_KEY, fullCookieStr);
            }
        }
    }

    private static int getShort(byte[] data) {
        // Combines the first two bytes big-endian: 0x1F << 8 | 0x8B gives 0x1F8B. A negative first
        // byte sign-extends to a negative int, which never matches. data needs at least two bytes.
        return (data[0] << 8) | data[1] & 0xFF;
    }


    /**
     * 获取网络请求返回的正确字符串，同时进行响应文件解压缩处理
     *
     * @param data
     * @param responseHeaderMap
     */
    public static String getRealString(byte[] data, Map<String, String> responseHeaderMap) {
        byte[] head = new byte[2];
        head[0] = data[0];
        head[1] = data[1];
        // Runs before the try, so a body shorter than two bytes throws to the caller.
        int headerData = getShort(data);
        // Gzip 压缩
        boolean isGzip = headerData == GZIP_RESPONSE_BODY_HEADER;
        StringBuilder resultStringBuilder = new StringBuilder();
        try {
            // 原始字符串参数
            if (!isGzip) {
                // The charset comes from the Content-Type header, with UTF-8 as the fallback.
                String parsed = new String(data, HttpHeaderParser.parseCharset(responseHeaderMap, "utf-8"));
                return parsed;
            } else {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                InputStream gzipInputStream = new GZIPInputStream(bis);
                // readLine drops line terminators, so the decompressed text is joined with no line
                // breaks. No charset is given, so the platform default decodes it.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzipInputStream), 1024);
                String line = bufferedReader.readLine();
                while (line != null) {
                    resultStringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
                gzipInputStream.close();
                bufferedReader.close();
            }
        } catch (Exception e) {
            // On failure, the text gathered so far is returned; a failed plain decode returns an
            // empty string.
            e.printStackTrace();
        }
        return resultStringBuilder.toString();
    }

    public static String getDecryptString(RequestBean bean, String responseString, Map<String, String> responseHeaderMap) {
        // Decrypts only when the header value is exactly "true". The key is looked up as written,
        // and a null header map throws. The bean's springBoot secret is used as the key.
        if ("true".equals(responseHeaderMap.get("tk-encrypt-response"))) {
            String decryptedmsg = DataSignHelper.SM4DecryptString(bean.getSpringBootSecret(), responseString);
            return decryptedmsg;
        }
        return responseString;
    }

}
