package com.zalvara.exafe.apk.parser;

import net.dongliu.apk.parser.parser.XmlStreamer;

/**
 * Receives the elements of a binary XML file as ManifestParser walks it.
 */
public interface ElementVisitor extends XmlStreamer {
}
