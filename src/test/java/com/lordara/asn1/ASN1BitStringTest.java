/*
 * Tests that ASN1BitString packs booleans into bytes, first bit in the high position, and clears
 * the unused trailing bits.
 */
package com.lordara.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASN1BitStringTest {

    @Test
    public void bitsAreReadFirstBitHighAndUnusedBitsCleared() {
        boolean[] bits = {true, false, true, true, false, false, false, false, true, true};
        ASN1BitString fromBits = new ASN1BitString(bits);
        // Ten bits need two bytes with 16 - 10 = 6 unused: 1011 0000 is 0xB0 and 11 000000 is
        // 0xC0.
        assertEquals(6, fromBits.getUnusedBits());
        assertArrayEquals(new byte[] {(byte) 0xB0, (byte) 0xC0}, fromBits.getAsByteArray());
        assertArrayEquals(bits, fromBits.getAsBooleanArray());

        // With 5 unused bits, 0xFF keeps only its top three bits, giving 0xE0.
        assertArrayEquals(new byte[] {0x01, (byte) 0xE0},
                new ASN1BitString(5, new byte[] {0x01, (byte) 0xFF}).getAsByteArray());
    }
}
