/*
 * Checks each char of a text against one string of the chars the SMS alphabet has; an empty text
 * passes.
 */
package com.appspot.swisscodemonkeys.libleet;

/** Tells whether a text fits the SMS (GSM 03.38) 7-bit alphabet. */
public class SMSUnicode {
	/** The default alphabet (less the escape), then the extension table's chars. */
	private static final String GSM_CHARS = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
			+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà"
			+ "\f^{}\\[~]|€";

	public static boolean isSmsSafe(String text) {
		for (int i = 0; i < text.length(); i++) {
			// Chars are UTF-16 units, so the surrogate halves of a char outside the basic plane
			// are never found and the text fails.
			if (GSM_CHARS.indexOf(text.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
