/*
 * Drives the full app's activity in Robolectric through its options menu, the preference screen it
 * opens, the theme change on return, and the pause-resume and restart cycles. The static helpers
 * menu and prefs are shared with the free-build test. Each test checks what the user sees: menu
 * items, started intents, the background image and button style, widget states and the text sent.
 */
package com.appspot.swisscodemonkeys.leet;

import static com.appspot.swisscodemonkeys.leet.TextTabTest.click;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.sentText;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.text;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The frame around the tabs: options menu, preference screen, themes and kept state. */
@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
	static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Fills a fresh menu the way the platform would, without opening it, so that items can be
		// selected by index.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static SharedPreferences prefs(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void menuTellsAFriendAndOpensThePreferences() {
		LeetActivity activity = LaunchTest.launch();
		Menu menu = menu(activity);
		// Index 0 is the base tell-a-friend item, and index 1 is the app's first own item at
		// MENU_START.
		assertEquals(2, menu.size());
		assertEquals("Preferences", menu.getItem(1).getTitle());
		activity.onOptionsItemSelected(menu.getItem(0));
		// The chooser wraps the mail intent in EXTRA_INTENT, so the mail is read from there; its
		// last line is the app's extra e-mail line.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Pimp your mail!"));

		activity.onOptionsItemSelected(menu.getItem(1));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 22 is SCMPreferenceActivity.REQUEST_CODE.
		assertEquals(22, started.requestCode);
		Preferences screen = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
		for (String key : new String[] {"footer", "saveText", "showSmsWarning", "theme"}) {
			assertNotNull(key, screen.findPreference(key));
		}
	}

	@Test
	public void pickedThemeIsAppliedOnReturn() {
		ActivityController<LeetActivity> controller = Robolectric.buildActivity(LeetActivity.class).setup();
		LeetActivity activity = controller.get();
		// Theme 0 shows the metal background and blue buttons; theme 1 shows the matrix background
		// and green buttons.
		assertBackground(activity, R.drawable.bg_metal, R.style.ButtonBlue);
		activity.onOptionsItemSelected(menu(activity).getItem(1));
		Intent screen = shadowOf(activity).getNextStartedActivity();
		// Stored as a string, since ThemeManager parses a string value.
		prefs(activity).edit().putString("theme", "1").commit();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
		// The recreate for the new theme is queued on the main looper; idling runs it, after which
		// controller.get() gives the recreated activity.
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		assertBackground(activity, R.drawable.bg_matrix2, R.style.ButtonGreen);
	}

	@Test
	public void changedPreferencesApplyOnReturn() {
		ActivityController<LeetActivity> controller = Robolectric.buildActivity(LeetActivity.class).setup();
		prefs(controller.get()).edit().putString("footer", "Bye, Ann").putBoolean("saveText", false)
				.putBoolean("showSmsWarning", false).commit();
		// Preferences are only read in onResume, so a pause and resume is needed for the new
		// values to take effect.
		LeetActivity activity = controller.pause().resume().get();
		type(activity, R.id.edit_text, "hi");
		click(activity, R.id.next);
		assertEquals(View.GONE, activity.findViewById(R.id.smsSafe).getVisibility());
		click(activity, R.id.send);
		// The footer follows a "-- " separator line, and the next converter has turned "hi" into
		// small caps.
		assertEquals("ʜɪ\n-- \nBye, Ann", sentText(activity));
		// With saveText off, the send leaves the history empty.
		assertEquals(0, ((ListView) activity.findViewById(R.id.historyList)).getAdapter().getCount());
	}

	@Test
	public void stateComesBackAfterPauseAndRestart() {
		ActivityController<LeetActivity> controller = Robolectric.buildActivity(LeetActivity.class).setup();
		LeetActivity activity = controller.get();
		click(activity, R.id.next);
		click(activity, R.id.spaced);
		type(activity, R.id.edit_text, "txt");
		type(activity, R.id.nick_text, "nick1");
		type(activity, R.id.cow_text, "moo");
		((Spinner) activity.findViewById(R.id.CowSpinner)).setSelection(3);
		((CheckBox) activity.findViewById(R.id.small)).setChecked(true);
		click(activity, R.id.cowButton);
		// The state is kept first across a pause and resume, then across a full teardown and a
		// fresh launch, which reads it back from the preferences.
		assertState(controller.pause().resume().get());
		controller.pause().stop().destroy();
		assertState(LaunchTest.launch());

		// Out-of-range stored positions fall back to the first item of each spinner.
		prefs(activity).edit().putInt("conv", 99).putInt("cow", -1).commit();
		activity = LaunchTest.launch();
		assertEquals(0, ((Spinner) activity.findViewById(R.id.ConvertSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.CowSpinner)).getSelectedItemPosition());
	}

	private static void assertState(LeetActivity activity) {
		assertEquals(1, ((Spinner) activity.findViewById(R.id.ConvertSpinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) activity.findViewById(R.id.spaced)).isChecked());
		assertEquals(3, ((Spinner) activity.findViewById(R.id.CowSpinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) activity.findViewById(R.id.small)).isChecked());
		assertEquals("txt", text(activity, R.id.edit_text));
		assertEquals("nick1", text(activity, R.id.nick_text));
		assertEquals("moo", text(activity, R.id.cow_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cowOptions).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.texterOptions).getVisibility());
	}

	private static void assertBackground(LeetActivity activity, int background, int buttonStyle) {
		ImageView image = activity.findViewById(R.id.background);
		// Checks the resource the background image was made from, then the style the theme
		// resolves as the button style.
		assertEquals(background, shadowOf(image.getDrawable()).getCreatedFromResId());
		TypedValue style = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.buttonStyle, style, true);
		assertEquals(buttonStyle, style.resourceId);
	}
}
