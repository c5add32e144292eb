package com.android.thinkive.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.thinkive.framework.config.TestConfig;
import com.android.thinkive.framework.network.http.TKVolleyError;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class NetWorkServiceTest {
    private HttpServer server;
    private String base;

    /** What the listener got: the reply or the error. */
    private static class Result implements ResponseListener<JSONObject> {
        JSONObject response;
        Exception error;

        public void onResponse(JSONObject r) { response = r; }

        public void onErrorResponse(Exception e) { error = e; }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && response == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Answers {"error_no":"0","results":[{"body":..,"cookie":..}]}, setting a cookie. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            JSONObject row = new JSONObject();
            try {
                row.put("body", body).put("cookie", String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                ex.getResponseHeaders().add("Set-Cookie", "tok=9; Path=/");
                reply(ex, 200, new JSONObject().put("error_no", "0").put("results", new org.json.JSONArray().put(row)).toString().getBytes("UTF-8"));
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        server.createContext("/fail", ex -> reply(ex, 500, "down".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void jsonRequestIsSignedEncodedCarriesTheCookieAndErrorsReachTheListener() throws Exception {
        TestConfig.load("<group name=\"system\"><item name=\"shouldSign\" value=\"true\"/><item name=\"signKey\" value=\"k1\"/></group>"
                + "<group name=\"address\"><item name=\"svc\" value=\"" + base + "/echo\"/><item name=\"bad\" value=\"" + base + "/fail\"/></group>");
        new MemoryStorage().saveData("Cookie", "sid=1&&u=2");
        RequestBean bean = new RequestBean();
        bean.setUrlName("svc");
        HashMap<String, String> param = new HashMap<>();
        param.put("name", "a b&c");
        bean.setParam(param);
        Result result = new Result();
        NetWorkService.getInstance().request(bean, result);
        JSONObject row = result.await().response.getJSONArray("results").getJSONObject(0);

        String sign = EncryptUtil.encryptToMD5("name=a+b%26c&key=k1");
        assertEquals("name=a+b%26c&sign=" + sign, sortPairs(row.getString("body")));
        assertEquals("sid=1; u=2", row.getString("cookie"));
        assertTrue(new MemoryStorage().loadData("Cookie").contains("tok=9"));

        RequestBean bad = new RequestBean();
        bad.setUrlName("bad");
        bad.setParam(new HashMap<String, String>());
        Result failed = new Result();
        NetWorkService.getInstance().request(bad, failed);
        assertEquals("-100001", ((TKVolleyError) failed.await().error).getErrorNo());
    }

    private static String sortPairs(String body) {
        String[] pairs = body.split("&");
        java.util.Arrays.sort(pairs);
        return String.join("&", pairs);
    }

    @Test
    public void encryptedGzipReplyIsUnpackedAndDecrypted() throws Exception {
        final String secret = "s3cret";
        server.createContext("/sm4", ex -> {
            try {
                ex.getResponseHeaders().add("tk-encrypt-response", "true");
                reply(ex, 200, gzip(sm4(secret, "{\"error_no\":\"0\",\"results\":[{\"v\":\"plain-42\"}]}")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TestConfig.load("<group name=\"address\"><item name=\"enc\" value=\"" + base + "/sm4\"/></group>");
        RequestBean bean = new RequestBean();
        bean.setShouldSign(false);
        bean.setUrlName("enc");
        bean.setSpringBootSecret(secret);
        bean.setParam(new HashMap<String, String>());
        Result result = new Result();
        NetWorkService.getInstance().request(bean, result);
        assertEquals("plain-42", result.await().response.getJSONArray("results").getJSONObject(0).getString("v"));
    }

    /** Base64 of SM4/ECB/PKCS7 under the first 16 hex digits of SM3(secret). */
    private static byte[] sm4(String secret, String text) throws Exception {
        SM3Digest sm3 = new SM3Digest();
        byte[] in = secret.getBytes("UTF-8"), digest = new byte[32];
        sm3.update(in, 0, in.length);
        sm3.doFinal(digest, 0);
        String key = String.format("%064x", new java.math.BigInteger(1, digest)).substring(0, 16);
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "SM4"));
        return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static byte[] gzip(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void catalogRequestResolvesTheCatalogUrlAndDeliversTheReply() throws Exception {
        TestConfig.load("<group name=\"system\"><item name=\"shouldSign\" value=\"false\"/></group>"
                + "<catalog name=\"upgrade\"><item name=\"url\" value=\"" + base + "/echo\"/></catalog>");
        Result result = new Result();
        CatalogReqService.with("upgrade").addParam("v", "1.2").request("1108001", result);
        String body = result.await().response.getJSONArray("results").getJSONObject(0).getString("body");
        assertTrue(body, ("&" + body + "&").contains("&funcNo=1108001&"));
        assertTrue(body, ("&" + body + "&").contains("&v=1.2&"));
        assertTrue(body, ("&" + body + "&").contains("&device_os_sdk_code=35&"));
    }

    @Test
    public void multipartUploadPostsFilesAndFieldsWithTheCookie() throws Exception {
        new MemoryStorage().saveData("Cookie", "sid=7");
        HashMap<String, org.apache.http.entity.mime.content.ContentBody> files = new HashMap<>();
        files.put("photo", new org.apache.http.entity.mime.content.ByteArrayBody("JPEGDATA".getBytes(), "a.jpg"));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("user", "u1");
        Result result = new Result();
        com.android.thinkive.framework.network.http.HttpService.getInstance().multiPartRequest(base + "/echo", files, fields, 5000, 0, result);
        JSONObject row = result.await().response.getJSONArray("results").getJSONObject(0);
        String body = row.getString("body");
        assertTrue(body, body.contains("name=\"photo\"; filename=\"a.jpg\"") && body.contains("JPEGDATA"));
        assertTrue(body, body.contains("name=\"user\"") && body.contains("u1"));
        assertEquals("sid=7", row.getString("cookie"));
    }

    @Test
    public void cachedRequestIsAnsweredFromTheCacheAndThenFromTheServer() throws Exception {
        final int[] hits = {0};
        server.createContext("/count", ex -> reply(ex, 200, ("{\"n\":" + (++hits[0]) + "}").getBytes()));
        TestConfig.load("<group name=\"address\"><item name=\"cnt\" value=\"" + base + "/count\"/></group>");
        final java.util.List<Integer> got = new java.util.ArrayList<>();
        for (int round = 1; round <= 2; round++) {
            RequestBean bean = new RequestBean();
            bean.setShouldSign(false);
            bean.setUrlName("cnt");
            bean.setParam(new HashMap<String, String>());
            bean.setShouldCache(true, 60000);
            NetWorkService.getInstance().request(bean, new ResponseListener<JSONObject>() {
                public void onResponse(JSONObject r) { got.add(r.optInt("n")); }

                public void onErrorResponse(Exception e) { got.add(-1); }
            });
            for (int i = 0; i < 500 && got.size() < 2 * round - 1; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        assertEquals(java.util.Arrays.asList(1, 1, 2), got);
    }

    @Test
    public void aConnectivityChangeTellsTheListenersTheNewStateNoNetworkIncluded() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        final java.util.List<NetWorkState> got = new java.util.ArrayList<>();
        NetworkChangedManager.OnNetChangeListener listener = got::add;
        NetworkChangedManager.getInstance().addChangedListener(listener);
        for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[]{NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.DetailedState.CONNECTED}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        NetworkChangedManager.getInstance().getChangedListeners().remove(listener);
        assertEquals(java.util.Arrays.asList(NetWorkState.NET_WORK_NO, NetWorkState.NET_WORK_WIFI), got);
    }
}
