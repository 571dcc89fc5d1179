/*
 * Holds a versioned structure of hash algorithm, encryption algorithm, issuer-and-serial-number
 * and an encrypted octet string, and converts it to and from DER. setEVID produces the encrypted
 * bytes: it builds a VID from the hash algorithm and the supplied content, wraps it with the
 * content's random bytes in an EncryptContent, DER-encodes that and encrypts it with a Cipher
 * named by the encryption algorithm. decode and encode place each field in its own explicit
 * context tag, 0 through 4, and the hash algorithm is optional. Both read the global
 * ASN1Object.strictMode, and decode and encode also read or flip ASN1Tag.flag, so these static
 * flags are state shared with other types.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.Cipher;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

public class EVID implements ASN1Type {
    private int version;
    private AlgorithmID hashAlg;
    private AlgorithmID encAlg;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private byte[] encryptedContent;
    private static final String kEVID;
    public static ASN1OID OID;
    /**
     * Version used by the constructors that take none; the static block sets it to 0.
     */
    private static int defaultVersion;

    /**
     * Starts with empty algorithm and issuer objects that decode fills in place; encryptedContent
     * stays null until setEVID or decode runs.
     */
    public EVID() {
        this.hashAlg = new AlgorithmID();
        this.encAlg = new AlgorithmID();
        this.issuerAndSerialNumber = new IssuerAndSerialNumber();
    }

    public void setEncAlg(AlgorithmID encAlg) {
        this.encAlg = encAlg;
    }

    public void setHashAlg(AlgorithmID hashAlg) {
        this.hashAlg = hashAlg;
    }

    public EVID(int version, AlgorithmID hashAlg, AlgorithmID encAlg, IssuerAndSerialNumber issuerAndSerialNumber) {
        // The defaults are replaced at once by the arguments, so a null argument is stored as
        // null. A null hashAlg makes encode omit tag 1 and makes setEVID use a default VID.
        this.hashAlg = new AlgorithmID();
        this.encAlg = new AlgorithmID();
        this.issuerAndSerialNumber = new IssuerAndSerialNumber();
        this.version = version;
        this.hashAlg = hashAlg;
        this.encAlg = encAlg;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public void setEncAlg(String encAlgName) {
        this.setEncAlg(new AlgorithmID(encAlgName));
    }

    public void setHashAlg(String hashAlgName) {
        this.setHashAlg(new AlgorithmID(hashAlgName));
    }

    public EVID(int version, String hashAlgName, String encAlgName, IssuerAndSerialNumber issuerAndSerialNumber) {
        this(version, new AlgorithmID(hashAlgName), new AlgorithmID(encAlgName), issuerAndSerialNumber);
    }

    public EVID(AlgorithmID hashAlg, AlgorithmID encAlg, IssuerAndSerialNumber issuerAndSerialNumber) {
        this(defaultVersion, hashAlg, encAlg, issuerAndSerialNumber);
    }

    public EVID(String hashAlgName, String encAlgName, IssuerAndSerialNumber issuerAndSerialNumber) {
        this(new AlgorithmID(hashAlgName), new AlgorithmID(encAlgName), issuerAndSerialNumber);
    }

    /**
     * Parses the DER bytes straight into the freshly created default objects.
     */
    public EVID(byte[] encoded) throws ASN1Exception {
        this.hashAlg = new AlgorithmID();
        this.encAlg = new AlgorithmID();
        this.issuerAndSerialNumber = new IssuerAndSerialNumber();
        this.decode(new DERDecoder(encoded));
    }

    @Override
    public void decode(ASN1Decoder decoder) {
        boolean mod = ASN1Object.strictMode;
        int start = decoder.decodeSequence();
        int inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
        this.version = decoder.decodeIntegerAsInt();
        decoder.endOf(inner);
        // When the optional check succeeds, hashAlg is cleared. In strict mode the code then
        // inverts ASN1Tag.flag and opens explicit tag 1 before the hashAlg decode call. Otherwise
        // tag 1 is read into the existing hashAlg.
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            this.hashAlg = null;
            if (mod) {
                ASN1Tag.flag = !ASN1Tag.flag;
                inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(1));
                this.hashAlg.decode(decoder);
                decoder.endOf(inner);
            }
        } else {
            inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(1));
            this.hashAlg.decode(decoder);
            decoder.endOf(inner);
        }

        // The remaining fields are mandatory and read in a fixed order: encryption algorithm in
        // tag 2, issuer and serial number in tag 3, and the encrypted bytes as an octet string in
        // tag 4.
        inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(2));
        this.encAlg.decode(decoder);
        decoder.endOf(inner);
        inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(3));
        this.issuerAndSerialNumber.decode(decoder);
        decoder.endOf(inner);
        inner = decoder.decodeExplicit(ASN1Tag.makeContextTag(4));
        this.encryptedContent = decoder.decodeOctetString();
        decoder.endOf(inner);
        decoder.endOf(start);
    }

    @Override
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        boolean mod = ASN1Object.strictMode;
        int start = encoder.encodeSequence();
        int inner = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
        encoder.encodeInteger(this.version);
        encoder.endOf(inner);
        // Tag 1 is written only for a non-null hashAlg, which matches decode's optional handling.
        if (this.hashAlg != null) {
            inner = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
            this.hashAlg.encode(encoder);
            encoder.endOf(inner);
        }

        inner = encoder.encodeExplicit(ASN1Tag.makeContextTag(2));
        this.encAlg.encode(encoder);
        encoder.endOf(inner);
        inner = encoder.encodeExplicit(ASN1Tag.makeContextTag(3));
        this.issuerAndSerialNumber.encode(encoder);
        encoder.endOf(inner);
        inner = encoder.encodeExplicit(ASN1Tag.makeContextTag(4));
        encoder.encodeOctetString(this.encryptedContent);
        encoder.endOf(inner);
        encoder.endOf(start);
        // When ASN1Tag.flag is set, strictMode ends up as the inverse of its value on entry, so
        // the mode seen by later encodes and decodes depends on this call.
        if (ASN1Tag.flag) {
            ASN1Object.strictMode = !mod;
        }
    }

    public AlgorithmID getEncAlg() {
        return this.encAlg;
    }

    /**
     * Encodes into a fresh DEREncoder on each call, so the bytes reflect the current field values.
     */
    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        this.encode(enc);
        return enc.toByteArray();
    }

    public AlgorithmID getHashAlg() {
        return this.hashAlg;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return this.issuerAndSerialNumber;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Order matters: hashAlg and encAlg must be in place before setEVID, which reads both to build
     * the VID and to pick the cipher.
     */
    public void set(int version, AlgorithmID hashAlg, AlgorithmID encAlg, IssuerAndSerialNumber issuerAndSerialNumber, HashContent content, PublicKey key) throws GeneralSecurityException {
        this.setVersion(version);
        this.setHashAlg(hashAlg);
        this.setEncAlg(encAlg);
        this.setIssuerAndSerialNumber(issuerAndSerialNumber);
        this.setEVID(content, key);
    }

    public void setEVID(HashContent content, PublicKey key) throws GeneralSecurityException {
        VID vid;
        // A null hashAlg falls back to VID's no-argument constructor.
        if (this.hashAlg != null) {
            vid = new VID(this.hashAlg);
        } else {
            vid = new VID();
        }

        vid.setVID(content);
        EncryptContent encC = new EncryptContent();
        encC.set(vid, content.getRandom());
        // The cipher is looked up by encAlg's algorithm name and initialised with mode value 1 and
        // the given public key. encryptedContent is replaced only if doFinal returns, so a
        // GeneralSecurityException leaves the previous bytes in place.
        Cipher cipher = Cipher.getInstance(this.encAlg.getAlgName());
        cipher.init(1, key);
        this.encryptedContent = cipher.doFinal(encC.getEncoded());
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    
    // decodes the obfuscated OID string with a repeating five-value XOR mask
    static 
    {
        char[] chars = "".toCharArray();
        int len = chars.length;
        
        for (int i = 0; len > i; i++) 
        {
            chars[i] = ((char)(chars[i] ^ (i % 5 == 0 ? 38 : i % 5 == 1 ? 76 : i % 5 == 2 ? 86 : i % 5 == 3 ? 44 : 39)));
        }
        kEVID = new String(chars).intern();
        // OID is built from kEVID once at class load and shared by all instances; it is a public,
        // non-final field.
        OID = new ASN1OID(kEVID);
        defaultVersion = 0;
    }
}
