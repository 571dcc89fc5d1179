/*
 * Checks that unpad with block size 8 restores nine padded bytes, and returns an eight-byte array
 * ending 7, 3 unchanged, since PKCS padding never ends that way.
 */
package net.melvivio.d3o.policy;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PkcsPaddingTest {

    @Test
    public void unpadStripsOnlyThePaddingThatPadAdded() {
        PkcsPadding padding = new PkcsPadding();
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        assertArrayEquals(data, padding.unpad(padding.pad(data, 8), 8));

        byte[] aligned = {9, 9, 9, 9, 9, 9, 7, 3};
        assertArrayEquals(aligned, padding.unpad(aligned, 8));
    }
}
