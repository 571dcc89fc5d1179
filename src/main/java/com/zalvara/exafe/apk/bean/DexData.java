package com.zalvara.exafe.apk.bean;

/**
 * Header values of a parsed classes*.dex.
 */
public class DexData {
	public final Header header;

	public DexData(long fileSize) {
		this.header = new Header(fileSize);
	}

	public static class Header {
		/** file_size of the dex header, in bytes. */
		public final long fileSize;

		Header(long fileSize) {
			this.fileSize = fileSize;
		}
	}
}
