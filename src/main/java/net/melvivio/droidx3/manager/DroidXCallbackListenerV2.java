/*
 * Callbacks for each step of a DroidX 3 run: init, engine update, root and malware checks,
 * notification permission, progress and engine versions.
 */
package net.melvivio.droidx3.manager;

import java.util.Map;

/**
 * Results of the DroidX 3 service as DroidXApkManager hands them on to the app.
 */
public interface DroidXCallbackListenerV2 {

    void callbackInit(int resultCode);

    void callbackUpdate(int resultCode);

    void callbackMalware(int resultCode);

    void callbackRealTimeMalware(int resultCode);

    void callbackNotificationPermissoinStatus(int resultCode);

    void callbackRoot(int resultCode);

    /**
     * The map is raw, and an implementation may get it as null.
     */
    void callbackMalwareResult(int type, int resultCode, Map resultMap);

    void updateProgress(int percent, String info);

    void measureUpdateEngine(String info);

    /**
     * Implementations read both arrays at the same index.
     */
    void callbackEngineVersion(String[] engineNames, String[] engineVersions);
}
