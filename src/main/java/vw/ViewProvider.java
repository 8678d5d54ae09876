/*
 * Builds view providers from JSON config and keeps process-wide state that they share. getFromJSON
 * chooses a concrete provider from the "type" string, either a built-in class or a factory
 * registered through addFactory, and then lets the provider read its config. Subclasses supply
 * views through getNewView and colours through setPreferredColors. Static fields hold a shared
 * browser detector, a cached IP with a ten-minute lifetime, and the gender and age values set by
 * setDemo.
 */
package vw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import cmn.AppProperties;
import cmn.BrowserDetect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ViewProvider {
	
	public interface ViewProviderFactory {
		ViewProvider create(Context context);
	}
	
	public static final String MULTI_TYPE = "Multi";
	public static final String DECKTRADE_TYPE = "Deck";
	public static final String SCM_TYPE = "SCM";
	public static final String CUSTOM_TYPE = "Custom";
	
	/**
	 * Created by the first provider constructed, then reused by every later one.
	 */
	public static BrowserDetect BROWSER_DETECT;
	
	/**
	 * Synchronized so factories can be added and looked up from different threads; adding a second
	 * factory under the same type replaces the first.
	 */
	private static final Map<String, ViewProviderFactory> factories = 
		Collections.synchronizedMap(new HashMap<String, ViewProviderFactory>());
	
	public static boolean isFactoryRegistered(String type) {
		return factories.containsKey(type);
	}
	
	public static void addFactory(String type, ViewProviderFactory factory) {
		factories.put(type, factory);
	}

	/**
	 * Fallback that ignores its config and returns no view; getFromJSON returns it for unknown
	 * types and bad configs.
	 */
	public static class ShowNothingProvider extends ViewProvider {
		
		protected ShowNothingProvider(Context context) { super(context); }

		@Override
		protected void configure(JSONObject config) throws JSONException { }	
		
		@Override
		public SCMView.ViewResult getNewView(AppProperties props) { return null; }

		@Override
		public void setPreferredColors(int fg, int bg) { }

		@Override
		public boolean needsIP() { return false; }
	}
	
	/**
	 * 600 seconds, which is ten minutes.
	 */
	private static final int KEEP_IP_S = 10 * 60;

	private static long lastIpTime = 0;

	private static String lastIp = null;
	
	private static Boolean gender = null;
	private static String age = null;
	
	// The cached IP is only returned while it is younger than KEEP_IP_S seconds.
	public static String getIp() {
		long currentTime = System.currentTimeMillis();
		// Example: after setIp at time T, a call at T+599999 ms returns lastIp and a call at
		// T+600000 ms returns null. With lastIpTime at 0, calls return null until setIp runs.
		if (currentTime < lastIpTime + KEEP_IP_S*1000) return lastIp;
		else return null;
	}
	
	public static void setIp(String theIp) {
		// Each store restarts the ten-minute window.
		lastIpTime = System.currentTimeMillis();
		lastIp = theIp;
	}
	
	public static void setDemo(Boolean g, String a) {
		gender = g;
		age = a;
	}
	
	public static String getAge() {
		return age;
	}
	
	public static Boolean getGender() {
		return gender;
	}
	
	public abstract boolean needsIP();
	
	protected Context context;
	
	protected ViewProvider(Context context) {
		this.context = context;
		// Only the first provider's context is used to build the shared detector.
		if (BROWSER_DETECT == null)
			BROWSER_DETECT = BrowserDetect.getDetector(context);
	}	
	
	protected void configure(JSONObject config) throws JSONException {
		String fg = config.optString("fg", null);
		String bg = config.optString("bg", null);
		// Colours are applied only when both keys are present. Color.parseColor throws
		// IllegalArgumentException for a string it cannot parse, and getFromJSON catches that.
		if (fg != null && bg != null) 
			setPreferredColors(Color.parseColor(fg), Color.parseColor(bg));		
	}
	
	/**
	 * Built-in type names are checked before registered factories, so a factory registered under
	 * one of them is never used. An unknown type, a missing "type" key, or a JSONException or a colour
	 * that Color.parseColor refuses in configure all yield a ShowNothingProvider, so this never returns null.
	 */
	public static ViewProvider getFromJSON(Context context, JSONObject config) {
		ViewProvider rv;
		try {
			String type = config.getString("type");
			if (type.equals(MULTI_TYPE)) 
				rv = new MultiProvider(context);
			else if (type.equals(DECKTRADE_TYPE))
				rv = new DecktradeProvider(context);
			else if (type.equals(SCM_TYPE))
				rv = new SCMProvider(context);
			else if (type.equals(CUSTOM_TYPE))
				rv = new CustProv(context);
			else if (factories.containsKey(type))
				rv = factories.get(type).create(context);
			else 
				rv = new ShowNothingProvider(context);
			
			// Runs after the provider is chosen, so a failure here also discards the chosen
			// provider.
			rv.configure(config);
			
		} catch (JSONException | IllegalArgumentException badConfig) {
			badConfig.printStackTrace();
			rv = new ShowNothingProvider(context);
		}
		return rv;
	}
	
	protected void handleClick(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context without this flag fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception anyEx) {
			// Failures such as no app being able to handle the URL are logged instead of being
			// thrown to the caller.
			Log.e("vp", "Could not start activity for click on " + url, anyEx);
		}
	}
	
	public abstract SCMView.ViewResult getNewView(AppProperties props);
	
	public abstract void setPreferredColors(int fg, int bg);
}
