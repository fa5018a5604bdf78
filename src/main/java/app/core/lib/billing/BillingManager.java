package app.core.lib.billing;

import java.util.List;

/**
 * Subscriptions bought in the store; answers go to a BillingCallback.
 */
public interface BillingManager {
    void queryProducts(List<String> productIds);

    void queryOwnedPurchases();

    /**
     * Opens the store's purchase screen; its result comes back with request code 4002.
     */
    void subscribe(String productId);
}
