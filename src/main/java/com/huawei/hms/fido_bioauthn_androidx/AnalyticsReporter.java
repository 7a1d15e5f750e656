/*
 * Wraps HiAnalyticsClient for each FidoScene's tag. reportEntry starts a session and returns its
 * id, and callers pass that id to reportExit on success or to reportExitError with a result code.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;

import com.huawei.hms.support.hianalytics.HiAnalyticsClient;

public class AnalyticsReporter {
    public static String reportEntry(Context context, FidoScene event) {
        return HiAnalyticsClient.reportEntry(context, event.getTag(), 50200301);
    }

    public static void reportExit(Context context, FidoScene event, String sessionId) {
        HiAnalyticsClient.reportExit(context, event.getTag(), sessionId, 0, 0, 50200301);
    }

    public static void reportExitError(Context context, FidoScene event, String sessionId, int resultCode) {
        HiAnalyticsClient.reportExit(context, event.getTag(), sessionId, 1, resultCode, 50200301);
    }
}
