package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The uniformResourceIdentifier form of GeneralName, an IA5String.
 * As a name constraint it is a host, or a domain when it begins with '.';
 * an empty name stands for every URI.
 */
public class URIName implements GeneralNameInterface {

    String uri;

    public URIName(String uri) {
        this.uri = uri;
    }

    URIName(ASN1Decoder decoder) {
        decode(decoder);
    }

    public int getType() {
        return 6;
    }

    /** Returns the host of the URI, or the name itself if it has none. */
    static String host(String uri) {
        try {
            String host = new URI(uri).getHost();
            if (host != null)
                return host.toLowerCase();
        } catch (URISyntaxException e) {
            // not a URI: a host or domain constraint
        }
        return uri.toLowerCase();
    }

    private static boolean within(String host, String constraint) {
        return constraint.length() == 0
            || (constraint.startsWith(".") ? host.endsWith(constraint) : host.equals(constraint));
    }

    /**
     * A URI lies within a host or domain constraint if its host matches it.
     */
    public int constrains(GeneralNameInterface other) {
        if (other == null || other.getType() != 6)
            return -1;
        String a = uri.toLowerCase(), b = ((URIName) other).uri.toLowerCase();
        if (a.equals(b))
            return 0;
        String hostA = host(a), hostB = host(b);
        if (hostB.equals(b) && within(hostA, b))
            return 1;
        if (hostA.equals(a) && within(hostB, a))
            return 2;
        return 3;
    }

    /** Returns the number of labels of the host. */
    public int subtreeDepth() {
        return new DNSName(host(uri)).subtreeDepth();
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean prefix) {
        return (prefix ? "URI:" : "") + uri;
    }

    public boolean equals(Object obj) {
        return obj instanceof URIName && uri.equals(((URIName) obj).uri);
    }

    public int hashCode() {
        return uri.hashCode();
    }

    public void encode(ASN1Encoder encoder) {
        encoder.encodeIA5String(uri);
    }

    public void decode(ASN1Decoder decoder) {
        uri = decoder.decodeIA5String();
    }
}
