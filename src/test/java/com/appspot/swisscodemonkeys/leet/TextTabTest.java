/*
 * Exercises the full app's text tab under Robolectric. Each test launches LeetActivity, either
 * through LaunchTest.launch or with an ACTION_SEND intent. It then acts on the views through the
 * click and type helpers and reads back the converted output, the clipboard, toasts, dialogs and
 * started intents. sentText takes the next started activity off Robolectric's queue, so each Send
 * has to be read once, in the order it happened.
 */
package com.appspot.swisscodemonkeys.leet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The text tab of the full app: convert, SMS warning, copy, send, receive, special chars. */
@RunWith(RobolectricTestRunner.class)
public class TextTabTest {
	/**
	 * Idles the main looper after the click so that work the click posted there, such as a
	 * conversion or a dialog, has run before the test asserts.
	 */
	static void click(LeetActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Setting the text fires the input's watchers, and idling afterwards lets any conversion they
	 * post update the output view.
	 */
	static void type(LeetActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(LeetActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** The text of the ACTION_SEND intent inside the chooser that Send started. */
	static String sentText(LeetActivity activity) {
		// getNextStartedActivity removes the intent from the queue, so a second Send in the same
		// test reads its own, newer intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Send starts a chooser, and the real ACTION_SEND intent rides inside it as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void convertsWithTheSelectedConverter() {
		LeetActivity activity = LaunchTest.launch();
		// The output already holds converted text before anything is typed, so the input starts
		// with a default text that the first converter turns into leet.
		assertEquals("7yp3 y0ur 73x7 h3r3", text(activity, R.id.show_text));
		type(activity, R.id.edit_text, "hello");
		// In the first converter "hello" gives "h3||0": e becomes 3, each l becomes |, o becomes 0
		// and h is kept; "great site" likewise gives digits for g, a, t, s and i.
		assertEquals("h3||0", text(activity, R.id.show_text));
		type(activity, R.id.edit_text, "great site");
		assertEquals("6r347 5173", text(activity, R.id.show_text));
		click(activity, R.id.next);
		assertEquals("ɢʀᴇᴀᴛ ꜱɪᴛᴇ", text(activity, R.id.show_text));
		// Spaced puts a space after every character, the space included, so the gap between the
		// two words grows to three spaces and the text ends in a space.
		click(activity, R.id.spaced);
		assertEquals("ɢ ʀ ᴇ ᴀ ᴛ   ꜱ ɪ ᴛ ᴇ ", text(activity, R.id.show_text));
	}

	@Test
	public void prevAndNextWrapAround() {
		LeetActivity activity = LaunchTest.launch();
		Spinner spinner = activity.findViewById(R.id.ConvertSpinner);
		type(activity, R.id.edit_text, "ab");
		click(activity, R.id.prev);
		// Prev from position 0 wraps to the last entry, index 4, so the spinner holds five
		// converters; next from 4 wraps back to 0, where "ab" gives "48".
		assertEquals(4, spinner.getSelectedItemPosition());
		assertEquals("Full width", spinner.getSelectedItem());
		assertEquals("ａｂ", text(activity, R.id.show_text));
		click(activity, R.id.next);
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals("48", text(activity, R.id.show_text));
	}

	@Test
	public void smsWarningShowsForNonSmsTextAndExplains() {
		LeetActivity activity = LaunchTest.launch();
		View warning = activity.findViewById(R.id.smsSafe);
		type(activity, R.id.edit_text, "hello");
		// The warning stays hidden while the output is leet digits and letters, and appears once
		// next selects small caps, whose letters fall outside the SMS alphabet.
		assertEquals(View.GONE, warning.getVisibility());
		click(activity, R.id.next);
		assertEquals(View.VISIBLE, warning.getVisibility());
		click(activity, R.id.smsSafe);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.smsExplanationTitle), dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.smsExplanation), dialog.getMessage().toString());
	}

	@Test
	public void focusingTheOutputCopiesIt() {
		LeetActivity activity = LaunchTest.launch();
		type(activity, R.id.edit_text, "elite");
		// The assertions follow without idling the looper, so the copy and its toast happen inside
		// the focus change itself.
		activity.findViewById(R.id.show_text).requestFocus();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("3|173", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text copied to clipboard.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendSharesOutputWithFooter() {
		LeetActivity activity = LaunchTest.launch();
		type(activity, R.id.edit_text, "see you");
		click(activity, R.id.send);
		// The shared text is the output, then "\n-- \n", then the footer preference; a footer of
		// only a space drops both the separator and the footer but keeps the output's own trailing
		// newline.
		assertEquals("533 y0u\n-- \nMade with Cool Texter", sentText(activity));

		// commit writes synchronously, so the very next Send already reads the blank footer.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("footer", " ").commit();
		click(activity, R.id.send);
		assertEquals("533 y0u\n", sentText(activity));
	}

	@Test
	public void receivedTextLosesOurFooter() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(Intent.EXTRA_TEXT, "h3ll0\n-- \nMade with Cool Texter");
		// setup runs create, start and resume with the share intent, so the activity takes in the
		// shared text during launch; "\n-- \n" and the footer are cut off, leaving "h3ll0\n",
		// which converts again to "h3||0\n".
		LeetActivity activity = Robolectric.buildActivity(LeetActivity.class, share).setup().get();
		assertEquals("h3ll0\n", text(activity, R.id.edit_text));
		assertEquals("h3||0\n", text(activity, R.id.show_text));
	}

	@Test
	public void specialCharAppendsToInput() {
		LeetActivity activity = LaunchTest.launch();
		type(activity, R.id.edit_text, "go ");
		click(activity, R.id.special);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(dialog).getView();
		// The grid shows one cell per CharGrid.getList entry; clicking position 7 appends that
		// character, here ★, which the converter passes through unchanged beside "60" for "go".
		assertEquals(CharGrid.getList().size(), grid.getAdapter().getCount());
		grid.performItemClick(null, 7, 7);
		assertEquals("go ★", text(activity, R.id.edit_text));
		assertEquals("60 ★", text(activity, R.id.show_text));
		// No activity was started, so choosing a character only edits the input.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
