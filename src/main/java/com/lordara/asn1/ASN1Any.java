/*
 * Holds one DER-encoded ASN.1 value as raw bytes, tag byte included. It can be filled from an
 * ASN1Type through a DEREncoder, from a string written as one of the ASN.1 string types, or from
 * bytes supplied directly, and it is read back through a new DERDecoder. decodeAsString looks at
 * the next tag and calls the matching decoder method, and the tag it used is reported through a
 * one-element array. encodeAsString does the reverse: a tag of zero or less lets ASN1StringFactory
 * choose the string type from the text. Errors leave the static decode helpers as unchecked throws
 * through sneakyThrow.
 */
package com.lordara.asn1;

import com.lordara.cryptox.util.Hex;

import java.io.Serializable;
import java.util.Arrays;

public class ASN1Any implements Serializable {
    /**
     * Complete encoding, starting with the tag byte that fixTag overwrites; null until a setter or
     * the byte constructor runs. Byte arrays are stored and returned by reference, and getEncoded
     * and getValue return the same array.
     */
    private byte[] encodedValue;
    private static final String errorPrefix;

    static {
        // Decodes the obfuscated message prefix
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int keyIndex = index % 5;
            chars[index] = (char) (chars[index] ^ (keyIndex == 0 ? 46 : keyIndex == 1 ? 37 : keyIndex == 2 ? 96 : keyIndex == 3 ? 15 : 80));
            index++;
        } while (index < chars.length);
        errorPrefix = new String(chars).intern();
    }

    public ASN1Any() {
        super();
        this.encodedValue = null;
    }

    public static String decodeAsString(ASN1Decoder decoder) {
        // The one-element holder is discarded, so the caller does not learn which tag was decoded.
        return ASN1Any.decodeAsString(decoder, new int[1]);
    }

    public static void encodeAsString(ASN1Encoder encoder, String value) throws ASN1Exception {
        // A tag of -1 makes encodeAsString pick the string type from the content.
        ASN1Any.encodeAsString(encoder, value, -1);
    }

    public void setString(String value) throws ASN1Exception {
        this.setString(value, -1);
    }

    public void setValue(ASN1Type type) throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        type.encode(encoder);
        this.encodedValue = encoder.toByteArray();
    }

    public ASN1Any(byte[] encodedValue) {
        super();
        this.encodedValue = encodedValue;
    }

    /**
     * tagHolder must have at least one element and is written only on success, so after an
     * exception it keeps its old value. Octet strings come back as Hex.prettyDump text, not as raw
     * bytes.
     */
    public static String decodeAsString(ASN1Decoder decoder, int[] tagHolder) {
        try {
            int tag = decoder.peekNextTag();
            String result;
            switch (tag) {
                case 4:
                    result = Hex.prettyDump(decoder.decodeOctetString());
                    tagHolder[0] = tag;
                    return result;
                case 12:
                    result = decoder.decodeUTF8String();
                    tagHolder[0] = tag;
                    return result;
                case 18:
                    result = decoder.decodeNumericString();
                    tagHolder[0] = tag;
                    return result;
                case 19:
                    result = decoder.decodePrintableString();
                    tagHolder[0] = tag;
                    return result;
                case 20:
                    result = decoder.decodeT61String();
                    tagHolder[0] = tag;
                    return result;
                case 22:
                    result = decoder.decodeIA5String();
                    tagHolder[0] = tag;
                    return result;
                case 26:
                    result = decoder.decodeVisibleString();
                    tagHolder[0] = tag;
                    return result;
                case 30:
                    result = decoder.decodeBMPString();
                    tagHolder[0] = tag;
                    return result;
                default:
                    break;
            }

            // Tags outside the universal string types above end here, and the message is
            // errorPrefix followed by the tag number, for example the INTEGER tag 2 appends "2".
            StringBuffer message = new StringBuffer();
            message.append(ASN1Any.errorPrefix);
            message.append(tag);
            throw new ASN1Exception(message.toString());
        }
        catch(Throwable thrown) {
            // This also catches the ASN1Exception thrown just above and rethrows it unchanged, so
            // callers can receive that checked exception although this method does not declare it.
            throw sneakyThrow(thrown);
        }
    }

    public static void encodeAsString(ASN1Encoder encoder, String value, int tag) throws ASN1Exception {
        if(tag <= 0) {
            // Any tag of zero or less means the tag is detected from the string content.
            tag = ASN1StringFactory.identifyStringTag(value);
        }

        switch(tag) {
            case 4:
                // For OCTET STRING the text is read as hex digits and the resulting bytes are
                // encoded.
                encoder.encodeOctetString(Hex.parseHexaString(value));
                break;
            case 12:
                encoder.encodeUTF8String(value);
                break;
            case 18:
                encoder.encodeNumericString(value);
                break;
            case 19:
                encoder.encodePrintableString(value);
                break;
            case 20:
                encoder.encodeT61String(value);
                break;
            case 22:
                encoder.encodeIA5String(value);
                break;
            case 26:
                encoder.encodeVisibleString(value);
                break;
            case 30:
                encoder.encodeBMPString(value);
                break;
            // A tag not listed writes nothing to the encoder.
            default:
                break;
        }
    }

    public void setString(String value, int tag) throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        ASN1Any.encodeAsString(encoder, value, tag);
        // The bytes are taken from the encoder before finish() is called.
        this.encodedValue = encoder.toByteArray();
        encoder.finish();
    }

    public void setValue(byte[] encodedValue) {
        this.encodedValue = encodedValue;
    }

    @Override  // java.lang.Object
    public boolean equals(Object other) {
        // Equality compares encodings byte for byte, and a bare byte[] holding the same bytes also
        // counts as equal.
        boolean result = other instanceof ASN1Any ? Arrays.equals(this.encodedValue, ((ASN1Any)other).getValue()) : other instanceof byte[] ? Arrays.equals(this.encodedValue, ((byte[])other)) : false;
        return result;
    }

    /**
     * Replaces only the first byte, so the value must already be set, must be non-empty, and must
     * use a single-byte tag. For example, fixTag(16) stores 0x30.
     */
    public void fixTag(int tag) {
        // SEQUENCE and SET are always constructed
        if(tag == 16 || tag == 17) {
            tag |= 32;
        }

        this.encodedValue[0] = ((byte)tag);
    }

    public ASN1Decoder getDecoder() {
        // Each call returns a new decoder over the stored bytes, so reading through one decoder
        // does not affect later calls.
        return this.encodedValue == null ? null : new DERDecoder(this.encodedValue);
    }

    public byte[] getEncoded() {
        return this.encodedValue;
    }

    public byte[] getValue() {
        return this.encodedValue;
    }

    public String getValueAsString() {
        ASN1Decoder decoder = this.getDecoder();
        return decoder == null ? null : ASN1Any.decodeAsString(decoder);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable pass without a throws clause. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", although the
        // method never returns.
        throw (T) thrown;
    }
}
