package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.util.Vector;

/**
 * A SET OF Attribute with distinct attribute types.
 * A caller may set an implicit tag before encode or decode.
 */
public class Attributes implements ASN1Type {

    private Vector attributes = new Vector(4);

    /**
     * Adds an attribute, replacing one of the same type.
     */
    public void add(Attribute attribute) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((Attribute) attributes.elementAt(i)).getAttrID().equals(attribute.getAttrID())) {
                attributes.setElementAt(attribute, i);
                return;
            }
        }
        attributes.addElement(attribute);
    }

    /**
     * @param type attribute name or OID in dotted form
     * @return the attribute of that type, or null
     */
    public Attribute get(String type) {
        String oid = new ASN1OID(type).get();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = (Attribute) attributes.elementAt(i);
            if (attribute.getAttrID().equals(oid))
                return attribute;
        }
        return null;
    }

    public int size() {
        return attributes.size();
    }

    public void encode(ASN1Encoder encoder) {
        int set = encoder.encodeSetOf();
        for (int i = 0; i < attributes.size(); i++)
            ((Attribute) attributes.elementAt(i)).encode(encoder);
        encoder.endOf(set);
    }

    public void decode(ASN1Decoder decoder) {
        attributes.removeAllElements();
        int set = decoder.decodeSetOf();
        while (!decoder.endOf(set)) {
            Attribute attribute = new Attribute();
            attribute.decode(decoder);
            add(attribute);
        }
    }
}
