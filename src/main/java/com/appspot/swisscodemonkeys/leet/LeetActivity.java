/*
 * Turns typed text into styled variants across four panels: a converter-driven text transformer, a
 * nickname decorator, an ASCII cow speech bubble and a history list. Each input's listeners
 * recompute the output through update or updateCow, and both also show or hide the
 * SMS-compatibility warning. The toggle buttons swap the visible panel, and getInputText and
 * getOutputText read whichever panel is visible. The send button uses them to share the current
 * result with a footer and, when allowed, to log it to history. Selections, texts and the panel
 * are stored by writePreferences and restored by readPreferences, and builds whose package name
 * contains "free" are limited to the text panel.
 */
package com.appspot.swisscodemonkeys.leet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cmn.SCMApp;
import cmn.SCMPreferenceActivity;
import cmn.ThemeManager;

import com.appspot.swisscodemonkeys.libleet.SMSUnicode;
import com.appspot.swisscodemonkeys.libleet.TextChange;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vw.SCMAnalytics;

public class LeetActivity extends SCMApp implements OnClickListener {
	/**
	 * True when the package name contains "free"; this check gates the ad wrapping, panel
	 * switching, history logging, the special-character button and the extra menu item.
	 */
	public static boolean isFreeVersion(Context context) {
		return context.getPackageName().contains("free");
	}

	
	private static final String PREF_TEXT = "text";
	protected static final int DIALOG_SMS_HELP = 1;
	protected static final int DIALOG_CHARS = 2;  
	private static final String PREF_SELECTED_VIEW = "sel_view";
	private static final String PREF_COW_TEXT = "cow_text";
	private static final String PREF_NICK = "nick";
	private static final String PREF_COW_SMALL = "cow_small";
	private static final String PREF_SELECTED_COW = "cow";
	private static final String PREF_SPACED = "spaced";
	private static final String PREF_SELECTED_CONV = "conv";
	private Spinner convSpinner;
	private List<TextChange.TextConverter> converters;
	private EditText input;
	private EditText output;
	private CheckBox spaced;
	private Spinner cowSpinner;
	private CheckBox cowSmall;
	protected HistoryPresenter history;
	private EditText cowOutputText;
	private EditText cowInput;
	protected EditText nick;
	protected TextView smsSafe;
	/**
	 * Position in the decoration list last tapped; -1 means none yet, which makes getOutputText
	 * return null while the names panel is showing.
	 */
	protected int lastNickSelected = -1;
	protected ArrayAdapter<String> decorationAdapter;
	
	private boolean autoSaveText = true;
	private boolean showSmsWarning = true;
	/**
	 * Set when onCreate took text from a SEND intent, so readPreferences keeps that text and the
	 * current panel instead of restoring the saved ones.
	 */
	private boolean startedViaSendIntent = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView, which runs below after the
		// optional ad wrapping.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View mainView = LayoutInflater.from(this).inflate(R.layout.main, null);
		
