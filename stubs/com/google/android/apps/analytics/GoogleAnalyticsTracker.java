package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's Analytics tracker (the SDK is served by no registry): it keeps the account
 * id and dispatch period it was started with and records, and logs, each page view and event
 * while started. Nothing is sent anywhere.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private boolean started;
	private String accountId;
	private int dispatchPeriod;
	private final List<String> pageViews = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The real tracker queues hits and sends them to Google Analytics every dispatchPeriod
	 * seconds; this stub only keeps them in memory.
	 */
	public synchronized void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		this.dispatchPeriod = dispatchPeriod;
		started = true;
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized void trackPageView(String page) {
		if (started) {
			Log.i(TAG, "page view " + page + " for " + accountId);
			pageViews.add(page);
		}
	}

	/** Recorded as "category/action/label/value". */
	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (started) {
			String event = category + "/" + action + "/" + label + "/" + value;
			Log.i(TAG, "event " + event + " for " + accountId);
			events.add(event);
		}
	}

	public synchronized String getAccountId() {
		return accountId;
	}

	public synchronized int getDispatchPeriod() {
		return dispatchPeriod;
	}

	public synchronized List<String> getPageViews() {
		return new ArrayList<String>(pageViews);
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
