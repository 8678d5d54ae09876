/*
 * Keeps the applied theme index for one activity: setupTheme either sets the stored theme or, once
 * a different one is stored, recreates the activity, whose new manager starts again from -1 and
 * sets it.
 */
package cmn;

import android.app.Activity;
import android.preference.PreferenceManager;

/** Applies the theme picked in the preferences (key "theme", an index into the theme resources). */
public class ThemeManager {
	public static final String PREF_THEME = "theme";

	private final Activity activity;
	private int[] themeResources;
	private int appliedTheme = -1;

	public ThemeManager(Activity activity) {
		this.activity = activity;
	}

	public void setThemeResources(int[] themeResources) {
		this.themeResources = themeResources;
	}

	public int getTheme() {
		// The index is kept as a string, so a non-number throws NumberFormatException, and
		// setupTheme needs it to fall within themeResources, which must be set first.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_THEME, "0"));
	}

	/**
	 * Sets the picked theme before the content is built; called again after the content was built
	 * with another theme, it recreates the activity so that the new theme shows.
	 */
	public void setupTheme() {
		int theme = getTheme();
		if (appliedTheme >= 0 && appliedTheme != theme) {
			activity.recreate();
		} else {
			activity.setTheme(themeResources[theme]);
			appliedTheme = theme;
		}
	}
}
