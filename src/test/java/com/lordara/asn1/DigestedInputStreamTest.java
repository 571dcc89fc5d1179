/*
 * Checks that DigestedInputStream passes reads through to the inner stream. End of data gives -1
 * from both read forms while digesting, and a digestStart that returns false does not stop
 * reading.
 */
package com.lordara.asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class DigestedInputStreamTest {

    @Test
    public void endOfStreamWhileDigestingIsMinusOne() throws IOException {
        DigestedInputStream in = new DigestedInputStream(new ByteArrayInputStream(new byte[0]));
        in.digestStart();
        assertEquals(-1, in.read(new byte[4], 0, 4));
        assertEquals(-1, in.read());
    }

    @Test
    public void aDigestFileThatCannotBeOpenedIsReportedAndReadingGoesOn() throws IOException {
        DigestedInputStream in = new DigestedInputStream(new ByteArrayInputStream(new byte[] {7, 8}));
        assertFalse(in.digestStart());
        assertEquals(7, in.read());
        // Only the byte 8 is left, so a four-byte read returns 1.
        assertEquals(1, in.read(new byte[4], 0, 4));
    }
}
