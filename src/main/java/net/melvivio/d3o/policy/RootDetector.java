/*
 * Entry point for callers: it builds a RootChecker for the given context, and on each isRooted
 * call starts the checker and runs its check. The static decode helper rebuilds the constant
 * strings used across the policy classes.
 */
package net.melvivio.d3o.policy;

import android.content.Context;

public class RootDetector {

    private final RootChecker checker;

    public RootDetector(Context context) {
        checker = new RootChecker(context);
    }

    /**
     * The argument is cast to String, so any other type throws ClassCastException. The result has
     * the same length as the input. Example for length 3: index 2 uses 0x6a, index 1 uses 0x7b and
     * index 0 uses 0x6a.
     */
    public static String decode(Object v) {
        String str = (String) v;
        int length = str.length();
        char[] strChar = new char[length];

        // Characters are XORed alternately with 0x6a and 0x7b, starting from the end
        int ix = length - 1;
        while(ix >= 0) {
            strChar[ix] = (char) (str.charAt(ix) ^ 0x6a);
            int prev = ix - 1;
            if(prev < 0) {
                break;
            }
            ix = prev - 1;
            strChar[prev] = (char) (str.charAt(prev) ^ 0x7b);
        }

        return new String(strChar);
    }

    public boolean isRooted() {
        // 루팅 체크 시작
        checker.start();

        // 폰 루팅 체크
        boolean isRooted = checker.checkRoot();

        return isRooted;
    }
}
