package com.lordara.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/**
 * OBJECT IDENTIFIER decoding and encoding through ASN1OID.
 * Only primitive values are read: constructed ones need SequenceBound,
 * whose blank message table stops its class from loading.
 */
public class ASN1OIDTest {

    @Test
    public void decodesAndReencodesAnOidWrittenByTheJdk() {
        // 30 0c 31 0a 30 08 | 06 03 55 04 03 | 13 01 61
        byte[] dn = new X500Principal("CN=a").getEncoded();
        BERDecoder dec = new BERDecoder(dn, 6, dn.length - 6);
        ASN1OID oid = dec.decodeObjectIdentifier();
        assertEquals("2.5.4.3", oid.get());
        assertEquals("a", dec.decodePrintableString());
        assertArrayEquals(Arrays.copyOfRange(dn, 8, 11), new ASN1OID("2.5.4.3").encode());
    }

    @Test
    public void truncatedOidIsRejected() {
        try {
            new BERDecoder(new byte[] {6, 2, 0x2A, (byte) 0x86}).decodeObjectIdentifier();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Truncated OID component", e.getMessage());
        }
    }
}
