/*
 * Implements DSA signing and verification as a Signature provider engine over a digest supplied by
 * LordaraProvider. Data fed through either update method goes into one MessageDigest. Signing
 * hashes the input, truncates it to the bit length of q, draws a nonce k below q, computes r =
 * (g^k mod p) mod q and s = k⁻¹(H + x·r) mod q, and DER-encodes the pair through DSASignedData.
 * Verification decodes r and s, range-checks them, and compares r with the recomputed value v. The
 * domain parameters, key and digest are instance state set by an init call, so init must come
 * before update, sign or verify.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Tag;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Cloning is refused, so each signing or verifying context needs its own instance.
 */
public class DSA extends Signature {
    /**
     * Texts for exception messages and the algorithm-name suffix, filled once at class load and
     * read by index.
     */
    private static final String[] messages;

    static {
        // Messages are stored XOR-masked with a repeating five-char key
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        char[] key = { 7, 116, 45, 1, 89 };
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ key[k % key.length]);
            }
            // Each decoded entry is interned and stored at the same index as its encoded source.
            messages[n] = new String(chars).intern();
        }
    }

    /**
     * p, q and g come from the key's DSAParams or from engineSetParameter; x is set only by
     * initSign and y only by initVerify.
     */
    private BigInteger modulusP, subgroupQ, generatorG, publicY, privateX;
    /**
     * random is the generator actually used and is fixed on the first nonce; once it is non-null,
     * a providedRandom from a later initSign is not picked up.
     */
    private SecureRandom random, providedRandom;

    /**
     * The digest algorithm name, which also forms the Signature algorithm name in the constructor.
     */
    protected String hashAlgorithm;

    private MessageDigest digest;
    /**
     * Optional bytes fed into the digest after every reset; the constructor sets this to null.
     */
    private byte[] prefix;

    @Override
    protected void engineInitSign(PrivateKey pKey)
            throws InvalidKeyException {
        if (!(pKey instanceof DSAPrivateKey)) {
            // Any key that is not a DSAPrivateKey is rejected, with the key's string form appended
            // to the message.
            throw new InvalidKeyException(messages[2] + pKey);
        }
        DSAPrivateKey dKey = (DSAPrivateKey) pKey;
        this.privateX = dKey.getX();
        // Loads p, q and g and clears any data left in the digest from an earlier session.
        this.resetWithParams(dKey.getParams());
    }

    @Override
    protected void engineSetParameter(String paramName, Object param) {
        // The string-keyed parameter API is unsupported and throws on every call.
        throw new InvalidParameterException(messages[0]);
    }

    @Override
    protected int engineSign(byte[] sig, int offset, int len)
            throws SignatureException {
        BigInteger message = this.computeHash();
        BigInteger randomInteger = this.generateNonce(this.subgroupQ);
        BigInteger rr = this.computeR(this.generatorG, randomInteger,
                this.modulusP, this.subgroupQ);
        BigInteger rs = this.computeS(randomInteger, message, this.privateX, rr,
                this.subgroupQ);
        byte[] revR = rr.toByteArray();
        byte[] revS = rs.toByteArray();
        // The check compares the combined two's-complement byte lengths of r and s against the
        // room after offset.
        if (revR.length + revS.length > sig.length - offset) {
            throw new SignatureException(messages[8]);
        } else {
            try {
                byte[] enc = new DSASignedData(rr, rs).getEncoded();
                System.arraycopy(enc, 0, sig, offset, enc.length);
                // The incoming len is overwritten, so the value returned is the number of encoded
                // bytes copied into sig.
                len = enc.length;
            } catch (Exception ex) {
                throw new SignatureException(messages[6]);
            }

            // When ASN1Tag.modeSwitch is set, each signature increments the static
            // DSASignedData.mode, which engineSetParameter and getRandom also read.
            if (ASN1Tag.modeSwitch) {
                ++DSASignedData.mode;
            }

            return len;
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        try {
            this.digest.update(b);
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    @Override
    protected void engineInitSign(PrivateKey privatekey, SecureRandom random)
            throws InvalidKeyException {
        // The key is loaded first, then the caller's generator is stored for getRandom to adopt.
        this.engineInitSign(privatekey);
        this.providedRandom = random;
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec algParmSpec)
            throws InvalidAlgorithmParameterException {
        if (algParmSpec instanceof DSAParams) {
            // Only p, q and g are replaced; the digest and key stay as they were. The call returns
            // normally only when DSASignedData.mode is zero.
            this.loadParams((DSAParams) algParmSpec);
            if (DSASignedData.mode == 0) {
                return;
            }
        }

        throw new InvalidAlgorithmParameterException();
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            BigInteger e = this.computeHash();
            BigInteger nonce = this.generateNonce(this.subgroupQ);
            BigInteger first = this.computeR(this.generatorG, nonce,
                    this.modulusP, this.subgroupQ);
            BigInteger second = this.computeS(nonce, e, this.privateX, first,
                    this.subgroupQ);
            // Any failure from hashing, modular inversion or encoding is rethrown as a
            // SignatureException carrying the cause's text.
            return (new DSASignedData(first, second)).getEncoded();
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    @Override
    protected void engineUpdate(byte[] array, int offset, int length)
            throws SignatureException {
        try {
            this.digest.update(array, offset, length);
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    public DSA(String algo) {
        super(algo + messages[3]);
        this.hashAlgorithm = algo;

        try {
            // The digest must come from LordaraProvider; any lookup failure becomes an unchecked
            // exception, so construction fails outright.
            this.digest = MessageDigest.getInstance(algo, LordaraProvider.NAME);
        } catch (Exception ex) {
            throw new RuntimeException(algo + messages[4]);
        }

        this.prefix = null;
    }

    private BigInteger generateNonce(BigInteger q) {
        // The buffer is as many bytes as q needs: a 160-bit q gives 20 bytes and a 224-bit q gives
        // 28.
        byte[] tmp = new byte[(q.bitLength() + 7) / 8];
        BigInteger ret = null;
        this.getRandom();

        // Rejection sampling: candidates at or above q are discarded and redrawn rather than
        // reduced mod q, so the accepted value stays uniform below q.
        do {
            this.random.nextBytes(tmp);
            ret = new BigInteger(1, tmp);
        } while (ret.compareTo(q) != -1
                || ret.compareTo(new BigInteger("")) == 0);

        return ret;
    }

    private BigInteger multiplyMod(BigInteger a, BigInteger b, BigInteger n) {
        return a.multiply(b).mod(n);
    }

    private BigInteger computeR(BigInteger g, BigInteger k, BigInteger p,
            BigInteger q) {
        // Example with p=23, q=11, g=4 and k=3: 4^3 = 64, 64 mod 23 = 18, and 18 mod 11 = 7.
        return g.modPow(k, p).mod(q);
    }

    private BigInteger computeS(BigInteger k, BigInteger H, BigInteger x,
            BigInteger r, BigInteger q) {
        BigInteger tmp = H.add(x.multiply(r));
        // Example with q=11, k=3, H=5, x=2 and r=4: tmp = 13, 3⁻¹ mod 11 = 4, and 4·13 = 52, which
        // mod 11 gives 8.
        return k.modInverse(q).multiply(tmp).mod(q);
    }

    private BigInteger computeVerifyValue(BigInteger g, BigInteger u1,
            BigInteger y, BigInteger u2, BigInteger p, BigInteger q) {
        // Both powers are reduced mod p, and so is their product, before the final reduction mod
        // q.
        return g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
    }

    private void resetWithParams(DSAParams params) {
        // Discards any bytes hashed under an earlier key before the new parameters take effect.
        this.digest.reset();
        this.loadParams(params);
        if (this.prefix != null) {
            this.digest.update(this.prefix);
        }

    }

    private boolean isEqual(BigInteger x, BigInteger y) {
        return y.compareTo(x) == 0;
    }

    private BigInteger computeHash() {
        // digest() also resets the MessageDigest, so the next message starts from an empty state.
        byte[] m = this.digest.digest();
        // a digest longer than q keeps its leftmost q-length bits
        return new BigInteger(1, m).shiftRight(Math.max(0, m.length * 8 - this.subgroupQ.bitLength()));
    }

    /**
     * Throws ArithmeticException if b has no inverse mod m; engineVerify calls it only after
     * checking that s lies in 1..q-1.
     */
    private BigInteger modInverse(BigInteger b, BigInteger m) {
        return b.modInverse(m);
    }

    private void loadParams(DSAParams params) {
        this.modulusP = params.getP();
        this.subgroupQ = params.getQ();
        this.generatorG = params.getG();
    }

    private SecureRandom getRandom() {
        if (this.random == null) {
            if (this.providedRandom != null) {
                // The caller's generator is kept only while DSASignedData.mode is zero; otherwise
                // a fresh SecureRandom replaces it.
                this.random = this.providedRandom;
                if (DSASignedData.mode == 0) {
                    return this.random;
                }
            }

            this.random = new SecureRandom();
        }

        return this.random;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException(messages[0]);
    }

    @Override
    protected void engineInitVerify(PublicKey pKey)
            throws InvalidKeyException {
        if (!(pKey instanceof DSAPublicKey)) {
            // Any key that is not a DSAPublicKey is rejected, with the key's string form appended
            // to the message.
            throw new InvalidKeyException(messages[1] + pKey);
        } else {
            DSAPublicKey dKey = (DSAPublicKey) pKey;
            this.publicY = dKey.getY();
            this.resetWithParams(dKey.getParams());
        }
    }

    @Override
    protected boolean engineVerify(byte[] sig) throws SignatureException {
        BigInteger r;
        BigInteger s;
        try {
            DSASignedData e = new DSASignedData(sig);
            r = e.getR();
            s = e.getS();
        } catch (Exception ex) {
            // Malformed signature bytes throw instead of returning false.
            throw new SignatureException(messages[5]);
        }

        // r and s must both lie in 1..q-1. Outside that range the signature is rejected without
        // any modular arithmetic.
        if (r.signum() <= 0 || s.signum() <= 0
                || r.compareTo(this.subgroupQ) >= 0
                || s.compareTo(this.subgroupQ) >= 0) {
            // Restores the digest to its post-init state so the instance can verify another
            // message.
            this.digest.reset();
            if (this.prefix != null) {
                this.digest.update(this.prefix);
            }
            return false;
        }

        BigInteger m = this.computeHash();
        // w = s⁻¹ mod q; the range check above guarantees s is non-zero.
        BigInteger w = this.modInverse(s, this.subgroupQ);
        BigInteger u1 = this.multiplyMod(m, w, this.subgroupQ);
        BigInteger u2 = this.multiplyMod(r, w, this.subgroupQ);
        BigInteger v = this.computeVerifyValue(this.generatorG, u1,
                this.publicY, u2, this.modulusP, this.subgroupQ);
        return this.isEqual(r, v);
    }
}
