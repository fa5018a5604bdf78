package com.huawei.hmf.tasks;

/**
 * Stand-in for HMS Core tasks (com.huawei.hmf:tasks), which cannot be had here.
 * The only tasks made here are failed ones (the store is never reached): a failure listener is
 * called at once, a success listener never.
 */
public class Task<TResult> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        listener.onFailure(exception);
        return this;
    }
}
