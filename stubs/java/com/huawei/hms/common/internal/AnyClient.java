// Stand-in for HMS Core (com.huawei.hms:base), which is not served: the type of every HMS client.
package com.huawei.hms.common.internal;

public interface AnyClient {
}
