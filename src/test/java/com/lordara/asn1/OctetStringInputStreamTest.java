/*
 * Sends BER bytes through BERDecoder into OctetStringInputStream. prepareDecode is called before
 * any read; the content bytes then come out, and the end of the content gives -1.
 */
package com.lordara.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * A primitive, implicitly tagged OCTET STRING read as a stream.
 */
public class OctetStringInputStreamTest {

    @Test
    public void readsImplicitlyTaggedOctetString() throws IOException {
        // 0x80 is the context-specific primitive tag [0], followed by length 5 and five content
        // bytes.
        byte[] der = {(byte) 0x80, 5, 1, 2, 3, 4, 5};
        OctetStringInputStream in = new OctetStringInputStream(new BERDecoder(der), ASN1Tag.makeContextTag(0));
        in.prepareDecode();
        byte[] buf = new byte[5];
        assertEquals(5, in.read(buf));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, buf);
        assertEquals(-1, in.read());
    }

    @Test
    public void truncatedOctetStringGivesIOException() {
        // Tag 4 is the universal OCTET STRING; its length byte says 5, but only two content bytes
        // follow.
        OctetStringInputStream in = new OctetStringInputStream(new BERDecoder(new byte[] {4, 5, 1, 2}), 4);
        in.prepareDecode();
        try {
            in.read();
            fail();
        } catch (IOException e) {
            // The message has the form of the ASN1Exception's toString, the class name and then
            // its text.
            assertEquals(ASN1Exception.class.getName() + ": unexpected end of data", e.getMessage());
        }
    }
}
