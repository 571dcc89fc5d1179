/*
 * Sends form-encoded parameters to a URL by HTTP POST and returns the reply body as one trimmed
 * string. requestServer checks the license, opens the connection and writes the query built by
 * buildQuery. It then reads the success stream or, for other status codes, the error stream.
 * Network failures are logged rather than thrown, and any path that ends with a blank body becomes
 * error 1105. Without a valid license no request is made and an empty string is returned.
 */
package com.zalvara.exafe.e2e.protocol;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ProtocolManager {

	private static final String CHARSET = "UTF-8";

	/**
	 * Joins URL-encoded key=value pairs with & in the map's iteration order; {a:"x y", b:"1&2"}
	 * gives a=x+y&b=1%262, and a null map gives an empty string.
	 */
	private static String buildQuery(final Map<String, String> params) {
		StringBuffer query = null;

		try {
			query = new StringBuffer();
			boolean first = true;
			if(params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (first) first = false;
					else query.append("&");
					query.append(URLEncoder.encode(entry.getKey(), CHARSET));
					query.append("=");
					query.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// The buffer already exists at this point, so an encoding failure returns whatever
			// pairs were appended before it.
			LogManager.printStackTrace(e);
		}

		return query.toString();
	}

	public static String requestServer(final Context context, final String requestUrl, final Map<String, String> param, final int timeout) throws ExafeException {
		String responseStr = "";

		boolean isLicensed = LicenseManager.isLicenseValid();
		if(isLicensed) {
			HttpURLConnection conn = null;
			BufferedWriter writer = null;
			BufferedReader reader = null;
			try {
				if(!securityUtil.isNotBlank(requestUrl)) {
					throw new ExafeException(context, 1202, ErrorHandler.getErrorMessage(1202));
				}
				conn = (HttpURLConnection)new URL(requestUrl).openConnection();

				// Both timeouts are in milliseconds, and 0 means wait indefinitely.
				conn.setReadTimeout(timeout);
				conn.setConnectTimeout(timeout);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), CHARSET));
				writer.write(buildQuery(param));
				writer.flush();
				// A non-200 reply with no error stream leaves reader null, so the loop below is
				// skipped and the body stays empty.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));
				} else if (conn.getErrorStream() != null) {
					reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), CHARSET));
				}
				StringBuffer response = new StringBuffer();
				String line;
				// readLine drops line terminators, so a multi-line body is joined with no
				// separators.
				while(reader != null && (line = reader.readLine()) != null) {
					response.append(line);
				}
				responseStr = response.toString().trim();
			} catch(MalformedURLException e2eException) {
				LogManager.printStackTrace(e2eException);
			} catch (IOException e2eException) {
				LogManager.printStackTrace(e2eException);
			} finally {
				// Each close has its own try so that one failure does not skip the others.
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2eException) {
						LogManager.printStackTrace(e2eException);
					}
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e2eException) {
						LogManager.printStackTrace(e2eException);
					}
				}
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e2eException) {
						LogManager.printStackTrace(e2eException);
					}
				}
			}
			// Turns every silent failure above, such as an unreachable host or an empty reply,
			// into 1105.
			if(!securityUtil.isNotBlank(responseStr)) {
				throw new ExafeException(context, 1105, ErrorHandler.getErrorMessage(1105));
			}
		}

		return responseStr;
	}
}
