package vw;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cmn.AppProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decktrade provider.
 * You'll need a Decktrade account id for this to work. 
 * Connection definition format:
 * {
 *   "ninepatch": "<ninepatch image>",
 *   "id": "<decktrade account id here>",
 *   "unique": true // use unique id? (default true)
 * }
 *
 */
public class DecktradeProvider extends ViewProvider {
	private int foreground = 0xffffffff;
	private int background = 0xff888888;
	private String ninepatchURL;
	private String id;
	private boolean useUniqueID;

	protected DecktradeProvider(Context context) {
		super(context);
	}
	
	@Override
	protected void configure(JSONObject jsonObject) throws JSONException {
		super.configure(jsonObject);		
		id = jsonObject.getString("id");
		// getString makes "id" and "ninepatch" mandatory; a missing key throws JSONException from
		// configure.
		ninepatchURL = jsonObject.getString("ninepatch");
		useUniqueID = jsonObject.optBoolean("unique",true);
	}
	
	@Override
	public void setPreferredColors(int foreground, int background) {
		this.foreground = foreground;
		this.background = background;
	}

	@Override
	public SCMView.ViewResult getNewView(AppProperties parameters) {
		try {			
			String ip = getIp();
			// The ad request sends the IP as uip, so nothing is requested until it is known.
			if (ip == null) return null;

			String dt_ua = BROWSER_DETECT.getAgent();
			String dt_ip = ip;
			String dt_id;
			// With unique ids, auid is the hash of the parameters id suffixed with "decktrade";
			// otherwise the IP also serves as the user id.
			if (useUniqueID) {		
				String customId = parameters.newIdAsString() + "decktrade";
				dt_id = "" + customId.hashCode();
			} else {
				dt_id = ip;
			}
			String dt_asid = id;
			String dt_mode = "live";
			try {
				// UTF-8 is a standard charset, so encode is not expected to throw here.
				dt_ua = URLEncoder.encode(dt_ua, "UTF-8");					
				dt_id = URLEncoder.encode(dt_id, "UTF-8");
				dt_ip = URLEncoder.encode(dt_ip, "UTF-8");
			} catch (Exception ex) {}
			String dt_url = "http://ads.dt.mydas.mobi/getAd.php5?asid=" +
			dt_asid +
			"&auid=" + dt_id +
			"&ua=" + dt_ua +
			"&uip=" + dt_ip +
			"&mode=" + dt_mode;

			// we want a response
			String result = "";
			try {
				URL u = new URL(dt_url);
				InputStream in = u.openStream();
				InputStreamReader isr = new InputStreamReader(in);

				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer(1024);
				String s;
				try {
					// Lines are concatenated without separators.
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
				} finally {
					br.close();
				}

				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Drawable npd;
			// we pass the ninepatch to ViewResultFromHtml only if there's no <img> in the text
			if (result.toLowerCase().contains("<img")) npd = null;
			else npd = Util.getDrawableFromLocation(ninepatchURL);
			// An empty result from a failed request produces no view (null).
			return Util.createViewResultFromHTML(context, result, npd, foreground, background);		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}

	@Override
	public boolean needsIP() {
		// We need the IP for the ad request
		return true;
	}

}
