/*
 * Uploads a local file as a multipart POST through OkHttpUtils and copies cookie strings into the
 * shared client's cookie store. getInstance creates a single helper and, the first time only,
 * installs an OkHttpClient with 30-second timeouts, logging and user-agent interceptors and an
 * in-memory cookie jar. syncCookies depends on that jar: it adds cookies only when the client's
 * jar is a CookieJarImpl. doFileUploadWithOkHttp takes its file, name, field key and URL from a
 * parameter map.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.okhttp.OkHttpUtils;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.okhttp.cookie.CookieJarImpl;
import com.jalvirex.fxc.open.base.okhttp.cookie.store.MemoryCookieStore;
import com.jalvirex.fxc.open.base.okhttp.interceptor.UserAgentInterceptor;
import com.jalvirex.fxc.open.base.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class FileUploadHelper {

    private static FileUploadHelper mHelper = null;
    private Context mContext = null;

    public static final String FILE_UPLOAD_KEY = "fileUploadKey";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_UPLOAD_URL = "fileUploadUrl";

    /**
     * Later calls return the first instance and ignore the context passed, so the first caller's
     * context is the one used for tips.
     */
    public static FileUploadHelper getInstance(Context context){
        if (mHelper == null){
            mHelper = new FileUploadHelper(context);
            initOkHttpclient();
        }

        return mHelper;
    }

    private FileUploadHelper(Context context){
        mContext = context;
    }

    /**
     * The params map must contain FILE_PATH; a missing file shows a tip and returns without
     * calling the callback.
     */
    public void doFileUploadWithOkHttp(Map<String, String> params, StringCallback stringCallback){
        //上传文件映射关系
        String key = params.get(FILE_UPLOAD_KEY);
        //上传文件名称
        String fileName = params.get(FILE_NAME);
        //本地文件路径
        String filePath = params.get(FILE_PATH);
        //上传url
        String url = params.get(FILE_UPLOAD_URL);

        File file = new File(filePath);
        if(!file.exists()){
            Common.tips(mContext, "上传的文件实体不存在！");
            return;
        }
        // The whole map, including the four control keys, is sent as form fields alongside the
        // file part named by key.
        OkHttpUtils.post().addFile(key,fileName,file)
                .url(url)
                .params(params)
                .build().execute(stringCallback);


    }
    /**
     * Runs once, from the first getInstance call, and replaces the client used by every
     * OkHttpUtils request.
     */
    private static void initOkHttpclient() {

        // cookie 管理jar
        CookieJar memoryCookieStore = new CookieJarImpl(new MemoryCookieStore());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("TKOpen"))
                .addNetworkInterceptor(new UserAgentInterceptor())
                .cookieJar(memoryCookieStore)
                .build();

        OkHttpUtils.initClient(okHttpClient);

    }
    /**
     * Does nothing for an empty or null cookie string. The cookies are stored against the given
     * URL, so later requests to it send them through the jar.
     */
    public void syncCookies(final String cookieStr, String url) {
        final String serverUrl = url;
        android.util.Log.e("asos","serverUrl == " + serverUrl);
        if (!TextUtils.isEmpty(cookieStr) ) {
            final HttpUrl httpUrl = HttpUrl.parse(serverUrl);
            MyLogger.e(httpUrl.toString());

            CookieJar cookieJar = OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
            if (cookieJar instanceof CookieJarImpl) {
                // Assumes the jar's store is a MemoryCookieStore, as set up in initOkHttpclient.
                MemoryCookieStore memcookieStore = (MemoryCookieStore) ((CookieJarImpl) cookieJar).getCookieStore();

                List<Cookie> cookies = assembleMyCookies(httpUrl, cookieStr);

                memcookieStore.add(httpUrl, cookies);
            }
        }
    }

    /**
     * Each segment split on ";" is parsed as its own cookie, so "a=1; b=2" yields two cookies.
     * Segments that Cookie.parse rejects are skipped.
     */
    private List<Cookie> assembleMyCookies(HttpUrl httpUrl, final String cookieStr) {

        List<Cookie> cookies = new ArrayList<Cookie>();

        String[] singleCookies = cookieStr.split(";");

        for (int index = 0; index < singleCookies.length; index++) {
            String cookieString = singleCookies[index];

            MyLogger.e("cookieField == " + cookieString);

            Cookie cookie = Cookie.parse(httpUrl, cookieString);
            if (cookie == null) {
                continue;
            }
            MyLogger.e("cookie toString():" + cookie.toString());


            cookies.add(cookie);
            MyLogger.e(cookie.toString());

        }

        return cookies;
    }
}
