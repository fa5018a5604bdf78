/*
 * Builds a vertical scroll list: a header image scaled to the screen width, followed by one
 * FamilyAdItem per entry of packageNames, in that order. Each item sizes itself from its icon's
 * bounds without decoding pixels. It decodes the bitmap and logs a show event the first time its
 * top edge is above the bottom of the display, and it recycles the bitmap on detach so the next
 * attach loads it again. Tapping an item's badge launches the app if it is installed, otherwise it
 * opens the market page; either way it logs a click labelled with the action and the network
 * state.
 */
package com.soltavex.booster.ad.nq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.analytics.GaLogger;
import app.core.config.DebugConfig;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class NqFamilyNativeView extends ScrollView {
    /**
     * Paired by index with packageNames. The constructor loop runs over packageNames.length, so
     * this array needs at least that many entries.
     */
    public static final int[] familyViewIds = {
            R.id.family_atf, R.id.family_cb, R.id.family_vault, R.id.family_stk, R.id.family_ms};
    /**
     * The order here sets the display order. Each package needs a case in getIconResId, because
     * the item's size is measured from that drawable.
     */
    public static final String[] packageNames = {"com.cxzh.antivirus", "com.netqin.ps", "com.netqin.aotkiller", "com.nqmobile.antivirus20"};

    public NqFamilyNativeView(Context context) {
        this(context, null);
    }

    // Positive fling velocities are halved and capped at 3000.
    @Override
    public void fling(int velocityY) {
        // Example: a velocity of 8000 becomes 4000 and is then capped at 3000, while 2000 becomes
        // 1000. Negative velocities pass through unchanged.
        if (velocityY > 0) {
            velocityY = Math.min(3000, velocityY >> 1);
        }
        super.fling(velocityY);
    }

    public NqFamilyNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor's AttributeSet is handed on to the inner layout and to the header image
        // as well.
        LinearLayout content = new LinearLayout(context, attrs);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView headImage = new ImageView(context, attrs);
        // getDrawableSize returns {screenWidth, scaled height}, so the ratio below keeps the
        // drawable's aspect. Example: with screenWidth 1080 and a 720×480 header, size is {1080,
        // 720}, and a 1080-wide display gives a height of 1080*720/1080 = 720.
        int[] headSize = FamilyAdItem.getDrawableSize(R.drawable.nq_family_head);
        int expectedWidth = getResources().getDisplayMetrics().widthPixels;
        content.addView(headImage, new LinearLayout.LayoutParams(
                expectedWidth, expectedWidth * headSize[1] / headSize[0]));
        // Set as a background, so the drawable stretches to fill the box computed above.
        headImage.setBackgroundResource(R.drawable.nq_family_head);
        for (int i = 0; i < packageNames.length; i++) {
            FamilyAdItem adItem = new FamilyAdItem(context, packageNames[i]);
            adItem.setActionViewId(familyViewIds[i]);
            content.addView(adItem);
        }
        addView(content);
    }

    /**
     * An icon spanning the full screen width with an action badge at its top right. The bitmap
     * loads when the item first reaches the screen, and again after a detach released it.
     */
    public static class FamilyAdItem extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Referrer appended for every item's market page request, whichever package the item
         * shows.
         */
        private static final String REFERRER = "&referrer=utm_source%3D" + "booster" + "%26utm_medium%3D" + "NQPromo" + "%26utm_campaign%3D" + "NQ_Family";

        /**
         * Read once from the application resources when the class loads; every item's badge and
         * icon size uses this value.
         */
        public static final int screenWidth = MobileGuardApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        public LayoutParams iconParams;
        public LayoutParams badgeParams;
        /**
         * Owned by this item and recycled in onDetachedFromWindow. It is null until
         * refreshVisibility decodes it.
         */
        public Bitmap cachedBitmap;
        /**
         * True once the bitmap is loaded and the show event is logged for the current attach.
         * While it is false, the scroll listener may still be registered.
         */
        public boolean shown;

        public ImageView iconView;
        public ImageView actionView;

        public String packageName;

        /**
         * Gives the badge one of the familyViewIds so it can be found by id.
         */
        public void setActionViewId(int id) {
            actionView.setId(id);
        }

        public FamilyAdItem(final Context context, String packageName) {
            super(context);

            // Square badge sized 11/36 of the screen width, placed 2/9 of the width from the top
            // and 1/9 from the right. Example for 1080: a 330px square with a 240px top margin and
            // a 120px right margin.
            badgeParams = new LayoutParams(
                    screenWidth * 11 / 36,
                    screenWidth * 11 / 36,
                    Gravity.RIGHT | Gravity.TOP);
            badgeParams.topMargin = screenWidth * 2 / 9;
            badgeParams.rightMargin = screenWidth / 9;
            this.packageName = packageName;

            iconView = new ImageView(context);
            actionView = new ImageView(context);

            // Only the bounds are read here; the icon's pixels are not decoded until the item
            // comes on screen.
            iconParams = createIconParams(this.packageName);

            addView(iconView, iconParams);
            // Added after the icon, so the badge is drawn over it.
            addView(actionView, badgeParams);

            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the installed app. If startActivity throws for any reason, for
                    // example because there is no launch intent, the catch falls through to the
                    // market page path.
                    if (DebugConfig.isPackageInstalled(context, packageName)) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        try {
                            context.startActivity(intent);
                            GaLogger.logEventWithValue(null, "Family Ad Click", getAnalyticsLabel(packageName), 0L, "Open App+" + getNetworkLabel());
                            // Returns so that the market page is not opened and the "Download"
                            // event is not logged for an app that launched.
                            return;
                        } catch (Exception ignored) {
                        }
                    }
                    SystemUtils.openMarketPage(getContext(), packageName, REFERRER);
                    GaLogger.logEventWithValue(null, "Family Ad Click", getAnalyticsLabel(packageName), 0L, "Download+" + getNetworkLabel());
                }
            });
        }

        /**
         * Returns 0 for a package with no case. The four cases match the four entries of
         * packageNames.
         */
        public static int getIconResId(String packageName) {
            int resId = 0;
            switch (packageName) {
                case "com.cxzh.antivirus":
                    resId = R.drawable.nq_family_01;
                    break;
                case "com.netqin.aotkiller":
                    resId = R.drawable.nq_family_02;
                    break;
                case "com.netqin.ps":
                    // VT
                    resId = R.drawable.nq_family_03;
                    break;
                case "com.nqmobile.antivirus20":
                    resId = R.drawable.nq_family_05;
                    break;
            }
            return resId;
        }

        /**
         * Same mapping as getPackageLabel, giving an empty string for unknown packages. It labels
         * click events, while getPackageLabel labels show events.
         */
        public static String getAnalyticsLabel(String packageName) {
            String event = "";

            switch (packageName) {
                case "com.cxzh.antivirus":
                    event = "ATF";
                    break;
                case "com.netqin.aotkiller":
                    event = "STK";
                    break;
                case "com.netqin.ps":
                    event = "VT";
                    break;
                case "com.nqmobile.antivirus20":
                    event = "NQMS";
                    break;
            }

            return event;
        }

        public static String getNetworkLabel() {
            // Network, No Network
            return getNetworkState();
        }

        public static int[] getDrawableSize(int resId) {
            // Delegates to measureDrawable and returns {screenWidth, scaled height}.
            return measureDrawable(resId);
        }

        // Size of the drawable scaled to the screen width, keeping its aspect ratio.
        public static int[] measureDrawable(int resId) {
            Resources resources = MobileGuardApplication.getInstance().getResources();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, o);
            int[] size = new int[2];
            size[0] = screenWidth;
            // Integer division truncates. Example: screenWidth 1080 and a 600×400 drawable give
            // 1080*400/600 = 720.
            size[1] = screenWidth * o.outHeight / o.outWidth;
            return size;
        }

        public static LayoutParams createIconParams(String packageName) {
            int[] size = measureDrawable(getIconResId(packageName));
            // The icon takes the full screen width and keeps its drawable's aspect ratio.
            return new LayoutParams(size[0], size[1]);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Attached again after a layout: no size change follows, so the check runs here.
            if (!shown && getHeight() > 0) {
                // Registered before the check, so that if the item is still below the screen, a
                // later scroll can trigger the load. refreshVisibility removes the listener once
                // it succeeds.
                getViewTreeObserver().addOnScrollChangedListener(this);
                refreshVisibility();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            // Unregistered first, so no scroll callback can reach refreshVisibility while the
            // bitmap is being released.
            getViewTreeObserver().removeOnScrollChangedListener(this);
            // The bitmap is released, so it is loaded again once the item is back on screen.
            if (cachedBitmap != null) {
                // Clears the image view before recycling, so the view never holds a recycled
                // bitmap.
                iconView.setImageDrawable(null);
                cachedBitmap.recycle();
                cachedBitmap = null;
                // shown is reset only when a bitmap had been loaded. An item that never came on
                // screen keeps shown false anyway.
                shown = false;
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Registers the scroll listener only while the item has not yet been shown, then
            // checks visibility right away at the new size.
            if (!shown) {
                getViewTreeObserver().addOnScrollChangedListener(this);
            }
            refreshVisibility();
        }

        @Override
        public void onScrollChanged() {
            // Called on every scroll of the tree while registered; refreshVisibility returns at
            // once after the first hit.
            refreshVisibility();
        }

        // Loads the image and logs the impression the first time the item is on screen after it
        // is attached.
        public final void refreshVisibility() {
            // Stops after the first hit, so the image decode and the impression log happen at most
            // once per attach.
            if (shown) {
                return;
            }
            int[] position = new int[2];
            getLocationOnScreen(position);
            int height = MobileGuardApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            // Compares the item's top edge in screen coordinates with the display height. Example
            // with a height of 1920: a top at 1800 counts as shown and a top at 2000 does not. A
            // negative top, meaning the item is above the screen, also counts.
            shown = position[1] < height;
            if (shown) {
                int iconRes = getIconResId(packageName);
                // Decodes at the icon's layout size, so a large drawable is subsampled, not loaded
                // at full resolution.
                cachedBitmap = decodeSampledBitmap(iconRes, iconParams.width, iconParams.height);
                iconView.setImageBitmap(cachedBitmap);
                actionView.setImageResource(R.drawable.nq_family_button);
                // After the first hit the listener is no longer needed until the next attach.
                getViewTreeObserver().removeOnScrollChangedListener(this);
                GaLogger.logEventWithValue(null, "Family Ad Show", getPackageLabel(packageName), 0L, null);
            }
        }

        /**
         * Returns a power of two that keeps both halved dimensions at or above the request.
         * Example: a 2160×1440 source with a request of 1080×720 has halves of 1080 and 720; the
         * loop passes at 1 and stops at 2, giving 2 and a decoded size of 1080×720. A zero
         * request, or a source no larger than the request, gives 1.
         */
        public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            int sampleSize = 1;

            if (reqWidth != 0 && reqHeight != 0) {
                int width = options.outWidth;
                int height = options.outHeight;

                if (height > reqHeight || width > reqWidth) {
                    int halfHeight = height >> 1;
                    int halfWidth = width >> 1;

                    while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                        sampleSize <<= 1;
                    }

                }
            }
            return sampleSize;
        }

        /**
         * Label for show events; unknown packages give an empty string.
         */
        public static String getPackageLabel(String packageName) {
            String label = "";
            switch (packageName) {
                case "com.cxzh.antivirus":
                    label = "ATF";
                    break;
                case "com.netqin.aotkiller":
                    label = "STK";
                    break;
                case "com.netqin.ps":
                    label = "VT";
                    break;
                case "com.nqmobile.antivirus20":
                    label = "NQMS";
                    break;
            }
            return label;
        }

        /**
         * Decodes in two passes: first the bounds only, to choose inSampleSize, then the real
         * decode with that sample size.
         */
        public static Bitmap decodeSampledBitmap(int drawableRes, int reqWidth, int reqHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(MobileGuardApplication.getInstance().getResources(), drawableRes, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(MobileGuardApplication.getInstance().getResources(), drawableRes, options);
        }

        public static String getNetworkState() {
            // Checks the connection on each call, so every click records the state at the moment
            // of the tap.
            return SystemUtils.isNetworkConnected(MobileGuardApplication.getInstance()) ? "Network" : "No Network";
        }
    }

}
