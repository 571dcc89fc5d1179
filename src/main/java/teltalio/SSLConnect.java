/*
 * Creates HTTPS connections with given connect and read timeouts and a host-name check that defers
 * to the platform's default verifier.
 */
package teltalio;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SSLConnect {

    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Returns an unconnected HttpsURLConnection and leaves the request method and headers to the
     * caller. A malformed URL or a failure opening the connection is logged and yields null, while
     * a non-HTTPS URL fails the cast with ClassCastException.
     */
    public HttpsURLConnection postHttps(String getUrl, int timeout, int readTimeout) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(getUrl);

            conn = (HttpsURLConnection)url.openConnection();
            conn.setHostnameVerifier(hostnameVerifier);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(readTimeout);

            return conn;

        }catch (MalformedURLException e) {
            Log.d("test", "SSLConnect [MalformedURLException ERROR] : "+e.toString());
            e.printStackTrace();
        }catch (IOException e){
            Log.d("test", "SSLConnect [IOException ERROR] : "+e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
