package com.huawei.hms.ads;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.VideoOperator), which is not available here.
 */
public interface VideoOperator {

    boolean hasVideo();
}
