package com.huawei.hms.iap.entity;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
