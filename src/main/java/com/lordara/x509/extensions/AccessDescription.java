/*
 * Keeps one AccessDescription as an access method OID and a GeneralName and converts it to and
 * from ASN.1 through the encoder and decoder interfaces. toString prints the method's name
 * followed by the location.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;

/**
 * AccessDescription ::= SEQUENCE {
 *      accessMethod    OBJECT IDENTIFIER,
 *      accessLocation  GeneralName }
 */
public class AccessDescription implements ASN1Type {

  /**
   * Initialised so a default-constructed object can be decoded into; decode replaces both fields.
   */
  private ASN1OID method = new ASN1OID();
  private GeneralName location = new GeneralName();

  public AccessDescription() {
  }

  /**
   * @param method access method name or OID in dotted form
   * @param location where the information is found
   */
  public AccessDescription(String method, GeneralName location) {
    this.method.set(method);
    this.location = location;
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int seq = encoder.encodeSequence();
    encoder.encodeObjectIdentifier(method);
    location.encode(encoder);
    // Closes the sequence opened above; the handle from encodeSequence must be passed back here.
    encoder.endOf(seq);
  }

  public void decode(ASN1Decoder decoder) {
    int seq = decoder.decodeSequence();
    method = decoder.decodeObjectIdentifier();
    // A fresh GeneralName so decoding never writes into a location object passed in through the
    // constructor.
    location = new GeneralName();
    location.decode(decoder);
    decoder.endOf(seq);
  }

  public String toString() {
    return method.getName() + ", " + location.toString(false, true);
  }
}
