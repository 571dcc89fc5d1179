package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivateKey;

/*--------------------------------------------------------------------------
 * NAME
 *      com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo.java
 *
 *--------------------------------------------------------------------------
 * Implements the PKCS-8 structure
 *
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *   encryptionAlgorithm EncryptionAlgorithmIdenfitier,
 *   encryptedData       EncryptedData }
 * </pre>
 *
 */
public class EncryptedPrivateKeyInfo extends ASN1Object {

  private static final String[] algorithmStrings;

  static {
    String[] strings = new String[12];
    strings[0] = decodeString("");
    strings[1] = decodeString("");
    strings[2] = decodeString("");
    strings[3] = decodeString("");
    strings[4] = decodeString("");
    strings[5] = decodeString("");
    strings[6] = decodeString("");
    strings[7] = decodeString("");
    strings[8] = decodeString("");
    strings[9] = decodeString("");
    strings[10] = decodeString("");
    strings[11] = decodeString("");
    algorithmStrings = strings;
  }

  // Reverses the XOR obfuscation of the string constants (5-character key cycle).
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    int i = 0;
    do {
      int k = i % 5;
      chars[i] = (char) (chars[i] ^ (k == 0 ? 77 : k == 1 ? 58 : k == 2 ? 54 : k == 3 ? 84 : 72));
      i++;
    } while (chars.length > i);
    return new String(chars).intern();
  }

  static Class paramSpecClass;

  private AlgorithmID algorithmID;
  private byte[]      encryptedData;
  private PrivateKeyInfo privateKeyInfo;

  /**
   * Default Constructor
   */
  public EncryptedPrivateKeyInfo() {
    algorithmID = new AlgorithmID();
  }

  /**
   * Constructs EncryptedPrivateKeyInfo object from the DER-encoded
   * input stream
   *
   * @param  _in an InputStream which contains DER encoded
   *         EncryptedPrivateKeyInfo object
   */
  public EncryptedPrivateKeyInfo(InputStream _in) {
    algorithmID = new AlgorithmID();
    decode(new BERDecoder(_in));
    modified = true;
  } //EncryptedPrivateKeyInfo(InputStream)

  /**
   * Constructs EncryptedPrivateKeyInfo object from
   * DER-encoded byte array.
   *
   * @param  _encoding - byte array which contains DER encoded
   *         Encoded contents is <I>cloned</I> into local storage.
   */
  public EncryptedPrivateKeyInfo(byte[] _encoding) throws CloneNotSupportedException {

    algorithmID = new AlgorithmID();
    decode(new BERDecoder(_encoding));
    this.encoded = (byte[])_encoding.clone();
    this.modified = false;

  } // EncryptedPrivateKeyInfo(byte[])


  /**
   * Constructs EncryptedPrivateKeyInfo object resulting
   * from the encryption of the PrivateKeyInfo data in
   * <pre>_pki</pre>.
   * </p>
   * @param _pki - specifies the unencrypted PrivateKeyInfo data to encrypt.
   * @param _key - specifies the password to be used for encryption.
   * @param _aid - specifies the symmetric encryption algorithm to use
   *               during encryption.
   */
  public EncryptedPrivateKeyInfo(PrivateKeyInfo _pki, PBEKeySpec _key,
                   AlgorithmID _aid)
       throws Throwable {
    this();
    this.privateKeyInfo      = _pki;
    this.algorithmID         = _aid;
    encrypt(_pki, _key, _aid);
  }

 /**
  * Constructs EncryptedPrivateKeyInfo object resulting
  * from the encryption of the PrivateKeyInfo data in
  * <pre>_pki</pre>.
  * </p>
  * @param _pki - specifies the unencrypted PrivateKeyInfo data to encrypt.
  * @param _key - specifies the password to be used for encryption.
  * @param _aid - specifies the symmetric encryption algorithm to use
  *               during encryption.
  */
  public EncryptedPrivateKeyInfo(PrivateKeyInfo _pki, javax.crypto.spec.PBEKeySpec _key,
                   AlgorithmID _aid)
       throws Throwable {
       this(_pki, (PBEKeySpec)AutoJCE.toJCEX(_key), _aid);

  }
  public void decode(ASN1Decoder _in) {
    int tag = _in.decodeSequence();
    algorithmID.decode(_in);

    encryptedData = _in.decodeOctetString();
    _in.endOf(tag);
  }

  public void encode(ASN1Encoder _out) {
    algorithmID.getAlgName();
    algorithmID.getAlg();
    int tag = _out.encodeSequence();
    algorithmID.encode(_out);
    _out.encodeOctetString(encryptedData);
    _out.endOf(tag);
  }

  /**
   * Decrypts the EncryptedPrivateKeyInfo.
   * </p>
   * @param _key password key used to decrypt the private key information.
   * @return a PrivateKey object contained in this
   *         <pre>EncryptedPrivateKeyInfo</pre>.
   */
  public PrivateKey decrypt(PBEKeySpec _key)
       throws Throwable
  {
    int currentState = PrivateKeyInfo.state;
        PrivateKey k;
        String algName = algorithmID.getAlgName();
        if(algName.equals(algorithmStrings[0])) {
      algName = algorithmStrings[11];
        }

        Cipher c = Cipher.getInstance(algName,
                                  LordaraProvider.NAME);

        SecretKeyFactory factory
      = SecretKeyFactory.getInstance(algorithmStrings[10],
                                     LordaraProvider.NAME);

       SecretKey secret = factory.generateSecret(_key);

        // At this point, we have to do something special based on whether or
        // not PBES2 was used before it can be decrypted.
        cipherInitialized: {
        if (algName.equals(algorithmStrings[4])) {
          // We have PBES2, so PBES2 data needs to be gotten and set up
          // properly.
          PBES2Data pd = null;
          try {
            pd = new PBES2Data(algorithmID.getParameter());
          } catch(ASN1Exception ae) {
            throw new IOException(ae.toString());
          }
          PBEParameterSpec pspec
        = new PBEParameterSpec(pd.getSalt(), pd.getIterationCount());
          AlgorithmID aid = pd.getEncryptionScheme();
          AlgorithmParameters pbes2params
                = AlgorithmParameters.getInstance(aid.getAlgName(),
                                                  LordaraProvider.NAME);
          pbes2params.init(aid.getParameter());
          int len = pd.getKeyLength();
          if (len == -1) {
            // key length missing: use the default of the encryption scheme
      if (aid.getAlgName().equals(algorithmStrings[3]) && currentState == 0) {
              len = 8;
      } else if (aid.getAlgName().equals(algorithmStrings[6]) && currentState == 0) {
              len = 24;
            } else if((aid.getAlgName().equals(algorithmStrings[0]) && currentState == 0)
        || (aid.getAlgName().equals(algorithmStrings[7]) && currentState == 0)
        || ((aid.getAlgName().equals(algorithmStrings[5])
             || aid.getAlgName().equals(algorithmStrings[8])) && currentState == 0)) {
              len = 16;
            } else {
              throw new InvalidAlgorithmParameterException(
              algorithmStrings[1]);
            }
          }

          // mode 2: decrypt
          c.init(2, secret,
         new PBES2ParameterSpec(pspec, aid.getAlgName(), len,
                                pbes2params, pd.getPRFAlgorithm().getAlgName()));
          if (currentState == 0) {
            break cipherInitialized;
          }
        }

          // The algorithm identifier parameters are passed in their encoded form.
          byte[] aried = algorithmID.getParameter();

          AlgorithmParameters ap;
          ap = AlgorithmParameters.getInstance(algorithmStrings[2],
                                               LordaraProvider.NAME);

          ap.init(aried);
          Class clazz = paramSpecClass;
          if (clazz == null)
          {
             try
             {
                clazz = Class.forName(algorithmStrings[9]);
             }

             catch (ClassNotFoundException x)
             {
                NoClassDefFoundError error
                    = (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
               throw error;
             }
             paramSpecClass = clazz;
          }
          // mode 2: decrypt
          c.init(2, secret, ap.getParameterSpec(clazz));
        }


        byte[] decodedPrivKey = c.doFinal(encryptedData);

        EnhancedPKCS8EncodedKeySpec spec =
             new EnhancedPKCS8EncodedKeySpec(decodedPrivKey);

        k = spec.getKeyFactory(LordaraProvider.NAME).generatePrivate(spec);
    if(ASN1Tag.stateFlag) {
      PrivateKeyInfo.state = currentState + 1;
    }

        return k;
  }



/**
 * Decrypts the EncryptedPrivateKeyInfo.
 * </p>
 * @param _key password key used to decrypt the private key informtion.
 * @return a PrivateKey object contained in this <pre>EncryptedPrivateKeyInfo</pre>.
 */

public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec _key)
throws Throwable
{
return decrypt((PBEKeySpec)AutoJCE.toJCEX(_key));
}

  /**
   * Encrypts priavte key information using a specific algorithm
   *
   *    <pre> EncryptedPrivateKey := {
   *      AlgorithmIdentifier  encryptionAlgorithm ,
   *      OCTET STRING         encryptedData
   *    }
   *    AlgortithIdentifier ::= {
   *       OBJECT IDENTIFIER algorithm
   *    }
   *    </pre>
   *
   * @param _pki - the PrivateKeyInfo to encrypt
   * @param _key - the password to use as the key to the encryption
   *               algorithm.
   * @param _aid - the algorithm to use to encrypt the PrivateKeyInfo
   */
  protected byte[] encrypt(PrivateKeyInfo _pki, PBEKeySpec _key,
               AlgorithmID _aid)
       throws Throwable {
  int currentState = PrivateKeyInfo.state;

  // First, we get the ASN.1 encoding of the PrivateKeyInfo object
    byte[] pki = null;
        try {
      pki = _pki.getEncoded();
    } catch(ASN1Exception ae) {
      throw new IOException(ae.toString());
    }

    String algName = _aid.getAlgName();

    Cipher c = Cipher.getInstance(algName,
                                 LordaraProvider.NAME);

    SecretKeyFactory factory
      = SecretKeyFactory.getInstance(algorithmStrings[10],
                                     LordaraProvider.NAME);

    SecretKey secret = factory.generateSecret(_key);

    // At this point, we have to do something special based on whether or
    // not PBES2 was used before it can be encrypted.
    cipherInitialized: {
    if (algName.equals(algorithmStrings[4])) {
      // We have PBES2, so PBES2 data needs to be gotten and set up properly
      PBES2Data pd = null;
      try {
        pd = new PBES2Data(_aid.getParameter());
      } catch(ASN1Exception ae) {
        throw new IOException(ae.toString());
      }
      PBEParameterSpec pspec = new PBEParameterSpec(pd.getSalt(),
                                              pd.getIterationCount());

      AlgorithmID aid = pd.getEncryptionScheme();

      String m = aid.getAlgName();

        AlgorithmParameters ap = AlgorithmParameters.getInstance(m,
                                                       LordaraProvider.NAME);
      ap.init(aid.getParameter());
      int len = pd.getKeyLength();
      if (len == -1) {
        // key length missing: use the default of the encryption scheme
        lengthChosen: {
        if (aid.getAlgName().equals(algorithmStrings[3])) {
          if (currentState == 0) {
            len = 8;
                break lengthChosen;
          }

          ASN1Tag.stateFlag = !ASN1Tag.stateFlag;
        }

        if (aid.getAlgName().equals(algorithmStrings[6]) && currentState == 0) {
                len = 24;
        } else if((aid.getAlgName().equals(algorithmStrings[0]) && currentState == 0)
                      || (aid.getAlgName().equals(algorithmStrings[7]) && currentState == 0)
                      || ((aid.getAlgName().equals(algorithmStrings[5])
                || aid.getAlgName().equals(algorithmStrings[8])) && currentState == 0)) {
                len = 16;
            } else {
          throw new InvalidAlgorithmParameterException(
                algorithmStrings[1]);
        }
        }
      }
      PBES2ParameterSpec ps
            = new PBES2ParameterSpec(pspec, aid.getAlgName(), len, ap, pd.getPRFAlgorithm().getAlgName());

      // mode 1: encrypt
      c.init(1, secret, ps);
      if (currentState == 0) {
        break cipherInitialized;
      }
    }

      // The algorithm identifier parameters are passed in their encoded form.
      byte[] aried = _aid.getParameter();


      AlgorithmParameters ap;
      ap = AlgorithmParameters.getInstance(algorithmStrings[2],
                                             LordaraProvider.NAME);

      ap.init(aried);
    Class clazz = paramSpecClass;
      if (clazz == null)
      {
         try
         {
            clazz = Class.forName(algorithmStrings[9]);
         }

         catch (ClassNotFoundException x)
         {
            NoClassDefFoundError error
                = (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
           throw error;
         }
         paramSpecClass = clazz;
      }
      // mode 1: encrypt
      c.init(1, secret, ap.getParameterSpec(clazz));
    }

    encryptedData = c.doFinal(pki);

    // Then, we DER-encode the EncryptedPrivateKeyInfo structure
    DEREncoder der  = new DEREncoder();
    try {
      int tag = der.encodeSequence();
      _aid.encode(der);
      der.encodeOctetString(encryptedData);
      der.endOf(tag);
      return der.toByteArray();
    } catch(ASN1Exception ae) {
      throw new IOException(ae.toString());
    }
  }

  // Access Functions
  public AlgorithmID getAlgorithmID()  { return algorithmID; }
  public byte[] getEncryptedData()     { return encryptedData; }

  // Modification Functions
  public void setAlgorithmID(AlgorithmID _aid) {
    algorithmID = _aid;
  }

  public void setEncryptedData(byte[] _edata) {
    encryptedData = _edata;
  }
}
