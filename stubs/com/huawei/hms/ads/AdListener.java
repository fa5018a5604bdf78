package com.huawei.hms.ads;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.AdListener), which is not available here.
 * Only the member the app calls.
 */
public class AdListener {

    public void onAdFailed(int errorCode) {
    }
}
