/*
 * Verifies an RSA signature over a message with only a public key, choosing the padding scheme
 * itself. verify applies the public exponent, re-encodes the result as k bytes and first tries
 * PKCS#1 v1.5 unpadding; if that yields null, it treats the same value as a PSS-encoded message
 * and hands it to EMSAPSSCodec. Key, message, signature and hashAlg are mutable instance state set
 * by constructors or setters and read afresh on each verify call. In the v1.5 path the digest
 * algorithm comes from the signature's own DigestInfo; hashAlg is used only in the PSS path. main
 * signs a sample with RSAPSSSignature and checks it with this class.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

public class RSAAutoSignature {
    
    static {
        String[] strings = new String[5];
        char[] value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            // Every character is XORed with a key cycling every five positions; the same loop
            // rebuilds all five entries.
            value[i] ^= (((i % 5) == 0) ? 0x64 :
                ((i % 5) == 1) ? (int)0x22 :
                ((i % 5) == 2) ? (int)0x48 :
                ((i % 5) == 3) ? (int)0x52 : (int)0x15);
        }
        strings[0] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x64 :
                ((i % 5) == 1) ? (int)0x22 :
                ((i % 5) == 2) ? (int)0x48 :
                ((i % 5) == 3) ? (int)0x52 : (int)0x15);
        }
        strings[1] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x64 :
                ((i % 5) == 1) ? (int)0x22 :
                ((i % 5) == 2) ? (int)0x48 :
                ((i % 5) == 3) ? (int)0x52 : (int)0x15);
        }
        strings[2] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x64 :
                ((i % 5) == 1) ? (int)0x22 :
                ((i % 5) == 2) ? (int)0x48 :
                ((i % 5) == 3) ? (int)0x52 : (int)0x15);
        }
        strings[3] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x64 :
                ((i % 5) == 1) ? (int)0x22 :
                ((i % 5) == 2) ? (int)0x48 :
                ((i % 5) == 3) ? (int)0x52 : (int)0x15);
        }
        strings[4] = new String(value).intern();
        STRINGS = strings;
    }
    
    private static final String[] STRINGS;
    
    RSAPublicKeyImpl key;
    byte[] message;
    byte[] signature;
    /**
     * Default hash for the PSS path; constructors without a hashAlgorithm argument keep it.
     */
    String hashAlg = STRINGS[3];
    
    /**
     * Leaves key, message and signature null; verify dereferences key and signature without
     * checks, so they must be set first.
     */
    public RSAAutoSignature() {
        super();
    }
    
    public RSAAutoSignature(PublicKey key) throws InvalidKeyException {
        // The key is rebuilt as RSAPublicKeyImpl from its encoded form, so getPublicKey returns
        // that rebuilt object, not the argument.
        this.key = new RSAPublicKeyImpl(key.getEncoded());
    }
    
    public RSAAutoSignature(PublicKey key, String message,
            String signature, String hashAlgorithm)
            throws InvalidKeyException
    {
        // String arguments become bytes through getBytes(), which uses the platform default
        // charset.
        this(key,message.getBytes(),signature.getBytes(),hashAlgorithm);
    }
    
    public RSAAutoSignature(PublicKey key, String message, String signature)
            throws InvalidKeyException
    {
        this(key,message.getBytes(), signature.getBytes());
    }

    public RSAAutoSignature(PublicKey key, byte[] message,
            byte[] signature, String hashAlgorithm)
            throws InvalidKeyException {
        this.key = new RSAPublicKeyImpl(key.getEncoded());
        this.message = message;
        this.signature = signature;
        this.hashAlg = hashAlgorithm;
    }
    
    public RSAAutoSignature(PublicKey key, byte[] message, byte[] signature)
            throws InvalidKeyException {
        this.key = new RSAPublicKeyImpl(key.getEncoded());
        this.message = message;
        this.signature = signature;
    }
    
    public String getHashAlg() {
        return hashAlg;
    }
    
    public PublicKey getPublicKey() {
        return key;
    }
    
    public byte[] getSignautre() {
        return signature;
    }
    
    /**
     * Converts a non-negative integer to an octet string of the given length.
     *
     * @param in The integer to convert
     * @param len The length of the resulting octet string
     *
     * @return Returns the encoded-message (EM).
     */
    public byte[] I2OSP(BigInteger in, int len) {
        // toByteArray is two's-complement, so it may carry an extra leading zero sign byte or be
        // shorter than len. Example: 255 with len 4 gives [00 FF], right-aligned into [00 00 00
        // FF].
        final byte[] em = in.toByteArray();
        if (em.length < len) {
            byte[] encoded = new byte[len];
            System.arraycopy(em, 0, encoded,
                    encoded.length - em
                            .length, em.length);
            return encoded;
        } else if (em.length > len) {
            // Surplus leading bytes may only be zeros. Example: a 129-byte array starting with 0
            // and len 128 gives diff 1 and keeps bytes 1..128; a nonzero surplus byte means the
            // value does not fit and throws.
            int diff = em.length - len;
            for (int i = 0; i < diff; i++) {
                if (em[i] != 0) {
                    throw new IllegalArgumentException(STRINGS[0]);
                }
            }
            byte[] encoded = new byte[len];
            System.arraycopy(em, diff, encoded, 0, len);
            return encoded;   
        }
        // Exact length: the array from toByteArray is returned as is.
        return em;
    }
    
    public byte[] padPKCSV15(byte[] em) {
        /* PKCS#1v1.5 padding */
        /* expect 00 || 01 || PadString (at least eight 0xFF) || 00 */
        if (em.length < 11 || em[0] != 0 || em[1] != 1) {
            // Null means the block is not PKCS#1 v1.5, which verify takes as the signal to try
            // PSS.
            return null;
        }
        // pad stops on the first byte that is not 0xFF. Example: 0xFF at indexes 2 to 9 and 0 at
        // index 10 give pad 10, a run of 10 - 2 = 8, and a payload from index 11.
        int pad = 2;
        while (pad < em.length && em[pad] == (byte) 0xff) {
            pad++;
        }
        // Checking pad == em.length first keeps em[pad] in bounds when the block ends in 0xFF
        // bytes.
        if (pad == em.length || em[pad] != 0 || pad - 2 < 8) {
            return null;
        }

        byte[] tEncoded = new byte[em.length - (pad + 1)];
        System.arraycopy(em, pad + 1, tEncoded, 0, tEncoded.length);
        
        /* should be valid ASN.1 and valid DigestInfo structure */
        try {
            // The parsed object is discarded; the parse only rejects payloads that are not a
            // DigestInfo, and verify parses again to read its fields.
            new DigestInfo(tEncoded);
        } catch (Exception e) {
            return null;
        }
        return tEncoded;
    }
    
    public boolean verify(byte[] signature) {
        // Replaces the stored signature, so later calls to verify() reuse it.
        this.signature = signature;
        return verify();
    }
    
    public boolean verify() {
        // k is the modulus length in bytes, rounded up: a 2048-bit modulus gives (2048 + 7) / 8 =
        // 256, and a 2047-bit one also gives 256.
        int k = (key.getModulus().bitLength() + 7) / 8;
        if (signature.length != k) {
            return false;
        }
        // Signum 1 reads the bytes as unsigned, so the value is never negative; with the modulus
        // check below, applyPublicKey's range check cannot fire from here.
        BigInteger encipheredSignature = new BigInteger(1,
                signature);
        if (encipheredSignature.compareTo(key.getModulus()) >= 0) {
            return false;
        }
        BigInteger representativeMessage = applyPublicKey(encipheredSignature);
        
        byte[] em = I2OSP(representativeMessage,k);

        byte[] tEncoded = padPKCSV15(em);

        if (tEncoded != null) {
            try {
                DigestInfo info = new DigestInfo(tEncoded);
                String algorithm = info.getDigestAlgorithm();
                byte[] digest = info.getDigest();
                // The algorithm named inside the signature's DigestInfo is fetched from the
                // provider named by STRINGS[4]; hashAlg plays no part on this path.
                MessageDigest hash = MessageDigest.getInstance(
                        algorithm,
                        STRINGS[4]);
                hash.update(message);
                if (Arrays.equals(digest, hash.digest())) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                // Any failure, such as an unknown algorithm, counts as an invalid signature.
                e.printStackTrace();
                return false;
            }
        } else {
            /* not PKCS#1 v1.5, try PSS */
            int emBits = key.getModulus().bitLength() - 1;
            int emlen = (emBits + 7) / 8;
            
            byte[] encoded = representativeMessage.toByteArray();
            // A minimal encoding, sign byte included, longer than emlen is rejected; shorter ones
            // are left-padded with zeros up to emlen.
            if (encoded.length > emlen) {
                return false;
            } else if (encoded.length < emlen) {
                int offset = emlen - encoded.length;
                byte[] padded = new byte[emlen];
                System.arraycopy(encoded, 0, padded, offset, encoded.length);
                encoded = padded;
            }
    
            try {
                MessageDigest md = MessageDigest.getInstance(hashAlg, STRINGS[4]);
                md.update(message);
                byte[] mHash = md.digest();
                // The salt-length argument is getSize() of an RSAPSSParameterSpec over a 20-byte
                // array, the same spec construction main signs with.
                return new EMSAPSSCodec(md).decode(mHash, 
                    encoded, emBits, (new RSAPSSParameterSpec(
                        new byte[20]).getSize()));
            } catch (Exception e) {
                // Exceptions are printed and the signature is reported invalid.
                e.printStackTrace();
            }
            return false;
        }
    }
    
    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }
    
    public void setPublicKey(PublicKey key) throws InvalidKeyException {
        this.key = new RSAPublicKeyImpl(key.getEncoded());
    }
    
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
    
    private BigInteger applyPublicKey(BigInteger representativeMessage) {
        BigInteger modulus = key.getModulus();
        BigInteger exponent = key.getPublicExponent();
        
        // Accepts only values in [0, n-1]; anything else throws IllegalArgumentException.
        if (representativeMessage.compareTo(BigInteger.ZERO) < 0
                || representativeMessage.compareTo(modulus
                        .subtract(BigInteger.ONE)) > 0) {
            throw new IllegalArgumentException();
        }
        // Public-key operation: s^e mod n.
        return representativeMessage.modPow(exponent, modulus);
    }
    
    public static void main(String[] args) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        LordaraProvider.addAsProvider();
        byte[] message = STRINGS[2].getBytes();
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(STRINGS[1]);
        KeyPair keyPair = keyGen.generateKeyPair();
        PublicKey publicKey = keyPair.getPublic();
        PrivateKey privateKey = keyPair.getPrivate();
        // The signer is built with STRINGS[3], the same entry that is hashAlg's default, so the
        // PSS path hashes with the same algorithm; setParameter precedes initSign and update.
        Signature sig = new RSAPSSSignature(STRINGS[3]);
        AlgorithmParameterSpec spec  = new RSAPSSParameterSpec(new byte[20]);
        sig.setParameter(spec);
        sig.initSign(privateKey);
        sig.update(message);
        byte[] signature = sig.sign();
        // The three-argument constructor keeps the default hashAlg.
        RSAAutoSignature s = new RSAAutoSignature(publicKey, message, signature);
        boolean valid = s.verify();
        System.out.println(valid);
    }

}
