package net.melvivio.d3o.policy;

/**
 * The policy package's second name for the string decoder; it is RootDetector's.
 */
public final class Strings {

    private Strings() { }

    public static String decode(String v) {
        return RootDetector.decode(v);
    }
}
