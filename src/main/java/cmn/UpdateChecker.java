/*
 * Reports that no update check is ever running.
 */
package cmn;

/** This program runs no update check of its own, so ads are never held back for one. */
public class UpdateChecker {
	public static boolean isBusyChecking() {
		return false;
	}
}
