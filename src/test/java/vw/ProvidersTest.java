/*
 * Builds ad providers from JSON configs through ViewProvider.getFromJSON, with their endpoints
 * pointed at a local AdServer. It turns each SCMView.ViewResult into a view and checks the text
 * shown and the query arguments the server received. It also checks the intents a tap starts and
 * the IP, gender and age that ViewProvider keeps in static state. Each test gets a fresh server
 * and a plain activity, and tearDown stops the server and clears the proxy properties the Deck
 * test sets, since system properties outlive a test. Configs use single quotes, which org.json
 * accepts, and "BASE" in them is replaced by the server's base URL.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.BrowserDetect;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The SCM, Custom, Deck and Multi providers against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersTest {
	private AdServer server;
	private Activity activity;
	private AppProperties props;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The properties read from the activity's preferences supply the id that providers send,
		// either as it is or hashed per provider.
		props = AppProperties.getFromPreferences(activity);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private ViewProvider provider(String json) throws Exception {
		return ViewProvider.getFromJSON(activity, new JSONObject(json.replace("BASE", server.base())));
	}

	private View adView(String json) throws Exception {
		// getNewView gives null when no ad could be made, and adView passes that null on.
		SCMView.ViewResult result = provider(json).getNewView(props);
		return result == null ? null : result.createView();
	}

	/** The first child of the ad's enclosing frame. */
	private static View inner(View ad) {
		// Each ad view is a frame whose first child is the text or image view that holds the ad
		// itself.
		return ((ViewGroup) ad).getChildAt(0);
	}

	private static String text(View ad) {
		return ((TextView) inner(ad)).getText().toString();
	}

	private Map<String, String> lastQuery(String path) throws Exception {
		java.util.List<URI> requests = server.requests(path);
		// requests lists the oldest first, so the last entry is the request the ad just made.
		return AdServer.query(requests.get(requests.size() - 1));
	}

	private static final String SCM = "{'type':'SCM','endpoint':'BASE/scm'}";

	@Test
	public void scmTextAdClicksThroughPingsAndKeepsWhatComesBack() throws Exception {
		// These fields shape the next /scm answer: the ad text, its click URL, a ping URL, the
		// demographics and a settings object.
		server.content = "Shoes for less";
		server.url = "http://shop.example/shoes";
		server.pingUrl = server.base() + "/ping?ad=7";
		server.gender = true;
		server.age = "25";
		server.scmset = "{\"refresh\":5}";
		long touched = AdConfig.getLastConfigTouch();
		// The sleep makes the touch time recorded when the answer's settings are saved strictly
		// later than the value taken just before.
		Thread.sleep(5);
		View ad = adView(SCM);
		assertEquals("Shoes for less", text(ad));

		Map<String, String> args = lastQuery("/scm");
		assertEquals("leet", args.get("src"));
		assertEquals(BrowserDetect.getDetector(activity).getAgent(), args.get("ua"));
		assertEquals(props.newIdAsString(), args.get("id"));
		// The "ip" in the answer is the address the request came from, and ViewProvider keeps it
		// together with the answer's gender and age.
		assertEquals("127.0.0.1", ViewProvider.getIp());
		assertEquals(Boolean.TRUE, ViewProvider.getGender());
		assertEquals("25", ViewProvider.getAge());
		assertEquals("{\"refresh\":5}", PreferenceManager.getDefaultSharedPreferences(activity).getString("scmset", null));
		assertTrue(AdConfig.getLastConfigTouch() > touched);

		ad.performClick();
		Intent click = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals("http://shop.example/shoes", click.getDataString());
		// The ping arrives asynchronously after the click, so the test polls for up to five
		// seconds, 50 steps of 100 ms.
		for (int i = 0; i < 50 && server.requests("/ping").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("7", AdServer.query(server.requests("/ping").get(0)).get("ad"));

		// From a context that is no activity the ad opens in a task of its own.
		Application app = activity.getApplication();
		ViewProvider.getFromJSON(app, new JSONObject(SCM.replace("BASE", server.base()))).getNewView(props).createView().performClick();
		assertEquals("http://shop.example/shoes", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void scmHtmlImageEmailAndEmptyAds() throws Exception {
		server.kind = "html";
		server.content = "<b>Big</b> sale";
		// For an html ad the tags are stripped, so "<b>Big</b> sale" shows as "Big sale".
		assertEquals("Big sale", text(adView(SCM)));

		server.kind = "img";
		ImageView image = (ImageView) inner(adView(SCM));
		// The img answer points at /img.png, and the bitmap built from it is 64 pixels wide, the
		// width of the server's image.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		server.kind = "email";
		server.url = "ads@shop.example";
		adView(SCM).performClick();
		// An email ad starts a chooser that wraps an ACTION_SEND intent with the ad's url as the
		// only recipient.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ads@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// An empty body from the server makes getNewView return null.
		server.empty = true;
		assertNull(adView(SCM));
	}

	@Test
	public void customFillsItsPlaceholdersAndLinksTheAd() throws Exception {
		// Presets the static IP and demographics; with setDemo(false, "30") the request carries
		// age 30 and sex "female".
		ViewProvider.setIp("127.0.0.1");
		ViewProvider.setDemo(false, "30");
		server.content = "Custom ad";
		server.url = "http://custom.example/go";
		// The endpoint's %(ip)s, %(id)s and %(ua)s are filled in, and the 'a' and 'g' entries name
		// the query arguments used for age and gender.
		String custom = "{'type':'Custom','endpoint':'BASE/custom?ip=%(ip)s&id=%(id)s&ua=%(ua)s','a':'age','g':'sex'}";
		View ad = adView(custom);
		assertEquals("Custom ad", text(ad).trim());
		Map<String, String> args = lastQuery("/custom");
		assertEquals("127.0.0.1", args.get("ip"));
		// The id sent is the decimal hashCode of the properties id with "custom" appended, not the
		// raw id.
		assertEquals(Integer.toString((props.newIdAsString() + "custom").hashCode()), args.get("id"));
		assertEquals(BrowserDetect.getDetector(activity).getAgent(), args.get("ua"));
		assertEquals("30", args.get("age"));
		assertEquals("female", args.get("sex"));
		// The link is on the inner view, so the tap goes there rather than to the frame.
		inner(ad).performClick();
		assertEquals("http://custom.example/go", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no IP known, an endpoint that needs one is not asked.
		ViewProvider.setIp(null);
		assertNull(adView(custom));
		// The request count is still 1, so nothing was sent once the IP was cleared.
		assertEquals(1, server.requests("/custom").size());
	}

	@Test
	public void deckReachesItsAdUrlThroughTheProxySetting() throws Exception {
		// The proxy properties route plain HTTP through the local server, so the request for the
		// Deck host reaches it and gets the default HTML ad.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		ViewProvider.setIp("127.0.0.1");
		server.content = "Deck ad";
		View ad = adView("{'type':'Deck','id':'asid9','ninepatch':'BASE/ninepatch.png'}");
		assertEquals("Deck ad", text(ad).trim());
		// Requests sent through a proxy carry the full URL, which is why the host of the recorded
		// URI is the Deck host.
		URI request = server.requests("/getAd.php5").get(0);
		assertEquals("ads.dt.mydas.mobi", request.getHost());
		Map<String, String> args = AdServer.query(request);
		assertEquals("asid9", args.get("asid"));
		// auid is the hashCode of the properties id with "decktrade" appended, and uip is the IP
		// preset above.
		assertEquals(Integer.toString((props.newIdAsString() + "decktrade").hashCode()), args.get("auid"));
		assertEquals(BrowserDetect.getDetector(activity).getAgent(), args.get("ua"));
		assertEquals("127.0.0.1", args.get("uip"));
		assertEquals("live", args.get("mode"));
	}

	@Test
	public void multiPicksByWeightAndFallsBack() throws Exception {
		server.content = "From SCM";
		// 'pw' holds one weight per entry of 'pconf'; the weights 1,0 always pick the SCM entry
		// and 0,1 always pick the Custom one.
		String multi = "{'type':'Multi','pw':[W],'pconf':[" + SCM + ",{'type':'Custom','endpoint':'BASE/custom'}]}";
		assertEquals("From SCM", text(adView(multi.replace("W", "1,0"))));
		assertFalse(server.requests("/scm").isEmpty());
		// The Custom endpoint gets the server's HTML answer, which shows the same content, hence
		// the trim and the single /custom request.
		assertEquals("From SCM", text(adView(multi.replace("W", "0,1"))).trim());
		assertEquals(1, server.requests("/custom").size());
		server.empty = true;
		// With SCM answering empty, Multi falls back to the other provider despite its zero
		// weight, and /custom is asked a second time.
		assertEquals("From SCM", text(adView(multi.replace("W", "1,0"))).trim());
		assertEquals(2, server.requests("/custom").size());
	}

	/**
	 * Records the foreground colour it is handed, to show that getFromJSON parses "fg" and passes
	 * it to setPreferredColors.
	 */
	static class OwnProvider extends ViewProvider {
		int foreground;

		OwnProvider(android.content.Context context) {
			super(context);
		}

		@Override
		public SCMView.ViewResult getNewView(AppProperties props) {
			return null;
		}

		@Override
		public void setPreferredColors(int fg, int bg) {
			foreground = fg;
		}

		@Override
		public boolean needsIP() {
			return false;
		}
	}

	@Test
	public void badConfigShowsNothingAndOwnTypesAreCreated() throws Exception {
		// A missing type, an unknown type, a Deck config with only an id, and an unparseable
		// colour each give a ShowNothingProvider instead of an exception.
		assertTrue(provider("{}") instanceof ViewProvider.ShowNothingProvider);
		assertTrue(provider("{'type':'Nope'}") instanceof ViewProvider.ShowNothingProvider);
		assertTrue(provider("{'type':'Deck','id':'x'}") instanceof ViewProvider.ShowNothingProvider);
		assertTrue(provider("{'type':'SCM','fg':'blurple','bg':'#000000'}") instanceof ViewProvider.ShowNothingProvider);
		// addFactory makes getFromJSON build the registered provider for type "Own".
		ViewProvider.addFactory("Own", new ViewProvider.ViewProviderFactory() {
			public ViewProvider create(android.content.Context context) {
				return new OwnProvider(context);
			}
		});
		ViewProvider own = provider("{'type':'Own','fg':'#ff0000','bg':'#000000'}");
		// "#ff0000" is parsed to an ARGB value with full alpha, 0xffff0000.
		assertEquals(0xffff0000, ((OwnProvider) own).foreground);
	}

	@Test
	public void extractLinkRules() {
		// The href is found whatever the case of the tag, the anchor tags are removed with their
		// inner text kept, and the URL comes back alongside the HTML.
		Util.HTMLAndURL link = Util.extractLink("<p>Go <A HREF=\"http://x.example/a\">here</a> now</p>");
		assertEquals("<p>Go here now</p>", link.html);
		assertEquals("http://x.example/a", link.URL);
		// An anchor without href, an anchor that is never closed, or text without an anchor all
		// give null.
		assertNull(Util.extractLink("<a name=\"x\">here</a>"));
		assertNull(Util.extractLink("<a href=\"http://x.example/a\">here"));
		assertNull(Util.extractLink("plain"));
		// HTML holding only whitespace and a comment makes no view at all.
		assertNull(Util.createViewResultFromHTML(null, " <!-- only a comment --> ", null, 0, 0));

		// Tapped from a context that is no activity, the link opens in a task of its own; one that nothing opens is dropped.
		Application app = activity.getApplication();
		View ad = inner(Util.createViewResultFromHTML(app, "<a href=\"http://x.example/a\">go</a>", null, 0, 0).createView());
		ad.performClick();
		assertEquals("http://x.example/a", shadowOf(app).getNextStartedActivity().getDataString());
		// With activity checking on, Robolectric throws when no activity resolves an intent; the
		// second tap must pass anyway, so the link swallows that failure.
		shadowOf(app).checkActivities(true);
		ad.performClick();
	}
}
