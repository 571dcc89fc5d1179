/*
 * Reads the whole stream into memory and lets apk-parser decode the certificate list, rethrowing
 * its certificate error as the javax type that parse declares.
 */
package com.zalvara.exafe.apk.parser;

import com.zalvara.exafe.apk.bean.CertificateInfo;

import net.dongliu.apk.parser.utils.Inputs;

import java.io.IOException;
import java.io.InputStream;

import javax.security.cert.CertificateException;

/**
 * Reads the certificates of a PKCS#7 signature block with apk-parser's CertificateParser.
 */
public class CertificateParser {
	private final InputStream in;

	public CertificateParser(InputStream in) {
		this.in = in;
	}

	public CertificateInfo parse() throws IOException, CertificateException {
		try {
			return new CertificateInfo(net.dongliu.apk.parser.parser.CertificateParser.getInstance(Inputs.readAll(in)).parse());
		} catch (java.security.cert.CertificateException e) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new CertificateException(e.getMessage());
		}
	}
}
