/*
 * Holds a DNS name as text, encodes and decodes it as a bare IA5String (GeneralName adds the [2]
 * tag), and relates two names by label suffix so that name constraints can test whether one lies
 * inside the other. Comparison, equality and hashing all ignore case.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * The dNSName form of GeneralName, an IA5String.
 * An empty name stands for every DNS name.
 */
public class DNSName implements GeneralNameInterface {

    String name;

    public DNSName(String name) {
        this.name = name;
    }

    DNSName(ASN1Decoder decoder) {
        decode(decoder);
    }

    public int getType() {
        return 2;
    }

    /**
     * A name lies within another one if it is the other with labels added on
     * the left.
     */
    public int constrains(GeneralNameInterface other) {
        if (other == null || other.getType() != 2)
            return -1;
        String a = name.toLowerCase(), b = ((DNSName) other).name.toLowerCase();
        if (a.equals(b))
            return 0;
        if (within(a, b))
            return 1;
        if (within(b, a))
            return 2;
        return 3;
    }

    static boolean within(String name, String domain) {
        return domain.length() == 0 || name.endsWith(domain.startsWith(".") ? domain : "." + domain);
    }

    /** Returns the number of labels. */
    public int subtreeDepth() {
        // Drops one leading dot, then counts one label plus one per remaining dot: ".example.com"
        // gives 2 and an empty name gives 0.
        String n = name.startsWith(".") ? name.substring(1) : name;
        int depth = n.length() == 0 ? 0 : 1;
        for (int i = n.indexOf('.'); i >= 0; i = n.indexOf('.', i + 1))
            depth++;
        return depth;
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean prefix) {
        return (prefix ? "DNS:" : "") + (canonical ? name.toLowerCase() : name);
    }

    public boolean equals(Object obj) {
        return obj instanceof DNSName && name.equalsIgnoreCase(((DNSName) obj).name);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    public void encode(ASN1Encoder encoder) {
        encoder.encodeIA5String(name);
    }

    public void decode(ASN1Decoder decoder) {
        name = decoder.decodeIA5String();
    }
}
