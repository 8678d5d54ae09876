/*
 * Reads the platform's default user agent once per process and hands the same detector to every
 * caller, so only the first caller's context is ever used.
 */
package cmn;

import android.content.Context;
import android.webkit.WebSettings;

/** Tells the user agent that the device's browser sends, for ad requests. */
public class BrowserDetect {
	private static BrowserDetect detector;
	private final String agent;

	private BrowserDetect(String agent) {
		this.agent = agent;
	}

	public static synchronized BrowserDetect getDetector(Context context) {
		if (detector == null) {
			detector = new BrowserDetect(WebSettings.getDefaultUserAgent(context));
		}
		return detector;
	}

	public String getAgent() {
		return agent;
	}
}
