package com.lordara.cryptox.util;

/** String helpers for the toString dumps of the ASN.1 classes. */
public class StringUtil {

    private static final String INDENT = "    ";

    /** Appends the indentation of the given level (four spaces per level). */
    public static void indent(StringBuffer sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append(INDENT);
        }
    }
}
