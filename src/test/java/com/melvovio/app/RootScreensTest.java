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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.modules.Form;
import com.melvovio.app.modules.VenueAppTabs;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 3, jobs 1 and 2: each app type opens its root screen with its own rows, the list and grid
 * launchers open a module; then the rules: getLauncher's choice, the event list's sections.
 */
public class RootScreensTest extends AppTest {

	/** Waits until the app starts a screen (a thread or a task may do it) and returns its Intent. */
	static Intent waitStarted() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started();
	}

	/** The position of the list item that shows the text. */
	static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (String.valueOf(lv.getAdapter().getItem(i)).equals(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** The launcher tile that shows the text, looked for page by page. */
	static View tile(Activity a, String text) throws Exception {
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewerpager);
		for (int p = 0; p < vp.getAdapter().getCount(); p++) {
			vp.setCurrentItem(p, false);
			settle();
			View t = find(vp, text);
			if (t != null)
				return (View) t.getParent();
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void eachTypeOpensItsRootWithItsRows() throws Exception {
		Object[][] roots = { { "101", VenueAppTabs.class, "Harbour Venue" }, { "102", TCLauncherList.class, "Tickets" },
				{ "103", TCEventList.class, "Port Logistics Day" }, { "104", TCLauncher.class, "Meeting rooms" },
				{ "105", TCLauncher.class, "Museums" }, { "107", TCLauncherRestoTabs.class, "Strandpaviljoen Zuid" },
				{ "108", TCLauncherRestoTabs.class, "Bistro Terras" }, { "110", TCLauncher.class, "Site map" } };
		for (Object[] r : roots) {
			Activity a = startApp((String) r[0]);
			assertEquals(r[1], a.getClass());
			assertTrue(r[0] + " shows " + r[2], texts(a).contains(r[2]));
		}
	}

	@Test
	public void anEventOpensItsLauncherWhoseTilesOpenModules() throws Exception {
		Activity events = startApp("103");
		ListView lv = (ListView) events.findViewById(android.R.id.list);
		lv.performItemClick(null, row(lv, "Maritime Tech Conference"), 0);
		Intent i = waitStarted();
		assertEquals(TCLauncherV2.class.getName(), cls(i));
		assertEquals("3031", i.getStringExtra("eventid"));
		Activity launcher = open(i);
		// two ads rotate in a shown container
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.adcontainer).getVisibility());
		// the launcher with only a mobile url has its tile, on the last page, with its icon
		View live = tile(launcher, "Live stream");
		assertNotNull(((ImageView) live.findViewById(R.id.icon)).getDrawable());
		live.performClick();
		i = started();
		assertEquals(Webview.class.getName(), cls(i));
		assertEquals("http://localhost/pages/access.html", i.getStringExtra("url"));
	}

	@Test
	public void aVenueOfTheRestoListOpensItsLauncher() throws Exception {
		Activity a = startApp("108");
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		lv.performItemClick(null, row(lv, "Bistro Terras"), 0);
		Intent i = waitStarted();
		assertEquals("3082", i.getStringExtra("venueid"));
		assertTrue(texts(open(i)).contains("Opening hours"));
	}

	@Test
	public void theListLauncherOpensAModuleFromARow() throws Exception {
		Activity a = startApp("102");
		assertEquals(View.VISIBLE, a.findViewById(R.id.settings).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adcontainer).getVisibility());
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		lv.performItemClick(null, row(lv, "Tickets"), 0);
		Intent i = started();
		assertEquals(Webview.class.getName(), cls(i));
		assertEquals("http://localhost/pages/faq.html", i.getStringExtra("url"));
	}

	@Test
	public void theVenueGridLaunchersOpenATile() throws Exception {
		Activity restoTabs = startApp("107");
		Activity resto = open(new Intent(restoTabs, TCLauncherResto.class).putExtra("id", "3071"));
		// module 15 is left out of its pages
		assertNull(tile(resto, "Groups"));
		View menu = tile(resto, "Menu");
		assertNotNull(((ImageView) menu.findViewById(R.id.icon)).getDrawable());
		menu.performClick();
		assertEquals("http://localhost/pages/food.html", started().getStringExtra("url"));

		Activity root = startApp("108");
		Activity venue = open(new Intent(root, TCLauncherVenue.class));
		tile(venue, "Reserve a table").performClick();
		Intent i = started();
		assertEquals(Form.class.getName(), cls(i));
		assertEquals("http://localhost/pages/contact.html?cordova=2__2__0", i.getStringExtra("url"));
	}

	@Test
	public void getLauncherFollowsTheTypeAndTheLauncherview() throws Exception {
		startApp("110");
		ContentValues cv = new ContentValues();
		cv.put("launcherview", "list");
		DB.update("app", cv, "id", "110");
		for (String type : new String[] { "2", "3", "4", "5", "10" }) {
			App.typeid = type;
			Intent i = LauncherUtil.getLauncher();
			assertEquals(type, TCLauncherList.class.getName(), cls(i));
			assertFalse(i.getBooleanExtra("homebutton", true));
		}
		// one event: its launcher, with its name as the title
		App.typeid = "3";
		assertEquals("3101", LauncherUtil.getLauncher().getStringExtra("eventid"));
		assertEquals("Boulevard Festival", LauncherUtil.getLauncher().getStringExtra("title"));
		App.typeid = "6";
		assertNull(LauncherUtil.getLauncher());
	}

	@Test
	public void theEventListSplitsNowPermanentFutureAndPast() throws Exception {
		ListView lv = (ListView) startApp("103").findViewById(android.R.id.list);
		String[][] sections = { { "Maritime Tech Conference", "NOW" }, { "Maritime Museum Expo", "PERMANENT" },
				{ "Port Logistics Day", "COMING" }, { "Harbour Safety Seminar", "PAST" } };
		for (String[] s : sections) {
			int i = row(lv, s[0]);
			while (!(lv.getAdapter().getItem(i) instanceof String))
				i--;
			assertEquals(s[0], s[1], lv.getAdapter().getItem(i));
		}
	}
}
