/*
 * Fetches one ad description as JSON from a configurable HTTP endpoint and turns it into a
 * ViewResult that builds the clickable view later. retrieveJSON builds the query from the
 * AppProperties argument map, reads the whole response, stores ip and demographic fields through
 * setIp and setDemo, and saves any new scmpconf or scmset strings to the default SharedPreferences
 * before calling AdConfig.touchConfig. getNewView does all network work (the JSON, the image, the
 * nine-patch and the HTML images) on the calling thread, which SCMView makes a worker thread, so
 * createView only builds views. Click listeners open the link or an email chooser, then fire a
 * background ping.
 */
package vw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.SCMApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vw.SCMView.ViewResult;

public class SCMProvider extends ViewProvider {
	/**
	 * Replaced by the "endpoint" key in configure; it may already hold a query string, which
	 * retrieveJSON detects.
	 */
	private String endpoint = "http://ads.example/request";

	/**
	 * ARGB colors read each time createView runs, so a later setPreferredColors call affects only
	 * views built after it; the background default has alpha 0x30, about 19% opaque.
	 */
	private int foreground = 0xff000000;
	private int background = 0x30000000;

	protected SCMProvider(Context context) {
		super(context);
		SCMApp.warnWhenNotUIThread();
	}

	@Override
	protected void configure(JSONObject config) throws JSONException {
		super.configure(config);
		// optString keeps the current endpoint when the key is absent.
		endpoint = config.optString("endpoint", endpoint);
	}
	
	@Override
	public void setPreferredColors(int foreground, int background) {
		this.foreground = foreground;
		this.background = background;
	}

