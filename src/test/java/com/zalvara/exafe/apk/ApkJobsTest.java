package com.zalvara.exafe.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Base64;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ApkParser, ApkSignatureVerifier and ApkFingerprint on an APK built and v1-signed by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final TestApk builder = new TestApk();
    private File apk;
    private Context context;

    @Before
    public void setUp() throws Exception {
        apk = builder.build(tmp.getRoot());
        context = RuntimeEnvironment.getApplication();
    }

    private static PackageInfo packageOf(File file) {
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.sourceDir = file.getPath();
        return info;
    }

    @Test
    public void parserReadsManifestDexAndSignature() throws Exception {
        ApkParser parser = ApkParser.open(packageOf(apk));
        try {
            assertEquals(TestApk.VERSION, parser.getManifestInfo().version);
            assertTrue(parser.getManifestXml().contains("package=\"com.example.apk\""));
            assertEquals(1, parser.getDexFiles().size());
            assertEquals(2, parser.checkJarSignature());
        } finally {
            parser.close();
        }
    }

    @Test
    public void signatureIsSha1OfTheSigningCertificate() throws Exception {
        ApkParser.open(packageOf(apk)).close();
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(builder.certificate.getEncoded()));
        assertEquals(expected, ApkSignatureVerifier.computeSignature(context));
    }

    @Test
    public void tamperedEntryIsReportedAsForgery() throws Exception {
        File tampered = TestApk.tamper(apk, "classes.dex", new byte[TestApk.DEX_SIZE]);
        ApkParser parser = ApkParser.open(packageOf(tampered));
        assertEquals(1, parser.checkJarSignature());
        parser.close();
        try {
            ApkSignatureVerifier.computeSignature(context);
            fail("a modified entry must not verify");
        } catch (ApkVerifyException e) {
            assertTrue(e.getMessage().contains("forgery"));
        }
    }

    @Test
    public void fingerprintCombinesVersionDexManifestResourcesAndCertificate() throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        ApkParser parser = ApkParser.open(packageOf(apk));
        String manifestHash = ApkParser.sha1Hex(parser.getManifestXml());
        parser.close();
        String signature = ApkSignatureVerifier.computeSignature(context);
        // The resource part sums the layout and image files that the table's few strings name.
        String resourceHash = ApkParser.sha1Hex(NumberFormat.getNumberInstance(Locale.US).format(TestApk.LAYOUT_SIZE + TestApk.ICON_SIZE));
        String expected = ApkParser.sha1Hex(TestApk.VERSION + NumberFormat.getNumberInstance(Locale.US).format(TestApk.DEX_SIZE)
                + manifestHash + resourceHash + signature);
        // the sizes read the same whatever the device's locale writes its digits with
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals(expected, ApkFingerprint.fingerprint(context));
        } finally {
            Locale.setDefault(device);
        }
    }
}
