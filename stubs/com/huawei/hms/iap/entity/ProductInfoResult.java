package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 */
public class ProductInfoResult {
    private List<ProductInfo> productInfoList;

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
