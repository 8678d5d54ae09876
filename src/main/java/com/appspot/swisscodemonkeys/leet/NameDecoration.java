/*
 * Wraps an input text in decorative prefix and suffix pairs, giving one decorated variant per
 * pair. getNames builds the shared static list of pairs on its first call and returns that same
 * list on every later call; getNamesAsString reads it and joins before, input and after for each
 * entry, keeping the list's order.
 */
package com.appspot.swisscodemonkeys.leet;

import java.util.ArrayList;
import java.util.List;

public class NameDecoration {

	static ArrayList<Name> names;
	
	static synchronized public List<Name> getNames() {
		// The list is filled only once; the method is static synchronized, so concurrent first
		// callers lock on the class and cannot both fill it. Callers get the shared list itself,
		// so changes they make affect every later caller.
		if (names == null) {
			names = new ArrayList<Name>();
			
			names.add(makeName("(¯`·._.·[", "]·._.·´¯)"));
			names.add(makeName("¨°o.O", "O.o°¨"));
			names.add(makeName("×÷·.·´¯`·)»", "«(·´¯`·.·÷×"));
			names.add(makeName("· ··^v´¯`×)", "(×´¯`v^·· ·"));
			names.add(makeName(",.-~*'¨¯¨'*·~-.¸-(_", "_)-,.-~*'¨¯¨'*·~-.¸"));
			names.add(makeName("- - --^[", "]^-- - -"));
			names.add(makeName(" ·.·´¯`·.· ", " ·.·´¯`·.· "));
			names.add(makeName("`·.¸¸.·´´¯`··._.·", "`·.¸¸.·´´¯`··._.·"));
			names.add(makeName("(¯`·._)", "(¯`·._)"));
			names.add(makeName("¯¨'*·~-.¸¸,.-~*'", "¯¨'*·~-.¸¸,.-~*'"));
			names.add(makeName("Oº°'¨", "¨'°ºO"));
			names.add(makeName("×º°\"~`\"°º×", "×º°\"~`\"°º×"));
			names.add(makeName(".·´¯`·->", "<-·´¯`·."));
			names.add(makeName("<º))))><.·´¯`·.", "¸.·´¯`·.¸><((((º>"));
			names.add(makeName("- -¤--^]", "[^--¤- -"));
			names.add(makeName("~²ºº²~", "~²ºº³~"));
			names.add(makeName("._|.<(+_+)>.|_.", "._|.<(+_+)>.|_."));
			names.add(makeName("..|..<(+_", "_+>..|.."));
			names.add(makeName("-·=»+«=·-", "-·=»+«=·-"));
			names.add(makeName(" °o.O", "O.o° "));
			names.add(makeName("---- (- ", " -) ----"));
			names.add(makeName("(¯` ¸·´¯)", "(¯`·¸ ´¯)"));
			names.add(makeName("··¤(`×[¤", "¤]×´)¤··"));
			names.add(makeName("-( ·÷[", "]÷· )-"));
			names.add(makeName("·ï¡÷¡ï·", "·ï¡÷¡ï·"));
			names.add(makeName("·!¦[·", "·]¦!·"));
			names.add(makeName("°º¤ø,¸¸,ø¤º°`°º¤ø,¸", "°º¤ø,¸¸,ø¤º°`°º¤ø,¸"));
			names.add(makeName("»-(¯`v´¯)-»", "»-(¯`v´¯)-»"));
			names.add(makeName(" °¤*(¯`°(F)(", ")(F)°´¯)*¤° "));
			names.add(makeName("-¤÷(`[¤*", "*¤]´)÷¤-"));
			names.add(makeName("¸.´)(`·[", "]·´)(` .¸"));
			names.add(makeName("·÷±+±", "±+±÷"));
			names.add(makeName("+*¨^¨*+", "+*¨^¨*+"));
			
		}
		
		return names;
	}
	
	/**
	 * before is put in front of the text and after behind it; the two parts need not mirror each
	 * other.
	 */
	public static class Name {
		String before;
		String after;
	}
	
	private static Name makeName(String before, String after) {
		Name n = new Name();
		n.after = after;
		n.before = before;
		return n;
	}
	
	/**
	 * Example: with the pair "- - --^[" and "]^-- - -", input "abc" gives "- - --^[abc]^-- - -".
	 * An empty input leaves just before joined to after.
	 */
	public static List<String> getNamesAsString(String input) {
		List<String> res = new ArrayList<String>();
		List<Name> decorations = getNames();
		for (Name n : decorations) {
			res.add(n.before + input + n.after);
		}
		return res;
	}
	
}
