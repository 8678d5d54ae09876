package vw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.URLDecoder;

public class SCMAnalytics {
	private static final String ANALYTICS_ID = "analytics_id";
	private static boolean isInstalledTracked = false;
	private static volatile boolean alreadyStarted = false;
	private static String accountId;
	private static int dispatchPeriod;
	
	public static void start(Context ctx) {
		String id;
		// Reuses the last account id, otherwise reads it from the manifest, with a 20-second
		// dispatch period.
		if (accountId == null) id = getAnalyticsIdFromManifest(ctx); else id = accountId;
		start(id, 20, ctx);
	}

	/**
	 * Starts the recording of analytic events.
	 * @param accountId  e.g. "UA-0000000-0"
	 * @param dispatchPeriod  Dispatch period in seconds. If set to a negative number, no dispatching is
	 *        done automatically (Although <code>dispatchEvents()</code> can still be used to manually
	 *        trigger dispatches.)
	 * @param ctx  A Context used to create the Google Analytics Tracker object.
	 */
	public static void start(String accountId, int dispatchPeriod, Context ctx) {
		// Repeating start with the same id and period does nothing; any change restarts the
		// tracker.
		if (alreadyStarted && accountId.equals(SCMAnalytics.accountId)
				&& dispatchPeriod == SCMAnalytics.dispatchPeriod)
			return;		
		alreadyStarted = true;
		SCMAnalytics.accountId = accountId;
		SCMAnalytics.dispatchPeriod = dispatchPeriod;
		// The application context is passed so the tracker does not hold on to an activity.
		GoogleAnalyticsTracker.getInstance().start(accountId, dispatchPeriod, ctx.getApplicationContext());		
		trackInstallEventIfNeeded(ctx);
	}
	
	/**
	 * Stops the recording of all events. Events that have already been recorded may still be dispatched.
	 */
	public static void stop() {
		alreadyStarted = false;
		GoogleAnalyticsTracker.getInstance().stop();
	}
		
	public static void track(Activity activity) {
		// Page path is "/" plus the simple class name, e.g. "/MainActivity".
		GoogleAnalyticsTracker.getInstance().trackPageView("/" + activity.getClass().getSimpleName());
	}
	
	public static void needsRestart() {
		isInstalledTracked = false;
		alreadyStarted = false;
	}
	
	private static String getAnalyticsIdFromManifest(Context context)
	{
		String analytics_id = "";
		PackageManager pm = context.getPackageManager();
        try
        {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) 
            {
            	// A manifest without meta-data throws here and is caught, so the id falls back to
            	// "", as it does when the meta-data has no analytics_id.
            	analytics_id = ai.metaData.getString(ANALYTICS_ID, "");
            }
        }
        catch (Exception e)
        {
            //no analytics_id setting in AndroidManifest.xml
            analytics_id = "";
        }
        return analytics_id;
	}

	private static void trackInstallEventIfNeeded(Context context) {
		if (isInstalledTracked) return;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String ref = pref.getString(FixedAnalyticsReceiver.REF_KEY, null);
		
		// Reports only a non-empty referrer whose flag is explicitly false; a missing flag
		// defaults to true and nothing is sent.
		if (ref != null && ref.length() != 0 && !pref.getBoolean(FixedAnalyticsReceiver.REF_TRACKED_KEY, true)) {
			// parse referrer string
			try {
				String[] params = ref.split("&");
				String utmSource = null;
				String utmFilter = "";
				int ri = -1;
				for(String s : params) {
					// Pairs without exactly one "=" are skipped.
					String[] kv = s.split("=");
					if (kv.length == 2) {
						if("utm_campaign".equals(kv[0])) {
							utmSource = kv[1];
						} else if ("rowindex".equals(kv[0])) {
							try {
								ri = Integer.parseInt(kv[1]);
							} catch (NumberFormatException ex) {}
						} else if ("utm_term".equals(kv[0])) {
							// utm_term and utm_content both set the label, so whichever comes
							// later in the referrer wins.
							utmFilter = URLDecoder.decode(kv[1], "UTF-8");
							utmFilter = utmFilter.replace("+", " ");
						} else if ("utm_content".equals(kv[0])) {
							utmFilter = kv[1];
						}
					}					
				}

				
				// Without a campaign the action is "none" and the whole referrer becomes the
				// label.
				if (utmSource == null) {
					utmSource = "none";
					utmFilter = ref;
				} else if (utmFilter.startsWith("pname:")) {
					utmSource = "packageName";
				}
				// ri stays -1 when rowindex is missing or not a number.
				GoogleAnalyticsTracker.getInstance().trackEvent("market_install", // Category
						utmSource, // Action
						utmFilter, // Label
						ri); // Value
			
			} catch (Exception ex) {}
			// Marked as tracked even when parsing threw, so a bad referrer is not retried.
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(FixedAnalyticsReceiver.REF_TRACKED_KEY, true);
			edit.commit();
			isInstalledTracked = true;
		} else {
			// Nothing to report; skips further checks until needsRestart.
			isInstalledTracked = true;
		}
	}
}
