/*
 * Checks the analytics wiring. Launching LeetActivity makes SCMAnalytics start the shared tracker
 * with the manifest's analytics_id and record a page view. An install-referrer broadcast is
 * decoded, kept in preferences and reported as exactly one event on a later start. TRACKER is the
 * one tracker instance shared by all tests, so each test counts its page views or events first and
 * compares only the ones added afterwards.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.appspot.swisscodemonkeys.leet.LeetActivity;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page view at start and the install referrer's one-time event. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Shared across tests and never reset, which is why every assertion below works on a sublist
	 * taken after a recorded size.
	 */
	private static final GoogleAnalyticsTracker TRACKER = GoogleAnalyticsTracker.getInstance();

	private static void launch() {
		Robolectric.buildActivity(LeetActivity.class).setup();
	}

	/** The events that the start after storing this referrer records. */
	private static List<String> eventsForReferrer(String referrer) {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FixedAnalyticsReceiver.REF_KEY, referrer)
				.putBoolean(FixedAnalyticsReceiver.REF_TRACKED_KEY, false).commit();
		int before = TRACKER.getEvents().size();
		SCMAnalytics.needsRestart();
		SCMAnalytics.start(context);
		List<String> events = TRACKER.getEvents();
		return events.subList(before, events.size());
	}

	@Test
	public void startTracksThePageView() throws Exception {
		int before = TRACKER.getPageViews().size();
		launch();
		Context context = RuntimeEnvironment.getApplication();
		// The id comes from the application's manifest meta-data, which is only filled in when
		// GET_META_DATA is requested.
		String id = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("analytics_id");
		assertEquals("UA-0000000-1", id);
		// start passes the manifest id, a dispatch period of 20 and a page view named after the
		// activity to the tracker.
		assertEquals(id, TRACKER.getAccountId());
		assertEquals(20, TRACKER.getDispatchPeriod());
		assertEquals(List.of("/LeetActivity"), TRACKER.getPageViews().subList(before, before + 1));
	}

	@Test
	public void installReferrerIsReportedOnceOnTheNextStart() {
		Context context = RuntimeEnvironment.getApplication();
		// Addressing the broadcast to the app's own package delivers it to the receiver registered
		// in the manifest, and idling the looper lets that delivery run.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dmarket%26utm_campaign%3Dspring%26utm_content%3Dbanner%26rowindex%3D3"));
		shadowOf(Looper.getMainLooper()).idle();
		// The referrer extra arrives URL-encoded, and both the receiver and the preference hold
		// its decoded form.
		String decoded = "utm_source=market&utm_campaign=spring&utm_content=banner&rowindex=3";
		assertEquals(decoded, AnalyticsReceiver.getReferrer());
		assertEquals(decoded, PreferenceManager.getDefaultSharedPreferences(context).getString(FixedAnalyticsReceiver.REF_KEY, null));
		int before = TRACKER.getEvents().size();
		// Launching twice still yields one event "market_install/campaign/content/rowindex", so
		// the first start marks the stored referrer as reported and the second skips it.
		launch();
		launch();
		assertEquals(List.of("market_install/spring/banner/3"), TRACKER.getEvents().subList(before, TRACKER.getEvents().size()));
	}

	@Test
	public void referrerParsingRules() {
		// With no campaign the event uses "none"; with no content it uses the term, or failing
		// that the whole referrer; a missing or non-numeric rowindex gives -1.
		assertEquals(List.of("market_install/none/utm_source=market/-1"), eventsForReferrer("utm_source=market"));
		// utm_term arrives as "red%2Bshoes", and the event holds "red shoes", so the %2B is
		// decoded to + and the + then to a space.
		assertEquals(List.of("market_install/fall/red shoes/-1"),
				eventsForReferrer("utm_campaign=fall&utm_term=red%2Bshoes&rowindex=x"));
		// Content starting with "pname:" replaces the campaign with "packageName", and the stray
		// "odd" with no '=' is ignored; an empty referrer records no event at all.
		assertEquals(List.of("market_install/packageName/pname:com.example/2"),
				eventsForReferrer("utm_campaign=c&utm_content=pname:com.example&rowindex=2&odd"));
		assertEquals(List.of(), eventsForReferrer(""));
	}

	@Test
	public void manifestWithoutAnIdStartsWithAnEmptyOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Removes analytics_id from the package's meta-data, and clears the private static
		// accountId by reflection so that start has to read the manifest again.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData
				.remove("analytics_id");
		Field accountId = SCMAnalytics.class.getDeclaredField("accountId");
		accountId.setAccessible(true);
		accountId.set(null, null);
		SCMAnalytics.needsRestart();
		SCMAnalytics.start(context);
		// After two starts the id is an empty string, not null, so a missing id never reaches the
		// tracker as null.
		SCMAnalytics.start(context);
		assertEquals("", TRACKER.getAccountId());
		// Clears the cached id again, so later tests read the real manifest value.
		accountId.set(null, null);
	}
}
