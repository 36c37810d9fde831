/*
 * Robolectric tests that start the app per app id and check which root activity opens and which
 * texts it shows, then tap tiles and check the module activity and its "url" extra. State is
 * shared through the stub server's data, the DB and App's static fields. The order matters: a test
 * starts the app first so the rows are stored, then changes rows with DB.update or DB.write or
 * sets App.curVenueId or App.typeid, and only then opens or asks for the screen that should
 * reflect the change.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.modules.Form;
import com.melvovio.app.modules.VenueAppTabs;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.tcanalytics.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 3, jobs 1 and 2: each app type opens its root screen with its own rows, the list and grid
 * launchers open a module; then the rules: getLauncher's choice, the event list's sections.
 */
public class RootScreensTest extends AppTest {

	/**
	 * Reads the target class of an explicit Intent; an Intent without a component would throw
	 * here.
	 */
	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void eachTypeOpensItsRootWithItsRows() throws Exception {
		// Each row holds an app id, the exact activity class its start must show, and one text
		// that must appear; for example ids 107 and 108 both land on TCLauncherRestoTabs but with
		// different venue names.
		Object[][] roots = { { "101", VenueAppTabs.class, "Harbour Venue" }, { "102", TCLauncherList.class, "Tickets" },
				{ "103", TCEventList.class, "Port Logistics Day" }, { "104", TCLauncher.class, "Meeting rooms" },
				{ "105", TCLauncher.class, "Museums" }, { "107", TCLauncherRestoTabs.class, "Strandpaviljoen Zuid" },
				{ "108", TCLauncherRestoTabs.class, "Bistro Terras" }, { "110", TCLauncher.class, "Site map" } };
		for (Object[] r : roots) {
			Activity a = startApp((String) r[0]);
			assertEquals(r[1], a.getClass());
			// The message starts with the app id so a failing row names itself.
			assertTrue(r[0] + " shows " + r[2], texts(a).contains(r[2]));
		}
	}

