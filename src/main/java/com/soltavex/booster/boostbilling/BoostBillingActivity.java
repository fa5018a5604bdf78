/*
 * Shows three subscription plans, fills in their store prices and starts a purchase when one is
 * tapped, acting as the BillingCallback for an IapBillingManager. onCreate binds the views, then
 * asks the manager for the three product IDs, whose prices arrive in onProductsLoaded. A plan
 * button calls subscribe with the matching ID, and the purchase screen's outcome comes back
 * through onActivityResult. A successful result marks the user as subscribed, queries owned
 * purchases again and closes the page, and onOwnedPurchases can also set the subscribed flag.
 */
package com.soltavex.booster.boostbilling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.GaLogger;

import app.core.lib.config.AdSwitch;
import app.core.lib.billing.BillingCallback;
import app.core.lib.billing.BillingLog;
import app.core.lib.billing.BillingManager;
import app.core.lib.billing.BillingUtils;
import app.core.lib.billing.IapBillingManager;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.soltavex.booster.R;
import com.soltavex.booster.materialdesign.widget.RippleLayout;
import com.soltavex.booster.ui.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Billing Activity
 */

public class BoostBillingActivity extends BaseActivity implements View.OnClickListener, BillingCallback {

    /**
     * Order matters: indexes 0, 1 and 2 are the one-month, three-month and one-year plans that
     * onClick passes to selectPlan and that onProductsLoaded matches against.
     */
    public static final String[] PRODUCT_IDS = new String[]{"subs_booster_one_month", "subs_booster_three_months", "subs_booster_one_year"};

    public BillingManager billingManager;

    public TextView oneMonthTitle;
    public TextView priceOneMonth;
    public TextView oneYearTitle;
    public TextView priceOneYear;
    public TextView threeMonthTitle;
    public TextView priceThreeMonths;

    public TextView originalPriceThreeMonths;
    public TextView originalPriceOneYear;

    public LinearLayout oneMonthButton;
    public LinearLayout threeMonthButton;
    public LinearLayout oneYearButton;
    public RippleLayout backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterybilling);
        bindViews();
        List<String> productList =  Arrays.asList(PRODUCT_IDS);
        // The manager is given this activity as its callback, so queryProducts results come back
        // to onProductsLoaded.
        billingManager = new IapBillingManager(this);
        billingManager.queryProducts(productList);
        GaLogger.logEvent("IAP Option Page", "IAP Option Page Show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * bind the view
     */
    public final void bindViews() {

        backButton = findViewById(R.id.actionbar_layout_back);

        oneMonthButton = findViewById(R.id.one_month_btn);
        threeMonthButton = findViewById(R.id.three_month_btn);
        oneYearButton = findViewById(R.id.one_year_btn);

        oneMonthTitle = findViewById(R.id.tv_one_month);
        threeMonthTitle = findViewById(R.id.tv_three_month);
        oneYearTitle = findViewById(R.id.tv_one_year);

        priceOneMonth = findViewById(R.id.tv_price_one);
        priceThreeMonths = findViewById(R.id.tv_price_three);
        priceOneYear = findViewById(R.id.tv_price_one_year);

        originalPriceThreeMonths = findViewById(R.id.tv_original_three);
        originalPriceOneYear = findViewById(R.id.tv_original_year);
        // setFlags replaces the paint's flags with strike-through alone, so these price views draw
        // their text crossed out.
        originalPriceThreeMonths.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        originalPriceOneYear.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

        backButton.setOnClickListener(this);
        oneMonthButton.setOnClickListener(this);
        threeMonthButton.setOnClickListener(this);
        oneYearButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4002 is handled; any other result goes no further than the super call.
        if (requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                // A parse code of 0 counts as success and sets the subscribed flag before
                // finishing; any other code only shows a cancel or failure toast and leaves the
                // flag untouched.
                int code = BillingUtils.parsePurchaseResult(this, data);
                if (code == 0) {
                    Toast.makeText(this, "success", Toast.LENGTH_SHORT).show();
                    billingManager.queryOwnedPurchases();
                    AdSwitch.setSubscribed(true);
                    finish();
                } else {
                    // 60000: 用户取消支付
                    if(60000 == code){
                        Toast.makeText(this, R.string.cancel, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // A result code other than OK from the purchase screen is treated as a
                // cancellation.
                BillingLog.warn("BillingManager", "cancel subscribe");
                Toast.makeText(this, R.string.cancel, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each plan button logs its choice to analytics before starting the purchase.
            case R.id.actionbar_layout_back:
                finish();
                break;
            case R.id.one_month_btn:
                GaLogger.logEvent("IAP Option Page", "1 month");
                selectPlan(0);
                break;
            case R.id.three_month_btn:
                GaLogger.logEvent("IAP Option Page", "3 months");
                selectPlan(1);
                break;
            case R.id.one_year_btn:
                GaLogger.logEvent("IAP Option Page", "1 year");
                selectPlan(2);
                break;
            default:
                break;
        }
    }

    public final void selectPlan(int index) {
        // Indexes outside 0–2 are ignored, so PRODUCT_IDS is never read out of bounds.
        if (index >= 0 && index <= 2) {
            billingManager.subscribe(PRODUCT_IDS[index]);
        }
    }

    @Override
    public void onProductsLoaded(List<ProductInfo> skuDetails) {

        // A null list shows an error toast and leaves the price views as they were laid out.
        if (skuDetails == null) {
            Toast.makeText(this, "subsciption error", Toast.LENGTH_SHORT).show();
            return;
        }
        // Products are matched by ID, so their order in the list does not matter and unknown IDs
        // are skipped; each title is a localized template filled with the price, while the price
        // view shows the raw price string.
        for (ProductInfo info : skuDetails) {
            if (TextUtils.equals(info.getProductId(), PRODUCT_IDS[0])) {
                oneMonthTitle.setText(getString(R.string.subs_free_one_month, info.getPrice() ));
                priceOneMonth.setText(info.getPrice());
            } else if (TextUtils.equals(info.getProductId(), PRODUCT_IDS[1])) {
                String price = getString(R.string.subs_free_three_month, info.getPrice());
                threeMonthTitle.setText(price);
                priceThreeMonths.setText(info.getPrice());
            } else if (TextUtils.equals(info.getProductId(), PRODUCT_IDS[2])) {
                String price = getString(R.string.subs_free_one_year, info.getPrice());
                oneYearTitle.setText(price);
                priceOneYear.setText(info.getPrice());
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onOwnedPurchases(OwnedPurchasesResult purchasesResult) {
        // Any one owned product is enough to set the subscribed flag; this method never clears it,
        // so a result with none owned leaves the flag as it was.
        for(String item : PRODUCT_IDS){
            if(BillingUtils.isPurchased(purchasesResult, item)){
                BillingLog.debug("BillingManager", "已经购买："+item);
                AdSwitch.setSubscribed(true);

            }
        }


    }

}
