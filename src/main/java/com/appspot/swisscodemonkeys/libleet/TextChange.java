/*
 * Parses the converter catalog line by line into a list of converters, each a char-to-string table
 * that convertString applies. Converters keep their catalog order, and each mapping line goes to
 * the converter most recently started.
 */
package com.appspot.swisscodemonkeys.libleet;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text converters read from the catalog (res/raw/cat). A line "@free Name" or "@full Name"
 * starts a converter; "@free" ones are offered in the free build too. Each following line
 * "c replacement" (a char, a space, its replacement) maps the char c. Other lines are ignored.
 */
public class TextChange {
	private static final String FREE = "@free ";
	private static final String FULL = "@full ";

	public static class TextConverter {
		private final String name;
		private final Map<Character, String> table = new HashMap<Character, String>();

		TextConverter(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** Replaces every char that the table has; the others stay as they are. */
		public String convertString(String text) {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				// For example, a table mapping e to "3" turns "hello" into "h3llo".
				String replacement = table.get(text.charAt(i));
				if (replacement != null) {
					result.append(replacement);
				} else {
					result.append(text.charAt(i));
				}
			}
			return result.toString();
		}
	}

	/** Reads and closes the catalog; with free set, only the converters marked "@free". */
	public static List<TextConverter> getConverters(BufferedReader in, boolean free) {
		List<TextConverter> converters = new ArrayList<TextConverter>();
		// Null while the lines belong to a converter that is left out.
		TextConverter current = null;
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Mapping lines are tested first, so a line such as "@ x" maps the char @ instead
				// of naming a converter.
				if (line.length() >= 2 && line.charAt(1) == ' ') {
					if (current != null) {
						// A char listed twice keeps its last replacement, and a line "e " with
						// nothing after the space maps e to an empty string, which drops it.
						current.table.put(line.charAt(0), line.substring(2));
					}
				} else if (line.startsWith(FREE) || (line.startsWith(FULL) && !free)) {
					// FREE and FULL have the same length, so this cuts the marker off either one;
					// for example, "@full Mirror" gives the name "Mirror".
					current = new TextConverter(line.substring(FREE.length()));
					converters.add(current);
				} else if (line.startsWith(FULL)) {
					// With free set, a "@full" line ends the current converter, so its mapping
					// lines are skipped until the next "@free" line.
					current = null;
				}
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("The converter catalog cannot be read", e);
		}
		return converters;
	}
}
