package com.huawei.hms.ads.nativead;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.nativead.MediaContent), which is not available here.
 */
public interface MediaContent {
}
