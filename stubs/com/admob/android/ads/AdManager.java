package com.admob.android.ads;

/**
 * Stand-in for AdMob's AdManager (the AdMob SDK is served by no registry): it only keeps the
 * settings it is given. No ad service is reached.
 */
public class AdManager {
	private static String[] testDevices;
	private static String publisherId;

	/**
	 * Only stored here; real AdMob serves test ads to these devices.
	 */
	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}

	public static String[] getTestDevices() {
		return testDevices;
	}

	public static void setPublisherId(String id) {
		publisherId = id;
	}

	public static String getPublisherId() {
		return publisherId;
	}
}
