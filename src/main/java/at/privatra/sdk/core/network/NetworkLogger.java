/*
 * Static access point that lets network classes log through whichever ILogger has been installed.
 * setLogger must be called before error or debug, because the field starts out null and both
 * methods call it without a check.
 */
package at.privatra.sdk.core.network;

import at.privatra.sdk.core.ILogger;

final class NetworkLogger {
    private static ILogger logger;

    public static void setLogger(ILogger logger) {
        NetworkLogger.logger = logger;
    }

    public static int error(String tag, String msg) {
        return logger.e(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return logger.d(tag, msg);
    }
}
