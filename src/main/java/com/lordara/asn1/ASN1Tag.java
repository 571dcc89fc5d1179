package com.lordara.asn1;

/**
 * Helpers for single-octet ASN.1 identifier tags.
 * A context tag is 0x80|n (primitive form), an explicit tag 0xA0|n (constructed form).
 */
public class ASN1Tag {

    public static boolean flag = false;
    public static boolean stateFlag = false;
    public static boolean bypass = false;
    public static boolean modeSwitch = false;
    public static boolean testMode = false;
    public static boolean toggleFlag = false;
    public static boolean countErrors = false;

    private static final String[] CLASSES = {"UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE"};

    public static int makeContextTag(int number) {
        return 0x80 | number;
    }

    public static int makeExplicitTag(int number) {
        return 0xA0 | number;
    }

    public static String tagToString(int tag) {
        if (tag < 0)
            return "[none]";
        return "[" + CLASSES[(tag >> 6) & 3] + " " + (tag & 0x1F)
            + ((tag & 0x20) != 0 ? " constructed]" : "]");
    }
}
