/*
 * Runs the root check for the policy. checkRoot hands a CheckTask to a single-thread executor and
 * waits for the answer. The task reads the status field that reportStatus writes and stores its
 * result in the rooted flag. When the policy is disabled, checkRoot logs an error, records status
 * 1 and returns the last stored flag instead. The class also maps log levels to Android log calls
 * and reads an XML config, where a matching entry sets LogPolicy.maxAttempts.
 */
package net.melvivio.d3o.policy;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootChecker extends AbstractChecker {

    private static final String fallbackName = RootDetector.decode("");
    private static final String fallbackValue = Strings.decode("");
    private final String logTag = RootChecker.class.getSimpleName();

    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_ROOTED = 4;

    /**
     * The executor has one worker thread, so checks submitted by several callers run one after
     * another.
     */
    private final ExecutorService executor;

    /**
     * status is reset to STATUS_UNKNOWN at the start of each checkRoot, and only reportStatus sets
     * other values; CheckTask counts only STATUS_ROOTED as rooted.
     */
    private int status;
    private boolean rooted;

    public RootChecker(Context context) {
        super(context);
        status = STATUS_UNKNOWN;
        rooted = false;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onInit() { }

    @Override
    public void onStop() { }

    public boolean checkRoot() {

        boolean rooted = false;
        // Resetting the status before the task runs means the task only sees a status reported
        // after this point.
        status = STATUS_UNKNOWN;

        if(PolicyState.isEnabled(context)) {
            Callable<Boolean> task = new CheckTask(this);

            Future<Boolean> result = executor.submit(task);
            try {
                // Blocks the calling thread until the task finishes; on an ExecutionException or
                // an interruption, the local result stays false.
                rooted = result.get();
            } catch(ExecutionException | InterruptedException e) {
                if(e instanceof InterruptedException) {
                    // Future.get clears the interrupt flag when it throws, so it is set again here
                    // for callers further up.
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            Log.e(logTag, RootDetector.decode(""));
            reportStatus(1, new String[0]);
            // Returns the flag stored by the last completed check instead of running a new one.
            rooted = this.rooted;
        }

        return rooted;
    }

    /*package*/ boolean getRooted() {
        return rooted;
    }

    /*package*/ void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    /*package*/ int getStatusValue() {
        return status;
    }

    @Override
    public void reportStatus(int status, String... params) {
        this.status = status;

        // Only the first parameter is logged, always at ERROR level; a null or empty array only
        // updates the status.
        if(params != null && params.length > 0) {
            logMessage(LogPolicy.PolicyLog.ERROR, params[0]);
        }
    }

    @Override
    public void logMessage(LogPolicy.PolicyLog v, String message) {

        // VERBOSE and any other unlisted level fall to default and are not logged, so the trace
        // line in parseConfig produces no output.
        switch(v) {
            case DEBUG:
                Log.d(logTag, message);
                break;
            case INFO:
                Log.i(logTag, message);
                break;
            case ERROR:
                Log.e(logTag, message);
                break;
            default:
                break;
        }
    }

    @Override
    public String getFileName() {
        return Strings.decode("");
    }

    @Override
    public void parseConfig(final InputStream ins) throws IOException, XmlPullParserException {
        // ele, name and value carry the current element across parser events and are cleared after
        // a matching end tag, so one entry's attributes do not carry into the next.
        String ele = "";
        String name = "";
        String value = "";

        // XML
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(ins, Strings.decode(""));

        int eventType = xpp.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                case XmlPullParser.START_TAG:
                    ele = xpp.getName();
                    if(ele.equals(RootDetector.decode("")) || ele.equals(Strings.decode(""))) {
                        name = xpp.getAttributeValue(null, RootDetector.decode(""));
                        value  = xpp.getAttributeValue(null, Strings.decode(""));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if(ele.equals(RootDetector.decode("")) || ele.equals(Strings.decode("")) || ele.equals(RootDetector.decode(""))) {

                        logMessage(LogPolicy.PolicyLog.VERBOSE, new StringBuilder().insert(0, Strings.decode("")).append(ele).append(RootDetector.decode("")).append(name).append(Strings.decode("")).append(value).toString());

                        if(name.equals(RootDetector.decode(""))) {
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // value, and that exception propagates out of parseConfig.
                            LogPolicy.maxAttempts = Integer.parseInt(value);
                        }

                        ele = "";
                        name = "";
                        value = "";
                    }
                    break;
                default:
                    break;
            }

            // Text and all other event types fall into default and are skipped until END_DOCUMENT.
            eventType = xpp.next();
        }
    }

    @Override
    public String getPackageName() {
        // Returns an empty string when no context was supplied.
        return (context != null) ? context.getPackageName() : "";
    }
}
