package app.core.lib.billing;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.List;

public class BillingUtils {

    /**
     * Return code of the purchase screen's result: 0 bought, 60000 cancelled by the user, anything
     * else failed.
     */
    public static int parsePurchaseResult(Activity activity, Intent data) {
        return Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data).getReturnCode();
    }

    public static boolean isPurchased(OwnedPurchasesResult result, String productId) {
        List<String> owned = result == null ? null : result.getItemList();
        return owned != null && owned.contains(productId);
    }
}
