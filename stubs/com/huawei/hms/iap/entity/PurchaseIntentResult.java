package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 */
public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }
}
