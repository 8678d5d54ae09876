/*
 * Opens a subclass' preference screen for a result, so the starting activity gets REQUEST_CODE
 * back in onActivityResult when the screen closes; the subclass fills the screen once the base has
 * been created.
 */
package cmn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The preference screen: subclasses add their preferences in addPrefs. */
public abstract class SCMPreferenceActivity extends PreferenceActivity {
	/** The request code the screen is started with, so the caller can re-apply the settings. */
	public static final int REQUEST_CODE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPrefs();
	}

	protected abstract void addPrefs();

	public static void startIntent(Activity activity, Class<? extends SCMPreferenceActivity> screen) {
		activity.startActivityForResult(new Intent(activity, screen), REQUEST_CODE);
	}
}
