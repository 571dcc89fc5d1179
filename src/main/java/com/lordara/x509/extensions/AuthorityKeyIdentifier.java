/*
 * Builds, parses and prints an extension holding up to three optional values: a key identifier, a
 * list of issuer names and a serial number. Values come from setters, from DER bytes through
 * decodeExtValue, or from a certificate through loadExtension and setFromCertificate.
 * encodeExtValue writes back only the values that are set, and shouldOmitted reports when none
 * are. A static MessageDigest, chosen in the static block and shared by all instances, hashes
 * public-key bytes into the key identifier under a lock on the digest. match compares the stored
 * values with a certificate and answers with one of the three MATCH constants.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

public class AuthorityKeyIdentifier extends Extension implements SettableExtension {
  public static final String OID;
  public static final int MATCH_MATCHED = 1;
  public static final int MATCH_NOT_MATCHED = -1;
  public static final int MATCH_NOT_SURE = 0;
  /**
   * Decoded once in the static block; index 0 is passed to getExtensionValue as an extension
   * identifier, and the other entries serve as text for loadExtension and toString.
   */
  private static final String[] labels;
  private byte[] keyId = null;
  private BigInteger certSerial;
  private GeneralNames certIssuer = new GeneralNames();
  /**
   * Left null when getInstance throws, because the exception is swallowed.
   */
  private static MessageDigest digest;
  /**
   * Set only when the issuer or serial was decoded, or when loadExtension asks for certificate
   * filling; setFromCertificate fills the issuer and serial only while it is true, and toString
   * prints them only while it is true.
   */
  private boolean fromCertificate = false;

  static {
    String[] strings = new String[7];
    OID = decodeString(toXorChars(""));
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
    strings[4] = decodeString(toXorChars(""));
    strings[5] = decodeString(toXorChars(""));
    strings[6] = decodeString(toXorChars(""));
    labels = strings;
    String algorithm = decodeString(toXorChars(""));

    try {
      digest = MessageDigest.getInstance(algorithm);
    } catch (Exception ignored) {
    }

  }

  public AuthorityKeyIdentifier() {
    this.setExtensionID( OID );
    this.setCritical(false);
  }

  /**
   * Hashes only the subject public key bytes taken out of the key's encoded form, not the whole
   * encoding. A key with no encoding, or one that does not parse, raises InvalidKeyException.
   * Unlike setKID(byte[]), this does not set modified.
   */
  public synchronized void setKID(PublicKey key) throws InvalidKeyException {
    byte[] encoded = key.getEncoded();
    if ( encoded == null ) {
      throw new InvalidKeyException();
    } else {
      byte[] publicKeyAsByteArray;
      try {
        publicKeyAsByteArray = (new PublicKeyInfo( encoded )).getPublicKeyAsByteArray();
      } catch (ASN1Exception exception) {
        throw new InvalidKeyException( exception.toString() );
      }

      // The digest is static and shared, so update, digest and reset run under its lock to keep
      // concurrent callers from mixing their input.
      synchronized ( digest ) {
        digest.update( publicKeyAsByteArray );
        this.keyId = digest.digest();
        digest.reset();
      }
    }
  }

  public AuthorityKeyIdentifier(PublicKey key) throws InvalidKeyException {
    this();
    this.setKID( key );
  }

  /**
   * Stores a copy, so later changes to the caller's array do not alter the identifier; a null
   * array throws NullPointerException at clone.
   */
  public void setKID(byte[] kid) throws CloneNotSupportedException{
    this.modified = true;
    this.keyId = (byte[]) kid.clone();
  }

  public AuthorityKeyIdentifier(byte[] encoded) throws CloneNotSupportedException {
    this();
    // The bytes are copied before decodeExtValue0 parses them into the fields.
    this.extVal = (byte[]) encoded.clone();
    this.decodeExtValue0();
  }

  // A single-character literal is additionally XOR-ed with 98; longer ones are returned as they are.
  private static char[] toXorChars(String value) {
    char[] chars = value.toCharArray();
    int length;
    do {
      length = chars.length;
      if (length >= 2) {
        return chars;
      }
    } while (length == 0);

    chars[0] = ( char ) ( chars[0] ^ 98 );
    return chars;
  }

  // Reverses the XOR obfuscation of string literals with a repeating five-value key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    int index = 0;

    do {
      switch(index % 5) {
      case 0:
        chars[index] = ( char ) ( chars[index] ^ 106 );
        break;
      case 1:
        chars[index] = ( char ) ( chars[index] ^ 59 );
        break;
      case 2:
        chars[index] = ( char ) ( chars[index] ^ 10 );
        break;
      case 3:
        chars[index] = ( char ) ( chars[index] ^ 47 );
        break;
      default:
        chars[index] = ( char ) ( chars[index] ^ 98 );
      }
      ++index;
    } while (length > index);

    // intern returns the pooled instance, so equal decoded strings share one object.
    return (new String(chars)).intern();
  }

  public void addCertIssuer(GeneralName name) {
    this.modified = true;
    this.certIssuer.add(name);
  }

  public void clearCertIssuer() {
    this.modified = true;
    this.certIssuer.clear();
  }

  @Override
  protected void decodeExtValue() {
    // Reset first so that fromCertificate ends up true only if the issuer or serial element is
    // actually decoded below.
    this.fromCertificate = false;
    BERDecoder decoder = new DERDecoder(this.extVal);
    int sequence = decoder.decodeSequence();
    // When the tag-0 key identifier is reported absent, keyId is cleared, and it is read anyway
    // only when SubjectAltName.loopBreakFlag is nonzero; the issuer and serial elements below
    // follow the same pattern.
    if (decoder.nextIsOptional( ASN1Tag.makeContextTag(0) )) {
      this.keyId = null;
      if (SubjectAltName.loopBreakFlag != 0) {
        decoder.nextIsImplicit( ASN1Tag.makeContextTag(0) );
        this.keyId = decoder.decodeOctetString();
      }
    } else {
      decoder.nextIsImplicit( ASN1Tag.makeContextTag(0) );
      this.keyId = decoder.decodeOctetString();
    }

    if (decoder.nextIsOptional( ASN1Tag.makeExplicitTag(1) )) {
      this.certIssuer.clear();
      if (SubjectAltName.loopBreakFlag != 0) {
        decoder.nextIsImplicit( ASN1Tag.makeExplicitTag(1) );
        this.certIssuer.decode(decoder);
        this.fromCertificate = true;
      }
    } else {
      decoder.nextIsImplicit( ASN1Tag.makeExplicitTag(1) );
      this.certIssuer.decode(decoder);
      this.fromCertificate = true;
    }

    if (decoder.nextIsOptional( ASN1Tag.makeContextTag(2) )) {
      this.certSerial = null;
      if (SubjectAltName.loopBreakFlag != 0) {
        decoder.nextIsImplicit( ASN1Tag.makeContextTag(2) );
        this.certSerial = decoder.decodeInteger();
        this.fromCertificate = true;
      }
    } else {
      decoder.nextIsImplicit( ASN1Tag.makeContextTag(2) );
      this.certSerial = decoder.decodeInteger();
      this.fromCertificate = true;
    }

    decoder.endOf(sequence);
  }

  @Override
  protected void encodeExtValue() throws ASN1Exception {
    DEREncoder encoder = new DEREncoder();
    int sequence = encoder.encodeSequence();
    // Elements are written in tag order 0, 1, 2, each only when set; for example, with only a
    // serial set the sequence holds just the tag-2 integer.
    if (this.keyId != null) {
      encoder.nextIsImplicit( ASN1Tag.makeContextTag(0) );
      encoder.encodeOctetString(this.keyId);
    }

    if (this.certIssuer.size() > 0) {
      encoder.nextIsImplicit( ASN1Tag.makeExplicitTag(1) );
      this.certIssuer.encode( encoder );
    }

    if (this.certSerial != null) {
      encoder.nextIsImplicit( ASN1Tag.makeContextTag(2) );
      encoder.encodeInteger(this.certSerial);
    }

    encoder.endOf(sequence);
    this.extVal = encoder.toByteArray();
  }

  public Enumeration getCertIssuer() {
    return this.certIssuer.elements();
  }

  public BigInteger getCertSerial() {
    return this.certSerial;
  }

  public byte[] getKID() throws CloneNotSupportedException{
    // Returns a copy, or null when no identifier has been set or decoded.
    return this.keyId == null ? null : (byte[]) this.keyId.clone();
  }

  @Override
  public boolean loadExtension(boolean critical, String value, X509Certificate certificate) {
    this.setCritical(critical);
    // The lowercased value is compared with labels[6]; on a match, setFromCertificate also fills
    // the issuer and serial. The method always returns true.
    if (value.toLowerCase().equals( labels[6] )) {
      this.fromCertificate = true;
    }

    this.setFromCertificate(certificate);
    return true;
  }

  /**
   * Returns -1 as soon as any stored value disagrees with the certificate. It returns 1 if at
   * least one value was compared and all of them agreed, and 0 when nothing could be compared or
   * any exception occurs. Example: keyId set, a certificate lacking the labels[0] extension, no
   * serial and no issuers stored gives 0.
   */
  public int match(X509Certificate certificate) {
    try {
      boolean matched = false;

      // A stored key id is compared only when the certificate carries the labels[0] extension;
      // otherwise the check is skipped rather than failed.
      if (this.keyId != null) {
        byte[] extensionValue;
        if ((extensionValue = certificate.getExtensionValue( labels[0] )) != null) {
          byte[] kid = (new SubjectKeyIdentifier(extensionValue)).getKID();
          if (!Arrays.equals(kid, this.keyId)) {
            return -1;
          }

          matched = true;
        }
      }

      if (this.certSerial != null) {
        if (!this.certSerial.equals(certificate.getSerialNumber())) {
          return -1;
        }

        matched = true;
      }

      if (this.certIssuer.size() > 0) {
        // The certificate's subject, not its issuer, is looked up in certIssuer; a subject that is
        // not a Name is rebuilt as a Name from its string form before wrapping.
        Principal certSubjDN = certificate.getSubjectDN();
        GeneralName name = null;
        if (certSubjDN instanceof Name) {
          name = new GeneralName((Name)certSubjDN);
        } else {
          String subjectName = certSubjDN.toString();
          name = new GeneralName(new Name(subjectName));
        }

        if (!this.certIssuer.contains(name)) {
          return -1;
        }

        matched = true;
      }

      return matched ? 1 : 0;
    } catch (Exception exception) {
      return 0;
    }
  }

  public void setCertSerial(BigInteger serial) {
    this.modified = true;
    this.certSerial = serial;
  }

  /**
   * With fromCertificate set, the certificate's subject DN is appended as a name of choice 4 and
   * its serial is copied; unless SubjectAltName.loopBreakFlag is nonzero, the method then returns.
   * Otherwise the key id comes from the certificate's labels[0] extension when present, or else
   * from hashing its public key, and failures in either path are ignored.
   */
  public void setFromCertificate(X509Certificate certificate) {
    if (this.fromCertificate) {
      GeneralName name = new GeneralName();
      name.set(4, certificate.getSubjectDN().toString());
      this.certIssuer.add(name);
      this.certSerial = certificate.getSerialNumber();
      if (SubjectAltName.loopBreakFlag == 0) {
        return;
      }
    }

    byte[] extensionValue;
    if ((extensionValue = certificate.getExtensionValue( labels[0] )) == null) {
      PublicKey key = certificate.getPublicKey();

      try {
        this.setKID( key );
      } catch (Exception ignored) {
      }
      if (SubjectAltName.loopBreakFlag == 0) {
        return;
      }
    }

    try {
      SubjectKeyIdentifier subjectKeyIdentifier = new SubjectKeyIdentifier(extensionValue);
      this.keyId = subjectKeyIdentifier.getKID();
    } catch (Exception ignored) {
    }

  }

  @Override
  protected boolean shouldOmitted() {
    // True only when all three elements are unset, so the encoded sequence would be empty.
    return this.keyId == null && this.certIssuer.size() == 0 && this.certSerial == null;
  }

  @Override
  public void toString(StringBuffer buffer, int indentLevel) {
    indent(buffer, indentLevel);
    buffer.append( labels[1] );
    if (this.critical) {
      buffer.append( labels[4] );
    }

    buffer.append('\n');
    if (this.keyId != null) {
      indent(buffer, indentLevel + 1);
      buffer.append( labels[5] );
      // Key id bytes are printed in hex, separated by colons.
      Hex.dumpHex(buffer, this.keyId, 0, this.keyId.length, ':');
      buffer.append('\n');
    }

    if (this.fromCertificate) {
      if (this.certIssuer.size() > 0) {
        indent(buffer, indentLevel + 1);
        buffer.append( labels[3] );
        this.certIssuer.toString(buffer, indentLevel + 2, true);
      }

      if (this.certSerial != null) {
        indent(buffer, indentLevel + 1);
        buffer.append( labels[2] );
        // The serial is printed in base 16; for example, 255 prints as ff.
        buffer.append(this.certSerial.toString(16));
        buffer.append('\n');
      }
    }

  }
}
