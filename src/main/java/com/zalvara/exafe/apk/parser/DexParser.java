package com.zalvara.exafe.apk.parser;

import com.zalvara.exafe.apk.bean.DexData;
import com.zalvara.exafe.common.exception.ExafeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Checks a dex file by parsing it with apk-parser's DexParser, and reads the header's file_size.
 */
public class DexParser {
	/** Offset of file_size (uint32, little-endian) in the dex header. */
	private static final int FILE_SIZE_OFFSET = 0x20;

	private final ByteBuffer data;

	public DexParser(ByteBuffer data) {
		this.data = data;
	}

	public DexData parse() throws ExafeException {
		try {
			new net.dongliu.apk.parser.parser.DexParser(data.duplicate()).parse();
			long fileSize = data.duplicate().order(ByteOrder.LITTLE_ENDIAN).getInt(FILE_SIZE_OFFSET) & 0xFFFFFFFFL;
			return new DexData(fileSize);
		} catch (RuntimeException e) {
			throw new ExafeException("dex parse failed", e);
		}
	}
}
