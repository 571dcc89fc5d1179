/*
 * Test-only stand-in for the support library's FragmentActivity (not served here). zxing-android-
 * embedded 3.6.0's IntentIntegrator names it in forSupportFragment; ART verifies that softly, but
 * the JVM verifier loads it to check it is an Activity, so this empty class lets the test JVM load
 * IntentIntegrator. Nothing in the app or the tests uses it.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
