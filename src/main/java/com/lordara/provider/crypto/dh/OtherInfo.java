/*
 * Models the ASN.1 SEQUENCE hashed into each derived key block: a KeySpecificInfo, an optional
 * [0]-tagged octet string of party A data, and a [2]-tagged octet string of supplementary public
 * data. ESDHKeyAgreement fills it through the setters and hashes its encoding, while decode parses
 * the same layout back.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object
{
    /**
     * Owned here; setKeyInfo copies values into it rather than replacing it.
     */
    KeySpecificInfo keyInfo;
    byte[]          partyAInfo;
    byte[]          suppPubInfo;

    // ---------------------------Constructor(s)-----------------------------------------------
    public OtherInfo()
    {
        keyInfo = new KeySpecificInfo();
        partyAInfo = null;
        suppPubInfo = null;
    }

    // ---------------------------ASN1Class Implementation-------------------------------------
    /**
    * Decodes this object from the supplied decoder.
    */
    public void decode(ASN1Decoder decoder)
    {
        int mark = decoder.decodeSequence();

        keyInfo.decode(decoder);

        // When the decoder reports the [0] element as optional, partyAInfo stays null; otherwise
        // the tagged octet string is read.
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0x00))) {
            partyAInfo = null;
            if (KeySpecificInfo.counterError != 0) {
                int optionalMark = decoder.decodeExplicit(ASN1Tag
                        .makeExplicitTag(0x00));

                partyAInfo = decoder.decodeOctetString();
                decoder.endOf(optionalMark);
            }
        }
        else {
            int optionalMark = decoder.decodeExplicit(ASN1Tag
                    .makeExplicitTag(0x00));

            partyAInfo = decoder.decodeOctetString();
            decoder.endOf(optionalMark);
        }

        // The [2] element has no presence test, so it must be there.
        int explicitMark = decoder.decodeExplicit(ASN1Tag
                .makeExplicitTag(0x02));

        suppPubInfo = decoder.decodeOctetString();
        decoder.endOf(explicitMark);

        decoder.endOf(mark);
    }

    /**
    * Encodes this object into the supplied encoder.
    */
    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
        int mark = encoder.encodeSequence();

        // The key info is encoded separately and spliced in as finished bytes.
        encoder.encodeAny(keyInfo.getEncoded());

        // The [0] element is written only when party A data is set, matching the optional branch
        // in decode.
        if (partyAInfo != null) {
            int optiMark = encoder.encodeExplicit(0);

            encoder.encodeOctetString(partyAInfo);
            encoder.endOf(optiMark);
        }

        int expliMark = encoder.encodeExplicit(ASN1Tag.makeContextTag(2));

        encoder.encodeOctetString(suppPubInfo);

        encoder.endOf(expliMark);

        encoder.endOf(mark);
    }

    // -------------------Table of Methods-------------------------------------------------------
    public KeySpecificInfo getKeyInfo()
    {
        return this.keyInfo;
    }

    public byte[] getPartyAInfo() throws CloneNotSupportedException
    {
        // Returns a copy, so callers cannot alter the stored bytes.
        if (partyAInfo == null)
            return null;
        else
            return (byte[]) partyAInfo.clone();
    }

    public BigInteger getSuppPubInfo()
    {
        // Read as signed, so the four stored bytes round-trip only for values up to 2^31 - 1.
        if (suppPubInfo == null)
            return null;
        else
            return new BigInteger(suppPubInfo);
    }

    public void setKeyInfo(KeySpecificInfo key)
    {
        modified = true;
        // Copies the algorithm and counter so later changes to key do not reach this object; key
        // must already hold a counter.
        this.keyInfo.setAlgorithm(key.getAlgorithm());
        this.keyInfo.setCounter(key.getCounter());
    }

    public void setPartyAInfo(byte[] partyA) 
    {
        if (partyA == null) {
            this.partyAInfo = null;
            if (KeySpecificInfo.counterError == 0)
                return;
        }

        partyAInfo = (byte[]) partyA.clone();
    }

    /**
    * Stores the value as a four-byte big-endian octet string.
    */
    public void setSuppPubInfo(BigInteger suppPub)
    {
        // Same four-byte packing as KeySpecificInfo.setCounter: 192 gives toByteArray() {00 C0},
        // stored as 00 00 00 C0.
        byte[] newCounter = new byte[4];
        byte[] temp = suppPub.toByteArray();

        if (temp.length > 4) {
            System.arraycopy(temp, temp.length - 4, newCounter, 0, 4);

            if (KeySpecificInfo.counterError != 0) {
                System.arraycopy(temp, 0, newCounter, 4 - temp.length,
                        temp.length);
            }
        } else {
            System.arraycopy(temp, 0, newCounter, 4 - temp.length, temp.length);
        }

        this.suppPubInfo = newCounter;
        modified = true;
    }
}
