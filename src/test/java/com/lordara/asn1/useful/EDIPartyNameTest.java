/*
 * Checks EDIPartyName.constrains: an X400Address, a different name type, gives -1, while another
 * EDIPartyName throws UnsupportedOperationException.
 */
package com.lordara.asn1.useful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EDIPartyNameTest {

    @Test
    public void anotherPartyNameIsTheSameTypeAndAnX400AddressIsNot() {
        EDIPartyName name = new EDIPartyName("party");
        assertEquals(-1, name.constrains(new X400Address()));
        try {
            name.constrains(new EDIPartyName("other"));
            fail("two EDI party names are the same type, which constrains does not compare");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
