/*
 * Wraps one GeneralName form and chooses it by CHOICE index. set and setFromString build the form
 * from text, decode picks it from the context tag, and encode writes that form under its tag. The
 * held GeneralNameInterface does all per-form work, so equality, hashing and printing just
 * delegate. An empty holder reports type -1 and prints as an empty string.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;

/**
 * GeneralName CHOICE.
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                 [0] IMPLICIT AnotherName,
 *      rfc822Name                [1] IMPLICIT IA5String,
 *      dNSName                   [2] IMPLICIT IA5String,
 *      x400Address               [3] IMPLICIT ORAddress,
 *      directoryName             [4] EXPLICIT Name,
 *      ediPartyName              [5] IMPLICIT EDIPartyName,
 *      uniformResourceIdentifier [6] IMPLICIT IA5String,
 *      iPAddress                 [7] IMPLICIT OCTET STRING }
 * </pre>
 * registeredID [8] is not supported.
 */
public class GeneralName implements ASN1Type {

    /**
     * Indexed by CHOICE number, so a matched prefix's position is the type passed to set. "x400"
     * keeps the positions aligned, but set rejects type 3.
     */
    private static final String[] PREFIXES = {"other", "email", "dns", "x400", "dirname", "edi", "uri", "ip"};

    private GeneralNameInterface name;

    public GeneralName() {
    }

    public GeneralName(GeneralNameInterface name) {
        this.name = name;
    }

    /**
     * Sets the name from its type (CHOICE index) and text: "oid=value" for
     * otherName, a DN string for directoryName, an address (with optional
     * "/mask") for iPAddress.
     */
    public void set(int type, String value) {
        switch (type) {
            case 0: {
                // The first '=' splits the OID from the value, so the value may itself contain
                // '='. A missing '=' or one at position 0 (an empty OID) is rejected.
                int eq = value.indexOf('=');
                if (eq <= 0)
                    throw new IllegalArgumentException("otherName must be given as oid=value: " + value);
                name = new AnotherName(value.substring(0, eq).trim(), value.substring(eq + 1));
                return;
            }
            case 1: name = new RFC822Name(value); return;
            case 2: name = new DNSName(value); return;
            case 4: name = new Name(value); return;
            case 5: name = new EDIPartyName(value); return;
            case 6: name = new URIName(value); return;
            case 7: name = new IPAddressName(value); return;
            default:
                throw new IllegalArgumentException("unsupported GeneralName type " + type);
        }
    }

    /**
     * Sets the name from "type:value", type being one of other, email, dns,
     * dirname, edi, uri, ip (any case), e.g. "uri:http://host/crl".
     */
    public void setFromString(String text) {
        int colon = text.indexOf(':');
        if (colon > 0) {
            String prefix = text.substring(0, colon).trim().toLowerCase();
            for (int type = 0; type < PREFIXES.length; type++) {
                if (PREFIXES[type].equals(prefix)) {
                    set(type, text.substring(colon + 1).trim());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("unknown GeneralName form: " + text);
    }

    public GeneralNameInterface getGeneralNameInterface() {
        return name;
    }

    public int getType() {
        return name == null ? -1 : name.getType();
    }

    public String toString(boolean canonical, boolean prefix) {
        return name == null ? "" : name.toString(canonical, prefix);
    }

    public String toString() {
        return toString(false, true);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof GeneralName))
            return false;
        GeneralNameInterface other = ((GeneralName) obj).name;
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        // name must be set first, because its type is read directly.
        int type = name.getType();
        // directoryName is wrapped in an explicit [4] around the full Name encoding, as the CHOICE
        // declares it EXPLICIT. Every other form has its own universal tag replaced by [type].
        if (type == 4) {
            int explicit = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(4));
            name.encode(encoder);
            encoder.endOf(explicit);
        } else {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(type));
            name.encode(encoder);
        }
    }

    public void decode(ASN1Decoder decoder) {
        int tag = decoder.peekNextTag();
        // Only context-specific tags (class bits 0x80) are accepted, and the low five bits give
        // the CHOICE index. A primitive 0x82 is dNSName and a constructed 0xA4 is directoryName.
        if (tag < 0 || (tag & 0xC0) != 0x80)
            throw new ASN1Exception("GeneralName expected, found " + ASN1Tag.tagToString(tag));
        int type = tag & 0x1F;
        // The implicit override is registered before the form's decoding constructor runs, so that
        // constructor reads [type] in place of its universal tag. Types 3 and 4 skip it, and case
        // 4 unwraps the explicit [4] itself.
        if (type != 3 && type != 4)
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(type));
        switch (type) {
            case 0: name = new AnotherName(decoder); break;
            case 1: name = new RFC822Name(decoder); break;
            case 2: name = new DNSName(decoder); break;
            case 3: name = new X400Address(decoder); break;
            case 4: {
                int explicit = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(4));
                Name dn = new Name();
                dn.decode(decoder);
                decoder.endOf(explicit);
                name = dn;
                break;
            }
            case 5: name = new EDIPartyName(decoder); break;
            case 6: name = new URIName(decoder); break;
            case 7: name = new IPAddressName(decoder); break;
            // Indexes 8 and above, including registeredID, end here.
            default:
                throw new ASN1Exception("unsupported GeneralName " + ASN1Tag.tagToString(tag));
        }
    }
}
