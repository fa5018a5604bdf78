/*
 * Shows one cross-promotion banner for an app picked by package name, bound from a Pair whose
 * first value is a referrer and whose second is the package. onBindData fills the inflated layout
 * from the package lookup tables, puts one shared AdClickListener on every descendant view and
 * logs an impression. A click logs an event, calls onAdClick and opens the market page with the
 * same package and referrer. The referrer picks the page label for impression and click events,
 * and any package or referrer with no case of its own falls to the default branch of each table.
 */
package com.soltavex.booster.ad.nq;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.analytics.GaLogger;
import app.core.ads.AdItemView;
import app.device.SystemUtils;

import com.soltavex.booster.R;
import com.soltavex.booster.ad.config.FitWidthImageView;

public abstract class BaseNqFamilyAdView extends AdItemView<Pair<String, String>> {
    /**
     * Referrer suffixes sent with the market page request, and also the exact keys that
     * getShowEvent and getClickEvent compare against. A referrer has to equal one of these strings
     * to get its own page label.
     */
    public static final String BoosterReferrer = "&referrer=utm_source%3DBooster%26utm_medium%3DBoost%26utm_content%3DBanner%26utm_campaign%3DNQself";
    public static final String CleanReferrer = "&referrer=utm_source%3DBooster%26utm_medium%3DClean%26utm_content%3DBanner%26utm_campaign%3DNQself";
    public static final String OneTapOptimizeReferrer = "&referrer=utm_source%3DBooster%26utm_medium%3DOptimize%26utm_content%3DBanner%26utm_campaign%3DNQself";
    public static final String UninstallReferrer = "&referrer=utm_source%3DBooster%26utm_medium%3DUninstall%26utm_content%3DBanner%26utm_campaign%3DNQself_ad";
    public static final String MoreReferrer = "&referrer=utm_source%3DBooster%26utm_medium%3DMore%26utm_content%3DBanner%26utm_campaign%3DNQself";

    /**
     * Label sent with every impression and click. Any package without a case, including a
     * null-free but unlisted one, is reported as "ATF_NQself_Banner". A null package throws
     * NullPointerException, because a String switch cannot take null.
     */
    private String getGaEvent(String packageName) {
        String event;
        switch (packageName) {
            case "com.nqmobile.antivirus20":
                event = "NQMS_NQself_Banner";
                break;
            case "com.netqin.mm":
                event = "CB_NQself_Banner";
                break;
            case "com.nqmobile.battery":
                event = "Battery_NQself_Banner";
                break;
            case "com.security.wifi.boost":
                event = "WiFi_NQself_Banner";
                break;
            case "com.easyx.coolermaster":
                event = "Cooler_NQself_Banner";
                break;
            default:
                event = "ATF_NQself_Banner";
                break;
        }
        return event;
    }

    /**
     * Matches the whole referrer string. MoreReferrer has no case, so it shares the default "More
     * Page" label with every unknown referrer.
     */
    private String getShowEvent(String referrer) {
        String event;
        switch (referrer) {
            case BoosterReferrer:
                event = "Boost Result Page NQself Show";
                break;
            case CleanReferrer:
                event = "Clean Result Page NQself Show";
                break;
            case OneTapOptimizeReferrer:
                event = "One Tap Optimize Result Page NQself Show";
                break;
            case UninstallReferrer:
                event = "Uninstall Popup NQself Show";
                break;
            default:
                event = "More Page NQself Show";
                break;
        }
        return event;
    }

    /**
     * Uses the same branches as getShowEvent, so the impression and click events for one banner
     * name the same page.
     */
    private String getClickEvent(String referrer) {
        String event;
        switch (referrer) {
            case BoosterReferrer:
                event = "Boost Result Page NQself Click";
                break;
            case CleanReferrer:
                event = "Clean Result Page NQself Click";
                break;
            case OneTapOptimizeReferrer:
                event = "One Tap Optimize Result Page NQself Click";
                break;
            case UninstallReferrer:
                event = "Uninstall Popup NQself Click";
                break;
            default:
                event = "More Page NQself Click";
                break;
        }
        return event;
    }

    /**
     * Must be set before setClickListener runs, because that walk installs whatever this field
     * holds at that moment; onBindData assigns it just before starting the walk.
     */
    public View.OnClickListener mClickListener;

    /**
     * Passes "FM", the same tag string that NqFamilyRequest passes to its own superclass.
     */
    public BaseNqFamilyAdView(Context context) {
        super(context, "FM");
    }

    public BaseNqFamilyAdView(Context context, AttributeSet attributeSet) {
        super(context, "FM", attributeSet);
    }

    /**
     * Layout resource for the banner. It must contain ad_native_image_container, ad_native_icon,
     * ad_native_title, ad_native_body and ad_native_button, because onBindData looks up each of
     * these and uses the result without a null check.
     */
    public abstract int getViewId();

    @Override
    public int[] layoutIds() {
        // Each subclass therefore offers exactly one layout, the one returned by getViewId.
        return new int[]{getViewId()};
    }

