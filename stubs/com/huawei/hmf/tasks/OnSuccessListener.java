package com.huawei.hmf.tasks;

/**
 * Stand-in for HMS Core tasks (com.huawei.hmf:tasks), which cannot be had here.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
