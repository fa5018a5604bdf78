package app.core.lib.billing;

import android.app.Activity;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

/**
 * Receives the answers of a BillingManager.
 */
public interface BillingCallback {
    /**
     * The activity that hosts the store screens and receives the purchase result (request 4002).
     */
    Activity getActivity();

    /**
     * The products with their prices, or null when the store could not be asked.
     */
    void onProductsLoaded(List<ProductInfo> products);

    void onOwnedPurchases(OwnedPurchasesResult result);
}
