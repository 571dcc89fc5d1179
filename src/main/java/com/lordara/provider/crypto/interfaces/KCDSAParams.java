package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/** KCDSA domain parameters: prime p, subgroup order q and generator g. */
public interface KCDSAParams {
    BigInteger getP();

    BigInteger getQ();

    BigInteger getG();
}
