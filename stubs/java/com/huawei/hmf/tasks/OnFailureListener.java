// Stand-in for com.huawei.hmf:tasks, which is not served.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
