/*
 * Holds one static method with an empty body, so calling it has no effect.
 */
package text;

public abstract class NoOpCompat {
    public static void noOp() {
    }
}
