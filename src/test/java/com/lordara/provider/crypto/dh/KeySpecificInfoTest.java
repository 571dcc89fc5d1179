package com.lordara.provider.crypto.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.junit.Test;

public class KeySpecificInfoTest {

    @Test
    public void theCounterSetIsTheCounterRead() {
        KeySpecificInfo info = new KeySpecificInfo();
        info.setCounter(BigInteger.ONE);
        assertEquals(BigInteger.ONE, info.getCounter());
    }

    @Test
    public void otherInfoWithoutPartyInfoAnswersNull() throws Exception {
        assertNull(new OtherInfo().getPartyAInfo());
    }
}
