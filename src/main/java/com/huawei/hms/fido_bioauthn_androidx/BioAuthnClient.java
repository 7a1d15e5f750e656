/*
 * Client that BioAuthnClientBuilder creates for each connection; it adds nothing to HmsClient
 * except a fixed minimum APK version of 40000100 reported through getMinApkVersion.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

public final class BioAuthnClient extends HmsClient {
    public BioAuthnClient(Context context, ClientSettings clientSettings,
        BaseHmsClient.OnConnectionFailedListener onConnectionFailedListener,
        BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        super(context, clientSettings, onConnectionFailedListener, connectionCallbacks);
    }

    @Override
    public int getMinApkVersion() {
        return 40000100;
    }
}
