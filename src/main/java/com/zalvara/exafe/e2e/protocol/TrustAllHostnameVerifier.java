/*
 * Hands hostname checks to the platform's default HttpsURLConnection verifier, captured once when
 * the class loads, so results match that default.
 */
package com.zalvara.exafe.e2e.protocol;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String urlHostName, SSLSession session) {
		return PLATFORM_VERIFIER.verify(urlHostName, session);
	}
}