	/**
	 * Fire-and-forget request on a new thread, so a click never waits on it; a null URL (no
	 * pingurl in the JSON) does nothing, and any failure is only printed.
	 */
	private void ping(final String pingUrl) {
		if (pingUrl != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						URL imgUrl = new URL(pingUrl);
						URLConnection conn = imgUrl.openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.connect();
						// Reading the answer is what sends the request on every HTTP stack.
						conn.getInputStream().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Requests with justip=1 only for its side effects: setIp, setDemo and any saved config; the
	 * returned JSON is dropped and every error is printed.
	 */
	public void getIP(AppProperties props) {
		try {
			retrieveJSON(props, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the body has fewer than two characters, including when the request failed,
	 * because connection errors are swallowed and leave contents empty; a longer body must be a
	 * JSON object with an "ip" string, or JSONException reaches the caller.
	 */
	private JSONObject retrieveJSON(AppProperties props, boolean justIP) throws Exception {
		// Build the request
		StringBuffer urlBuilder = new StringBuffer();
		urlBuilder.append(endpoint);
		boolean firstArg = true;
		// With a query already present, every parameter is joined with "&"; e.g. an endpoint
		// ending in "?x=1" gives "?x=1&src=...".
		if (endpoint.contains("?"))
			firstArg=false;

		// Append each parameter
		Map<String,String> argMap = props.getArgumentMap();

		// justip, src and ua are put into the same map the loop walks, so they are sent alongside
		// its entries in the map's iteration order.
		if (justIP)
			argMap.put("justip", "1");
		argMap.put("src", props.getAppName());
		argMap.put("ua", URLEncoder.encode(BROWSER_DETECT.getAgent(), "UTF-8"));

		for (String key : argMap.keySet()) {
			if (firstArg)
				urlBuilder.append("?");
			else
				urlBuilder.append("&");
			urlBuilder.append(key);
			urlBuilder.append("=");
			urlBuilder.append(argMap.get(key));
			// The first key gets "?" and every later key "&", so a map {a=1, b=2} on a bare
			// endpoint yields "?a=1&b=2".
			firstArg = false;
		}

		// Get the JSON (might be empty if unfilled)
		String contents = "";
		try {
			URLConnection conn = new URL(urlBuilder.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			try {
				while ((line = br.readLine()) != null) {
					// Lines are joined without separators; for JSON this only drops whitespace
					// between tokens.
					contents += line;
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
		}

		JSONObject json = null;
		if (contents.length() > 1) { // just a quick check that there something in the response.
			json = new JSONObject(contents);
			this.setIp(json.getString("ip"));
			// Gender and age are optional; an absent field reaches setDemo as null.
			Boolean gender = null;
			if (json.has("g")) {
				gender = json.getBoolean("g");
			}
			String age = null;
			if (json.has("a")) {
				age = json.getString("a");
			}
			this.setDemo(gender, age);
			
			String newConfig = json.optString("scmpconf", null);
			String newSettings = json.optString("scmset", null);
			// The editor is opened only when the response carries new settings;
			// SCMView.checkProvider rebuilds its provider when AdConfig.getLastConfigTouch() is
			// newer than its last refresh, and touchConfig signals this change.
			if (newConfig!=null || newSettings!=null) {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				if (newConfig!=null)
					edit.putString("scmpconf", newConfig);
				if (newSettings!=null)
					edit.putString("scmset", newSettings);
				// commit writes synchronously, so the values are stored before touchConfig is
				// called.
				edit.commit();
				AdConfig.touchConfig();
			}
		}
		return json;
	}

	@Override
	public ViewResult getNewView(final AppProperties props) {
		// First retrieve the JSON
		try {
			JSONObject json = retrieveJSON(props, false);
			if (json != null) {
				// Extract the types
				final String url = json.optString("url", null);
				final String email = json.optString("email", null);
				final String emailContents = json.optString("contents", null);
				final String text = json.optString("text", null);
				final String ninepatch = json.optString("ninepatch", null);
				final String image = json.optString("img", null);
				final String html = json.optString("html", null);
				final String pingUrl = json.optString("pingurl", null);

				Bitmap bitmap = null;
				// The image is downloaded and decoded now so createView needs no I/O; if
				// decodeStream yields null, no image view is built.
				if (image != null) {
					URLConnection conn = new URL(image).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();
					InputStream imageIn = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(imageIn);
					imageIn.close();
				}
				Drawable ninepatchDrawable = null;
				if (ninepatch != null) {
					// Returns a cached drawable when available and null on failure, in which case
					// the view keeps its plain background color.
					ninepatchDrawable = Util.getDrawableFromLocation(ninepatch);
				}

				final Drawable finalNinepatchDrawable = ninepatchDrawable;
				Spanned outHTML = null;
				if (html != null) {
					// prepareHTML fetches inline images while parsing, another blocking step done
					// here rather than in createView.
					outHTML = Util.prepareHTML(html);
				}
				final Spanned finalSpanned = outHTML;
				final Bitmap finalBitmap = bitmap;
				// SCMView may cache this result and call createView again within its reuse window,
				// so each call builds fresh views from the captured finals.
				ViewResult result = new ViewResult() {
					public View createView() {
						View.OnClickListener listener = null;
						// url wins over email when both are present; with neither, no listener is
						// set and the ad is not clickable.
						if (url != null) {
							listener = new View.OnClickListener() {
								public void onClick(View arg0) {
									handleClick(url);
									ping(pingUrl);
								}
							};
						} else if (email != null) {
							listener = new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent in = new Intent(android.content.Intent.ACTION_SEND);
									in.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });

									if (emailContents != null)
										in.putExtra(android.content.Intent.EXTRA_TEXT, emailContents);

									// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context
									// is not an Activity; the ping follows the chooser.
									in.setType("message/rfc822");
									context.startActivity(Intent.createChooser(in, "Send email.").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									ping(pingUrl);
								}
							};
						}
						final FrameLayout enclosing = new FrameLayout(context);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.gravity=Gravity.CENTER;
						
						View view = null;
						// Precedence is html, then text, then image; the nine-patch applies only
						// to the html and text views.
						if (html != null) {
							view = Util.createViewFromHTML(context, finalSpanned, listener, foreground, background, finalNinepatchDrawable);
						} else if (text != null) {
							view = Util.createViewFromText(context, text, listener, foreground, background, finalNinepatchDrawable);
						} else if (finalBitmap != null) {
							view = Util.createViewFromImage(context, new BitmapDrawable(finalBitmap), listener, foreground, background);
						}
						if (view == null) {
							// Null makes SCMView clear its children and mark that it has no ad.
							return null;
						} else {
							enclosing.addView(view, params);
							enclosing.setBackgroundColor(background);
							// The frame fills its parent and paints the background color around
							// the centered content; the listener is set on it too so taps outside
							// the inner view also count.
							enclosing.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							if (listener != null)
								enclosing.setOnClickListener(listener);
							return enclosing;
						}
					}
				};

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean needsIP() {
		// Returning false means SCMView never has to supply an IP before asking this provider for
		// a view.
		return false;
	}

}
