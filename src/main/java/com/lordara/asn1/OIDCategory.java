package com.lordara.asn1;

/**
 * Marks the classifier of object identifiers; OIDDictionary reports a
 * category as an int from 0 to 6 (tokens &lt;A &lt;C &lt;E &lt;H &lt;K &lt;M &lt;S), or -1.
 */
public interface OIDCategory {
}
