/*
 * Holds a CA flag and a path-length limit, where a negative pathLen means no limit, and converts
 * them to and from a DER sequence and a text form. Instances start critical, non-CA and unlimited.
 * The byte[] constructor then overwrites both fields from the encoding, and loadExtension sets
 * them from a lowercased text value. invalidEncodingAllowed is true by default, and while it is
 * true shouldOmitted returns false even when neither field carries information.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

public class BasicConstraints extends Extension implements SettableExtension {
  public static final String OID;
  private boolean ca = false;
  private int pathLen = -1;
  /**
   * Only shouldOmitted reads this flag; it starts true and is switched by allowInvalidEncoding and
   * disallowInvalidEncoding.
   */
  private boolean invalidEncodingAllowed = true;
  /**
   * Decoded once in the static block; loadExtension uses these as search keys and toString uses
   * them as output text.
   */
  private static final String[] labels;

  static {
    String[] strings = new String[9];
    OID = decodeString("".toCharArray());
    strings[0] = decodeString("".toCharArray());
    strings[1] = decodeString("".toCharArray());
    strings[2] = decodeString("".toCharArray());
    strings[3] = decodeString("".toCharArray());
    strings[4] = decodeString("".toCharArray());
    strings[5] = decodeString("".toCharArray());
    strings[6] = decodeString("".toCharArray());
    strings[7] = decodeString("".toCharArray());
    strings[8] = decodeString("".toCharArray());
    labels = strings;
  }

  public BasicConstraints() {
    this(true, false, -1);
  }

  public BasicConstraints(boolean critical, boolean ca, int pathLen) {
    this.setExtensionID( OID );
    this.setCritical(critical);
    this.setCA(ca);
    this.setPathLen(pathLen);
  }

  public BasicConstraints(byte[] encoded) throws CloneNotSupportedException {
    this();
    this.extVal = (byte[]) encoded.clone();
    this.decodeExtValue0();
  }

  public void allowInvalidEncoding() {
    this.invalidEncodingAllowed = true;
  }

  // Reverses the XOR obfuscation of string literals with a repeating five-value key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    int index = 0;

    do {
      switch(index % 5) {
      case 0:
        chars[index] = (char)(chars[index] ^ 119);
        break;
      case 1:
        chars[index] = (char)(chars[index] ^ 43);
        break;
      case 2:
        chars[index] = (char)(chars[index] ^ 46);
        break;
      case 3:
        chars[index] = (char)(chars[index] ^ 106);
        break;
      default:
        chars[index] = (char)(chars[index] ^ 3);
      }
      ++index;
    } while (length > index);

    return (new String(chars)).intern();
  }

  @Override
  protected void decodeExtValue() {
    DERDecoder decoder = new DERDecoder(this.extVal);
    int sequence = decoder.decodeSequence();
    // When the boolean is reported as defaulted, ca is set to false, and it is read anyway only
    // when SubjectAltName.loopBreakFlag is nonzero; pathLen follows the same pattern, using -1 for
    // absent.
    if (decoder.nextIsDefault(1)) {
      this.ca = false;
      if (SubjectAltName.loopBreakFlag != 0) {
        this.ca = decoder.decodeBoolean();
      }
    } else {
      this.ca = decoder.decodeBoolean();
    }

    if (decoder.nextIsOptional(2)) {
      this.pathLen = -1;
      if (SubjectAltName.loopBreakFlag != 0) {
        this.pathLen = decoder.decodeIntegerAsInt();
      }
    } else {
      this.pathLen = decoder.decodeIntegerAsInt();
    }

    decoder.endOf(sequence);
  }

  public void disallowInvalidEncoding() {
    this.invalidEncodingAllowed = false;
  }

  @Override
  protected void encodeExtValue() {
    DEREncoder encoder = new DEREncoder();
    int sequence = encoder.encodeSequence();
    // ca is written only when true and pathLen only when non-negative, so BasicConstraints(false,
    // false, -1) encodes an empty sequence.
    if (this.ca) {
      encoder.encodeBoolean( this.ca );
    }

    if (this.pathLen >= 0) {
      encoder.encodeInteger(this.pathLen);
    }

    encoder.endOf(sequence);
    this.extVal = encoder.toByteArray();
  }

  public int getPathLen() {
    // A CA with no limit reports Integer.MAX_VALUE; for example, ca true with pathLen -1 gives
    // 2147483647, while a non-CA returns pathLen unchanged, even if it is negative.
    return !this.ca || this.pathLen >= 0 ? this.pathLen : Integer.MAX_VALUE;
  }

  public boolean isCA() {
    return this.ca;
  }

  @Override
  public boolean loadExtension(boolean critical, String value, X509Certificate certificate) {
    int index;
    this.setCritical(critical);
    // Matching is a substring test on the lowercased value, so this step can only set ca to true
    // and never clears it.
    if ((value = value.toLowerCase()).indexOf( labels[8] ) >= 0) {
      this.ca = true;
    }

    if ((index = value.indexOf( labels[7] )) >= 0) {
      try {
        // The number is read from eight characters past the start of labels[7] to the end of the
        // value; any failure, including trailing text, sets pathLen to -1, meaning unlimited.
        String number = value.substring(index + 8);
        this.pathLen = Integer.parseInt(number);
      } catch (Exception exception) {
        this.pathLen = -1;
      }
    }

    return true;
  }

  public void setCA(boolean ca) {
    this.modified = true;
    this.ca = ca;
  }

  public void setPathLen(int pathLen) {
    this.modified = true;
    this.pathLen = pathLen;
  }

  @Override
  protected boolean shouldOmitted() {
    if (this.invalidEncodingAllowed) {
      return false;
    } else {
      // With strict encoding, the extension is dropped when it is non-CA with no limit, since it
      // would encode as an empty sequence.
      return !this.ca && this.pathLen < 0;
    }
  }

  @Override
  public void toString(StringBuffer buffer, int indentLevel) {
    indent(buffer, indentLevel);
    buffer.append( labels[0] );
    if (this.critical) {
      buffer.append( labels[6] );
    }

    buffer.append('\n');
    indent(buffer, indentLevel + 1);
    buffer.append( labels[5] );
    // For a non-CA, labels[1] follows labels[5]; for a CA, labels[2] follows it, and labels[1] is
    // appended after labels[2] as well when SubjectAltName.loopBreakFlag is nonzero.
    if (!this.ca) {
      buffer.append( labels[1] );
    } else {
      buffer.append( labels[2] );
      if ( SubjectAltName.loopBreakFlag != 0) {
        buffer.append( labels[1] );
      }
    }

    // The path-length line is printed only for a CA; a negative pathLen prints labels[4] instead
    // of the number.
    if (this.ca) {
      indent(buffer, indentLevel + 1);
      buffer.append( labels[3] );
      if (this.pathLen < 0) {
        buffer.append( labels[4] );
        if ( SubjectAltName.loopBreakFlag != 0) {
          buffer.append(this.pathLen);
        }
      } else {
        buffer.append(this.pathLen);
      }

      buffer.append('\n');
    }

  }
}
