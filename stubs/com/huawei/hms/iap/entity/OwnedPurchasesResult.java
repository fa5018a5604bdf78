package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 * The ids of the owned products; the stand-in store reports none.
 */
public class OwnedPurchasesResult {
    private List<String> itemList;

    public List<String> getItemList() {
        return itemList;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }
}
