/*
 * Client factory that BioAuthnApi uses; buildClient passes its four arguments unchanged to a new
 * BioAuthnClient, so each call yields a fresh client with the given settings and callbacks.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

public final class BioAuthnClientBuilder extends AbstractClientBuilder<BioAuthnClient, NoApiOptions> {
    @Override
    public BioAuthnClient buildClient(Context context, ClientSettings clientSettings,
        BaseHmsClient.OnConnectionFailedListener onConnectionFailedListener,
        BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        return new BioAuthnClient(context, clientSettings, onConnectionFailedListener, connectionCallbacks);
    }
}
