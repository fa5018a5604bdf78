package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for HMS Core's result status (com.huawei.hms:base), which cannot be had here.
 * It has no resolution: no store screen exists to start.
 */
public class Status {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no store screen");
    }
}
