/*
 * Provides one static method whose empty body means calling it has no effect.
 */
package inputcontent;

public abstract class VoidHelper {
    public static void noOpTask() {
    }
}
