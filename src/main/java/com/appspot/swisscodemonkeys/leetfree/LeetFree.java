/*
 * Wraps an activity's main view in a vertical LinearLayout with an AdMob AdView beneath it, and
 * returns the wrapper for the caller to use as its content view.
 */
package com.appspot.swisscodemonkeys.leetfree;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

public class LeetFree {
	public static View setupAd(Activity activity, View mainView) {

		AdManager.setTestDevices(new String[] { "E48E129D95E83B3814F73C08EF230A84",
		});

		// Create an Ad View
		LinearLayout adLayout = new LinearLayout(activity);
		adLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the main view all the height left after the ad takes its own wrap-content
		// height, which keeps the ad at the bottom.
		mainParams.weight = 1;
		mainParams.bottomMargin = 8;

		adLayout.addView(mainView, mainParams);

		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(AdView.LayoutParams.FILL_PARENT,
				AdView.LayoutParams.WRAP_CONTENT);

		AdView adview = new AdView(activity);
		adLayout.addView(adview, adParams);
		return adLayout;
	}
}
