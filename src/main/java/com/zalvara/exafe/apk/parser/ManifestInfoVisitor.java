/*
 * Fills one ManifestInfo from the start tags a parser reports; every other event is ignored.
 */
package com.zalvara.exafe.apk.parser;

import com.zalvara.exafe.apk.bean.ManifestInfo;

import net.dongliu.apk.parser.struct.xml.XmlCData;
import net.dongliu.apk.parser.struct.xml.XmlNamespaceEndTag;
import net.dongliu.apk.parser.struct.xml.XmlNamespaceStartTag;
import net.dongliu.apk.parser.struct.xml.XmlNodeEndTag;
import net.dongliu.apk.parser.struct.xml.XmlNodeStartTag;

/**
 * Collects ManifestInfo from the manifest element.
 */
public class ManifestInfoVisitor implements ElementVisitor {
	private final ManifestInfo manifestInfo = new ManifestInfo();

	@Override
	public void onStartTag(XmlNodeStartTag tag) {
		// Only an element named manifest counts; if several appear, the last one's versionName
		// wins.
		if ("manifest".equals(tag.getName())) {
			manifestInfo.version = tag.getAttributes().getString("versionName");
		}
	}

	@Override
	public void onEndTag(XmlNodeEndTag tag) {
	}

	@Override
	public void onCData(XmlCData cdata) {
	}

	@Override
	public void onNamespaceStart(XmlNamespaceStartTag tag) {
	}

	@Override
	public void onNamespaceEnd(XmlNamespaceEndTag tag) {
	}

	/**
	 * Returns the same object the visitor fills, so it holds values only after a parse has walked
	 * the manifest.
	 */
	public ManifestInfo getManifestInfo() {
		return manifestInfo;
	}
}
