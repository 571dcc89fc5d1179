/*
 * Caches a DER encoding: getEncoded re-encodes only when modified is set or nothing is cached,
 * then clears the flag, so a subclass must set modified after changing any encoded field or stale
 * bytes are returned.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

/**
 * Base class of ASN.1 types that caches their DER encoding.
 *
 */
public abstract class ASN1Object implements ASN1Type {

    /**
     * Global switch that Attribute and AnotherName read to change how they add, encode, print or
     * compare values.
     */
    public static boolean strictMode = false;

    protected boolean modified = true;
    protected byte[] encoded = null;

    /**
     * {@inheritDoc}
     */
    public abstract void decode(ASN1Decoder dec) throws ASN1Exception;

    /**
     * {@inheritDoc}
     */
    public abstract void encode(ASN1Encoder enc) throws ASN1Exception;


    public byte[] getEncoded() throws ASN1Exception {
        if (modified || encoded == null) {
	    DEREncoder enc = new DEREncoder();
	    encode(enc);
	    encoded = enc.toByteArray();
            enc.finish();
	    modified = false;
	}
	return encoded;
    }
}
