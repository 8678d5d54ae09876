/*
 * Checks the free build under FreeTestRunner: its package, the ad banner added below the main
 * view, the tabs it withholds, its shorter converter list, the history it never saves and the menu
 * item that leads to the full version. It reuses the launch and typing helpers of the full-build
 * tests.
 */
package com.appspot.swisscodemonkeys.leet;

import static com.appspot.swisscodemonkeys.leet.TextTabTest.click;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.text;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cmn.AppProperties;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The free build, started from its own manifest and resources. */
@RunWith(FreeTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeBuildTest {
	@Test
	public void startsWithTheAdBannerUnderTheMainView() throws IOException {
		LeetActivity activity = LaunchTest.launch();
		assertEquals("com.appspot.swisscodemonkeys.leetfree", activity.getPackageName());
		// The content's only child is a wrapper holding the app's own view first and the ad view
		// second.
		LinearLayout wrapper = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(wrapper.getChildAt(0).findViewById(R.id.texterOptions) != null);
		AdView ad = (AdView) wrapper.getChildAt(1);
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
		// Exactly one test device is registered with the ad library.
		assertArrayEquals(new String[] {"E48E129D95E83B3814F73C08EF230A84"}, AdManager.getTestDevices());
		// Writes a screenshot of the free screen under target.
		LaunchTest.savePng(activity, "target/free.png");
	}

	@Test
	public void otherTabsToastAndStayOff() {
		LeetActivity activity = LaunchTest.launch();
		// Each pair is a tab's toggle button and the options that tab would show.
		int[][] tabs = {{R.id.namesButton, R.id.nameOptions}, {R.id.cowButton, R.id.cowOptions}, {R.id.historyButton, R.id.history}};
		for (int[] tab : tabs) {
			click(activity, tab[0]);
			assertEquals("Check out the full version for this functionality!", ShadowToast.getTextOfLatestToast());
			// The toggle is turned back off and the text tab stays on, so a refused tab changes
			// nothing but the toast.
			assertFalse(((ToggleButton) activity.findViewById(tab[0])).isChecked());
			assertEquals(View.GONE, activity.findViewById(tab[1]).getVisibility());
			assertTrue(((ToggleButton) activity.findViewById(R.id.texterButton)).isChecked());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.texterOptions).getVisibility());
		}
	}

	@Test
	public void offersOnlyTheFreeConverters() {
		LeetActivity activity = LaunchTest.launch();
		Spinner spinner = activity.findViewById(R.id.ConvertSpinner);
		// Two converters here, against five in the full build.
		assertEquals(2, spinner.getCount());
		type(activity, R.id.edit_text, "hello");
		// The first free converter replaces e, l and o and keeps h.
		assertEquals("h3||0", text(activity, R.id.show_text));
		click(activity, R.id.next);
		assertEquals("Small caps", spinner.getSelectedItem());
		assertEquals("ʜᴇʟʟᴏ", text(activity, R.id.show_text));
	}

	@Test
	public void hasNoSpecialCharsAndSavesNoHistory() {
		LeetActivity activity = LaunchTest.launch();
		assertEquals(View.GONE, activity.findViewById(R.id.special).getVisibility());
		// Even with saveText on, the free build stores nothing: the send still starts an activity,
		// but the history list stays empty.
		AppFrameTest.prefs(activity).edit().putBoolean("saveText", true).commit();
		type(activity, R.id.edit_text, "keep me");
		click(activity, R.id.send);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, ((ListView) activity.findViewById(R.id.historyList)).getAdapter().getCount());
	}

	@Test
	public void menuOpensTheFreePreferencesAndTheFullVersion() {
		LeetActivity activity = LaunchTest.launch();
		Menu menu = AppFrameTest.menu(activity);
		assertEquals("Full Version", menu.getItem(2).getTitle());
		activity.onOptionsItemSelected(menu.getItem(2));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link carries this install's old id, so the expected value is read from the same
		// preferences.
		String oldId = AppProperties.getFromPreferences(activity).oldIdAsString();
		assertEquals("http://apps.example/redir?scm=" + oldId + "&t=free&src=leetfree&app=leet", view.getDataString());

		activity.onOptionsItemSelected(menu.getItem(1));
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		Preferences preferences = Robolectric.buildActivity(Preferences.class, screen).setup().get();
		assertNotNull(preferences.findPreference("footer"));
		// The free screen keeps the footer but has no saveText preference.
		assertNull(preferences.findPreference("saveText"));
	}
}
