/*
 * Preference screen that loads the free preferences resource when LeetActivity reports a free
 * version, otherwise the full one.
 */
package com.appspot.swisscodemonkeys.leet;

import cmn.SCMPreferenceActivity;

public class Preferences extends SCMPreferenceActivity {

	@Override
	protected void addPrefs() {
		if (LeetActivity.isFreeVersion(this)) {
			addPreferencesFromResource(R.xml.free_preferences);
		}
		else {
			addPreferencesFromResource(R.xml.preferences);
		}
	}
	
}
