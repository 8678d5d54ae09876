package vw;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAds {
	/*	Sample JSON connection settings. Valid values:
	 *	{
	 *  ...
	 *  "clientid":"your publisher id",
	 *  "company":"your company name (as registered)",
	 *  "appname":"your appname",
	 *  "channel":"google",
	 *  "url":"[optional URL for Google AdSense to use]",
	 *  "type":"TEXT_IMAGE", // AdSenseSpec.AdType name
	 *  "kw":"comma separated keywords to target",
	 *  "alt":"alternate url",
	 *  "rot":"rotation number. 0-no rotation, 1-3 randomly shuffle (n keywords), 4 all kw, 5-7 all kw shuffle (n keywords)"
	 *  "expand":"top"
	 *  }
	 */
	static void initGoogle(ViewGroup view, JSONObject obj, SharedPreferences prefs) throws JSONException {
        GoogleAdView ad = new GoogleAdView(view.getContext(), null);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams
		(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
        adParams.gravity = Gravity.CENTER_HORIZONTAL;
        view.addView(ad, adParams);
        
		// clientid, company and appname are required and throw when absent; channel defaults to
		// "".
		AdSenseSpec spec = new AdSenseSpec(obj.getString("clientid"))
			.setCompanyName(obj.getString("company"))
			.setAppName(obj.getString("appname"))
			.setChannel(obj.optString("channel"));
		
		// An empty string means the setting is unset.
		if (obj.optString("url").length() > 0) {
			spec.setWebEquivalentUrl(obj.optString("url"));
		}

		// valueOf throws IllegalArgumentException for a name that is not an AdType constant.
		spec.setAdType(AdSenseSpec.AdType.valueOf(obj.optString("type", "TEXT_IMAGE")));
		spec.setAdTestEnabled(false);
		if (obj.optString("alt").length() > 0) {
			spec.setAlternateAdUrl(obj.optString("alt"));
		}
					
		// A non-numeric rot throws NumberFormatException; values outside 0 to 7 keep kw unchanged.
		int rot = Integer.parseInt(obj.optString("rot","0")); 
		String kw = obj.optString("kw");
		// For rot 1 to 7 getString makes "kw" mandatory.
		if (rot >= 1 && rot <= 3) {
			kw = SCMView.selectRandomN(obj.getString("kw"), rot);
		} else if (rot == 4) {
			String extraKW = SCMView.EXTRA_KW != null && SCMView.EXTRA_KW.length() > 0 ? 
					"," + SCMView.EXTRA_KW.toLowerCase().replaceAll(" ", "+") : "";
			kw = obj.getString("kw") + extraKW;
		} else if (rot >= 5 && rot <= 7) {
			// Maps 5 to 7 onto 1 to 3 picks, e.g. rot 6 picks 2 from kw plus the extras.
			rot -= 4;
			String extraKW = SCMView.EXTRA_KW != null && SCMView.EXTRA_KW.length() > 0 ? 
					"," + SCMView.EXTRA_KW.toLowerCase().replaceAll(" ", "+") : "";
			kw = SCMView.selectRandomN(obj.getString("kw") + extraKW, rot);
		}
		
		spec.setKeywords(kw);
						
		String expand = obj.optString("expand");
		// optString returns "" when the key is absent, so a direction is always set: BOTTOM unless
		// "top".
		if (expand != null) {
			spec.setExpandDirection(expand.equals("top") ? 
				AdSenseSpec.ExpandDirection.TOP :
				AdSenseSpec.ExpandDirection.BOTTOM);
		}
		
		ad.showAds(spec);
	}
}
