/*
 * Represents a general name of type 5 that holds an optional assigner string and a party string.
 * It can be built directly, or read from a decoder and written back as a sequence. decode and
 * encode mirror each other: the assigner, when present, sits in explicit tag 0 and the party in
 * explicit tag 1, and each is read or written through ASN1Any's string helpers. The static strings
 * table supplies the text pieces that toString joins and the messages of the unsupported
 * operations. The global ASN1Object.strictMode flag changes how an optional assigner is decoded
 * and how constrains answers.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;

public class EDIPartyName implements GeneralNameInterface {
    /**
     * Package-private constructor that fills both fields by decoding right away, so the decoder
     * must be positioned at the start of the sequence.
     */
    EDIPartyName(ASN1Decoder dec) {
        decode(dec);
    }

    @Override
    public String toString() {
        return toString(false, false);
    }

    /**
     * Leaves assigner null, so encode omits the tag 0 element and toString skips the assigner
     * part.
     */
    public EDIPartyName(String partyName) {
        this.party = partyName;
    }

    @Override
    public String toString(boolean refresh) {
        return toString(refresh, false);
    }

    public EDIPartyName(String nameAssigner, String partyName) {
        this.assigner = nameAssigner;
        this.party = partyName;
    }

    @Override
    public String toString(boolean refresh, boolean toStringTag) {
        // The output is strings[1] + assigner + strings[2] (only for a non-null assigner), then
        // strings[4] + party, with strings[3] prefixed when toStringTag is true; refresh has no
        // effect on the result. StringBuffer appends a null party as the text "null".
        StringBuffer buf = new StringBuffer(40);
        if (assigner != null) {
            buf.append(strings[1]).append(assigner).append(strings[2]);
        }

        StringBuffer partyBuf = new StringBuffer();
        String str = new String(buf.append(partyBuf.append(strings[4]).append(party).toString()));
        
        return toStringTag ? (strings[3] + str) : str;
    }

    @Override
    public int constrains(GeneralNameInterface general) {
        boolean mod = ASN1Object.strictMode;
        // Outside strict mode, a null name or one whose type is not 5 yields -1. A non-null name
        // in strict mode, or a name of type 5, reaches the throw with message strings[0].
        if (general == null && !mod || general.getType() != 5 && !mod) {
            return -1;
        } else {
            throw new UnsupportedOperationException(strings[0]);
        }
    }

    @Override
    public void decode(ASN1Decoder dec) {
        int start = dec.decodeSequence();
        int inner;
        // When the optional check succeeds, the assigner is cleared and is read from explicit tag
        // 0 only in strict mode; otherwise it is read unconditionally. In both cases the party in
        // tag 1 must follow, and endOf(start) closes the outer sequence last.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            this.assigner = null;
            if (ASN1Object.strictMode) {
                inner = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
                this.assigner = ASN1Any.decodeAsString(dec);
                dec.endOf(inner);
            }
        } else {
            inner = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            this.assigner = ASN1Any.decodeAsString(dec);
            dec.endOf(inner);
        }

        inner = dec.decodeExplicit(ASN1Tag.makeExplicitTag(1));
        this.party = ASN1Any.decodeAsString(dec);
        dec.endOf(inner);
        dec.endOf(start);
    }

    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int start = enc.encodeSequence();
        int inner;
        // A null assigner is left out entirely, giving a sequence that holds only the tag 1 party
        // element; -1 is passed to encodeAsString for both strings.
        if (this.assigner != null) {
            inner = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            ASN1Any.encodeAsString(enc, this.assigner, -1);
            enc.endOf(inner);
        }

        inner = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
        ASN1Any.encodeAsString(enc, this.party, -1);
        enc.endOf(inner);
        enc.endOf(start);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof EDIPartyName)) {
            return false;
        } else {
            // Compares assigner and party with null-aware equality; for example, two names with
            // null assigners and equal parties are equal.
            EDIPartyName other = (EDIPartyName)obj;
            if (this.assigner == null) {
                if (other.assigner != null) {
                    return false;
                }
            } else if (!this.assigner.equals(other.assigner)) {
                return false;
            }

            if (this.party == null) {
                if (other.party != null) {
                    return false;
                }
            } else if (!this.party.equals(other.party)) {
                return false;
            }

            return true;
        }
    }

    public String getAssigner() {
        return this.assigner;
    }

    public String getParty() {
        return this.party;
    }

    @Override
    public int getType() {
        // Fixed type code, the same value that constrains tests incoming names against.
        return 5;
    }

    @Override
    public int subtreeDepth() {
        // Always throws, with message strings[5].
        throw new UnsupportedOperationException(strings[5]);
    }

    String party;
    String assigner;
    /**
     * Separator and message table filled by the static block; toString uses entries 1 to 4,
     * constrains uses entry 0 and subtreeDepth uses entry 5.
     */
    private static final String[] strings;

    // decodes the obfuscated message strings with a repeating five-value XOR mask
    static 
    {
    String[] decoded = new String[6];
    
    char[] chars0 = "".toCharArray();
    int len0 = chars0.length;
    
    for (int i0 = 0; len0 > i0; i0++) 
    {
            chars0[i0] = ((char)(chars0[i0] ^ (i0 % 5 == 0 ? 76 : i0 % 5 == 1 ? 53 : i0 % 5 == 2 ? 27 : i0 % 5 == 3 ? 46 : 64)));
    }
    decoded[0] = new String(chars0).intern();
        
    char[] chars1 = "".toCharArray();
        int len1 = chars1.length;
        
        for (int i1 = 0; len1 > i1;
             i1++)
        {
            chars1[i1] =
                ((char)(chars1[i1] ^ 
                        (i1 % 5 == 0 ? 76 : i1 % 5 == 1 ? 53 : i1 % 5 == 2 ? 27 : i1 % 5 == 3 ? 46 : 64)));
        }
    decoded[1] = new String(chars1).intern();
        
    char[] chars2 = "".toCharArray();
        int len2 = chars2.length;
        
        for (int i2 = 0; len2 > i2; i2++)
            
        {
            
            chars2[i2] = ((char)(chars2[i2] ^ (i2 % 5 == 0 ? 76 : i2 % 5 == 1 ? 53 : i2 % 5 == 2 ? 27 : i2 % 5 == 3 ? 46 : 64)));
            
        }
    decoded[2] = new String(chars2).intern();
        
    char[] chars3 = "".toCharArray();
        int len3 = chars3.length;
    
        for (int i3 = 0; len3 > i3; i3++) 
    {
        chars3[i3] = ((char)(chars3[i3] ^ (i3 % 5 == 0 ? 76 : i3 % 5 == 1 ? 53 : i3 % 5 == 2 ? 27 : i3 % 5 == 3 ? 46 : 64)));    
    }
    decoded[3] = new String(chars3).intern();
    
    char[] chars4 = "".toCharArray();
        int len4 = chars4.length;
        
        for (int i4 = 0; len4 > i4; i4++) 
        {
            chars4[i4] = ((char)(chars4[i4] ^ (i4 % 5 == 0 ? 76 : i4 % 5 == 1 ? 53 : i4 % 5 == 2 ? 27 : i4 % 5 == 3 ? 46 : 64)));
        }
    decoded[4] = new String(chars4).intern();
        
    char[] chars5 = "".toCharArray();
        int len5 = chars5.length;
    
            int i5 = 0;
    
        for ( ; len5 > i5; i5++) 
    {
        chars5[i5] = ((char)(chars5[i5] ^ 
        (i5 % 5 == 0 ? 76 : i5 % 5 == 1 ? 53 : i5 % 5 == 2 ? 27 : i5 % 5 == 3 ? 46 : 64)));    
    }
    decoded[5] = new String(chars5).intern();
        
    // The final field is assigned once, after all six entries are built.
    strings = decoded;
    }
}
