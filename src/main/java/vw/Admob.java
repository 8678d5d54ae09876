/*
 * Reads a publisher id and an optional background colour from JSON, then adds an AdMob AdView
 * pinned to the bottom of the given ViewGroup.
 */
package vw;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import org.json.JSONObject;

/**
 * This class handles all Admob-related initialization
 * from JSON.
 */
public class Admob {
	/**
	 * JSON format:
	 *	{
	 *  ...
	 *  "pub": "<your publisher id>",
	 *  "bg": "#00000000" // optional
	 *  }
	 */	
	static void initAdmob(ViewGroup view, JSONObject obj, SharedPreferences prefs) {
		AdManager.setPublisherId(obj.optString("pub"));
        
        AdView ad = new AdView(view.getContext(), null);
        if (obj.has("bg")) {
        	// Color.parseColor throws IllegalArgumentException for a colour string it cannot
        	// parse, and nothing here catches it.
        	ad.setBackgroundColor(Color.parseColor(obj.optString("bg", "")));        
        }

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams
		(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
        
        // Under a FrameLayout parent this places the full-width ad along the lower edge, on top of
        // any earlier children.
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        view.addView(ad, adParams);
	}
}
