/*
 * Holds fixed policy constants that are set once, in the static block, when the class is first
 * used. The string values are produced by RootDetector.decode, while the two numeric values are
 * assigned directly. Every field is final, so none of them can change afterwards.
 */
package net.melvivio.d3o.policy;

public final class Config {

    public static final boolean debugEnabled = false;
    public static final int attempts;
    public static final int checkCode;

    public static final String attrName;
    public static final String attrValue;
    public static final String tagPolicy;
    public static final String tagPackage;
    public static final String tagRoot;
    public static final String tagLog;

    static {
        attrValue = RootDetector.decode("");
        tagPolicy = RootDetector.decode("");
        tagRoot = RootDetector.decode("");
        tagLog = RootDetector.decode("");
        checkCode = 0x1bb;
        attrName = RootDetector.decode("");
        attempts = 0x2;
        tagPackage = RootDetector.decode("");
    }
}
