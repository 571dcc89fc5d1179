/*
 * Models an ASN.1 SEQUENCE of an algorithm OID and a four-byte counter octet string, built once
 * per derived key block. encode and decode walk the two fields in the same order, and setCounter
 * normalises any BigInteger into the fixed four-byte form.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KeySpecificInfo extends ASN1Object
{
    public static int counterError;
    public static int guard;

    private ASN1OID algorithmOid;
    private byte[] counter;

    // ------------------------------------ Constructor--------------------------------------------
    public KeySpecificInfo()
    {
        algorithmOid = new ASN1OID();
        counter = null;
    }

    // ------------------------------------ ASN1Class Implementation -------------------------------
    /**
    * Encodes this object into the supplied encoder.
    */
    public void encode(ASN1Encoder encoder)
    {
        // The mark lets endOf close the sequence opened here.
        int mark = encoder.encodeSequence();

        encoder.encodeObjectIdentifier(algorithmOid);

        encoder.encodeOctetString(counter);

        encoder.endOf(mark);
    }

    /**
    * Decodes this object from the supplied decoder.
    */
    public void decode(ASN1Decoder decoder)
    {
        int mark = decoder.decodeSequence();

        algorithmOid = decoder.decodeObjectIdentifier();

        counter = decoder.decodeOctetString();

        decoder.endOf(mark);
    }

    // --------------------------------- Table of Methods ---------------------------------------------------
    public String getAlgorithm()
    {
        return algorithmOid.get();
    }

    public BigInteger getCounter()
    {
        // Read as unsigned, so a stored top bit never makes the counter negative.
        return new BigInteger(1, counter);
    }

    public void setAlgorithm(ASN1OID oid)
    {
        modified = true;
        algorithmOid.set(oid);
    }

    public void setAlgorithm(String oidString)
    {
        modified = true;
        algorithmOid.set(oidString);
    }

    /**
    * Stores the counter as a four-byte big-endian octet string.
    */
    public void setCounter(BigInteger counterBigInteger)
    {
        // Example: 1 gives toByteArray() {01}, right-aligned to 00 00 00 01; 255 gives {00 FF}
        // because of the sign byte, stored as 00 00 00 FF. With counterError at 0, a value longer
        // than four bytes keeps its last four, so 2^32 becomes 00 00 00 00.
        byte[] newCounter = new byte[4];
        byte[] temp = counterBigInteger.toByteArray();

        if (temp.length > 4) {
            System.arraycopy(temp, temp.length - 4, newCounter, 0, 4);

            if (counterError != 0) {
                System.arraycopy(temp, 0, newCounter, 4 - temp.length,
                        temp.length);
            }
        } else {
            System.arraycopy(temp, 0, newCounter, 4 - temp.length, temp.length);
        }

        this.counter = newCounter;
        modified = true;
    }
}