	@Test
	public void anEventOpensItsLauncherWhoseTilesOpenModules() throws Exception {
		// The assertions expect the event's launcher to be a TCLauncherV2 whose Intent carries
		// event id 3031.
		Activity launcher = launcherOf("103", "Maritime Tech Conference");
		assertEquals(TCLauncherV2.class, launcher.getClass());
		assertEquals("3031", launcher.getIntent().getStringExtra("eventid"));
		// two ads rotate in a shown container
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.adcontainer).getVisibility());
		// the launcher with only a mobile url has its tile, on the last page, with its icon
		Activity web = tile(launcher, "Live stream");
		assertEquals(Webview.class, web.getClass());
		assertEquals("http://localhost/pages/access.html", web.getIntent().getStringExtra("url"));
		assertNotNull(icon(launcher, "Live stream").getDrawable());
	}

	/** The icon of the launcher's tile with that title (on the page in view). */
	static ImageView icon(Activity launcher, String title) {
		// Finds the view showing the title in the whole window, then looks for R.id.icon inside
		// that view's parent, so title and icon must be siblings in a tile; an unknown title makes
		// find return null and this line throw.
		return (ImageView) ((View) find(launcher.getWindow().getDecorView(), title).getParent()).findViewById(R.id.icon);
	}

	@Test
	public void aVenueOfTheRestoListOpensItsLauncher() throws Exception {
		Activity a = launcherOf("108", "Bistro Terras");
		// The resto list's venue "Bistro Terras" is expected to pass venue id 3082 to its
		// launcher.
		assertEquals("3082", a.getIntent().getStringExtra("venueid"));
		assertTrue(texts(a).contains("Opening hours"));
	}

	@Test
	public void theListLauncherOpensAModuleFromARow() throws Exception {
		Activity a = startApp("102");
		// The list launcher shows both the settings button and the ad container.
		assertEquals(View.VISIBLE, a.findViewById(R.id.settings).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adcontainer).getVisibility());
		Activity web = tile(a, "Tickets");
		assertEquals(Webview.class, web.getClass());
		assertEquals("http://localhost/pages/faq.html", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void theVenueGridLaunchersOpenATile() throws Exception {
		// Opens TCLauncherResto directly with venue id 3071, using app 107's screen only as the
		// Context.
		Activity resto = open(new Intent(startApp("107"), TCLauncherResto.class).putExtra("id", "3071"));
		// module 15 is left out of its pages
		assertNull(find(resto.getWindow().getDecorView(), "Groups"));
		assertEquals("http://localhost/pages/food.html", tile(resto, "Menu").getIntent().getStringExtra("url"));
		assertNotNull(icon(resto, "Menu").getDrawable());

		Activity venue = open(new Intent(startApp("108"), TCLauncherVenue.class));
		Activity form = tile(venue, "Reserve a table");
		assertEquals(Form.class, form.getClass());
		// Form receives the page address with a cordova query parameter appended to it.
		assertEquals("http://localhost/pages/contact.html?cordova=2__2__0", form.getIntent().getStringExtra("url"));

		// the type 1 grid of ten launchers, the last with only a mobile url, on two pages, with own icons
		JSONArray launchers = StubServer.data.getJSONArray("launchers");
		for (int i = 1; i <= 10; i++)
			launchers.put(new JSONObject().put("id", "990" + i).put("venueid", "3011").put("moduletypeid", i < 10 ? "0" : "12")
					.put("title", "Tile " + i).put("icon", "l_events").put("mobileurl", "http://localhost/pages/faq.html")
					.put("order_value", String.valueOf(i)));
		Activity tabs = startApp("101");
		// Tile 10 has module type 12 and only a mobile url, yet it must open Webview.
		assertEquals(Webview.class, tile(tabs, "Tile 10").getClass());
		// getCreatedFromResId proves the drawable was built from the named resource l_events, not
		// from a default.
		assertEquals(R.drawable.l_events, shadowOf(icon(tabs, "Tile 10").getDrawable()).getCreatedFromResId());
	}

	/** Gives the launchers with those ids those icons (id, icon, id, icon ...). */
	static void icons(String... idIcon) {
		// Reads the arguments in pairs; an odd count throws on idIcon[i + 1]. For example
		// icons("3", https, "4", "nosuchicon") updates launcher 3 and launcher 4.
		for (int i = 0; i < idIcon.length; i += 2) {
			ContentValues cv = new ContentValues();
			cv.put("icon", idIcon[i + 1]);
			DB.update("launchers", cv, "id", idIcon[i]);
		}
	}

	@Test
	public void tilesTakeSecureIconAddressesAndKeepTheAppIconForUnknownNames() throws Exception {
		String https = "https://localhost/img/l_info.png";
		// The app is started first so the launcher rows exist; the icons are then changed and the
		// same Intent is opened again so the new screen reads the updated rows.
		Activity root = startApp(null);
		icons("3", https, "4", "nosuchicon");
		Activity a = open(root.getIntent());
		// An https icon is kept as the ImageView's tag, while the unknown name "nosuchicon" on
		// Parking still leaves a drawable.
		assertEquals(https, icon(a, "Route").getTag());
		assertNotNull(icon(a, "Parking").getDrawable());

		// The same check is repeated on the event launcher (rows 3222 and 3223) and on the venue
		// launcher (rows 3252 and 9001).
		Activity event = launcherOf("103", "Maritime Tech Conference");
		icons("3222", https, "3223", "nosuchicon");
		a = open(event.getIntent());
		assertEquals(https, icon(a, "Route").getTag());
		assertNotNull(icon(a, "Parking").getDrawable());

		root = startApp("108");
		icons("3252", "nosuchicon", "9001", https);
		a = open(new Intent(root, TCLauncherVenue.class));
		assertNotNull(icon(a, "Reserve a table").getDrawable());
		assertEquals(https, icon(a, "Menu").getTag());
	}

	/** Adds a launcher to the launcher's scope while it is paused, and returns its ads after it resumes. */
	static ViewGroup adsAfterARefill(Class<? extends Activity> launcher, Intent i, String type, String id) {
		// setup() runs create, start and resume, and the new row is written only while the screen
		// is paused, so the refill happens in the resume that follows.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher, i).setup();
		c.pause();
		ContentValues cv = new ContentValues();
		// The column named by type, "appid" or "eventid", ties the new launcher to that app or
		// event.
		cv.put(type, id);
		cv.put("moduletypeid", "0");
		cv.put("title", "Added");
		cv.put("url", "http://localhost/pages/faq.html");
		DB.write("launchers", cv);
		c.resume();
		return (ViewGroup) c.get().findViewById(R.id.adcontainer);
	}

	@Test
	public void aRefillShowsEachAdOnce() throws Exception {
		// app 1: one fixed ad
		ViewGroup ads = adsAfterARefill(TCLauncher.class, startApp(null).getIntent(), "appid", "1");
		// One child after the refill means the resume did not add the fixed ad a second time.
		assertEquals(1, ads.getChildCount());
		// event 3031: two ads rotate, the first in view
		ads = adsAfterARefill(TCLauncherV2.class, launcherOf("103", "Maritime Tech Conference").getIntent(), "eventid", "3031");
		assertEquals(2, ads.getChildCount());
		// After the refill, only the first of the two rotating ads is visible and the second is
		// GONE.
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
		assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
	}

	@Test
	@Config(qualifiers = "h280dp")
	public void aScreenTooShortForOneRowShowsOneRow() throws Exception {
		// Under the h280dp qualifier the screen is 280dp high, and the first row must still show.
		assertTrue(texts(startApp(null)).contains("Route"));
		assertTrue(texts(launcherOf("103", "Maritime Tech Conference")).contains("Route"));
	}

	@Test
	public void theVenueLauncherShowsItsSponsorsAndOpensItsOnlyLauncher() throws Exception {
		Activity root = startApp("102");
		// The venue is set in App.curVenueId before the activity is built; the Intent carries no
		// venue extra.
		App.curVenueId = "3021";
		ActivityController<TCLauncherVenue> c = Robolectric.buildActivity(TCLauncherVenue.class,
				new Intent(root, TCLauncherVenue.class)).setup();
		final ImageView sponsor = (ImageView) c.get().findViewById(R.id.sponsor);
		// Polls until the sponsor image has been set.
		waitFor(() -> sponsor.getDrawable() != null);
		// leaving the screen stops its ad timers
		c.pause().stop().destroy();
		// timers is private, so it is read by reflection after destroy; two timers exist and
		// neither may still be running.
		Field f = TCLauncherVenue.class.getDeclaredField("timers");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<CountDownTimer> timers = (List<CountDownTimer>) f.get(c.get());
		assertEquals(2, timers.size());
		for (CountDownTimer t : timers)
			assertFalse(shadowOf(t).hasStarted());

		// a venue whose only launcher opens no module: the screen closes
		root = startApp("108");
		ContentValues cv = new ContentValues();
		cv.put("moduletypeid", "28");
		// Giving launcher 3253 module type 28 leaves venue 3082 with one launcher that opens no
		// module, so the screen must be finishing right after it opens.
		DB.update("launchers", cv, "id", "3253");
		App.curVenueId = "3082";
		assertTrue(open(new Intent(root, TCLauncherVenue.class)).isFinishing());
	}

	@Test
	public void getLauncherFollowsTheTypeAndTheLauncherview() throws Exception {
		startApp("110");
		ContentValues cv = new ContentValues();
		cv.put("launcherview", "list");
		// The "launcherview" of app 110 is set to "list" after startApp has stored the app row.
		DB.update("app", cv, "id", "110");
		for (String type : new String[] { "2", "3", "4", "5", "10" }) {
			App.typeid = type;
			Intent i = LauncherUtil.getLauncher();
			assertEquals(type, TCLauncherList.class.getName(), cls(i));
			// The default true means the extra must be set to false explicitly for every listed
			// type.
			assertFalse(i.getBooleanExtra("homebutton", true));
		}
		// one event: its launcher, with its name as the title
		App.typeid = "3";
		// For type 3 the same list Intent also carries the single event's id 3101 and its name as
		// the title.
		assertEquals("3101", LauncherUtil.getLauncher().getStringExtra("eventid"));
		assertEquals("Boulevard Festival", LauncherUtil.getLauncher().getStringExtra("title"));
		App.typeid = "6";
		// Type 6 gets no launcher Intent at all.
		assertNull(LauncherUtil.getLauncher());
	}

	@Test
	public void theEventListSplitsNowPermanentFutureAndPast() throws Exception {
		ListView lv = (ListView) startApp("103").findViewById(android.R.id.list);
		String[][] sections = { { "Maritime Tech Conference", "NOW" }, { "Maritime Museum Expo", "PERMANENT" },
				{ "Port Logistics Day", "COMING" }, { "Harbour Safety Seminar", "PAST" } };
		for (String[] s : sections) {
			// Walks up from the event's row to the nearest String item, which is its section
			// header; a row with no header above it would drive i below zero and throw.
			int i = row(lv, s[0]);
			while (!(lv.getAdapter().getItem(i) instanceof String))
				i--;
			assertEquals(s[0], s[1], lv.getAdapter().getItem(i));
		}
	}
}
