package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * Subject key identifier extension (2.5.29.14).
 * <pre>
 * SubjectKeyIdentifier ::= KeyIdentifier
 * KeyIdentifier ::= OCTET STRING
 * </pre>
 */
public class SubjectKeyIdentifier extends Extension {

  public static final String OID = "2.5.29.14";

  private byte[] keyId;

  /**
   * @param encoded the extension value OCTET STRING, as returned by
   * X509Certificate.getExtensionValue
   */
  public SubjectKeyIdentifier(byte[] encoded) throws CloneNotSupportedException {
    this.setExtensionID(OID);
    this.setCritical(false);
    this.extVal = new DERDecoder(encoded).decodeOctetString();
    this.decodeExtValue0();
  }

  public byte[] getKID() {
    return this.keyId == null ? null : (byte[]) this.keyId.clone();
  }

  @Override
  protected void decodeExtValue() {
    this.keyId = new DERDecoder(this.extVal).decodeOctetString();
  }

  @Override
  protected void encodeExtValue() {
    DEREncoder encoder = new DEREncoder();
    encoder.encodeOctetString(this.keyId);
    this.extVal = encoder.toByteArray();
  }
}