		//handle adview
		if(isFreeVersion(this)) {
			// In free builds a class is looked up by name and its static setupAd is invoked with
			// the activity and the layout; the returned view replaces the layout. Any reflection
			// failure is only printed, and the plain layout is used.
			Class ad;
			try {
				ad = Class.forName("com.appspot.swisscodemonkeys.leetfree.LeetFree");
				Method m = ad.getMethod("setupAd", Activity.class, View.class);
				mainView = (View) m.invoke(null, this, mainView);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} 
		
		setContentView(mainView);
		
		ImageView img = (ImageView) findViewById(R.id.background);
		// Theme index 1 gets one background drawable, and every other theme index gets the other.
		if(themeManager.getTheme() == 1) {
			img.setImageResource(R.drawable.bg_matrix2);
		} else {
			img.setImageResource(R.drawable.bg_metal);
		}
		
		findViewById(R.id.namesButton).setOnClickListener(this);
		findViewById(R.id.texterButton).setOnClickListener(this);
		findViewById(R.id.cowButton).setOnClickListener(this);
		findViewById(R.id.historyButton).setOnClickListener(this);
		
		// Only the text panel starts visible; onClick and readPreferences switch panels later.
		findViewById(R.id.nameOptions).setVisibility(View.GONE);
		findViewById(R.id.cowOptions).setVisibility(View.GONE);
		findViewById(R.id.history).setVisibility(View.GONE);

		smsSafe = (TextView)findViewById(R.id.smsSafe);
		smsSafe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SMS_HELP);
			}
		});
		
		// ---------- basic stuff
		
		spaced = (CheckBox) findViewById(R.id.spaced);
		spaced.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				update();
			}
		});

		input = (EditText) findViewById(R.id.edit_text);
		output = (EditText) findViewById(R.id.show_text);
		
		copyToClipboardOnClick(output);

		///load converters
		BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cat)));
		// Spinner positions follow this list's order, so update indexes converters directly by the
		// selected position.
		converters = TextChange.getConverters(in, isFreeVersion(this));
	    
		convSpinner = (Spinner) findViewById(R.id.ConvertSpinner);
		ArrayList<String> names = new ArrayList<String>();
		for(TextChange.TextConverter c : converters) {
			names.add(c.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		convSpinner.setAdapter(adapter);

		convSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				update();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Button prev = (Button) findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps around: with 5 converters, prev from position 0 selects 4, and next from
				// position 4 selects 0.
				int p = convSpinner.getSelectedItemPosition() - 1;
				if (p < 0)
					p = converters.size() - 1;
				convSpinner.setSelection(p, true);
				convSpinner.requestLayout();
			}
		});

		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int p = convSpinner.getSelectedItemPosition() + 1;
				if (p >= converters.size())
					p = 0;
				convSpinner.setSelection(p, true);
				convSpinner.requestLayout();
			}
		});

		// ---------- cow
		
		setupCow();

		input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				update();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		Button send = (Button) findViewById(R.id.send);

		send.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String out = getOutputText();
				if(out == null) {
					Toast.makeText(LeetActivity.this, "Please select nickname first.", Toast.LENGTH_LONG).show();
				} else {
					String input = getInputText();
					
					// Logged before sending, so history stores the original input together with
					// the output that was shared.
					logText(input, out);
					
					// The shared text is the output, a newline, then the footer; getOutputText
					// returns null only in the names panel when no decoration has been tapped.
					StringBuffer text = new StringBuffer(out + "\n");
					text.append(createFooterText());
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
					sendIntent.setType("text/plain");      
					startActivity(Intent.createChooser(sendIntent, "Send your text."));  
				}
			}
		});
		
	// nameList is the adapter's own backing list. The nick watcher clears and refills it in place,
	// so the explicit notifyDataSetChanged call is what refreshes the ListView. The nick is padded
	// with spaces, and an empty nick falls back to the field's hint.
	final	List<String> nameList = new ArrayList<String>(NameDecoration.getNamesAsString(" name "));
		decorationAdapter = new ArrayAdapter<String>(this, R.layout.decoration, nameList);
		decorationAdapter.setNotifyOnChange(false);
		final ListView decoration = (ListView) findViewById(R.id.decoration);
		nick = (EditText) findViewById(R.id.nick_text);
		nick.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String n = nick.getText().toString();
				if(n.length() == 0) {
					n = nick.getHint().toString();
				}
				nameList.clear();
				nameList.addAll(NameDecoration.getNamesAsString(" " + n + " "));
				decorationAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		decoration.setAdapter(decorationAdapter);
		decoration.setOnItemClickListener(new  OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside the decoration names are ignored. The copied string also
				// drives the SMS warning and is remembered in lastNickSelected for sending.
				if(position >= 0 && position < NameDecoration.getNames().size()) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					String s = decorationAdapter.getItem(position);
					clipboard.setText(s);
					Toast.makeText(LeetActivity.this, "Name copied to clipboard.", Toast.LENGTH_SHORT).show();
					updateSmsWarning(s);
					lastNickSelected  = position;
				}
			}
	    });
		
		setupLogTab();
		
		//receive text via SEND intent
		String action = getIntent().getAction();
		if(Intent.ACTION_SEND.equals(action)) {
			String str = getIntent().getStringExtra(Intent.EXTRA_TEXT);
			if(str != null && str.length() > 0) {
				String footer = createFooterText();
				// Stripping the footer keeps text that was shared from this app and then sent back
				// into it from piling up footers. With a blank footer setting the footer is "",
				// and the text is left unchanged.
				if(str.endsWith(footer)) {
					str = str.substring(0, str.length() - footer.length());
				}
				input.setText(str);
				update();
				updateCow();
				startedViaSendIntent = true;
			}
		}
		
		Button special = (Button) findViewById(R.id.special);
		if(isFreeVersion(this)) {
			special.setVisibility(View.GONE);
		} else {
			special.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_CHARS);
				}
			});
		}
		
		//setup analytics
		SCMAnalytics.start(this);
		SCMAnalytics.track(this);
	}

	/**
	 * Reads the "footer" preference, defaulting to a string resource. A non-blank value gets a "--
	 * \n" separator prefixed, so "abc" becomes "-- \nabc", while a blank or whitespace-only value
	 * yields an empty footer.
	 */
	private String createFooterText() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String f = pref.getString("footer", getString(R.string.defaultFooter));
		if(f.trim().length() > 0) {
			f = "-- \n" + f;
		} else {
			f = "";
		}
		return f;
	}

	protected void logText(String input, String out) {
		// Logs only with auto-save on and outside free builds. Empty input and input the history
		// database already holds are skipped, and after an insert the cursor is refreshed so the
		// list shows the new entry.
		if(autoSaveText && ! isFreeVersion(this)) {
			Log.i("",input);
			if(input != null && input.length() > 0 ) {
				if(!history.getDb().isAlreadySaved(input)) {
					LeetHistoryItem item = new LeetHistoryItem();
					item.setText(input);
					item.setOutputText(out);
					history.getDb().insertText(item);
					history.updateCursor();
				}
			}
		}
	}

	/**
	 * Loads a history entry into all three input fields at once, then recomputes both the
	 * converter and the cow output, whichever panel is showing.
	 */
	void setTextFromLog(String text) {
		input.setText(text);
		cowInput.setText(text);
		nick.setText(text);
		update();
		updateCow();
	}

	
	private void setupLogTab() {
		// The presenter opens its database here and onDestroy closes it; startManagingCursor ties
		// the history cursor to the activity lifecycle.
		history = new HistoryPresenter(this);
		history.open();
		ListView list = (ListView) findViewById(R.id.historyList);
		list.setEmptyView(findViewById(R.id.emptyHistory));
		list.setAdapter(history.getCursorAdapter());
		startManagingCursor(history.cursor);
	}


	@Override
	protected void onDestroy() {
		history.close();
		super.onDestroy();
	}


	private void copyToClipboardOnClick(final EditText text) {

		// Removing the key listener keeps the output field from being typed into. Gaining focus
		// copies the field's whole text to the clipboard and shows a toast.
		text.setKeyListener(null);
		
		//listen to focus change: on focus grap copy text
		text.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//copy to clipboard.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(text.getText());
					Toast.makeText(LeetActivity.this, "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
				} 
			}
		});
	}


	private void setupCow() {
		cowSpinner = (Spinner) findViewById(R.id.CowSpinner);
		ArrayList<String> cows = new ArrayList<String>();
		// The order matters: the selected position indexes EYE in updateCow, so both lists need
		// the same length (nine) and the same order.
		cows.add("Normal");
		cows.add("Borg");
		cows.add("Dead");
		cows.add("Greedy");
		cows.add("Paranoid");
		cows.add("Stoned");
		cows.add("Tired");
		cows.add("Wired");
		cows.add("Youthful");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, cows);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cowSpinner.setAdapter(adapter);
		cowSpinner.setSelection(0);

		cowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				updateCow();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		cowSmall = (CheckBox) findViewById(R.id.small);
		cowSmall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateCow();
			}
		});

		cowOutputText = (EditText) findViewById(R.id.cow_output);

		copyToClipboardOnClick(cowOutputText);
		
		cowInput = (EditText)findViewById(R.id.cow_text);
		cowInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				updateCow();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Each entry replaces the first "oo" of the cow art, one per cow style. The backslashes make
	 * String.replaceFirst insert literal dollar signs, since "$" in a replacement string otherwise
	 * refers to a regex group.
	 */
	static final String[] EYE = {
			"oo", 
			"==",
			"xx",
			"\\$\\$",
			"@@",
			"**",
			"- - ",
			"OO",
			" . . ",
		};

	/**
	 * Picks the input of the visible panel: the nick for names, the cow text for cow, and
	 * otherwise the main input, including when history is showing.
	 */
	private String getInputText() {
		String text = input.getText().toString();
		if(findViewById(R.id.nameOptions).getVisibility() == View.VISIBLE) {
			text = nick.getText().toString();
		} else if(findViewById(R.id.cowOptions).getVisibility() == View.VISIBLE) {
			text = cowInput.getText().toString();
		}
		return text;
	}

	/**
	 * Follows the same panel rule as getInputText. For names it returns the last tapped
	 * decoration, or null if none has been tapped, and callers must handle that null.
	 */
	private String getOutputText() {
		String out = output.getText().toString();
		if(findViewById(R.id.nameOptions).getVisibility() == View.VISIBLE) {
			if(lastNickSelected >= 0 && lastNickSelected < NameDecoration.getNames().size()) {
				out = decorationAdapter.getItem(lastNickSelected);
			} else {
				out = null;
			}
			
		} else if(findViewById(R.id.cowOptions).getVisibility() == View.VISIBLE) {
			out = cowOutputText.getText().toString();
		}
		return out;
	}
	
	@Override
	protected String getExtraEmailLine() {
		return "Pimp your mail!";
	}

	String[] smallCow = {
			"\\  ,__,",
			"  (oo)____",
			"  (___)      )\\",
			"     ||--|| *" };

	String[] bigCow = {
			"\\  ^__^",
			"   (oo)\\________",
			"   (___)\\           )\\/\\",
			"        ||-----w |",
			"        ||       ||"
	};

	/**
	 * Builds "<text>" and then each art line prefixed with a space, with the first "oo" in each
	 * line swapped for the chosen eyes. For example, "Hi" with the Borg style turns the art line
	 * "(oo)" into "(==)". An empty field falls back to its hint.
	 */
	private void updateCow() {
		EditText cowEdit = (EditText) findViewById(R.id.cow_text);
		String text = cowEdit.getText().toString();
		if(text.length() == 0) {
			text = cowEdit.getHint().toString();
		}

		String eye = EYE[cowSpinner.getSelectedItemPosition()];
		StringBuffer bubble = new StringBuffer();

		String[] cow;
		if(cowSmall.isChecked()) {
			cow = smallCow;
		} else {
			cow = bigCow;
		}

		bubble.append("<").append(text).append(">\n");
		for(String x: cow ) {
			bubble.append(" ").append(x.replaceFirst("oo",eye)).append("\n");
		}
		String bubbleText = bubble.toString();
		cowOutputText.setText(bubbleText);
		updateSmsWarning(bubbleText);
	}

	/**
	 * Empty input converts the hint instead, so the output is never blank. The converter at the
	 * spinner position transforms the text, and with spacing on every character is followed by a
	 * space, so "abc" becomes "a b c " with a trailing space.
	 */
	public void update() {
		String inputStr = input.getText().toString();
		if(inputStr.length() == 0) {
			inputStr = input.getHint().toString();
		}

		String text = converters.get(convSpinner.getSelectedItemPosition()).convertString(inputStr);
		if (spaced.isChecked()) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				buf.append(text.charAt(i)).append(' ');
			}
			text = buf.toString();
		}
		output.setText(text);
		updateSmsWarning(text);
	}

	private void updateSmsWarning(String text) {
		boolean safe = SMSUnicode.isSmsSafe(text);
		// The label shows only when warnings are enabled and SMSUnicode reports the text as not
		// SMS-safe; tapping it opens the explanation dialog.
		smsSafe.setVisibility(showSmsWarning && !safe ? View.VISIBLE : View.GONE);
	}

	/**
	 * Parallel arrays: buttons[i] toggles views[i], and this index order is also what
	 * PREF_SELECTED_VIEW stores and readPreferences replays.
	 */
	private final static int[] buttons = new int[]{R.id.texterButton, R.id.namesButton, R.id.cowButton, R.id.historyButton};
	private final static int[] views = new int[]{R.id.texterOptions, R.id.nameOptions, R.id.cowOptions, R.id.history};

	@Override
	public void onClick(View v) {
		// In free builds any click resets the toggles to the text panel and returns early, with a
		// toast for the other buttons; the panels themselves never change.
		if (isFreeVersion(this)) {
			if(v.getId() != buttons[0]) {
				Toast.makeText(this, "Check out the full version for this functionality!", Toast.LENGTH_SHORT).show();
			}
			((ToggleButton)findViewById(buttons[0])).setChecked(true);
			for (int i = 1; i < buttons.length; i++) {
				((ToggleButton)findViewById(buttons[i])).setChecked(false);
			}
			return;
		} else {
			// Exactly one panel ends up visible: the one whose button id matches the clicked view,
			// while all the others hide and untoggle.
			for(int i = 0; i < buttons.length; i++) {
				boolean active = (v.getId() == buttons[i]);
				findViewById(views[i]).setVisibility(active ? View.VISIBLE : View.GONE);
				((ToggleButton)findViewById(buttons[i])).setChecked(active);
			}
		}
		
		String text = getOutputText();
		// Recomputes the warning for the newly visible panel's output, and a missing nick
		// selection counts as empty text.
		updateSmsWarning(text != null ? text : "");
	}

	@Override
	protected void writePreferences(SharedPreferences.Editor editor) {
		editor.putInt(PREF_SELECTED_CONV, convSpinner.getSelectedItemPosition());
		editor.putBoolean(PREF_SPACED, spaced.isChecked());
		editor.putInt(PREF_SELECTED_COW, cowSpinner.getSelectedItemPosition());
		editor.putBoolean(PREF_COW_SMALL, cowSmall.isChecked());

		editor.putString(PREF_NICK, nick.getText().toString());
		editor.putString(PREF_TEXT, input.getText().toString());
		editor.putString(PREF_COW_TEXT, cowInput.getText().toString());

		// Only the first three panels are scanned, so with history visible the stored index stays
		// 0 and the text panel is restored next time.
		int view = 0;
		for(int i = 0; i < 3; i++) {
			if(findViewById(views[i]).getVisibility() == View.VISIBLE) {
				view = i;	
			}
		}
		editor.putInt(PREF_SELECTED_VIEW, view);
	}

	@Override
	protected void readPreferences(SharedPreferences sharedPref) {
		int selectedConv = sharedPref.getInt(PREF_SELECTED_CONV, 0);
		// Stored positions are range-checked against the adapters loaded now; an out-of-range
		// value falls back to 0.
		if(selectedConv < 0 || selectedConv >= convSpinner.getAdapter().getCount()) {
			selectedConv = 0;
		}
		convSpinner.setSelection(selectedConv);
		convSpinner.requestLayout();
		
		spaced.setChecked(sharedPref.getBoolean(PREF_SPACED, false));

		int selectedCow = sharedPref.getInt(PREF_SELECTED_COW, 0);
		if(selectedCow < 0 || selectedCow >= cowSpinner.getAdapter().getCount()) {
			selectedCow = 0;
		}
		cowSpinner.setSelection(selectedCow);
		cowSmall.setChecked(sharedPref.getBoolean(PREF_COW_SMALL, false));
		nick.setText(sharedPref.getString(PREF_NICK, ""));
		cowInput.setText(sharedPref.getString(PREF_COW_TEXT, ""));
		
		// The panel is restored through onClick so that visibility and toggles change together.
		// Both steps are skipped when text arrived by SEND intent, so that text and the current
		// panel are kept.
		if (!startedViaSendIntent) {
			int sel = sharedPref.getInt(PREF_SELECTED_VIEW, 0);
			onClick(findViewById(buttons[sel]));
			
			input.setText(sharedPref.getString(PREF_TEXT, ""));
		}
		
		// Both flags are reread on every restore, and the two outputs are then recomputed so the
		// current warning setting takes effect at once.
		autoSaveText = sharedPref.getBoolean("saveText", true);
		showSmsWarning = sharedPref.getBoolean("showSmsWarning", true);
		update();
		updateCow();
	}

	@Override
	protected void addExtraMenuItems(int start, Menu menu) {
		// Item ids are start and start+1, matching selectMenuItem; the second item is added only
		// in free builds.
		menu.add(0, start, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);
		if(isFreeVersion(this)) {
			menu.add(0, start+1, 1, "Full Version").setIcon(android.R.drawable.ic_menu_info_details);
		}
	}

	@Override
	protected void selectMenuItem(int start, int id) {
		if(id == start) {
			Preferences.startIntent(this, Preferences.class);
		} else if(id == start+1) {
			Intent market = new Intent(Intent.ACTION_VIEW);
			// Opens an external page with ACTION_VIEW, passing props.oldIdAsString() as a query
			// parameter.
			market.setData(Uri.parse("http://apps.example/redir?scm=" + props.oldIdAsString() + "&t=free&src=leetfree&app=leet"));
   			startActivity(market);
		}
	}

	@Override
	protected void configureThemes(ThemeManager themeManager) {
		themeManager.setThemeResources(new int[] {
				R.style.ThemeBlue, R.style.ThemeGreen, R.style.ThemeBlack});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the preferences screen reapplies the theme, since it can be changed
		// there.
		if(requestCode == SCMPreferenceActivity.REQUEST_CODE) {
			themeManager.setupTheme();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null. The chars dialog shows CharGrid entries in 8 columns, and
		// tapping one appends it to the main input, whose watcher then reruns update.
		Dialog d = null;
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		
		if(id == DIALOG_SMS_HELP) {
			d = b.setTitle(getResources().getString(R.string.smsExplanationTitle))
			.setMessage(getResources().getString(R.string.smsExplanation))
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(android.R.drawable.ic_dialog_info).create();
		} else if (id == DIALOG_CHARS) {
			GridView grid = new GridView(this);
			grid.setNumColumns(8);
			final List<String> list = CharGrid.getList();
			ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.text, list);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					input.append(list.get(position));
				}
			});
			b.setView(grid);
			d = b.create();
		}
		
		return d;
	}
}
