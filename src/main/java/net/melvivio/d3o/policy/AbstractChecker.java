package net.melvivio.d3o.policy;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the policy checkers. start() loads the checker's policy file from the app's assets; each
 * isEnabled() call then probes for an su binary and for a system built with test keys, and reports
 * STATUS_ROOTED (4) through reportStatus when one is found.
 */
public abstract class AbstractChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    protected final Context context;
    private boolean started = false;

    public AbstractChecker(Context context) {
        this.context = context;
    }

    public void start() {
        onInit();
        try (InputStream ins = context.getAssets().open(getFileName())) {
            parseConfig(ins);
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            logMessage(LogPolicy.PolicyLog.DEBUG, String.valueOf(e.getMessage()));
        }
        started = true;
    }

    public boolean isEnabled() {
        if (!started) {
            return false;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                reportStatus(4, path);
                return true;
            }
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            reportStatus(4, Build.TAGS);
        }
        return true;
    }

    public abstract void onInit();

    public abstract void onStop();

    public abstract void reportStatus(int status, String... params);

    public abstract void logMessage(LogPolicy.PolicyLog level, String message);

    public abstract String getFileName();

    public abstract void parseConfig(InputStream ins) throws IOException, XmlPullParserException;

    public abstract String getPackageName();
}
