// Stand-in for HMS Core (com.huawei.hms:base), which is not served: an API's name and its options type.
package com.huawei.hms.api;

public class Api<O extends Api.ApiOptions> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }

    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }
}
