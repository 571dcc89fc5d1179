package com.zalvara.exafe.apk.struct.resource;

import net.dongliu.apk.parser.struct.StringPool;

/**
 * Resource table of an APK, backed by net.dongliu apk-parser's table.
 */
public class ResourceTable {
	private final net.dongliu.apk.parser.struct.resource.ResourceTable table;

	/** Empty table, for an APK without resources.arsc. */
	public ResourceTable() {
		this(new net.dongliu.apk.parser.struct.resource.ResourceTable());
	}

	public ResourceTable(net.dongliu.apk.parser.struct.resource.ResourceTable table) {
		this.table = table;
	}

	/** The table's strings; an index past the pool's end answers "" (no string), as ApkParser's fixed-count loop expects. */
	private final StringPool strings = new StringPool(0) {
		@Override
		public String get(int idx) {
			try {
				return table.getStringPool().get(idx);
			} catch (ArrayIndexOutOfBoundsException e) {
				return "";
			}
		}
	};

	public StringPool getStringPool() {
		return strings;
	}

	/** The apk-parser table, for the parsers that resolve resource references. */
	public net.dongliu.apk.parser.struct.resource.ResourceTable getTable() {
		return table;
	}
}
