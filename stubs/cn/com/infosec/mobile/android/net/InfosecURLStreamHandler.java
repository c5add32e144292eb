// Stand-in for the national-crypto SDK's URL handler (cn.com.infosec, not served by any
// registry). Without its SM-TLS stack it opens the platform's own connection for the url.
package cn.com.infosec.mobile.android.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class InfosecURLStreamHandler extends URLStreamHandler {

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return new URL(url.toExternalForm()).openConnection();
    }
}
