package com.zalvara.exafe.apk.bean;

import net.dongliu.apk.parser.bean.CertificateMeta;

import java.util.List;

/**
 * Certificates of the APK's v1 signature block (META-INF/*.RSA or *.DSA).
 */
public class CertificateInfo {
	public final List<CertificateMeta> certificates;

	public CertificateInfo(List<CertificateMeta> certificates) {
		this.certificates = certificates;
	}
}
