/*
 * Custom FrameLayout that shows rotating ads from one static ViewProvider shared by all instances.
 * The constructor looks up the gAds and admobAds settings (preferences first, manifest meta-data
 * second); if either is set, the matching ad library is set up and rotation stays off. Otherwise,
 * while the window has focus, a Timer fires every 3 s and posts refreshAd to the UI thread.
 * refreshAd checks visibility, the in-flight flag and the server-given interval, rebuilds the
 * provider when stale, fetches a ViewResult on a worker thread and swaps the new view in with an
 * animation. The provider, its refresh time and a 30 s cache of the last ViewResult are shared
 * between instances.
 */
package vw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SCMView extends FrameLayout {
	public static final int ANIMATION_DURATION_MS = 500;
	private static final String GOOGLE_ADS = "gAds";
	private static final String ADMOB_ADS = "admobAds";
	private static final String DISABLED = "disabled";
	/**
	 * Static, so every SCMView shows ads from the same provider; checkProvider replaces it when
	 * stale.
	 */
	private static ViewProvider provider;
	private static long lastConfigRefresh = 0;
	/**
	 * Overwritten from the "refresh" entry of scmset whenever checkProvider rebuilds successfully.
	 */
	private static int refreshIntervalS = 30; // default to 30s, replace with server
											// version.
	public static String EXTRA_KW;
	/**
	 * 600 s; checkProvider compares it in milliseconds, multiplying by 1000.
	 */
	private static final int PROVIDER_REFRESH_INTERVAL = 10 * 60; // seconds

	private static long lastAdTime = 0;
	/**
	 * Any instance reuses a ViewResult fetched less than 30 000 ms ago instead of asking the
	 * provider again.
	 */
	private static final int MAX_AD_AGE_MS = 30000; // 30s max age
	private static ViewResult lastAdResult = null;
	
	/**
	 * Set while a fetch is in flight; cleared on the UI thread once the result is applied, or in
	 * the worker if it throws.
	 */
	private boolean requestingAd = false;
	/**
	 * Whether a child ad is showing; it decides between fade-in and move animation.
	 */
	private boolean hasAd = false;
	private long lastAdRefresh = 0;
	private Handler handler = new Handler();
	private boolean scmEnabled = true;

	private Timer refreshTimer;
	private AnimationHelper animationUtil;

	public SCMView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Picks up to n distinct comma-separated entries in random order without repeats; e.g. "a,b,c"
	 * with n=2 may give "c,a", and n at or above the count returns every entry shuffled.
	 */
	static String selectRandomN(String origStr, int n) {
		List<String> keywords = new ArrayList<String>();
		for (String kw : origStr.split(","))
			keywords.add(kw);

		StringBuffer buf = new StringBuffer();
		boolean first = true;
		Random r = new Random();
		for (int i = 0; i < n && keywords.size() > 0; i++) {
			int index = r.nextInt(keywords.size());
			if (!first)
				buf.append(",");
			first = false;
			buf.append(keywords.get(index));
			keywords.remove(index);
		}
		return buf.toString();
	}


	// constructor
	public SCMView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animationUtil = new AnimationHelper(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String googleString = getStringFromPrefsOrManifest(context, prefs, GOOGLE_ADS);
		String admobString = getStringFromPrefsOrManifest(context, prefs, ADMOB_ADS);
		// gAds takes precedence over admobAds; only when neither is set is rotation enabled, since
		// setVisibility and setRefreshTimer do nothing while scmEnabled is false. A malformed JSON
		// value is printed and the view shows no ads.
		if (googleString != null) {
			// use Google Ad service.
			scmEnabled = false;
			try {
				JSONObject obj = new JSONObject(googleString);
				GoogleAds.initGoogle(this, obj, prefs);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else if (admobString != null) {
			scmEnabled = false;
			try {
				JSONObject obj = new JSONObject(admobString);
				Admob.initAdmob(this, obj, prefs);
				
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else {
			scmEnabled = true;
			init();
		}
	}

	/** Return null if missing or disabled */
	private String getStringFromPrefsOrManifest(Context context, SharedPreferences prefs, String prefName) {
		// The preference is read first; when it is empty, the manifest meta-data entry of the same
		// name is tried and any lookup failure is ignored. The return check rejects null, values
		// of one character or less, and the literal "disabled".
		String value = prefs.getString(prefName, "");
		if (value.length() == 0 && !DISABLED.equals(value)) {
			// Get it from the manifest...
			PackageManager manager = context.getPackageManager();
			try {
				ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null) {
					value = info.metaData.getString(prefName);
				}
			} catch (Exception e) {
			}
		}
		return (value != null && value.length() > 1 && !DISABLED.equals(value)) ? value : null;
	}

	private void init() {
		this.setFocusable(true);
		this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.setClickable(true);
	}

	
	public SCMView(Context context) {
		this(context, null);
	}

	/**
	 * Same preference-then-manifest lookup as above, without the length and "disabled" filtering;
	 * returns null when neither source has the key.
	 */
	private static String getConfig(Context context, String configName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String result = prefs.getString(configName, null);
		if (result == null) {
			// Get it from the manifest...
			PackageManager manager = context.getPackageManager();
			try {
				ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null) {
					result = info.metaData.getString(configName);
				}
			} catch (Exception e) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the shared provider when there is none, when more than 600 s have passed, or when
	 * the config was touched since the last rebuild. The decision and timestamp update happen
	 * under AdConfig.syncLock, so a second caller arriving meanwhile sees a fresh time and skips.
	 */
	private static void checkProvider(Context context) {
		long currentTime = System.currentTimeMillis();
		boolean shouldRefresh = (provider == null);
		try {
			AdConfig.syncLock.lock();
			// E.g. lastConfigRefresh 1 000 000 ms makes any time after 1 600 000 ms trigger a
			// rebuild.
			shouldRefresh = shouldRefresh || currentTime > lastConfigRefresh + PROVIDER_REFRESH_INTERVAL * 1000;
			shouldRefresh = shouldRefresh || (AdConfig.getLastConfigTouch() > lastConfigRefresh);
			// Reset the timer - this ensures that in case of multiple
			// re-entrant instances, we will not repeat this.
			if (shouldRefresh) {
				lastConfigRefresh = System.currentTimeMillis();
			}
		} finally {
			AdConfig.syncLock.unlock();
		}

		if (shouldRefresh) {
			try {
				// A missing or malformed config throws here and falls back to ShowNothingProvider;
				// refreshIntervalS then keeps its previous value.
				JSONObject settings = new JSONObject(getConfig(context, "scmset"));
				JSONObject providerConfig = new JSONObject(getConfig(context, "scmpconf"));
				provider = ViewProvider.getFromJSON(context, providerConfig);
				refreshIntervalS = settings.getInt("refresh");
			} catch (Exception jsonEx) {
				jsonEx.printStackTrace();
				provider = new ViewProvider.ShowNothingProvider(context);
			}

			// Update the timestamp again. Otherwise, the config from last time
			// is no longer valid.
			try {
				AdConfig.syncLock.lock();
				// Stamped again after the rebuild so a config touch made during it is not treated
				// as newer than the provider just built.
				lastConfigRefresh = System.currentTimeMillis();
			} finally {
				AdConfig.syncLock.unlock();
			}
		}
	}

	/**
	 * Runs on the UI thread (the timer and setVisibility call it there); at most one fetch is in
	 * flight per instance.
	 */
	private void refreshAd() {
		final long t = System.currentTimeMillis();
		// Check that we are visible...
		if (super.getVisibility() == View.VISIBLE) {
			// if so...
			// check if we're already requesting...
			if (!requestingAd) {
				// if not.. check that it's been at least refreshIntervalS seconds since
				// we last asked.
				if (lastAdRefresh <= t - refreshIntervalS * 1000L) {
					requestingAd = true;

					// See whether official updates are being checked
					if (UpdateChecker.isBusyChecking()) {
						requestingAd = false;
					} else {
						// Then update the timer
						lastAdRefresh = t;

						// And request a new view
						checkProvider(getContext());

						new Thread() {
							public void run() {
								try {
									ViewResult v;
									// Reuse a result fetched under 30 s ago, otherwise fetch anew
									// and store it with time t for other instances.
									if (t > lastAdTime + MAX_AD_AGE_MS)
										v = null;
									else
										v = lastAdResult;
									if (v == null) {
										// provider.getNewView does network I/O, which is why this
										// runs on its own thread rather than the UI thread.
										v = provider.getNewView(AppProperties.getFromPreferences(getContext()));
										lastAdResult = v;
										lastAdTime = t;
									}
									
									final ViewResult finalResult = v;
									// Views may only be changed on the UI thread, so the result is
									// applied through the handler.
									handler.post(new Runnable() {
										public void run() {
											View view = null;
											if (finalResult != null) {
												view = finalResult.createView();
											}
											if (view != null) {
												// The first ad fades in; with exactly one existing
												// child the new view is added on top and animated
												// against the old one; any other count is reset
												// without animation.
												if (!hasAd) {
													removeAllViews();
													addView(view);
													animationUtil.applyFadeIn(view);
												} else {
													if (getChildCount() == 1) {
														View oldAd = getChildAt(0);
														addView(view);

														animationUtil.applyMoveAnim(oldAd, view);
													} else {
														removeAllViews();
														addView(view);
													}
												}
												hasAd = true;
											} else {
												removeAllViews();
												hasAd = false;
											}
											invalidate();
											requestingAd = false;
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									requestingAd = false;
								}
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * The view only requests ads while it is visible. Call setVisibility(VISIBLE) when the view
	 * is on the screen, and call setVisibility(GONE) when the view is off the screen.
	 */
	@Override
	public void setVisibility(int visibility) {
		// While scmEnabled is false visibility changes are not applied at all, not even to this
		// view.
		if (scmEnabled) {
			int originalVisiblity = super.getVisibility();
			if (originalVisiblity != visibility) {
				int children = this.getChildCount();
				// Children get the new visibility before the view itself does.
				for (int i = 0; i < children; i++) {
					View child = this.getChildAt(i);
					child.setVisibility(visibility);
				}

				// Then apply to the parent..
				super.setVisibility(visibility);

				// Becoming visible asks for an ad at once, subject to the in-flight and interval
				// checks in refreshAd.
				if (visibility == View.VISIBLE) {
					refreshAd();
				} else {
					removeAllViews();
					invalidate();
					// Shown again, the view asks at once instead of staying blank for the interval.
					lastAdRefresh = 0;
				}
			}
		}
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Gaining window focus starts the 3 s timer and losing it stops it.
		setRefreshTimer(hasWindowFocus);
	}

	/**
	 * All timer changes are posted to the handler so refreshTimer is only touched on the UI
	 * thread; the null check prevents a second timer, and each tick just posts refreshAd back,
	 * with no delay before the first.
	 */
	private void setRefreshTimer(final boolean active) {
		if (scmEnabled) {
			handler.post(new Runnable() {
				public void run() {
					if (active) {
						if (refreshTimer == null) {
							refreshTimer = new Timer();
							refreshTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.post(new Runnable() {
										public void run() {
											refreshAd();
										}
									});
								}
							}, 0, 3000);
						}
					} else {
						if (!active && refreshTimer != null) {
							refreshTimer.cancel();
							refreshTimer = null;
						}
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to 50 dp rounded up: density 1.5 gives 75.999, so 75 px; density 1.33
		// gives 67.499, so 67 px.
		int h = (int) ((getContext().getResources().getDisplayMetrics().density * 50) + .999f);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so a detached view no longer posts refreshes.
		setRefreshTimer(false);
	}

	// Builds the ad view; called on the UI thread.
	public interface ViewResult {
		/**
		 * May return null, which clears the ad; a cached result's createView can run more than
		 * once.
		 */
		public View createView();
	}
}
