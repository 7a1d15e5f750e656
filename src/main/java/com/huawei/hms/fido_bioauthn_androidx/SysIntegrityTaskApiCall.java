/*
 * Defines the task call that queries system integrity from the HMS service. It sends an empty JSON
 * body under the given method name and transaction id, and doExecute turns the service reply into
 * the task's Boolean result. A nonzero error code fails the task with an ApiException carrying
 * that code and reason; otherwise the response text is parsed as a boolean.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.HmsClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

public final class SysIntegrityTaskApiCall extends TaskApiCall<HmsClient, Boolean> {
    public SysIntegrityTaskApiCall(String methodName, String transactionId) {
        // "{}" is the request body, so the query carries no parameters.
        super(methodName, "{}", transactionId);
    }

    @Override
    public void doExecute(HmsClient client,
                             ResponseErrorCode responseErrorCode,
                             String respJson,
                             TaskCompletionSource<Boolean> taskCompletionSource) {
        HMSLog.i("com.huawei.hms.support.api.fido.bioauthn.SysIntegrityTaskApiCall",
                "doExecute. StatusCode=" + responseErrorCode.getStatusCode() + "|ErrorCode=" + responseErrorCode.getErrorCode() + "|ErrorReason=" + responseErrorCode.getErrorReason() + "|json=" + respJson);
        // Only the error code decides failure, and the status code is logged but never checked.
        if (responseErrorCode.getErrorCode() != 0) {
            taskCompletionSource.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
            HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.SysIntegrityTaskApiCall", "doExecute error." + "StatusCode=" + responseErrorCode.getStatusCode() + "|ErrorCode=" + responseErrorCode.getErrorCode() + "|ErrorReason=" + responseErrorCode.getErrorReason());
        } else {
            // Boolean.parseBoolean is true only for the text "true" in any letter case; any other
            // reply, including null, gives false rather than an exception.
            taskCompletionSource.setResult(Boolean.parseBoolean(respJson));
        }

    }

    @Deprecated
    @Override
    public int getMinApkVersion() {
        return 40000100;
    }

    @Override
    public int getApiLevel() {
        // The API level this call declares to the HMS framework, returned as a fixed value.
        return 500;
    }
}
