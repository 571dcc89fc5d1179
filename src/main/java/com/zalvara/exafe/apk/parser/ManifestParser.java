/*
 * Wraps BinaryXmlParser: the resource table resolves references, setLocale and setVisitor
 * configure the walk, and parse drives its events to the visitor.
 */
package com.zalvara.exafe.apk.parser;

import com.zalvara.exafe.apk.struct.resource.ResourceTable;
import com.zalvara.exafe.common.exception.ExafeException;

import net.dongliu.apk.parser.parser.BinaryXmlParser;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Walks a binary XML file (e.g. AndroidManifest.xml) with apk-parser's BinaryXmlParser.
 */
public class ManifestParser {
	private final BinaryXmlParser parser;

	public ManifestParser(ByteBuffer data, ResourceTable resourceTable) {
		parser = new BinaryXmlParser(data, resourceTable.getTable());
	}

	public void setLocale(Locale locale) {
		parser.setLocale(locale);
	}

	/**
	 * Must be set before parse for the visitor to receive that walk's events.
	 */
	public void setVisitor(ElementVisitor visitor) {
		parser.setXmlStreamer(visitor);
	}

	public void parse() throws ExafeException {
		try {
			parser.parse();
		} catch (RuntimeException e) {
			// Runtime failures from the library surface as the checked ExafeException, with the
			// cause kept.
			throw new ExafeException("binary xml parse failed", e);
		}
	}
}
