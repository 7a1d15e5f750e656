/*
 * Implements ILogger on top of android.util.Log and gates each call on a single threshold. A
 * message is written only when its level is at or above logLevel, and a suppressed call returns 0
 * instead of a byte count. DEV and OFF lie above every standard Log priority, so the threshold can
 * hide all standard messages.
 */
package at.privatra.sdk.core;

public class Logger implements ILogger {

    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;
    /**
     * WTF has the same value as ASSERT (7), which puts DEV at 8 and OFF at 9.
     */
    public static final int WTF = android.util.Log.ASSERT;
    public static final int DEV = WTF+1;
    public static final int OFF = WTF+2;

    /**
     * By default every standard level is below the threshold, so only the dev calls produce
     * output.
     */
    private int logLevel = DEV;

    public void setLogLevel(int logLevel) {
        // Any value other than OFF becomes DEV, so setLogLevel(DEBUG), for example, still
        // suppresses debug messages.
        switch (logLevel) {
            case OFF:
                this.logLevel = OFF;
                break;
            default: 
                this.logLevel = DEV;
        }
    }
    
    @Override
    public boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    @Override
    public int v(String tag, String msg) {
        // The same pattern holds for each gated method: compare the threshold with the method's
        // level, then delegate or return 0.
        return logLevel <= Logger.VERBOSE ? android.util.Log.v(tag, msg) : 0;
    }

    @Override
    public int v(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.VERBOSE ? android.util.Log.v(tag, msg, throwable) : 0;
    }

    @Override
    public int d(String tag, String msg) {
        return logLevel <= Logger.DEBUG ? android.util.Log.d(tag, msg) : 0;
    }

    @Override
    public int d(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.DEBUG ? android.util.Log.d(tag, msg, throwable) : 0;
    }

    @Override
    public int e(String tag, String msg) {
        return logLevel <= Logger.ERROR ? android.util.Log.e(tag, msg) : 0;
    }
  
    @Override public int dev(String tag, String msg) {
        // Dev messages are written at error priority, so they appear as errors in logcat.
        return logLevel <= Logger.DEV ? android.util.Log.e(tag, msg) : 0;
    }

    @Override public int dev(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.DEV ? android.util.Log.e(tag, msg, throwable) : 0;
    }

    @Override
    public int e(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.ERROR ? android.util.Log.e(tag, msg, throwable) : 0;
    }

    @Override
    public String getStackTraceString(Throwable throwable) {
        return android.util.Log.getStackTraceString(throwable);
    }

    @Override
    public int i(String tag, String msg) {
        return logLevel <= Logger.INFO ? android.util.Log.i(tag, msg) : 0;
    }

    @Override
    public int i(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.INFO ? android.util.Log.i(tag, msg, throwable) : 0;
    }

    @Override
    public int println(int priority, String tag, String msg) {
        // println applies no threshold and always writes.
        return android.util.Log.println(priority, tag, msg);
    }

    @Override
    public int w(String tag, Throwable throwable) {
        return logLevel <= Logger.WARN ? android.util.Log.w(tag, throwable) : 0;
    }

    @Override
    public int w(String tag, String msg) {
        return logLevel <= Logger.WARN ? android.util.Log.w(tag, msg) : 0;
    }

    @Override
    public int w(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.WARN ? android.util.Log.w(tag, msg, throwable) : 0;
    }

    @Override
    public int wtf(String tag, Throwable throwable) {
        return logLevel <= Logger.WTF ? android.util.Log.wtf(tag, throwable) : 0;
    }

    @Override
    public int wtf(String tag, String msg) {
        return logLevel <= Logger.WTF ? android.util.Log.wtf(tag, msg) : 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable throwable) {
        return logLevel <= Logger.WTF ? android.util.Log.wtf(tag, msg, throwable) : 0;
    }

    @Override
    public boolean isLoggable(int logLevel) {
        // True when the given level is at or above the threshold; with the default DEV,
        // isLoggable(ERROR) is false and isLoggable(DEV) is true.
        return this.logLevel <= logLevel;
    }
}
