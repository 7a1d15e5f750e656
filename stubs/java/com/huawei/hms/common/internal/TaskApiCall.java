// Stand-in for HMS Core (com.huawei.hms:base), which is not served: one call to HMS Core, whose answer completes a task.
package com.huawei.hms.common.internal;

import com.huawei.hmf.tasks.TaskCompletionSource;

public abstract class TaskApiCall<ClientT extends AnyClient, ResultT> {
    private final String uri;

    public TaskApiCall(String uri, String requestJson, String transactionId) {
        this.uri = uri;
    }

    public abstract void doExecute(ClientT client, ResponseErrorCode responseErrorCode, String respJson,
        TaskCompletionSource<ResultT> taskCompletionSource);

    @Deprecated
    public int getMinApkVersion() {
        return 0;
    }

    public int getApiLevel() {
        return 1;
    }

    public String getUri() {
        return uri;
    }
}
