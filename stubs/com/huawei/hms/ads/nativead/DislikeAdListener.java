package com.huawei.hms.ads.nativead;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.nativead.DislikeAdListener), which is not available here.
 */
public interface DislikeAdListener {

    void onAdDisliked();
}
