/*
 * Implements an RSA signature over caller-supplied bytes that this class never hashes. The bytes
 * from engineUpdate are wrapped, with the hash algorithm name set through a
 * NonHashedSignatureSpec, into a DigestInfo encoding. That encoding goes through a provider Cipher
 * with the private key to sign, or is compared against the public-key decryption to verify. Both
 * the spec and the update must come before sign or verify, because encodeDigestInfo reads
 * hashAlgorithm and data only at that moment.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class NonHashedRSASignature
    extends Signature
{    
    static {
        String[] strings = new String[4];
        char[] value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            // Every character is XORed with a key cycling every five positions; the same loop
            // rebuilds all four entries.
            value[i] ^= (((i % 5) == 0) ? 0x37 :
                ((i % 5) == 1) ? (int)0x66 :
                ((i % 5) == 2) ? (int)0x6a :
                ((i % 5) == 3) ? (int)0x56 : (int)0x72);
        }
        strings[0] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x37 :
                ((i % 5) == 1) ? (int)0x66 :
                ((i % 5) == 2) ? (int)0x6a :
                ((i % 5) == 3) ? (int)0x56 : (int)0x72);
        }
        strings[1] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x37 :
                ((i % 5) == 1) ? (int)0x66 :
                ((i % 5) == 2) ? (int)0x6a :
                ((i % 5) == 3) ? (int)0x56 : (int)0x72);
        }
        strings[2] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x37 :
                ((i % 5) == 1) ? (int)0x66 :
                ((i % 5) == 2) ? (int)0x6a :
                ((i % 5) == 3) ? (int)0x56 : (int)0x72);
        }
        strings[3] = new String(value).intern();
        STRINGS = strings;
    }
    
    private static final String[] STRINGS;

    /**
     * Set only by the matching init methods; signing reads privateKey and verifying reads
     * publicKey, so one instance may hold both.
     */
    RSAPrivateKey privateKey;
    RSAPublicKey publicKey;
    String hashAlgorithm;
    /**
     * Holds only the slice from the most recent array update, never an accumulation.
     */
    byte[] data;
    
    public NonHashedRSASignature() {
        super(STRINGS[0]);
    }
    
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPrivateKey)) {
            throw new InvalidKeyException();
        }
        privateKey = (RSAPrivateKey) key;
    }
    
    protected void engineUpdate(byte b) throws SignatureException {
        // Single-byte updates are refused, so the whole input must arrive in one array update.
        throw new SignatureException(STRINGS[3]);
    }
    
    protected void engineUpdate(byte[] array, int offset, int len) {
        // Each call replaces data with a fresh copy of array[offset, offset+len), so a second
        // update discards the first.
        data = new byte[len];
        System.arraycopy(array, offset, data, 0, len);
    }
    
    protected byte[] engineSign() throws SignatureException {
        byte[] value = encodeDigestInfo();
        try {
            // A new Cipher is fetched from this provider on every call; appRandom is the random
            // source inherited from SignatureSpi.
            Cipher cipher = Cipher.getInstance(STRINGS[2], LordaraProvider.NAME);
            // mode 1: encrypt with the private key
            cipher.init(1, privateKey, appRandom);
            return cipher.doFinal(value);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from the Cipher lookup, init or doFinal become a SignatureException with no
            // cause attached; the trace is only printed.
            throw new SignatureException();
        }
        
    }
    
    protected int engineSign(final byte[] outbuf, final int offset,
            final int len) throws SignatureException {
        byte[] value = encodeDigestInfo();
        try {
            Cipher cipher = Cipher.getInstance(STRINGS[2], LordaraProvider.NAME);
            cipher.init(1, privateKey, appRandom);
            // Same steps as the array-returning engineSign, but the result is written into outbuf
            // from offset and doFinal's reported count is returned.
            return cipher.doFinal(value, 0, value.length, outbuf, offset);
        } catch (final Exception ex) {
            throw new SignatureException();
        }
    }
    
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException();
        }
        publicKey = (RSAPublicKey) key;
    }
    
    @SuppressWarnings("deprecation")
    protected void engineSetParameter(String param, Object value) {
    }
    
    protected boolean engineVerify(byte[] sig) throws SignatureException {
        try {
            Cipher cipher = Cipher
                    .getInstance(STRINGS[2], LordaraProvider.NAME);
            // mode 2: decrypt with the public key
            cipher.init(2, publicKey, appRandom);
            // An empty result makes decoded[0] throw, and the catch turns that into a
            // SignatureException.
            byte[] decoded = cipher.doFinal(sig);
            byte[] msg = encodeDigestInfo();
            // A leading zero byte in the decryption is skipped. Example: a 36-byte result starting
            // with 0 against a 35-byte encoding gives index 1, 36 - 1 = 35, so bytes 1..35 are
            // compared.
            int index = decoded[0] == 0 ? 1 : 0;
            if (decoded.length - index != msg.length) {
                return false;
            }
            for (int i = 0; i < msg.length; i++) {
                if (decoded[i + index] != msg[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new SignatureException();
        }
    }
    
    protected void engineSetParameter(AlgorithmParameterSpec param)
        throws InvalidAlgorithmParameterException
    {
        if (!(param instanceof NonHashedSignatureSpec)) {
            throw new InvalidAlgorithmParameterException();
        }
        // Only the hash algorithm name is taken from the spec; it labels the DigestInfo built at
        // sign or verify time.
        hashAlgorithm = ((NonHashedSignatureSpec)param).getHashAlgorithm();
    }
    
    protected Object engineGetParameter(String name)
        throws InvalidParameterException
    {
        throw new InvalidParameterException(STRINGS[1]);
    }
    
    private byte[] encodeDigestInfo() {
        // No hashing happens here: hashAlgorithm and data go into DigestInfo as they stand, so a
        // skipped update or setParameter passes null to its constructor.
        return new DigestInfo(hashAlgorithm, data).getEncoded();
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused, so in-progress state cannot be duplicated.
        throw new CloneNotSupportedException();
    }
}
