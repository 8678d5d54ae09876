package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for AdMob's banner view (the AdMob SDK is served by no registry): a plain placeholder
 * reading "Ad". No ad is fetched.
 */
public class AdView extends FrameLayout {
	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Real AdMob AdView fetches and shows banner ads; here only a fixed placeholder is added.
		addView(placeholder(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Dark text on a yellow bar, 50dip high. */
	static TextView placeholder(Context context) {
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xff000000);
		text.setBackgroundColor(0xffffd21e);
		text.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return text;
	}
}
