/*
 * Gives each activity its install ids and theme manager in onCreate and runs the preference round
 * trip: values are read on resume and written and committed on pause, so a screen that was left
 * and comes back sees what it stored. Menu ids split at MENU_START, and every id from there up is
 * handed to the subclass.
 */
package cmn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's activities: it applies the theme before the content is set, hands the
 * default shared preferences to readPreferences when the activity comes back and to
 * writePreferences when it leaves, and builds the options menu: its own "tell a friend" item,
 * then the subclass' items from MENU_START on.
 */
public abstract class SCMApp extends Activity {
	private static final int MENU_TELL_FRIEND = Menu.FIRST;
	private static final int MENU_START = Menu.FIRST + 1;

	protected ThemeManager themeManager;
	protected AppProperties props;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		props = AppProperties.getFromPreferences(this);
		themeManager = new ThemeManager(this);
		configureThemes(themeManager);
		// The theme must be set before super.onCreate and before any content view, since it only
		// affects views built after it; configureThemes runs first so the theme resources are in
		// place.
		themeManager.setupTheme();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		readPreferences(PreferenceManager.getDefaultSharedPreferences(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		writePreferences(editor);
		// commit writes synchronously, so the values are stored before the next onResume reads
		// them.
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TELL_FRIEND, 0, "Tell a friend").setIcon(android.R.drawable.ic_menu_send);
		addExtraMenuItems(MENU_START, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_TELL_FRIEND) {
			tellFriend();
		} else if (item.getItemId() >= MENU_START) {
			selectMenuItem(MENU_START, item.getItemId());
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void tellFriend() {
		String name = getApplicationInfo().loadLabel(getPackageManager()).toString();
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that send mail.
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, "Check out " + name);
		mail.putExtra(Intent.EXTRA_TEXT, "I am using " + name + " on my phone and like it.\n"
				+ getExtraEmailLine());
		startActivity(Intent.createChooser(mail, "Tell a friend"));
	}

	/** Logs a warning with the calling stack when called off the main thread. */
	public static void warnWhenNotUIThread() {
		// The Throwable is only logged, never thrown, so its stack shows the caller without ending
		// the call.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.w("SCMApp", "Not called on the UI thread", new Throwable());
		}
	}

	/** The last line of the tell-a-friend e-mail. */
	protected abstract String getExtraEmailLine();

	protected abstract void writePreferences(SharedPreferences.Editor editor);

	protected abstract void readPreferences(SharedPreferences sharedPref);

	protected abstract void addExtraMenuItems(int start, Menu menu);

	protected abstract void selectMenuItem(int start, int id);

	protected abstract void configureThemes(ThemeManager themeManager);
}
