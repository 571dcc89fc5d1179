package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Attribute hold an attribute type and attribute values pair.
 * A sequence of attributes has a form like
 *
 * <pre>
 *   Attribute ::= SEQUENCE {
 *      attrType  ATTRIBUTE.&amp;id ({SupportedAttributes}),
 *      attrValue SET OF ATTRIBUTE.&amp;Type ({SupportedAttributes}{&#064;attrType})
 *   }
 * </pre>
 *
 * Hence, the Attributes type describes a set of attributes with
 * a type of distinct attribute type and multi-valued attribute values.
 *
 */
public class Attribute implements ASN1Type {
    private static final String[] labels;

    /**
     * Attribute type identifier. It should be valid ASN.1 Object Identifer
     */
    ASN1OID attrOID;

    /**
     * A list of ANY values.
     */
    Vector values;

    public Attribute() {
        this.attrOID = new ASN1OID();
        this.values = new Vector(2);
    }

    public Attribute(String attType) {
        this.attrOID = new ASN1OID(attType);
        this.values = new Vector(2);
    }

    public Attribute(String attType, Vector values) {
        this.attrOID = new ASN1OID(attType);
        this.values = values;
    }

    /**
     * Add an ASN1Type object to attribute values.
     * The ASN1Type object will be added when its DER encoding is generated.
     *
     * @param obj ASN1Type object to be added to attribute values.
     */
    public void add(ASN1Type obj) {
        boolean strictMode = ASN1Object.strictMode;

        try {
            if (obj instanceof ASN1Object) {
                values.addElement(((ASN1Object) obj).getEncoded());
                if (!strictMode) return;
            }

            DEREncoder enc = new DEREncoder();
            obj.encode(enc);
            values.addElement(enc.toByteArray());
        } catch (Exception e) {
            // we ignore any error.
        }
    }

    /**
     * Add a byte array representation of DER-encoded attribute value.
     *
     * @param value DER-encoded array of bytes.
     */
    public void add(byte[] value) {
        values.addElement(value);
    }

    public Enumeration elements() {
        return values.elements();
    }

    public String toString() {
        return toString(0);
    }

    public String toString(int indent) {
        StringBuffer sb = new StringBuffer(80);
        this.toString(sb, indent);

        return new String(sb);
    }

    public void toString(StringBuffer result, int indent) {
        boolean strictMode = ASN1Object.strictMode;
        byte[] temp;

        indent++;
        StringUtil.indent(result, indent);
        result.append(labels[1])
                .append(this.attrOID.getName())
                .append("\n");

        for (int i = 0; i < values.size(); i++) {
            temp = (byte[]) values.elementAt(i);
            StringUtil.indent(result, indent);
            result.append(labels[0])
                    .append(Hex.prettyDump(temp, 48, ' '))
                    .append('\n');
            if (strictMode) return;
        }
    }

    public int size() {
        return values.size();
    }

    public String getAttrID() {
        return this.attrOID.get();
    }

    public String getAttrName() {
        return this.attrOID.getName();
    }

    public void setAttrName(String id) {
        this.attrOID.set(id);
    }

    /**
     * Returns a DER-encoded array of bytes at the specific position.
     *
     * @param pos A position of attribute value.
     * @return A DER-encoded array of bytes.
     */
    public byte[] attributeAt(int pos) {
        return (byte[]) values.elementAt(pos);
    }

    /**
     * Set the attribute value to this attribute.
     * The given Vector contains byte arrays of DER-encoded objects.
     *
     * @param attrValues A list of attribute values.
     */
    public void setAttrValues(Vector attrValues) {
        this.values = attrValues;
    }

    public void encode(ASN1Encoder enc) {
        boolean strictMode = ASN1Object.strictMode;

        if (values.size() == 0) return;

        int tag = enc.encodeSequence();
        enc.encodeObjectIdentifier(this.attrOID);
        int tag2 = enc.encodeSetOf();
        for (int i = 0; i < values.size(); i++) {
            enc.encodeAny((byte[]) values.elementAt(i));
            if (strictMode) break;
        }
        enc.endOf(tag2);
        enc.endOf(tag);
    }

    public void decode(ASN1Decoder dec) {
        boolean strictMode = ASN1Object.strictMode;
        values.removeAllElements();
        int tag = dec.decodeSequence();
        this.attrOID = dec.decodeObjectIdentifier();
        int tag2 = dec.decodeSetOf();
        while (!dec.endOf(tag2)) {
            byte[] temp = dec.decodeAnyAsByteArray();
            values.addElement(temp);
            if (strictMode) break;
        }
        dec.endOf(tag);
    }

    static {
        labels = new String[2];

        char[] tempChars0 = "".toCharArray();
        int counter0 = 0;
        int chunkLength = 0;
        char ch = 0;
        int dataLength = tempChars0.length;
        char temp0 = 0;
        int keyByte = 0;

        if (dataLength <= 1 || dataLength > counter0) {
            do {
                chunkLength = counter0 % 5;
                ch = tempChars0[counter0];
                switch (chunkLength) {
                    case 0:
                        temp0 = 94;break;
                    case 1:
                        temp0 = 121;break;
                    case 2:
                        temp0 = 97;break;
                    case 3:
                        temp0 = 67;break;
                    default:
                        temp0 = 74;break;
                }
                keyByte = temp0;
                tempChars0[counter0] = (char)(ch ^ keyByte);
                counter0++;
            } while (dataLength > counter0);
        }
        labels[0] = new String(tempChars0).intern();

        char[] tempChars1 = "".toCharArray();
        int counter1 = 0;
        int chunkLength2 = 0;
        char ch2 = 0;
        int dataLength2 = tempChars1.length;
        char temp1 = 0;
        int keyByte2 = 0;

        if (dataLength2 <= 1 || dataLength2 > counter1) {
            do {
                chunkLength2 = counter1 % 5;
                ch2 = tempChars1[counter1];
                switch (chunkLength2) {
                    case 0:
                        temp1 = 94;break;
                    case 1:
                        temp1 = 121;break;
                    case 2:
                        temp1 = 97;break;
                    case 3:
                        temp1 = 67;break;
                    default:
                        temp1 = 74;break;
                }
                keyByte2 = temp1;
                tempChars1[counter1] = (char)(ch2 ^ keyByte2);
                counter1++;
            } while (dataLength2 > counter1);
        }
        labels[1] = new String(tempChars1).intern();
    }
}
