/*
 * Puts an SCMView into a real activity, with the provider JSON in the "scmpconf" preference and
 * the refresh seconds in "scmset". It drives the main looper by hand to watch ads come from the
 * local AdServer, animate in and be replaced on refresh. SCMView keeps its provider and its last
 * ad time in static fields, so setUp resets them by reflection before each test. The "gAds" and
 * "admobAds" preferences make the constructor add a GoogleAdView or an AdView directly, which the
 * last tests check along with selectRandomN.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import adserver.AdServer;

import cmn.AdConfig;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SCMView in an activity: ads from its configured provider, refresh, animation, AdSense and AdMob modes. */
@RunWith(RobolectricTestRunner.class)
public class SCMViewTest {
	private AdServer server;
	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// As at a fresh start of the app: no provider loaded and no recent ad to reuse.
		setStatic("provider", null);
		setStatic("lastAdTime", 0L);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets a private static field of SCMView; the null target works because the field is static.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = SCMView.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * commit writes both keys synchronously, so a view created right after reads them; refresh is
	 * written as a JSON number of seconds.
	 */
	private void configure(String providerJson, int refreshS) {
		prefs.edit().putString("scmpconf", providerJson.replace("BASE", server.base()))
				.putString("scmset", "{\"refresh\":" + refreshS + "}").commit();
	}

