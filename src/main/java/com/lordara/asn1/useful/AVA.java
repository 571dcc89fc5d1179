package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * AttributeTypeAndValue, a component of an RDN.
 * <pre>
 * AttributeTypeAndValue ::= SEQUENCE {
 *      type   OBJECT IDENTIFIER,
 *      value  ANY DEFINED BY type }
 * </pre>
 * String values are kept as text with their string tag; other values are
 * kept as their encoding and written as "#hex" (RFC 2253).
 */
public class AVA implements ASN1Type, Cloneable {

    private static final String[] RULES = {"utf8", "numeric", "printable", "t61", "teletex", "ia5", "visible", "bmp"};
    private static final int[] RULE_TAGS = {12, 18, 19, 20, 20, 22, 26, 30};

    private ASN1OID type = new ASN1OID();
    private String value;
    private byte[] rawValue;
    private int tag = -1;

    public AVA() {
    }

    /**
     * @param ava "type=value", the type a name or (OID.)dotted OID, the value
     * in RFC 2253 form (escapes, quotes or #hex)
     */
    public AVA(String ava) {
        int eq = ava.indexOf('=');
        if (eq <= 0)
            throw new IllegalArgumentException("not an attribute type and value: " + ava);
        setType(ava.substring(0, eq).trim());
        String v = ava.substring(eq + 1).trim();
        if (v.startsWith("#"))
            rawValue = Hex.decode(v.substring(1));
        else
            value = unescape(v);
    }

    /**
     * @param type attribute name or OID in dotted form
     * @param value the value text, not escaped
     */
    public AVA(String type, String value) {
        setType(type);
        this.value = value;
    }

    private void setType(String name) {
        if (name.regionMatches(true, 0, "OID.", 0, 4))
            name = name.substring(4);
        type.set(name);
        if (type.get() == null)
            throw new IllegalArgumentException("unknown attribute type: " + name);
    }

    /** Returns the attribute type OID in dotted form. */
    public String getType() {
        return type.get();
    }

    /** Returns the value text, or "#hex" of the encoding of a non-string value. */
    public String getValue() {
        return value != null ? value : "#" + Hex.toHexString(rawValue);
    }

    /**
     * Chooses the string type written for the value: utf8, numeric, printable,
     * t61 (teletex), ia5, visible or bmp, with or without a "String" suffix,
     * any case. Any other rule chooses the type from the value.
     */
    public void setEncodingRule(String rule) {
        tag = -1;
        String r = rule.toLowerCase();
        if (r.endsWith("string"))
            r = r.substring(0, r.length() - 6);
        for (int i = 0; i < RULES.length; i++)
            if (RULES[i].equals(r))
                tag = RULE_TAGS[i];
    }

    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        encode(encoder);
        byte[] encoded = encoder.toByteArray();
        encoder.finish();
        return encoded;
    }

    public Object clone() {
        AVA copy = new AVA();
        copy.type = (ASN1OID) type.clone();
        copy.value = value;
        copy.rawValue = rawValue;
        copy.tag = tag;
        return copy;
    }

    public String toRFC1779String() {
        String name = type.getName();
        if (name.equals(type.get()))
            name = "OID." + name;
        String v = getValue();
        boolean quote = v.length() > 0 && (v.charAt(0) == ' ' || v.charAt(v.length() - 1) == ' ');
        for (int i = 0; i < v.length() && !quote; i++)
            quote = ",+=\"\n<>#;".indexOf(v.charAt(i)) >= 0;
        if (quote && value != null)
            v = '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        return name + "=" + v;
    }

    public String toRFC2253String() {
        return type.getName() + "=" + (value != null ? escape(value) : getValue());
    }

    /**
     * Returns the RFC 2253 form with the type name in lower case and the value
     * trimmed, its inner white space collapsed and in lower case.
     */
    public String toRFC2253CanonicalString() {
        String v = value == null ? getValue().toLowerCase()
            : escape(value.trim().replaceAll("\\s+", " ").toLowerCase());
        return type.getName().toLowerCase() + "=" + v;
    }

    public String toString() {
        return toRFC2253String();
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int seq = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(type);
        if (rawValue != null)
            encoder.encodeAny(rawValue);
        else
            ASN1Any.encodeAsString(encoder, value, tag);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        int seq = decoder.decodeSequence();
        type = decoder.decodeObjectIdentifier();
        if (ASN1StringFactory.isString(decoder.peekNextTag())) {
            int[] tagOut = new int[1];
            value = ASN1Any.decodeAsString(decoder, tagOut);
            tag = tagOut[0];
            rawValue = null;
        } else {
            rawValue = decoder.decodeAnyAsByteArray();
            value = null;
        }
        decoder.endOf(seq);
    }

    private static String escape(String v) {
        StringBuffer sb = new StringBuffer(v.length() + 8);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (",+\"\\<>;".indexOf(c) >= 0 || (i == 0 && (c == '#' || c == ' '))
                    || (i == v.length() - 1 && c == ' '))
                sb.append('\\');
            sb.append(c);
        }
        return new String(sb);
    }

    /** Removes quotes and backslash escapes; \xx hex pairs are UTF-8 octets. */
    private static String unescape(String v) {
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
            v = v.substring(1, v.length() - 1);
        StringBuffer sb = new StringBuffer(v.length());
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 2 < v.length() && isHex(v.charAt(i + 1)) && isHex(v.charAt(i + 2))) {
                octets.write(Integer.parseInt(v.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            if (octets.size() > 0) {
                sb.append(new String(octets.toByteArray(), StandardCharsets.UTF_8));
                octets.reset();
            }
            if (c == '\\' && i + 1 < v.length())
                c = v.charAt(++i);
            sb.append(c);
        }
        if (octets.size() > 0)
            sb.append(new String(octets.toByteArray(), StandardCharsets.UTF_8));
        return new String(sb);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
