/*
 * Works the names, cow and history tabs of the full build through the activity's widgets, then
 * checks the history database directly through LeetDBAdapter. The helpers send texts the way the
 * text tab does and build list rows from the adapter, so rows can be clicked without a laid-out
 * list.
 */
package com.appspot.swisscodemonkeys.leet;

import static com.appspot.swisscodemonkeys.leet.TextTabTest.click;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.sentText;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.text;
import static com.appspot.swisscodemonkeys.leet.TextTabTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The names, cow and history tabs of the full app, and the history database's rules. */
@RunWith(RobolectricTestRunner.class)
public class OtherTabsTest {
	private static View row(LeetActivity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Asks the adapter for a new row view instead of taking a child of the list, which may not
		// be laid out in a test.
		return list.getAdapter().getView(position, null, list);
	}

	private static void sendFromTextTab(LeetActivity activity, String text) throws InterruptedException {
		type(activity, R.id.edit_text, text);
		click(activity, R.id.send);
		// Takes the send intent off the queue so that later checks in the test do not see it.
		shadowOf(activity).getNextStartedActivity();
		// Each send gets its own creation time.
		Thread.sleep(5);
	}

	@Test
	public void namesTabDecoratesCopiesAndSendsThePick() {
		LeetActivity activity = LaunchTest.launch();
		click(activity, R.id.namesButton);
		ListView list = activity.findViewById(R.id.decoration);
		assertEquals("(¯`·._.·[ nick ]·._.·´¯)", list.getAdapter().getItem(0));
		click(activity, R.id.send);
		// Sending before a name is picked only shows a toast and starts nothing.
		assertEquals("Please select nickname first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		type(activity, R.id.nick_text, "Zoe");
		// Once a name is typed, the list shows one row for each decoration that
		// NameDecoration.getNames has.
		assertEquals(NameDecoration.getNames().size(), list.getAdapter().getCount());
		// Clicking row 1 copies that decoration around the typed name and makes it the name to
		// send.
		list.performItemClick(row(activity, R.id.decoration, 1), 1, 1);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("¨°o.O Zoe O.o°¨", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Name copied to clipboard.", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.send);
		// The sent text is the picked name plus the default footer after a "-- " line.
		assertEquals("¨°o.O Zoe O.o°¨\n-- \nMade with Cool Texter", sentText(activity));
	}

	@Test
	public void cowTabDrawsEachStyle() {
		LeetActivity activity = LaunchTest.launch();
		click(activity, R.id.cowButton);
		type(activity, R.id.cow_text, "moo");
		assertTrue(text(activity, R.id.cow_output).startsWith("<moo>\n \\  ^__^\n    (oo)\\___"));
		// The eyes expected from each cow style, in spinner order.
		String[] eyes = {"oo", "==", "xx", "$$", "@@", "**", "- - ", "OO", " . . "};
		Spinner styles = activity.findViewById(R.id.CowSpinner);
		assertEquals(eyes.length, styles.getCount());
		for (int i = 0; i < eyes.length; i++) {
			styles.setSelection(i);
			// Idling lets the selection reach the app before the output is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(text(activity, R.id.cow_output).contains("\n    (" + eyes[i] + ")\\"));
		}
		((CheckBox) activity.findViewById(R.id.small)).setChecked(true);
		// The small checkbox switches to the small drawing at once, without an idle.
		assertTrue(text(activity, R.id.cow_output).contains("\n \\  ,__,\n   ( . . )____\n"));
	}

	@Test
	public void historyListsSentTextsAndLoadsAndDeletesThem() throws InterruptedException {
		LeetActivity activity = LaunchTest.launch();
		ListView list = activity.findViewById(R.id.historyList);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyHistory).getVisibility());
		sendFromTextTab(activity, "first");
		sendFromTextTab(activity, "second");
		// Sending "first" again adds no entry, so the history holds two.
		sendFromTextTab(activity, "first");
		click(activity, R.id.historyButton);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyHistory).getVisibility());

		// Rows are newest first, so row 1 is the first text; loading it fills the text fields of
		// all three tabs.
		row(activity, R.id.historyList, 1).findViewById(R.id.entry).performClick();
		assertEquals("Loaded into Cool Texter.", ShadowToast.getTextOfLatestToast());
		assertEquals("first", text(activity, R.id.edit_text));
		assertEquals("first", text(activity, R.id.cow_text));
		assertEquals("first", text(activity, R.id.nick_text));

		View newest = row(activity, R.id.historyList, 0);
		assertEquals("second", ((android.widget.TextView) newest.findViewById(R.id.entry)).getText().toString());
		newest.findViewById(R.id.historyDelete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.deleteDialog), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.deleteFromHistory), shadowOf(dialog).getMessage().toString());
		// Cancelling the confirm dialog keeps the entry; the list is re-read after idling.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		newest.findViewById(R.id.historyDelete).performClick();
		// Confirming removes the entry, leaving the older one, whose row carries its item as the
		// tag.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("first", ((LeetHistoryItem) row(activity, R.id.historyList, 0).findViewById(R.id.entry).getTag()).getText());
	}

	@Test
	public void databaseOrdersNewestFirstMatchesExactlyAndDeletesById() throws InterruptedException {
		LeetDBAdapter db = new LeetDBAdapter(LaunchTest.launch());
		db.open();
		LeetHistoryItem older = new LeetHistoryItem();
		older.setText("it's");
		older.setOutputText("17'5");
		// insertText returns the new row's id, and the sleep gives the two entries different
		// creation times, so their order is defined.
		older.setId((int) db.insertText(older));
		Thread.sleep(5);
		LeetHistoryItem newer = new LeetHistoryItem();
		newer.setText("new");
		newer.setOutputText("n3w");
		newer.setId((int) db.insertText(newer));

		android.database.Cursor all = db.getAllItems();
		all.moveToFirst();
		// getAllItems puts the newest entry first.
		assertEquals("n3w", db.fromCursor(all, null).getOutputText());
		all.close();
		assertTrue(db.isAlreadySaved("it's"));
		// A saved text must match exactly, case included, and the apostrophe in it is stored and
		// found as typed.
		assertFalse(db.isAlreadySaved("It's"));
		assertTrue(db.delete(older));
		// delete reports whether a row went away, so a second delete of the same item gives false,
		// and getItem then returns null for its id.
		assertFalse(db.delete(older));
		assertNull(db.getItem(older.getId()));
		assertEquals("new", db.getItem(newer.getId()).getText());
		db.close();
	}
}
