package net.melvivio.d3o.policy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the policy checkers. start() loads the checker's policy file from the app's assets;
 * isEnabled() tells whether it has run. The checker reports no status of its own.
 */
public abstract class AbstractChecker {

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
        return started;
    }

    public abstract void onInit();

    public abstract void onStop();

    public abstract void reportStatus(int status, String... params);

    public abstract void logMessage(LogPolicy.PolicyLog level, String message);

    public abstract String getFileName();

    public abstract void parseConfig(InputStream ins) throws IOException, XmlPullParserException;

    public abstract String getPackageName();
}
