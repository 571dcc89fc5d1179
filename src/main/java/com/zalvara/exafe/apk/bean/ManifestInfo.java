package com.zalvara.exafe.apk.bean;

/**
 * Values read from AndroidManifest.xml.
 */
public class ManifestInfo {
	/** android:versionName of the manifest element. */
	public String version;
}
