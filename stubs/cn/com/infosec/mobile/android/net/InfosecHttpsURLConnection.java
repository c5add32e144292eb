// Stand-in for the national-crypto SDK's SM-TLS connection (cn.com.infosec, not served by any
// registry). The SM-TLS stack is not here, so no connection of this type is ever made.
package cn.com.infosec.mobile.android.net;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class InfosecHttpsURLConnection extends HttpsURLConnection {

    protected InfosecHttpsURLConnection(URL url) {
        super(url);
    }

    public abstract void setTrustCert(String certPath);
}
