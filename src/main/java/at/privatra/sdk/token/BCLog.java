package at.privatra.sdk.token;

import at.privatra.sdk.core.ILogger;

/**
 * Utility class for logging; delegates to the configured {@link ILogger}.
 */
public final class BCLog {
    /**
     * Utility class.
     */
    private BCLog() {
    }

    /**
     * This is shared by every caller. Each method below calls through it, so setLogger must be
     * given a non-null logger before any logging call.
     */
    private static ILogger logger;

    /**
     * Sends a debug {@code msg} to the log with the given {@code tag}.
     */
    public static int d(String tag, String msg) {
        // Returns whatever the configured logger returns; this class adds no behavior of its own.
        return BCLog.logger.d(tag, msg);
    }

    /**
     * Sends a debug {@code msg} to the log with the given {@code tag}.
     * <p>
     * For development purpose only
     */
    public static int dev(String tag, String msg) {
        // Whether dev output is printed at all is decided by the configured logger.
        return BCLog.logger.dev(tag, msg);
    }

    /**
     * Sends a error {@code msg} to the log with the given {@code tag}.
     */
    public static int e(String tag, String msg) {
        return BCLog.logger.e(tag, msg);
    }

    /**
     * Sends an info {@code msg} to the log with the given {@code tag}.
     */
    public static int i(String tag, String msg) {
        return BCLog.logger.i(tag, msg);
    }

    /**
     * Tells whether or not the given {@code level} is loggable.
     */
    public static boolean isLoggable(int level) {
        // The level check is also delegated, so the result depends on the configured logger.
        return BCLog.logger.isLoggable(level);
    }

    /**
     * Same as {@code Log.println}.
     */
    public static int println(int level, String tag, String msg) {
        return BCLog.logger.println(level, tag, msg);
    }

    /**
     * Sets the logger used internally.
     */
    public static void setLogger(ILogger logger) {
        // Replaces the logger for all callers; the last logger set wins.
        BCLog.logger = logger;
    }

    /**
     * Sends a verbose {@code msg} to the log with the given {@code tag}.
     */
    public static int v(String tag, String msg) {
        return BCLog.logger.v(tag, msg);
    }

    /**
     * Sends a warning {@code msg} to the log with the given {@code tag}.
     */
    public static int w(String tag, String msg) {
        return BCLog.logger.w(tag, msg);
    }

    /**
     * Sends a "what a terrible failure" {@code msg} to the log with the given {@code tag}.
     */
    public static int wtf(String tag, String msg) {
        return BCLog.logger.wtf(tag, msg);
    }

    /**
     * Sends a debug {@code msg} to the log with the given {@code tag}.
     */
    public static int d(String tag, String msg, Throwable tr) {
        return BCLog.logger.d(tag, msg, tr);
    }

    /**
     * Sends a debug {@code msg} to the log with the given {@code tag}.
     * <p>
     * For development purpose only
     */
    public static int dev(String tag, String msg, Throwable tr) {
        return BCLog.logger.dev(tag, msg, tr);
    }

    /**
     * Sends a error {@code msg} to the log with the given {@code tag}.
     */
    public static int e(String tag, String msg, Throwable tr) {
        return BCLog.logger.e(tag, msg, tr);
    }

    /**
     * Sends an info {@code msg} to the log with the given {@code tag}.
     */
    public static int i(String tag, String msg, Throwable tr) {
        return BCLog.logger.i(tag, msg, tr);
    }

    /**
     * Sends a verbose {@code msg} to the log with the given {@code tag}.
     */
    public static int v(String tag, String msg, Throwable tr) {
        return BCLog.logger.v(tag, msg, tr);
    }

    /**
     * Sends a warning {@code msg} to the log with the given {@code tag}.
     */
    public static int w(String tag, String msg, Throwable tr) {
        return BCLog.logger.w(tag, msg, tr);
    }

    /**
     * Sends a "what a terrible failure" {@code msg} to the log with the given {@code tag}.
     */
    public static int wtf(String tag, String msg, Throwable tr) {
        return BCLog.logger.wtf(tag, msg, tr);
    }

    /**
     * Sends a warning with the given {@code tr} to the log with the given {@code tag}.
     */
    public static int w(String tag, Throwable tr) {
        // This overload has no message; only the throwable is passed on.
        return BCLog.logger.w(tag, tr);
    }

    /**
     * Sends a "what a terrible failure" with the given {@code tr} to the log with the given {@code tag}.
     */
    public static int wtf(String tag, Throwable tr) {
        return BCLog.logger.wtf(tag, tr);
    }
}
