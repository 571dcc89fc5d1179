/*
 * Holds PBES2 parameters and converts them to and from ASN.1: an outer SEQUENCE of a key
 * derivation AlgorithmID and an encryption scheme AlgorithmID, where the derivation AlgorithmID's
 * parameter is itself a DER SEQUENCE of salt, iteration count, optional key length and PRF. decode
 * fills the fields from BER input, and encode rebuilds that inner parameter from the fields before
 * writing, so both must keep the same element order.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

public class PBES2Data
extends ASN1Object {
    protected AlgorithmID keyDerivationFunc = new AlgorithmID();
    protected AlgorithmID encryptionScheme = new AlgorithmID();
    /**
     * Stays -1 (UNDEFINED) when no key length is given, and encode then omits it.
     */
    protected int keyLength = -1;
    protected AlgorithmID prfAlgorithm = new AlgorithmID();
    protected byte[] salt;
    protected int iterationCount;
    public static final int UNDEFINED = -1;
    private static final String[] labels;

    public PBES2Data(byte[] pbes2params) throws ASN1Exception {
        this.decode(new BERDecoder(pbes2params));
        this.modified = false;
    }

    public PBES2Data(byte[] salt, int iterationCount, AlgorithmID encryptionScheme, int keyLength) {
        DEREncoder derEncoder = new DEREncoder();
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.encryptionScheme = encryptionScheme;
        this.keyLength = keyLength;
        // Encoding into a local encoder is done for its side effect: it sets keyDerivationFunc's
        // algorithm and parameter bytes from these fields. prfAlgorithm is still the empty
        // AlgorithmID created at field initialization.
        this.encode(derEncoder);
        this.modified = true;
    }

    @Override
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        boolean bypass = PBKDF.bypass;
        int sequence = decoder.decodeSequence();
        this.keyDerivationFunc.decode(decoder);
        this.encryptionScheme.decode(decoder);
        decoder.endOf(sequence);
        this.keyDerivationFunc.getAlgName().equals(labels[1]);
        BERDecoder paramDecoder = new BERDecoder(this.keyDerivationFunc.getParameter());
        int paramSequence = paramDecoder.decodeSequence();
        // Tag 4 is OCTET STRING (an explicit salt) and tag 16 is SEQUENCE; only the OCTET STRING
        // form is accepted, and the SEQUENCE form is read and then rejected.
        int choice = paramDecoder.decodeChoice(new int[]{4, 16});
        if (choice == 4) {
            this.salt = paramDecoder.decodeOctetString();
            if (bypass) {
                ASN1Tag.bypass ^= true;
            } else {
                this.iterationCount = paramDecoder.decodeIntegerAsInt();
                // Key length is an optional INTEGER (tag 2); when it is not read, keyLength keeps
                // its current value.
                if (!paramDecoder.nextIsOptional(2)) {
                    this.keyLength = paramDecoder.decodeIntegerAsInt();
                }
                // When the PRF is absent it defaults to AlgorithmID.HMACWithSHA1, which is
                // assigned by reference instead of being decoded.
                if (paramDecoder.nextIsDefault(16)) {
                    this.prfAlgorithm = AlgorithmID.HMACWithSHA1;
                    if (bypass) {
                        this.prfAlgorithm.decode(paramDecoder);
                    }
                } else {
                    this.prfAlgorithm.decode(paramDecoder);
                }
                paramDecoder.endOf(paramSequence);
                return;
            }
        }
        if (choice == 16) {
            new AlgorithmID().decode(paramDecoder);
            throw new ASN1Exception(labels[2]);
        }
        // Any path that did not return above ends here with an exception.
        throw new ASN1Exception(labels[0]);
    }

    @Override
    public void encode(ASN1Encoder encoder) {
        DEREncoder paramEncoder = new DEREncoder();
        int sequence = paramEncoder.encodeSequence();
        paramEncoder.encodeOctetString(this.salt);
        paramEncoder.encodeInteger(this.iterationCount);
        // For example, keyLength 16 adds INTEGER 16 after the iteration count, while -1 adds
        // nothing, and a freshly decoded instance then reports -1.
        if (this.keyLength != -1) {
            paramEncoder.encodeInteger(this.keyLength);
        }
        // The PRF AlgorithmID is always written, including the HMACWithSHA1 default.
        this.prfAlgorithm.encode(paramEncoder);
        paramEncoder.endOf(sequence);
        this.keyDerivationFunc.setAlgorithm(labels[3]);
        this.keyDerivationFunc.setParameter(paramEncoder.toByteArray());
        // The outer sequence is written only after the parameter bytes are set, because
        // keyDerivationFunc.encode includes them.
        sequence = encoder.encodeSequence();
        this.keyDerivationFunc.encode(encoder);
        this.encryptionScheme.encode(encoder);
        encoder.endOf(sequence);
    }

    public AlgorithmID getEncryptionScheme() {
        // These getters return the stored objects and arrays, not copies.
        return this.encryptionScheme;
    }

    public int getIterationCount() {
        return this.iterationCount;
    }

    public int getKeyLength() {
        return this.keyLength;
    }

    public AlgorithmID getPRFAlgorithm() {
        return this.prfAlgorithm;
    }

    public byte[] getSalt() {
        return this.salt;
    }

    static {
        // XOR-decodes the strings; each body runs at least once
        String[] stringArray = new String[4];
        for (int index = 0; index < 4; index++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int i = 0;
            do {
                int mod = i % 5;
                chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 50 : 56 : 84 : 102 : 81));
                i++;
            } while (length > i);
            stringArray[index] = new String(chars).intern();
        }
        labels = stringArray;
    }
}
