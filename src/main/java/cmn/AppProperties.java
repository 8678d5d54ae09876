/*
 * Makes this install's two ids on the first call, stores them in the default shared preferences,
 * and reads the same values back on every later call. getFromPreferences also derives the app name
 * from the package. The new id is the one that getArgumentMap sends with each request.
 */
package cmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** This install's ids, made once and kept in the preferences, and the app's short name. */
public class AppProperties {
	private static final String PREF_OLD_ID = "cmn.oldid";
	private static final String PREF_NEW_ID = "cmn.newid";

	private final long oldId;
	private final String newId;
	private final String appName;

	private AppProperties(long oldId, String newId, String appName) {
		this.oldId = oldId;
		this.newId = newId;
		this.appName = appName;
	}

	public static AppProperties getFromPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		synchronized (AppProperties.class) {
			// Only the new id is checked, so both ids are written together in one commit; the
			// class lock keeps two threads of this process from each making a different pair.
			if (!prefs.contains(PREF_NEW_ID)) {
				// Masking with Long.MAX_VALUE clears the sign bit, so the old id is never negative
				// and its string has no minus sign.
				prefs.edit().putLong(PREF_OLD_ID, new SecureRandom().nextLong() & Long.MAX_VALUE)
						.putString(PREF_NEW_ID, UUID.randomUUID().toString()).commit();
			}
		}
		String pkg = context.getPackageName();
		// With no dot in the package name, lastIndexOf gives -1, so the substring starts at 0 and
		// the whole name is kept.
		return new AppProperties(prefs.getLong(PREF_OLD_ID, 0), prefs.getString(PREF_NEW_ID, null),
				pkg.substring(pkg.lastIndexOf('.') + 1));
	}

	public String oldIdAsString() {
		return Long.toString(oldId);
	}

	public String newIdAsString() {
		return newId;
	}

	/** The arguments every ad request carries; a new map each call, so callers may add to it. */
	public Map<String, String> getArgumentMap() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("id", newId);
		return args;
	}

	/** The last part of the package name, e.g. "leet" or "leetfree". */
	public String getAppName() {
		return appName;
	}
}
