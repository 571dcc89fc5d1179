package net.melvivio.d3o.policy;

/**
 * Policy values shared by the checkers: the lowest DroidX version accepted, how many times a check
 * is tried (a policy file may change it), and the log levels.
 */
public final class LogPolicy {

    public static final int REQUIRED_VERSION = 1618;

    public static int maxAttempts = Config.attempts;

    public enum PolicyLog { VERBOSE, DEBUG, INFO, ERROR }

    private LogPolicy() { }
}
