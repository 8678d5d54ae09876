/*
 * Helpers that turn ad content into Android views: fetching drawables by URL with a soft-reference
 * cache, building centered TextView and ImageView views with colors and an optional nine-patch
 * background, converting HTML to Spanned with remote images, and pulling the first anchor out of
 * HTML so the whole ad is clickable. createViewResultFromHTML cleans the HTML, moves its link into
 * a click listener, prepares the Spanned once and returns a ViewResult whose createView builds a
 * fresh frame on each call. Image fetches block, so prepareHTML and getDrawableFromLocation must
 * run off the UI thread.
 */
package vw;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import vw.SCMView.ViewResult;

public class Util {
	// Soft references let cached drawables be freed under memory pressure.
	private static Map<String,SoftReference<Drawable>> drawable_cache = new HashMap<String,SoftReference<Drawable>>();
	
	/**
	 * Keyed by the exact URL string; a missing or cleared reference triggers a blocking reload,
	 * and any failure is printed and returns null.
	 */
	public static Drawable getDrawableFromLocation(String url) {
		Drawable d = null;
		try {
			SoftReference<Drawable> sr = drawable_cache.get(url);
			if (sr==null || sr.get()==null) {
				InputStream is = (InputStream) new URL(url).getContent();
				d = Drawable.createFromStream(is, "src");
				is.close();
				drawable_cache.put(url, new SoftReference<Drawable>(d));
			} else {
				d = sr.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
			d = null;
		}
		return d;
	}

	public static View createViewFromText(Context context, String text, OnClickListener listener, int foregroundColor, int backgroundColor,
			Drawable background) {
		TextView textview = new TextView(context);
		textview.setText(text);
		textview.setOnClickListener(listener);
		textview.setGravity(Gravity.CENTER);
		textview.setTextColor(foregroundColor);
		textview.setBackgroundColor(backgroundColor);
		// A non-null drawable replaces the plain background color set just above.
		if (background != null)
			textview.setBackgroundDrawable(background);
		return textview;
	}

	public static View createViewFromImage(Context context, Drawable drawable, OnClickListener listener, int foregroundColor, int backgroundColor) {
		ImageView view = new ImageView(context);
		view.setImageDrawable(drawable);
		view.setOnClickListener(listener);
		// CENTER shows the image unscaled in the middle of the view.
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setBackgroundColor(backgroundColor);
		return view;
	}

	public static class HTMLAndURL {
		public String html;
		public String URL;
	}

	/**
	 * Returns the HTML with its first anchor's tags removed and that anchor's href; e.g. "Hi <a
	 * href=\"u\">Go</a>!" gives html "Hi Go!" and URL "u". Tag names match in any case, but the
	 * href must be double-quoted and follow a space. Returns null when there is no anchor, no such
	 * href or no closing tag.
	 */
	public static HTMLAndURL extractLink(String html) {
		HTMLAndURL result = new HTMLAndURL();
		String lowerHTML = html.toLowerCase();
		int index = lowerHTML.indexOf("<a ");
		if (index >= 0) {
			int hrefIndex = lowerHTML.indexOf(" href=\"", index);
			if (hrefIndex == -1)
				return null;
			// 7 is the length of ` href="`, so start points at the first character of the URL; it
			// is cut from the original string to keep its case.
			int start = hrefIndex + 7;
			int end = lowerHTML.indexOf("\"", start);
			if (end == -1)
				return null;

			String clickURL = html.substring(start, end);

			end = html.indexOf(">", end);

			int endA = lowerHTML.indexOf("</a>");
			if (endA >= 0) {
				result.html = html.substring(0, index) + html.substring(end + 1, endA) + html.substring(endA + 4);
				result.URL = clickURL;
				return result;
			}
		}
		return null;
	}

	
	public static Spanned prepareHTML(String html) {
		// The ImageGetter fetches each img source synchronously during parsing and sets its bounds
		// to the intrinsic size; any failure yields null for that image.
		return Html.fromHtml(html, new ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d = null;
				try {
					d = Util.getDrawableFromLocation(source);
					d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
				} catch (Exception e) {
					e.printStackTrace();
					d = null;
				}
				return d;
			}
		}, null);
	}

	public static View createViewFromHTML(Context context, Spanned spanned, OnClickListener listener, int foregroundColor, int backgroundColor,
			Drawable background) {
		TextView text = new TextView(context);
		text.setText(spanned);
		// LinkMovementMethod makes links inside the spans respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(foregroundColor);
		text.setBackgroundColor(backgroundColor);
		if (background != null)
			text.setBackgroundDrawable(background);
		if (listener != null)
			text.setOnClickListener(listener);
		return text;
	}
	
	

	/** Creates a view result that knows how to retrieve images. */
	public static ViewResult createViewResultFromHTML(final Context context, String contents, final Drawable ninepatch, final int foreground, final int background) {
		// Entities "&amp;" are decoded first, then every complete comment is removed; an
		// unterminated "<!--" stops the loop and the rest is kept.
		String s = contents.replaceAll("&amp;", "&");
		for (int idx = s.indexOf("<!--"); idx != -1; idx = s.indexOf("<!--")) {
			int end = s.indexOf("-->", idx);
			if (end == -1)
				break;
			s = s.substring(0, idx) + s.substring(end + 3);
		}
		s = s.trim();
		// Content of one character or less after trimming yields null, meaning no ad.
		if (s.length() > 1) {
			// There is something
			final HTMLAndURL modified = extractLink(s);
			
			OnClickListener listener = null;
			if (modified != null) {
				// The anchor is stripped from the text and its URL opened by the listener, so a
				// tap anywhere on the view follows the link.
				s = modified.html;
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(modified.URL));
						// Needed because the context may not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				};
			}
			final OnClickListener finalListener = listener;
			// Parsed once here, including image fetches, so each createView call reuses the same
			// Spanned.
			final Spanned spanned = prepareHTML(s);
			ViewResult result = new ViewResult() {
				public View createView() {
					final FrameLayout enclosing = new FrameLayout(context);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity=Gravity.CENTER;
					View view = Util.createViewFromHTML(context, spanned, finalListener, foreground, background, ninepatch);
					enclosing.addView(view, params);
					enclosing.setBackgroundColor(background);
					// The enclosing layout is not made clickable; the inner view handles clicks.
					if (false)
						enclosing.setOnClickListener(finalListener);
					enclosing.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					return enclosing;
				}
			};
			return result;
		}
		return null;
	}

}
