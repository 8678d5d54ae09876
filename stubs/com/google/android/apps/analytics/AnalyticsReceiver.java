package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google's install referrer receiver (the SDK is served by no registry): it keeps
 * the referrer it is handed.
 */
public class AnalyticsReceiver extends BroadcastReceiver {
	private static String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
		Log.i("AnalyticsReceiver", "referrer " + referrer);
	}

	public static String getReferrer() {
		return referrer;
	}
}
