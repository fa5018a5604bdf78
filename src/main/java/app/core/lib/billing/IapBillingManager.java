/*
 * Answers BillingManager requests with the Huawei IAP client, which it looks up from the
 * callback's activity for each call. Each request is built with the subscription price type and
 * sent asynchronously, and the answer goes to the BillingCallback. A product query reports either
 * way, with null when it fails. Owned-purchase and purchase-intent failures are only logged, so
 * those callbacks may never come. A purchase goes on in the store's own screen, whose result
 * returns to the activity under REQUEST_PURCHASE.
 */
package app.core.lib.billing;

import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import java.util.List;

/**
 * BillingManager over Huawei In-App Purchases; every product is a subscription.
 */
public class IapBillingManager implements BillingManager {
    /**
     * The request code the hosting activity matches in onActivityResult before it reads the data,
     * for example with BillingUtils.parsePurchaseResult.
     */
    public static final int REQUEST_PURCHASE = 4002;
    private static final String TAG = "BillingManager";

    public final BillingCallback callback;

    public IapBillingManager(BillingCallback callback) {
        this.callback = callback;
    }

    /**
     * Looked up on every request, so it is bound to whatever activity the callback returns at that
     * moment.
     */
    public final IapClient getClient() {
        return Iap.getIapClient(callback.getActivity());
    }

    @Override
    public void queryProducts(List<String> productIds) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setProductIds(productIds);
        getClient().obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                callback.onProductsLoaded(result.getProductInfoList());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BillingLog.warn(TAG, "obtainProductInfo failed: " + e);
                // Null is the failure signal, so each finished product query ends in
                // onProductsLoaded whether it worked or not.
                callback.onProductsLoaded(null);
            }
        });
    }

    @Override
    public void queryOwnedPurchases() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        getClient().obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                callback.onOwnedPurchases(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Nothing reaches the callback here: onOwnedPurchases is not called for a failed
                // query, so callers must not wait on it.
                BillingLog.warn(TAG, "obtainOwnedPurchases failed: " + e);
            }
        });
    }

    @Override
    public void subscribe(String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        getClient().createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // The store's purchase screen; its answer reaches the activity's onActivityResult.
                if (result.getStatus().hasResolution()) {
                    try {
                        // The callback's activity must be the one that handles request 4002, since
                        // the store screen's result is delivered to it. Without a resolution the
                        // request ends with no screen and no callback.
                        result.getStatus().startResolutionForResult(callback.getActivity(), REQUEST_PURCHASE);
                    } catch (IntentSender.SendIntentException e) {
                        BillingLog.warn(TAG, "purchase screen failed: " + e);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BillingLog.warn(TAG, "createPurchaseIntent failed: " + e);
            }
        });
    }
}