    @Override
    public void onBindData(final Pair<String, String> data) {
        // Example: binding Pair(CleanReferrer, an unlisted package) shows atf_card, atf_logo,
        // atf_title and atf_subtitle. It logs "Clean Result Page NQself Show" with the label
        // "ATF_NQself_Banner".
        String referrer = data.first;
        String packageName = data.second;

        // Inflates with this view as the root, so the findViewById calls below search the freshly
        // added views.
        View.inflate(getContext(), getLayoutId(), this);
        AppCompatImageView imageView = new FitWidthImageView(getContext());
        FrameLayout frameLayout = findViewById(R.id.ad_native_image_container);
        // The image view is created in code, not taken from the layout, and goes into the
        // container frame.
        frameLayout.addView(imageView);
        int imageResId = getCoverImage(packageName);
        imageView.setImageResource(imageResId);

        ImageView adIconView = findViewById(R.id.ad_native_icon);
        int installAppIcon = getLogo(packageName);
        adIconView.setImageResource(installAppIcon);

        TextView titleTv = findViewById(R.id.ad_native_title);
        titleTv.setText(getTitle(packageName));

        TextView bodyTv = findViewById(R.id.ad_native_body);
        bodyTv.setText(getSubtitle(packageName));

        Button button = findViewById(R.id.ad_native_button);
        // The button text is the same for every package.
        button.setText(getContext().getResources().getString(R.string.kika_btn_desc));

        mClickListener = new AdClickListener(referrer, packageName);
        setClickListener(this);
        // Logs one impression on each bind, with a value of 0.
        GaLogger.logEventWithValue(null, "Ad Impressions", getShowEvent(referrer), 0L, getGaEvent(packageName));
    }

    // Applies the click listener to every descendant view.
    private void setClickListener(ViewGroup viewGroup) {
        // Walks depth first. A nested ViewGroup gets the listener after its own children, and this
        // root view itself never gets one.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setClickListener((ViewGroup) child);
            }
            child.setOnClickListener(mClickListener);
        }
    }

    /**
     * Keeps the referrer and package from the bind that created it, so a click reports and opens
     * exactly what was shown.
     */
    public final class AdClickListener implements View.OnClickListener {
        public final String referrer;
        public final String packageName;

        public AdClickListener(String referrer, String packageName) {
            this.referrer = referrer;
            this.packageName = packageName;
        }

        @Override
        public void onClick(View v) {
            // Logs first, then calls onAdClick, and only then leaves for the market page, so both
            // notifications happen before the other screen opens.
            GaLogger.logEventWithValue(null, "Ad Clicks", getClickEvent(referrer), 0L, getGaEvent(packageName));
            BaseNqFamilyAdView.this.onAdClick();
            SystemUtils.openMarketPage(getContext(), packageName, referrer);
        }
    }

    /**
     * The default branch sits before the last case, which does not change matching: that last
     * package still gets cm_card, and only packages without any case get atf_card.
     */
    public int getCoverImage(String packageName) {
        int resId;
        switch (packageName) {
            case "com.nqmobile.antivirus20":
                resId = R.drawable.nqms_card;
                break;
            case "com.netqin.mm":
                resId = R.drawable.callblocker_card;
                break;
            case "com.nqmobile.battery":
                resId = R.drawable.battery_card;
                break;
            case "com.security.wifi.boost":
                resId = R.drawable.wf_card;
                break;
            default:
                resId = R.drawable.atf_card;
                break;
            case "com.easyx.coolermaster":
                resId = R.drawable.cm_card;
                break;
        }
        return resId;
    }

    /**
     * Same five packages and the same default as getCoverImage. Keep all four tables and
     * getGaEvent in step when a package is added.
     */
    public int getLogo(String packageName) {
        int resId;
        switch (packageName) {
            case "com.nqmobile.antivirus20":
                resId = R.drawable.ms_logo;
                break;
            case "com.netqin.mm":
                resId = R.drawable.cb_logo;
                break;
            case "com.nqmobile.battery":
                resId = R.drawable.battery_logo;
                break;
            case "com.security.wifi.boost":
                resId = R.drawable.wf_logo;
                break;
            default:
                resId = R.drawable.atf_logo;
                break;
            case "com.easyx.coolermaster":
                resId = R.drawable.cm_logo;
                break;
        }
        return resId;
    }

    /**
     * Returns a string resource id that is passed straight to setText on the body view.
     */
    public int getSubtitle(String packageName) {
        int resId;
        switch (packageName) {
            case "com.nqmobile.antivirus20":
                resId = R.string.ms_subtitle;
                break;
            case "com.netqin.mm":
                resId = R.string.cb_subtitle;
                break;
            case "com.nqmobile.battery":
                resId = R.string.battery_subtitle;
                break;
            case "com.security.wifi.boost":
                resId = R.string.wifi_doctor_subtitle;
                break;
            default:
                resId = R.string.atf_subtitle;
                break;
            case "com.easyx.coolermaster":
                resId = R.string.cm_subtitle;
                break;
        }
        return resId;
    }

    /**
     * Returns a string resource id for the title view, with the atf_title fallback for any package
     * without a case.
     */
    public int getTitle(String packageName) {
        int resId;
        switch (packageName) {
            case "com.nqmobile.antivirus20":
                resId = R.string.ms_title;
                break;
            case "com.netqin.mm":
                resId = R.string.cb_title;
                break;
            case "com.nqmobile.battery":
                resId = R.string.battery_title;
                break;
            case "com.security.wifi.boost":
                resId = R.string.wifi_doctor_title;
                break;
            default:
                resId = R.string.atf_title;
                break;
            case "com.easyx.coolermaster":
                resId = R.string.cm_title;
                break;
        }
        return resId;
    }
}
