// Stand-in for HMS Core's analytics reporting (com.huawei.hms:base), which is not served: an
// analytics service, so it reports nothing and only logs each API call's entry and exit.
package com.huawei.hms.support.hianalytics;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class HiAnalyticsClient {
    /** Returns the transaction id that the call's exit is reported under. */
    public static String reportEntry(Context context, String apiName, int version) {
        String transactionId = UUID.randomUUID().toString();
        Log.d("HiAnalyticsClient", "entry " + apiName + " " + transactionId);
        return transactionId;
    }

    public static void reportExit(Context context, String apiName, String transactionId, int statusCode, int errorCode, int version) {
        Log.d("HiAnalyticsClient", "exit " + apiName + " " + transactionId + " status " + statusCode + " error " + errorCode);
    }
}
