/*
 * Runs the ad view's animations, each lasting SCMView.ANIMATION_DURATION_MS. applyMoveAnim needs
 * both ads inside the parent, which must be a ViewGroup, and removes the old ad itself once its
 * slide ends.
 */
package vw;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

/** The ad view's animations: the first ad fades in, a later one pushes the old one out. */
public class AnimationHelper {
	private final View parent;

	public AnimationHelper(View parent) {
		this.parent = parent;
	}

	public void applyFadeIn(View view) {
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(SCMView.ANIMATION_DURATION_MS);
		view.startAnimation(fadeIn);
	}

	/** The old ad moves up and out while the new one moves in; the old is removed at the end. */
	public void applyMoveAnim(final View oldView, View newView) {
		// Offsets are fractions of each view's own height: the old ad goes from 0 to one height
		// up, and the new one from one height below to 0, so the two move as one.
		Animation out = slide(0f, -1f);
		out.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// Removed after the draw pass that ends the animation.
				parent.post(new Runnable() {
					public void run() {
						((ViewGroup) parent).removeView(oldView);
					}
				});
			}
		});
		// Both start in the same call with the same duration, so the new ad fills the space just
		// as the old one leaves it.
		oldView.startAnimation(out);
		newView.startAnimation(slide(1f, 0f));
	}

	private static Animation slide(float fromY, float toY) {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		slide.setDuration(SCMView.ANIMATION_DURATION_MS);
		return slide;
	}
}
