package com.zalvara.exafe.apk.parser;

import net.dongliu.apk.parser.parser.XmlTranslator;

/**
 * Rebuilds the XML text of a binary XML file (getXml).
 */
public class XmlTextBuilder extends XmlTranslator implements ElementVisitor {
}
