/*
 * Wraps apk-parser's resources.arsc parser; parse must run first, after which the table and the
 * locale set can be read.
 */
package com.zalvara.exafe.apk.parser;

import com.zalvara.exafe.apk.struct.resource.ResourceTable;
import com.zalvara.exafe.common.exception.ExafeException;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Parses resources.arsc with apk-parser's ResourceTableParser.
 */
public class ResourceTableParser {
	private final net.dongliu.apk.parser.parser.ResourceTableParser parser;

	public ResourceTableParser(ByteBuffer data) {
		parser = new net.dongliu.apk.parser.parser.ResourceTableParser(data);
	}

	public void parse() throws ExafeException {
		try {
			parser.parse();
		} catch (RuntimeException e) {
			// Library runtime errors become an ExafeException with the cause kept.
			throw new ExafeException("resources.arsc parse failed", e);
		}
	}

	public ResourceTable getResourceTable() {
		// Each call builds a new wrapper around the same library table.
		return new ResourceTable(parser.getResourceTable());
	}

	/** Locales that the resource table has values for. */
	public Set getResourceSet() {
		return parser.getLocales();
	}
}
