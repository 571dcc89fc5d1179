/*
 * Keeps an ordered list of GeneralName holders and writes or reads them as one SEQUENCE OF, with
 * each element adding its own context tag inside it.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName.
 * A caller may set an implicit tag before encode or decode.
 */
public class GeneralNames implements ASN1Type {

    private Vector names = new Vector(2);

    public void add(GeneralName name) {
        names.addElement(name);
    }

    public void clear() {
        names.removeAllElements();
    }

    public int size() {
        return names.size();
    }

    public GeneralName elementAt(int index) {
        // An index outside the list gives null rather than an exception.
        return index >= 0 && index < names.size() ? (GeneralName) names.elementAt(index) : null;
    }

    public Enumeration elements() {
        return names.elements();
    }

    public boolean contains(GeneralName name) {
        return names.contains(name);
    }

    /**
     * Compares the held forms directly, so a bare DNSName or Name matches an entry by that form's
     * own equals; DNSName, for example, ignores case.
     */
    public boolean contains(GeneralNameInterface name) {
        for (int i = 0; i < names.size(); i++) {
            GeneralNameInterface n = ((GeneralName) names.elementAt(i)).getGeneralNameInterface();
            if (n != null && n.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Appends one line per name, indented.
     */
    public void toString(StringBuffer sb, int indent, boolean prefix) {
        for (int i = 0; i < names.size(); i++) {
            StringUtil.indent(sb, indent);
            sb.append(((GeneralName) names.elementAt(i)).toString(false, prefix)).append('\n');
        }
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int seq = encoder.encodeSequenceOf();
        // Each entry must hold a name, since GeneralName.encode reads the held name's type.
        for (int i = 0; i < names.size(); i++)
            ((GeneralName) names.elementAt(i)).encode(encoder);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        // Clears first, so decoding into a reused object replaces its entries instead of appending
        // to them.
        names.removeAllElements();
        int seq = decoder.decodeSequenceOf();
        // Reads entries until the decoder reports the end of the sequence.
        while (!decoder.endOf(seq)) {
            GeneralName name = new GeneralName();
            name.decode(decoder);
            names.addElement(name);
        }
    }
}
