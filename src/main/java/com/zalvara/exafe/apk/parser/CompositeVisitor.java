/*
 * Feeds one binary XML walk to two ElementVisitors at once through apk-parser's
 * CompositeXmlStreamer.
 */
package com.zalvara.exafe.apk.parser;

import net.dongliu.apk.parser.parser.CompositeXmlStreamer;

/**
 * Hands every element to both visitors.
 */
public class CompositeVisitor extends CompositeXmlStreamer implements ElementVisitor {
	public CompositeVisitor(ElementVisitor first, ElementVisitor second) {
		super(first, second);
	}
}
