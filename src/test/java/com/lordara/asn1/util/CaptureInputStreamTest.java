/*
 * Checks that CaptureInputStream records only the bytes read between startCapture and endCapture.
 * Of 1 to 6, byte 1 is read before, 2 to 4 during and 5 after, so the capture holds 2, 3, 4.
 */
package com.lordara.asn1.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class CaptureInputStreamTest {

    @Test
    public void capturesOnlyBytesReadWhileCapturing() throws IOException {
        CaptureInputStream in = new CaptureInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6}));
        assertEquals(1, in.read());
        in.startCapture();
        byte[] buf = new byte[3];
        assertEquals(3, in.read(buf, 0, 3));
        in.endCapture();
        assertEquals(5, in.read());
        assertArrayEquals(new byte[] {2, 3, 4}, in.getCapturedData());
    }
}
