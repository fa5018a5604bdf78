package com.huawei.hms.iap.entity;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 * The stand-in store prices nothing, so no instance is ever filled.
 */
public class ProductInfo {
    private String productId;
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
