// Stand-in for HMS Core (com.huawei.hms:base), which is not served: the settings a client is built with (none are read here).
package com.huawei.hms.common.internal;

public class ClientSettings {
}
