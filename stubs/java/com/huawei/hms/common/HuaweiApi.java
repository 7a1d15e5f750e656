// Stand-in for HMS Core (com.huawei.hms:base), which is not served. This device has no HMS Core app: every call is answered as HMS Core's absence is,
// with the error SERVICE_MISSING, so the task fails with an ApiException carrying that code.
package com.huawei.hms.common;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.Api;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.log.HMSLog;

public class HuaweiApi<TOption extends Api.ApiOptions> {
    /** Error code of a call when HMS Core is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final Activity activity;
    private final Api<TOption> api;
    private final AbstractClientBuilder clientBuilder;
    private final int kitSdkVersion;

    public HuaweiApi(Activity activity, Api<TOption> api, TOption option, AbstractClientBuilder clientBuilder, int kitSdkVersion) {
        this.activity = activity;
        this.api = api;
        this.clientBuilder = clientBuilder;
        this.kitSdkVersion = kitSdkVersion;
    }

    public int getApiLevel() {
        return 1;
    }

    /**
     * Builds the client and hands the call HMS Core's answer; the returned task completes with
     * what the call makes of it.
     */
    @SuppressWarnings("unchecked")
    public <R, C extends AnyClient> Task<R> doWrite(TaskApiCall<C, R> taskApiCall) {
        C client = (C) clientBuilder.buildClient(activity, new ClientSettings(), null, null);
        TaskCompletionSource<R> completion = new TaskCompletionSource<>();
        HMSLog.i("HuaweiApi", api.getApiName() + " " + taskApiCall.getUri() + ": HMS Core is not installed");
        taskApiCall.doExecute(client, new ResponseErrorCode(SERVICE_MISSING, SERVICE_MISSING, "HMS Core is not installed"), null, completion);
        return completion.getTask();
    }
}
