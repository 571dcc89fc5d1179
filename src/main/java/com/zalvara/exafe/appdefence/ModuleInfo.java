package com.zalvara.exafe.appdefence;

/**
 * Module the AppDefence server named in its last 02003/02004 answer.
 */
final class ModuleInfo {
	static String moduleNo = "";
	static String fileName = "";
	static String downloadUrl = "";
}
