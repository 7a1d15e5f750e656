// Stand-in for HMS Core (com.huawei.hms:base), which is not served: a client's context and its connection listeners.
package com.huawei.hms.common.internal;

import android.content.Context;

public class BaseHmsClient {
    protected final Context context;

    public BaseHmsClient(Context context) {
        this.context = context;
    }

    public interface OnConnectionFailedListener {
    }

    public interface ConnectionCallbacks {
    }
}
