/*
 * Exposes one asynchronous system-integrity check on top of the HuaweiApi base. The constructor
 * binds an activity to the shared API key, the empty options and the client builder. sysIntegrity
 * sends a write call tagged with the caller's session id and attaches the two listeners to the
 * task it gets back.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.support.log.HMSLog;

public final class BioAuthnApi extends HuaweiApi<NoApiOptions> {
    public static final Api<NoApiOptions> API = new Api<>("FIDO.API");

    public static final NoApiOptions NO_OPTIONS = new NoApiOptions();

    public static final BioAuthnClientBuilder CLIENT_BUILDER = new BioAuthnClientBuilder();

    public BioAuthnApi(Activity activity) {
        super(activity, API, NO_OPTIONS, CLIENT_BUILDER, 50200301);
    }

    @Override
    public int getApiLevel() {
        return 500;
    }

    /**
     * Returns nothing, so the caller sees the outcome only through the two listeners attached to
     * the task from doWrite.
     */
    public void sysIntegrity(OnSuccessListener<Boolean> onSuccessListener, OnFailureListener onFailureListener,
        String sessionId) {
        HMSLog.i("com.huawei.hms.support.api.fido.bioauthn.BioAuthnService", "Begin system integrity detect.");
        doWrite(new SysIntegrityTaskApiCall("fido.sysIntegrityDetect", sessionId))
            .addOnSuccessListener(onSuccessListener)
            .addOnFailureListener(onFailureListener);
    }
}
