/*
 * A logging contract that mirrors the android.util.Log calls and adds a dev level and a threshold
 * check, so that callers can swap the implementation. The int results follow the Log convention of
 * bytes written.
 */
package at.privatra.sdk.core;

public interface ILogger {


    boolean isLoggable(String tag, int level);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable throwable);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable throwable);

    int e(String tag, String msg);

    int dev(String tag, String msg);

    int dev(String tag, String msg, Throwable throwable);

    int e(String tag, String msg, Throwable throwable);

    String getStackTraceString(Throwable throwable);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable throwable);

    int println(int priority, String tag, String msg);

    int w(String tag, Throwable throwable);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable throwable);

    int wtf(String tag, Throwable throwable);

    int wtf(String tag, String msg);

    int wtf(String tag, String msg, Throwable throwable);

    /**
     * Unlike the tag-based check above, this compares against the implementation's own threshold
     * rather than the system's per-tag setting.
     */
    boolean isLoggable(int logLevel);

}
