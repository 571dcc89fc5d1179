package com.lordara.provider.crypto.rsa;

import static org.junit.Assert.assertFalse;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;

public class RSAAutoSignatureTest {

    @Test
    public void aSignatureAtOrAboveTheModulusIsInvalid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        byte[] signature = new byte[128];
        Arrays.fill(signature, (byte) 0xFF);
        assertFalse(new RSAAutoSignature(key, "message".getBytes(), signature).verify());
    }
}
