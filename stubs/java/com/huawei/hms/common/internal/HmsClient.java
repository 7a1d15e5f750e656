// Stand-in for HMS Core (com.huawei.hms:base), which is not served: a client of HMS Core.
package com.huawei.hms.common.internal;

import android.content.Context;

public class HmsClient extends BaseHmsClient implements AnyClient {
    public HmsClient(Context context, ClientSettings clientSettings,
        OnConnectionFailedListener onConnectionFailedListener, ConnectionCallbacks connectionCallbacks) {
        super(context);
    }

    public int getMinApkVersion() {
        return 0;
    }
}
