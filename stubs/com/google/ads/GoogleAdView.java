package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google's AdSense ad view (the SDK is served by no registry): a plain placeholder
 * reading "Ad" that keeps the spec it was asked to show. No ad is fetched.
 */
public class GoogleAdView extends FrameLayout {
	private AdSenseSpec spec;

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xffffffff);
		text.setBackgroundColor(0xff3060c0);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void showAds(AdSenseSpec spec) {
		// Only keeps the spec; the real view requests and displays ads for it.
		this.spec = spec;
	}

	public AdSenseSpec getSpec() {
		return spec;
	}
}
