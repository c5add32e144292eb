// Stand-in for the national-crypto (SM) SDK's OkHttp helper (cn.com.infosec, not served by any
// registry). Its SM-TLS stack is not here: the builder is a plain OkHttp one, with the platform's
// trust.
package cn.com.infosec.mobile;

import okhttp3.OkHttpClient;

public class OkHttpHelper {

    /** The certificates would be trusted by the SM-TLS stack, which is not here. */
    public OkHttpHelper trustCerts(String[] certs) {
        return this;
    }

    public OkHttpClient.Builder createBuilder() {
        return new OkHttpClient.Builder();
    }
}
