/*
 * Tests how TextChange.getConverters parses a catalog, read line by line, into named converters,
 * and what SMSUnicode.isSmsSafe accepts. In the catalog, a line "@free Name" or "@full Name"
 * starts a converter and the "from to" lines after it add mappings. A line starting "##" is
 * skipped, while "@ at" and "# hash" are ordinary mappings. With the free flag set, only @free
 * converters come back, and the mappings under a left-out @full converter are dropped.
 */
package com.appspot.swisscodemonkeys.libleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The converter catalog's rules and the SMS alphabet check. */
public class LibLeetTest {
	private static List<String> names(List<TextChange.TextConverter> converters) {
		List<String> names = new ArrayList<String>();
		for (TextChange.TextConverter c : converters) {
			names.add(c.getName());
		}
		return names;
	}

	@Test
	public void catalogGivesTheFreeBuildOnlyItsConverters() throws IOException {
		String catalog = "## comment\n@full Hacker\na /-\\\n@free Leet\ne 3\n@ at\n# hash\n@full Wide\nx ｘ\n";
		List<TextChange.TextConverter> free = TextChange.getConverters(new BufferedReader(new StringReader(catalog)), true);
		assertEquals(List.of("Leet"), names(free));
		// Lines of a left-out converter don't join the one before; "@ " and "# " are mappings.
		assertEquals("t3xt at hom3 hash1", free.get(0).convertString("text @ home #1"));

		List<TextChange.TextConverter> full = TextChange.getConverters(new BufferedReader(new StringReader(catalog)), false);
		assertEquals(List.of("Hacker", "Leet", "Wide"), names(full));
		// In the full list Hacker maps a to the three characters "/-\" and leaves x untouched,
		// because Wide's x line belongs only to Wide.
		assertEquals("/-\\x", full.get(0).convertString("ax"));

		// The shipped catalog is opened by a path relative to the working directory, so this test
		// only passes when run from the project root.
		try (BufferedReader shipped = new BufferedReader(new InputStreamReader(new FileInputStream("src/main/res/raw/cat.txt"), "UTF-8"))) {
			assertEquals(List.of("Leet speak", "Small caps"), names(TextChange.getConverters(shipped, true)));
		}
	}

	@Test
	public void smsSafeIsTheGsmAlphabetAndItsExtension() {
		assertTrue(SMSUnicode.isSmsSafe(""));
		assertTrue(SMSUnicode.isSmsSafe("Hello, World! 123 @£$¥ èé ÄÖÑÜ§¿ ΔΩ\n"));
		assertTrue(SMSUnicode.isSmsSafe("{}[]~\\^|€"));
		assertFalse(SMSUnicode.isSmsSafe("a`b"));
		assertFalse(SMSUnicode.isSmsSafe("ç"));
		assertFalse(SMSUnicode.isSmsSafe("ʜᴇʟʟᴏ"));
	}
}
