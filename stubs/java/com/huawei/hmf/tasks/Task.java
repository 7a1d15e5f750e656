// Stand-in for com.huawei.hmf:tasks, which is not served: the result of an asynchronous call, handed to its listeners once it is known.
package com.huawei.hmf.tasks;

public abstract class Task<T> {
    public abstract Task<T> addOnSuccessListener(OnSuccessListener<T> listener);

    public abstract Task<T> addOnFailureListener(OnFailureListener listener);
}
