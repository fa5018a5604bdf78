package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Stand-in for HMS Core In-App Purchases (com.huawei.hms:iap), which cannot be had here.
 * The store is never reached: every query and purchase fails, so nothing is priced, nothing is
 * owned and no purchase completes. A purchase result is read from the returned intent's
 * "returnCode" extra (-1, failed, when absent).
 */
public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new UnreachableClient();
    }

    private static class UnreachableClient implements IapClient {

        private static <T> Task<T> unreachable() {
            return new Task<T>(new IllegalStateException("HMS Core IAP is not available"));
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            return unreachable();
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return unreachable();
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return unreachable();
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            PurchaseResultInfo info = new PurchaseResultInfo();
            info.setReturnCode(data == null ? -1 : data.getIntExtra("returnCode", -1));
            return info;
        }
    }
}
