package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
