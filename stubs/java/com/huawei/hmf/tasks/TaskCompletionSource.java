// Stand-in for com.huawei.hmf:tasks, which is not served: completes a task once; its listeners run when the task completes, or at once when it
// already has.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<T> {
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    private final Task<T> task = new Task<T>() {
        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
            synchronized (TaskCompletionSource.this) {
                if (!complete) {
                    successListeners.add(listener);
                    return this;
                }
            }
            // A listener added after completion runs at once on the thread that adds it, and
            // listeners added before run inside setResult or setException on the completing
            // thread; the library's overloads that take no executor call them on the main thread
            // instead.
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            synchronized (TaskCompletionSource.this) {
                if (!complete) {
                    failureListeners.add(listener);
                    return this;
                }
            }
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }
    };

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            complete = true;
        }
        for (OnSuccessListener<T> listener : successListeners) {
            listener.onSuccess(result);
        }
    }

    public void setException(Exception exception) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.exception = exception;
            complete = true;
        }
        for (OnFailureListener listener : failureListeners) {
            listener.onFailure(exception);
        }
    }
}
