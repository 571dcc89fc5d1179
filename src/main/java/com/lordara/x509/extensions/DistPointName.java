/*
 * Encodes and decodes the DistributionPointName CHOICE, keeping both alternatives as fields and
 * using kind to pick the one that is written, read or printed. Decoding peeks at the next tag to
 * choose the branch and throws ASN1Exception for any other tag. The alternative not chosen keeps
 * whatever it held before.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/**
 * DistributionPointName ::= CHOICE {
 *      fullName                [0] IMPLICIT GeneralNames,
 *      nameRelativeToCRLIssuer [1] IMPLICIT RelativeDistinguishedName }
 * kind is 0 for fullName and 1 for nameRelativeToCRLIssuer.
 */
class DistPointName {

  GeneralNames fullName = new GeneralNames();
  RDN rdn = new RDN();
  int kind = 0;

  void encode(ASN1Encoder encoder) throws ASN1Exception {
    // The context tag for kind is applied implicitly to the chosen alternative; any kind other
    // than 0 writes rdn under that kind's number.
    encoder.nextIsImplicit(ASN1Tag.makeExplicitTag(kind));
    if (kind == 0)
      fullName.encode(encoder);
    else
      rdn.encode(encoder);
  }

  void decode(ASN1Decoder decoder) {
    // Peeking does not consume the tag, so nextIsImplicit can hand the same tag on to the chosen
    // alternative's decode.
    int tag = decoder.peekNextTag();
    if (tag == ASN1Tag.makeExplicitTag(0)) {
      kind = 0;
      decoder.nextIsImplicit(tag);
      fullName.decode(decoder);
    } else if (tag == ASN1Tag.makeExplicitTag(1)) {
      kind = 1;
      decoder.nextIsImplicit(tag);
      rdn.decode(decoder);
    } else {
      throw new ASN1Exception("DistributionPointName expected, found " + ASN1Tag.tagToString(tag));
    }
  }

  /**
   * fullName is printed by GeneralNames at the given indent, while rdn goes on one indented line
   * ending in a newline.
   */
  void toString(StringBuffer sb, int indent) {
    if (kind == 0) {
      fullName.toString(sb, indent, true);
    } else {
      StringUtil.indent(sb, indent);
      sb.append(rdn.toString()).append('\n');
    }
  }
}
