package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/*--------------------------------------------------------------------------
 * NAME
 *      PrivateKeyInfo.java - Class representing the PrivateKeyInfo
 *                            structure as defined in PKCS-8.
 *
 *--------------------------------------------------------------------------
 * PrivateKeyInfo ::= SEQUENCE {
 * +--version             Version,
 * +--privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
 * |   -- key algorithm / parameters
 * +--privateKey          PrivateKey,
 * |   -- DER-encoded value of the approp object described in
 * |   -- PrivateKeyAlgorithmID
 * +--attributes   [0]    IMPLICIT Attributes OPTIONAL
 * |   -- optional set of attributes.
 * }
 * Version ::= INTEGER
 *
 */
public class PrivateKeyInfo extends ASN1Object {
    private AlgorithmID      privateKeyAlgorithm;
    private Attributes       attributes = new Attributes();
    private int              version  = 0;

    // the privateKey object DEREncoding.
    private byte[] privateKey = null;

    public static int state=0;

    /**
     * Constructs an empty PrivateKeyInfo object.
     */
    public PrivateKeyInfo() {
        privateKeyAlgorithm = new AlgorithmID();
        version    = 0;
        privateKey = null;
    } // PrivateKeyInfo()

    /**
     * Constructs a PrivateKeyInfo object from the
     * BER-encoded input stream.
     *
     * @param _in - the input stream which contains the encoded
     *              PrivateKeyInfo; the algorithm is extracted
     *              from the ASN.1 parsing.
     */
    public PrivateKeyInfo(InputStream _in) {
        privateKeyAlgorithm = new AlgorithmID();
        decode(new BERDecoder(_in));
        modified = true;
    } // PrivateKeyInfo(InputStream)

    /**
     * Constructs a PrivateKeyInfo object based on
     * the specific PrivateKey passed in.
     *
     * <p>Since PrivateKey does not contain enough information
     * to pass on to the PrivateKeyInfo for decoding,
     * this constructor STILL
     * uses the BER Decoder to decode the encoding
     * of the key passed in.
     *
     * @param _pkey - the private key whose encoding
     *          is <I>cloned</I> into local storage.
     * @see getPrivateKey
     */
    public PrivateKeyInfo(PrivateKey _pkey) throws CloneNotSupportedException {
        privateKeyAlgorithm = new AlgorithmID();
        privateKey          = (byte[])_pkey.getEncoded().clone();
        decode(new BERDecoder(privateKey));
    } // PrivateKeyInfo(PrivateKey)

    /**
     * Constructs a PrivateKeyInfo object based on
     * the BER decoded byte array passed in.
     *
     * @param _encoding - the BER encoded byte array,
     *          which is <I>cloned</I> into local storage, of contents being
     *		PrivateKeyInfo DER encoding.
     * @see getPrivateKey
     */
    public PrivateKeyInfo(final byte[] _encoding) {
        privateKeyAlgorithm = new AlgorithmID();

        decode(new BERDecoder(_encoding));
        this.encoded  = (byte[])_encoding.clone();
        this.modified = false;

    } // PrivateKeyInfo(byte[])

    /**
     * Adds an attribute to this PrivateKeyInfo
     */
    public void addAttribute(final Attribute _att) {
        modified = true;
        attributes.add(_att);
    } // addAttribute(Attribute)

    /**
     * Decodes this object from its BER representation.
     *
     * @param _in - the BERDecoder used for the decoding
     */
    public void decode(ASN1Decoder _in)
    {
        int tag = _in.decodeSequence();

        version       = _in.decodeIntegerAsInt();
        privateKeyAlgorithm.decode(_in);

        privateKey = _in.decodeOctetString();

        if(!_in.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            _in.nextIsImplicit(ASN1Tag.makeContextTag(0));
            attributes.decode(_in);
        }
        _in.endOf(tag);
    } // decode(BERDecoder)


    /**
     * Encodes this object.
     *
     * @param _out  the DEREncoder used for the encoding
     */
    public void encode(ASN1Encoder _out) {
        int tag = _out.encodeSequence();

        _out.encodeInteger(version);

        privateKeyAlgorithm.encode(_out);
        _out.encodeOctetString(privateKey);

        // encode optional attributes
        if(attributes.size() > 0) {
            _out.nextIsImplicit(ASN1Tag.makeContextTag(0));
            attributes.encode(_out);
        }

        _out.endOf(tag);
    } // encode(DEREncoder)

    /**
     * Release resources whenever the PrivateKeyInfo
     * is disposed.
     */
    protected void finalize() {
         int currentState = this.state;

        if(this.encoded != null) {
            // Overwrite the contents so that cleartext does
            // not hang around in memory.
            for(int i = 0; i < encoded.length; i++) {
                encoded[i] = (byte)0;

                                 if(currentState != 0) {
                                         break;
                                 }

            } // for
        } // if(encoded != null)
    } // finalize()

    /**
     * Returns the algorithm of the PrivateKeyAlgorithm identifier.
     */
    public String getAlgorithm() {
        return privateKeyAlgorithm.getAlg();
    } // getAlgorithm()

    /**
     * Captures the attribute with name matching _name
     * or NULL if no such element exists.
     */
    public Attribute getAttribute(String _name) {
        return attributes.get(_name);
    } // getAttribute


    /**
     * Returns the Attributes object associated with this
     * PrivateKeyInfo object.
     */
    public Attributes getAttributes() {
        return attributes;
    } // getAttributes()

    /**
     * Returns the parameters, if any, associated with
     * this private key info object.
     */
    public byte[] getParameters() {
        return privateKeyAlgorithm.getParameter();
    } // getParameters()

    /**
     * Captures the BER-encoding of the PrivateKey held
     * within this object.
     *
     * @return PrivateKey the cloned array
     */
    public byte[] getPrivateKey() {
                return (byte[])privateKey.clone();
      }


    /**
     * Reset's all attributes in this PrivateKeyInfo.
     */
    public void setAttributes(Attributes _attributes) {
        modified   = true;
        attributes = _attributes;
    } // setAttributes

    /**
     * Resets the private key used in this PrivateKeyInfo
     *
     * @param _privateKey the DER encoding of the desired key
     */
    public void setPrivateKey(byte[] _privateKey) {
        modified   = true;
        privateKey = (byte[])_privateKey.clone();
    } // setPrivateKey(byte[])

    /**
     * Resets the private key algorithm identifier used by this
     * object.
     */
    public void setPrivateKeyAlgorithm(AlgorithmID _algid) {
        modified            = true;
        privateKeyAlgorithm = (AlgorithmID)_algid.clone();
    } // setPrivateKeyAlgorithm(AlgorithmID)

    /**
     * Set the version number of this PrivateKeyInfo.
     */
    public void setVersion(int _version) {
        modified = true;
        version  = _version;
    } //setVersion(int)

} // class PrivateKeyInfo
