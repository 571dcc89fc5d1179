package com.lordara.asn1;

/**
 * Chooses and recognises the universal tags of ASN.1 character strings.
 */
public class ASN1StringFactory {

    /**
     * Returns the narrowest string tag that can hold the value:
     * 18 NumericString, 19 PrintableString, 22 IA5String or 12 UTF8String.
     */
    public static int identifyStringTag(String value) {
        boolean numeric = true, printable = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > 0x7F) {
                return 12;
            }
            if (!(c >= '0' && c <= '9') && c != ' ')
                numeric = false;
            if (!(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z') && !(c >= '0' && c <= '9')
                    && " '()+,-./:=?".indexOf(c) < 0)
                printable = false;
        }
        return numeric ? 18 : printable ? 19 : 22;
    }

    /**
     * True for the universal tags of character strings.
     */
    public static boolean isString(int tag) {
        switch (tag) {
            case 12: case 18: case 19: case 20: case 22: case 26: case 28: case 30:
                return true;
            default:
                return false;
        }
    }
}