	/**
	 * The view is attached first and then switched from GONE to VISIBLE, the change that starts it
	 * loading an ad.
	 */
	private SCMView shownView() {
		SCMView view = new SCMView(activity);
		activity.setContentView(view);
		view.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * Runs the main looper's tasks one by one until the view holds a child other than the given
	 * one (at most 8 s), so that its animation has only just started.
	 */
	private static View awaitNewAd(SCMView view, View old) throws InterruptedException {
		// When the looper is idle, it sleeps 1 ms so the background fetch can post its result;
		// otherwise it runs exactly one task and checks right away, before later tasks can end the
		// animation. At most 8000 rounds bound the wait to about 8 s.
		for (int i = 0; i < 8000; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(1);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// The incoming ad is added after the one it replaces, so the last child is the one to
			// compare with the old ad.
			View last = view.getChildCount() == 0 ? null : view.getChildAt(view.getChildCount() - 1);
			if (last != null && last != old) {
				return last;
			}
		}
		throw new AssertionError("no new ad");
	}

	/**
	 * Gives background work about half a second, in ten idle-and-sleep rounds, to post anything,
	 * without waiting for a particular result.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static String text(View ad) {
		return ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString();
	}

	@Test
	public void showsAnAdFromTheConfiguredServer() throws Exception {
		server.content = "Fresh ad from the stand-in server";
		prefs.edit().putString("scmpconf", "{\"type\":\"SCM\",\"endpoint\":\"" + server.base() + "/scm\"}")
				.putString("scmset", "{\"refresh\":1}").commit();
		SCMView view = new SCMView(activity);
		activity.setContentView(view);
		view.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		View ad = awaitNewAd(view, null);
		System.out.println("SCMView shows: " + text(ad));

		assertEquals("Fresh ad from the stand-in server", text(ad));
		// The first ad fades in with an AlphaAnimation lasting ANIMATION_DURATION_MS, after a
		// single request to the server.
		assertTrue(ad.getAnimation() instanceof AlphaAnimation);
		assertEquals(SCMView.ANIMATION_DURATION_MS, ad.getAnimation().getDuration());
		assertEquals(1, server.requests("/scm").size());

		// The timer, started with the window focus, brings the next ad in once a second has passed.
		view.onWindowFocusChanged(true);
		View next = awaitNewAd(view, ad);
		assertTrue(ad.getAnimation() instanceof TranslateAnimation);
		assertTrue(next.getAnimation() instanceof TranslateAnimation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SCMView.ANIMATION_DURATION_MS * 2));
		assertEquals(1, view.getChildCount());
		assertSame(next, view.getChildAt(0));

		// Once the view is detached and hidden, it removes its ads.
		activity.setContentView(new View(activity));
		view.setVisibility(View.GONE);
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void badConfigShowsNothing() throws Exception {
		// JSON that does not parse leaves the view empty, with no exception, even after time for
		// background work.
		prefs.edit().putString("scmpconf", "{broken").putString("scmset", "{\"refresh\":1}").commit();
		SCMView view = shownView();
		settle();
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void touchedConfigIsReloaded() throws Exception {
		configure("{'type':'SCM','endpoint':'BASE/scm'}", 0);
		awaitNewAd(shownView(), null);
		// Changing the preference alone is not enough: the second view still asks /scm, because
		// the provider loaded first is kept in the static field.
		configure("{'type':'Custom','endpoint':'BASE/custom'}", 0);
		// Clearing lastAdTime makes each new view fetch an ad instead of reusing the recent one.
		setStatic("lastAdTime", 0L);
		awaitNewAd(shownView(), null);
		assertEquals(2, server.requests("/scm").size());
		assertTrue(server.requests("/custom").isEmpty());

		// After touchConfig, the next view reloads the config and asks /custom; the sleep puts
		// that load at least a few milliseconds after the touch.
		AdConfig.touchConfig();
		Thread.sleep(5);
		setStatic("lastAdTime", 0L);
		awaitNewAd(shownView(), null);
		assertEquals(1, server.requests("/custom").size());
	}

	@Test
	public void adSenseConfigSetsUpTheGoogleAdView() {
		// The gAds JSON fills the AdSense spec: 'rot':'2' picks two distinct keywords from 'kw',
		// and 'expand':'top' becomes ExpandDirection.TOP.
		prefs.edit().putString("gAds", "{'clientid':'ca-app-1','company':'SCM','appname':'Cool Texter','channel':'ch',"
				+ "'type':'TEXT','kw':'red,green,blue','rot':'2','expand':'top'}").commit();
		SCMView view = new SCMView(activity);
		// The constructor adds the GoogleAdView right away, so no looper work is needed before
		// reading it.
		AdSenseSpec spec = ((GoogleAdView) view.getChildAt(0)).getSpec();
		assertEquals("ca-app-1", spec.getClientId());
		assertEquals("SCM", spec.getCompanyName());
		assertEquals("Cool Texter", spec.getAppName());
		assertEquals("ch", spec.getChannel());
		assertEquals(AdSenseSpec.AdType.TEXT, spec.getAdType());
		assertEquals(AdSenseSpec.ExpandDirection.TOP, spec.getExpandDirection());
		List<String> keywords = Arrays.asList(spec.getKeywords().split(","));
		assertEquals(2, new HashSet<String>(keywords).size());
		assertTrue(Arrays.asList("red", "green", "blue").containsAll(keywords));
	}

	@Test
	public void adMobConfigSetsUpTheAdViewAndDisabledCountsAsAbsent() {
		// A gAds value of "disabled" counts as no AdSense config, so the AdMob config is used, and
		// its publisher id is set globally on AdManager.
		prefs.edit().putString("gAds", "disabled").putString("admobAds", "{'pub':'a14pub','bg':'#ff112233'}").commit();
		SCMView view = new SCMView(activity);
		AdView ad = (AdView) view.getChildAt(0);
		assertEquals("a14pub", AdManager.getPublisherId());
		// The bg string is parsed as ARGB and becomes the ad view's background colour.
		assertEquals(0xff112233, ((ColorDrawable) ad.getBackground()).getColor());
	}

	@Test
	public void selectRandomNPicksDistinctKeywords() {
		// The choice is random, so the test repeats 20 times that three picks from four give three
		// distinct items from the list.
		for (int i = 0; i < 20; i++) {
			Set<String> picked = new HashSet<String>(Arrays.asList(SCMView.selectRandomN("a,b,c,d", 3).split(",")));
			assertEquals(3, picked.size());
			assertTrue(Arrays.asList("a", "b", "c", "d").containsAll(picked));
		}
		// Asking for more items than the list holds returns each item once.
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")),
				new HashSet<String>(Arrays.asList(SCMView.selectRandomN("a,b", 5).split(","))));
		assertFalse(SCMView.selectRandomN("x", 1).isEmpty());
	}
}
