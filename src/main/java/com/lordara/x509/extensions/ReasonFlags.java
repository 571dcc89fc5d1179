/*
 * Keeps the set of CRL revocation reasons as one boolean per named bit, set by index or by parsing
 * a list of names and numbers, and converts it to and from a BIT STRING. An empty set encodes as a
 * zero-length bit string, and decoding ignores bits beyond the nine named ones.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

import java.util.StringTokenizer;

/**
 * ReasonFlags ::= BIT STRING { unused(0), keyCompromise(1), cACompromise(2),
 *      affiliationChanged(3), superseded(4), cessationOfOperation(5),
 *      certificateHold(6), privilegeWithdrawn(7), aACompromise(8) }
 * A caller may set an implicit tag before encode or decode.
 */
class ReasonFlags {

  private static final String[] NAMES = {"unused", "keyCompromise", "cACompromise",
    "affiliationChanged", "superseded", "cessationOfOperation", "certificateHold",
    "privilegeWithdrawn", "aACompromise"};

  /**
   * Index is both the bit position and the NAMES index, so the length is 9.
   */
  private boolean[] flags = new boolean[NAMES.length];

  void set(int reason) {
    // A reason outside 0 to 8 throws ArrayIndexOutOfBoundsException; isAReason checks the range
    // instead.
    flags[reason] = true;
  }

  void unset(int reason) {
    flags[reason] = false;
  }

  /**
   * Sets the reasons listed by name (any case) or number, separated by
   * commas, '|' or white space.
   */
  void setReasons(String reasons) {
    // Tokens split on comma, space, '|' and tab; "keyCompromise|5" sets bits 1 and 5.
    StringTokenizer tokens = new StringTokenizer(reasons, ", |\t");
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      int reason = -1;
      for (int i = 0; i < NAMES.length; i++)
        if (NAMES[i].equalsIgnoreCase(token))
          reason = i;
      // A token that matches no name is read as a number; a non-numeric one throws
      // NumberFormatException, and reasons set from earlier tokens stay set.
      if (reason < 0)
        reason = Integer.parseInt(token);
      set(reason);
    }
  }

  boolean isAReason(int reason) {
    return reason >= 0 && reason < flags.length && flags[reason];
  }

  boolean isClean() {
    for (int i = 0; i < flags.length; i++)
      if (flags[i])
        return false;
    return true;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(40);
    for (int i = 0; i < flags.length; i++) {
      if (flags[i]) {
        if (sb.length() > 0)
          sb.append(", ");
        sb.append(NAMES[i]);
      }
    }
    return new String(sb);
  }

  void encode(ASN1Encoder encoder) {
    // An empty set is written as zero bits; otherwise the bit string is built from the flags
    // array.
    encoder.encodeBitString(isClean() ? new ASN1BitString(0, new byte[0]) : new ASN1BitString(flags, true));
  }

  void decode(ASN1Decoder decoder) {
    boolean[] bits = decoder.decodeBitString().getAsBooleanArray();
    // A fresh array so flags set before decode don't carry over, and a shorter decoded string
    // leaves the higher reasons false.
    flags = new boolean[NAMES.length];
    for (int i = 0; i < bits.length && i < flags.length; i++)
      flags[i] = bits[i];
  }
}
