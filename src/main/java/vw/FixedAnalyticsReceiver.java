package vw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.AnalyticsReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class listens for the market referral callback and stores the refkey
 * in the preferences. Google's version does not pay attention if the referrer string is urlencoded,
 * we fix this here by decoding first
 */
public class FixedAnalyticsReceiver extends AnalyticsReceiver {
	public static final String REF_KEY = "cmn.refkey";
	public static final String REF_TRACKED_KEY = "cmn.reftracked";
	  
	@Override
	public void onReceive ( Context context, Intent intent ) {
		String ref = intent.getStringExtra("referrer");
		// Only a referrer whose "utm_source=" is percent-encoded is decoded before it is passed
		// on; both hex cases are checked.
		if (ref != null && (ref.contains("utm_source%3D") || ref.contains("utm_source%3d"))) {
			try {
				ref = URLDecoder.decode(ref, "UTF-8");
				Intent i = new Intent(intent);
				i.putExtra("referrer", ref);
				super.onReceive(context, i);
			} catch (UnsupportedEncodingException ex) {
			}
		} else {
			super.onReceive(context, intent);			
		}
		// Stores the referrer, decoded if it was, and flags it untracked so SCMAnalytics reports
		// it once.
		if (ref != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(REF_KEY, ref);
			edit.putBoolean(REF_TRACKED_KEY, false);
			edit.commit();
		}
		// Clears the started state so the next start() restarts the tracker and checks the stored
		// referrer.
		SCMAnalytics.needsRestart();
	}
}
