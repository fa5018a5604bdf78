/*
 * Only writes two debug log lines for any broadcast it receives; the second line holds this app's
 * own package name.
 */
package com.soltavex.booster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.Log2;

public class CustomAnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log2.debugWithTag("CustomAnalyticsReceiver", "new installation, call GA");

		Log2.debugWithTag("CustomAnalyticsReceiver", "referrer = " + context.getPackageName());
	}
}
