package vw;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cmn.AppProperties;
import cmn.SCMApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom provider: requests an HTML snippet from a configured endpoint.
 * The endpoint may contain %(ip)s, %(id)s and %(ua)s placeholders, which are
 * replaced by the IP address, a hashed id and the browser user agent.
 * The returned HTML snippet is turned into a view.
 */
public class CustProv extends ViewProvider {
	public static final String IP_STRING = "%(ip)s";
	/**
	 * The _RE forms escape the parentheses for replaceAll; IP_STRING is the literal form used with
	 * contains.
	 */
	public static final String IP_STRING_RE = "%\\(ip\\)s";
	public static final String ID_STRING_RE = "%\\(id\\)s";
	public static final String BROWSER_STRING_RE = "%\\(ua\\)s";
	private String endpoint = "";
	private int foreground = 0xff000000;
	private int background = 0x30000000;
	private String ninePatchURL = null;
	private boolean needsIp = false;
	
	private String ageArg = null;
	private String genderArg = null;
	
	protected CustProv(Context context) {
		super(context);
		SCMApp.warnWhenNotUIThread();
	}

	@Override
	protected void configure(JSONObject jsonObject) throws JSONException {
		super.configure(jsonObject);
		
		endpoint = jsonObject.getString("endpoint");
		// Decided once here, so getNewView looks up the IP only when the endpoint has the
		// placeholder.
		needsIp = endpoint.contains(IP_STRING);
		
		ninePatchURL = jsonObject.optString("ninepatch",null);
		
		ageArg = jsonObject.optString("a",null);
		genderArg = jsonObject.optString("g",null);
	}

	@Override
	public void setPreferredColors(int foreground, int background) {
		this.foreground = foreground;
		this.background = background;
	}
	public SCMView.ViewResult getNewView(AppProperties parameters) {
		try {
			String ip = null;			
			if (needsIp) {
				// need to have the IP address
				ip = getIp();
				// Without an IP no request is made; null tells the caller this provider produced
				// nothing.
				if (ip == null) return null;
			}
			String endp = endpoint;
			
			if (needsIp) {
				endp = endpoint.replaceAll(IP_STRING_RE, URLEncoder.encode(ip, "UTF-8"));
			}
			
			// ID
			String id = parameters.newIdAsString() + "custom";
			// The id is suffixed with "custom" before hashing, so the sent value differs from the
			// raw id and can be negative, e.g. "-12345".
			endp = endp.replaceAll(ID_STRING_RE, Integer.toString( id.hashCode() ));
			
			// UA
			endp = endp.replaceAll(BROWSER_STRING_RE, URLEncoder.encode(BROWSER_DETECT.getAgent(), "UTF-8"));
			
			if (getAge() != null && ageArg != null) {
				// Starts a query with "?" when the URL has none yet, otherwise appends with "&".
				endp += (endp.contains("?") ? "&" : "?") + ageArg + "=" + getAge();
			}
			if (getGender() != null && genderArg != null) {
				endp += (endp.contains("?") ? "&" : "?") + genderArg + "=" + (getGender() == true ? "male" : "female");
			}
			
			String result = "";
			try {
				// On a network or read error result stays "" and createViewResultFromHTML makes no view
				// of it; readLine drops line breaks, so lines are joined with nothing between.
				URL u = new URL(endp);
				InputStream in = u.openStream();
				InputStreamReader isr = new InputStreamReader(in);
				
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer(1024);
				String s;
				try {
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

			Drawable npd = null;
			if (ninePatchURL != null) {
				// we pass the ninepatch to ViewResultFromHtml only if there's no <img> in the text
				if (!result.toLowerCase().contains("<img")) {					
					npd = Util.getDrawableFromLocation(ninePatchURL);
				}
			}
			return Util.createViewResultFromHTML(context, result, npd, foreground, background);		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean needsIP() {
		return needsIp;
	}

}
