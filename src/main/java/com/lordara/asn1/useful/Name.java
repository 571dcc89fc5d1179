package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.security.Principal;
import java.util.Vector;

/**
 * X.500 distinguished name, the directoryName form of GeneralName.
 * <pre>
 * Name ::= SEQUENCE OF RDN
 * </pre>
 * The RDNs are kept in encoding order (most significant first); string forms
 * list them the other way round, as RFC 2253 does.
 */
public class Name implements GeneralNameInterface, Principal {

    private Vector rdns = new Vector(6);

    public Name() {
    }

    /**
     * @param dn a distinguished name such as "CN=name, O=org, C=KR";
     * RDNs are separated by ',' or ';' outside quotes and escapes
     */
    public Name(String dn) {
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if ((c == ',' || c == ';') && !quoted) {
                rdns.insertElementAt(new RDN(dn.substring(start, i).trim()), 0);
                start = i + 1;
            }
        }
        if (dn.trim().length() > 0)
            rdns.insertElementAt(new RDN(dn.substring(start).trim()), 0);
    }

    public int getType() {
        return 4;
    }

    /**
     * Relates the names by RDN prefix: a name lies within another one
     * if the other's RDNs begin its own.
     */
    public int constrains(GeneralNameInterface name) {
        if (name == null || name.getType() != 4)
            return -1;
        Vector other = ((Name) name).rdns;
        int common = 0;
        while (common < rdns.size() && common < other.size()
                && rdns.elementAt(common).equals(other.elementAt(common)))
            common++;
        if (common == rdns.size() && common == other.size())
            return 0;
        if (common == other.size())
            return 1;
        if (common == rdns.size())
            return 2;
        return 3;
    }

    public int subtreeDepth() {
        return rdns.size();
    }

    public int size() {
        return rdns.size();
    }

    /** Returns the name as an RFC 2253 string. */
    public String getName() {
        return toString(false, false);
    }

    public String toString() {
        return getName();
    }

    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean prefix) {
        StringBuffer sb = new StringBuffer(64);
        if (prefix)
            sb.append("DirName:");
        for (int i = rdns.size() - 1; i >= 0; i--) {
            RDN rdn = (RDN) rdns.elementAt(i);
            sb.append(canonical ? rdn.toRFC2253CanonicalString() : rdn.toRFC2253String());
            if (i > 0)
                sb.append(',');
        }
        return new String(sb);
    }

    public boolean equals(Object obj) {
        return obj instanceof Name && constrains((Name) obj) == 0;
    }

    public int hashCode() {
        return toString(true, false).hashCode();
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int seq = encoder.encodeSequenceOf();
        for (int i = 0; i < rdns.size(); i++)
            ((RDN) rdns.elementAt(i)).encode(encoder);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        rdns.removeAllElements();
        int seq = decoder.decodeSequenceOf();
        while (!decoder.endOf(seq)) {
            RDN rdn = new RDN();
            rdn.decode(decoder);
            rdns.addElement(rdn);
        }
    }
}
