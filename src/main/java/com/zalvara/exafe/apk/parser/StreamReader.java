package com.zalvara.exafe.apk.parser;

import net.dongliu.apk.parser.utils.Inputs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end.
 */
public class StreamReader {
	public static byte[] readBytes(InputStream in) throws IOException {
		return Inputs.readAll(in);
	}
}
