// Stand-in for com.huawei.hmf:tasks, which is not served.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
