/*
 * Drives the directory screens of app 103's conference end to end: exhibitors, categories, brands,
 * groups, attendees, artists, sponsors and tickets. Each screen is reached from the event's
 * launcher and checked by its row texts and by the Intents its taps start. The static helpers are
 * shared with DirectoryRulesTest. items flattens a list adapter into strings, search types into
 * the header view at adapter position 0, and logged scans the requests StubServer recorded. Some
 * tests write rows through DB partway through to set up a case, then open a screen that reads
 * them, so the write must come first.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.modules.ArtistDetail;
import com.melvovio.app.modules.AttendeeDetail;
import com.melvovio.app.modules.ExhiBrands;
import com.melvovio.app.modules.ExhiCats;
import com.melvovio.app.modules.ExhiCatsByExhi;
import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.modules.ExhibitorTabs;
import com.melvovio.app.modules.GroupList;
import com.melvovio.app.modules.GroupListNEW;
import com.melvovio.app.modules.GroupSwipe;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.SponsorDetail;
import com.melvovio.app.modules.Tickets;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 6, jobs 1 to 7 on app 103's conference event 3031 (stubs/data/directory.json), each from
 * the app's start: its event list, the event's launcher, a tile.
 */
public class DirectoryTest extends AppTest {

	/**
	 * The rows a list shows (after its search header): separators as they are, rows by their text,
	 * the map row as "map".
	 */
	static List<String> items(ListActivity a) throws Exception {
		// The adapter can still be unset right after the screen opens; waiting here keeps ad
		// non-null below.
		waitFor(() -> a.getListAdapter() != null);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			// A TCListObject gives its text, a String (a separator such as "A" or "GOLD") stays as
			// it is, and any other item counts as the map row.
			out.add(o instanceof TCListObject ? ((TCListObject) o).getText() : o instanceof String ? (String) o : "map");
		}
		return out;
	}

	/** Taps a group's map row (its first row). */
	static void tapMap(ListActivity a) throws Exception {
		// Fails at once if the first adapter item is not the map row, rather than tapping a
		// different row.
		assertEquals("map", items(a).get(0));
		// ListView positions count header views first, so the header count is the position of the
		// adapter's first item. For example, with one search header that position is 1.
		a.getListView().performItemClick(null, a.getListView().getHeaderViewsCount(), 0);
	}

	/** Types into the list's search header (SearchBar) and waits for the list to follow. */
	static void search(ListActivity a, String text) throws Exception {
		ListView l = a.getListView();
		// On a ListView with headers, getAdapter returns the header-wrapping adapter, whose
		// position 0 is the first header. For a header, getView hands back the header view itself,
		// so the text set here reaches the live search box.
		View bar = l.getAdapter().getView(0, null, l);
		((EditText) bar.findViewById(R.id.search_box)).setText(text);
		// Lets the filter run and the list redraw before the caller asserts on it.
		settle();
	}

	static String screen(Intent i) {
		// Only explicit Intents have a component, so this is used only on Intents that name a
		// screen.
		return i.getComponent().getClassName();
	}

	/** Whether the app logged a hit whose path ends so. */
	static boolean logged(String end) {
		// Holds the request list's lock for the whole loop, so writers that lock it too cannot
		// change the list mid-iteration.
		synchronized (StubServer.requests) {
			// String.valueOf turns a missing path into "null", which fails the endsWith test
			// instead of throwing.
			for (StubServer.Request r : StubServer.requests)
				if (r.path.equals("/api/log") && String.valueOf(r.params.get("path")).endsWith(end))
					return true;
		}
		return false;
	}

	@Test
	public void exhibitorsPremiumFirstSearchableOpeningTheirDetail() throws Exception {
		ListActivity a = list(launcherOf("103", "Maritime Tech Conference"), "Exhibitors");
		// Featured exhibitors come first, then lettered groups, so Delta Dredging and Coastal
		// Cranes each appear twice. That gives 13 rows in all.
		assertEquals(Arrays.asList("Featured exhibitors", "Delta Dredging", "Coastal Cranes", "A", "Anchor Systems", "B",
				"Beacon Marine", "C", "Coastal Cranes", "D", "Delta Dredging", "E", "Estuary Electronics"), items(a));
		// The match ignores case and looks inside names. "AN" hits "Anchor" and the "an" in
		// "Cranes" (once in the featured block and once in its letter group). It misses Beacon
		// Marine, Delta Dredging and Estuary Electronics, and every separator drops out.
		search(a, "AN");
		assertEquals(Arrays.asList("Coastal Cranes", "Anchor Systems", "Coastal Cranes"), items(a));
		search(a, "");
		assertEquals(13, items(a).size());
		tapRow(a.getListView(), "Anchor Systems");
		opened(ExhibitorDetail.class, "6101");
	}

	@Test
	public void withoutExtrasTheEventsExhibitorsAndCategoriesShow() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		// Opened from bare Intents with no extras, both screens fall back to the event's
		// categories and exhibitors.
		ListActivity cats = (ListActivity) open(new Intent(conference, ExhiCatsByExhi.class));
		assertEquals(Arrays.asList("Navigation", "Port equipment"), items(cats));
		ListActivity list = (ListActivity) open(new Intent(conference, ExhibitorList.class));
		assertEquals(13, items(list).size());
		// one more exhibitor, without a place on the map
		ContentValues cv = new ContentValues();
		cv.put("id", "6199");
		cv.put("eventid", "3031");
		cv.put("name", "Fender Works");
		// The tabs list counts 6: the five exhibitors plus Fender Works. So an exhibitor without a
		// map place is still listed. Item 0 is already an exhibitor, so this list has no
		// separators.
		DB.write("exhibitors", cv);
		ExhibitorTabs tabs = (ExhibitorTabs) open(new Intent(conference, ExhibitorTabs.class));
		ListAdapter ad = ((ListView) tabs.findViewById(R.id.list)).getAdapter();
		assertEquals(6, ad.getCount());
		assertEquals("Anchor Systems", ((TCListObject) ad.getItem(0)).getText());

		// a key that the screens don't use (volume) is left to the system
		assertFalse(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void categoriesAndBrandsListTheirExhibitors() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ListActivity cats = list(conference, "Categories");
		assertEquals(ExhiCats.class, cats.getClass());
		assertEquals(Arrays.asList("Navigation", "Port equipment"), items(cats));
		tapRow(cats.getListView(), "Navigation");
		assertEquals(Arrays.asList("Anchor Systems", "Beacon Marine"), items((ListActivity) next()));

		ListActivity groups = list(conference, "Exhibitor groups");
		assertEquals(GroupListNEW.class, groups.getClass());
		assertEquals(Arrays.asList("N", "Navigation", "P", "Port equipment"), items(groups));

		// the exhibitor list's search header browses the brands
		ListActivity exhibitors = list(conference, "Exhibitors");
		View bar = exhibitors.getListView().getAdapter().getView(0, null, exhibitors.getListView());
		// The exhibitor search header carries a visible category control beside the brand button
		// used next.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.search_cat).getVisibility());
		bar.findViewById(R.id.search_brand).performClick();
		ListActivity brands = (ListActivity) next();
		assertEquals(ExhiBrands.class, brands.getClass());
		assertEquals(Arrays.asList("HarbourPro", "SeaLink"), items(brands));
		tapRow(brands.getListView(), "SeaLink");
		assertEquals(Arrays.asList("Anchor Systems", "Coastal Cranes"), items((ListActivity) next()));
	}

	@Test
	public void exhibitorDetailShowsItsTextsImagesAndActions() throws Exception {
		tapRow(list(launcherOf("103", "Maritime Tech Conference"), "Exhibitors").getListView(), "Anchor Systems");
		Activity a = next();
		List<String> texts = texts(a);
		assertTrue(texts.contains("Anchor Systems"));
		assertTrue(texts.contains("Location: A1"));
		assertTrue(texts.contains("Navigation and anchoring equipment for ships of every size."));
		// The pager on the detail holds two pages.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewerpager)).getAdapter().getCount());

		tap(a, "+31 118 410101");
		assertEquals("tel:+31 118 410101", started().getData().toString());
		tap(a, "info@anchor.example");
		assertEquals("mailto:info@anchor.example", started().getData().toString());
		tap(a, a.getString(R.string.showwebsite));
		assertEquals("http://localhost/pages/partners.html", started().getStringExtra("url"));
		tap(a, a.getString(R.string.add_to_contacts));
		assertEquals(Intent.ACTION_INSERT, started().getAction());
		tap(a, "Brochure");
		assertEquals(Webview.class.getName(), screen(started()));

		// The floor plan cell's text is the showfloorplan string plus the map's name. Its Intent
		// carries the marker's x and y, the map id 6901 and type "id".
		tap(a, a.getString(R.string.showfloorplan) + " Floor plan");
		Intent map = started();
		assertEquals(Map.class.getName(), screen(map));
		assertEquals("120", map.getStringExtra("x"));
		assertEquals("80", map.getStringExtra("y"));
		assertEquals("6901", map.getStringExtra("id"));
		assertEquals("id", map.getStringExtra("type"));

		// a note, from the title's note button
		a.findViewById(R.id.searchbtn).performClick();
		((EditText) a.findViewById(R.id.message)).setText("Ask about the anchors");
		a.findViewById(R.id.savebtn).performClick();
		// The note is stored in notes against the exhibitor's id 6101 as typeid.
		assertEquals("Ask about the anchors", DB.getObject("notes", "typeid", "6101").get("text"));
	}

	@Test
	public void attendeesSearchableOpeningTheirDetail() throws Exception {
		final ListActivity a = list(launcherOf("103", "Maritime Tech Conference"), "Attendees");
		waitFor(() -> a.getListAdapter().getCount() > 0);
		// The default order groups attendees by the first letter of the surname ("Bram de Wit"
		// under D, Jansen under J), after the featured block.
		assertEquals(Arrays.asList("Featured", "Bram de Wit", "D", "Bram de Wit", "J", "Anna Jansen", "M", "Claire Martin", "S",
				"David Smith"), items(a));
		search(a, "jans");
		assertEquals(Arrays.asList("Anna Jansen"), items(a));
		tapRow(a.getListView(), "Anna Jansen");
		Activity d = next();
		assertEquals(AttendeeDetail.class, d.getClass());
		// Opening the detail logs a hit whose path ends in the attendee's id, 6301. The wait
		// allows for that request to reach the stub server.
		waitFor(() -> logged("/attendees/detail/6301"));
		assertTrue(texts(d).containsAll(Arrays.asList("Anna Jansen", "Anchor Systems", "Netherlands", "Engineer")));
		tap(d, "anna@anchor.example");
		assertEquals("mailto:anna@anchor.example", started().getData().toString());
		tap(d, "+31 118 410102");
		assertEquals("tel:+31 118 410102", started().getData().toString());
		tap(d, "Twitter");
		assertEquals("http://localhost/pages/welcome.html", started().getStringExtra("url"));
	}

	@Test
	public void aGroupListsItsSubgroupsAndItems() throws Exception {
		ListActivity a = list(launcherOf("103", "Maritime Tech Conference"), "Harbour guide");
		assertEquals(Arrays.asList("C", "Coming soon", "H", "Highlights"), items(a));
		tapRow(a.getListView(), "Highlights");
		ListActivity items = (ListActivity) next();
		assertEquals(Arrays.asList("map", "A", "Anchor Systems", "C", "Crane rental", "New quay opens", "Opening keynote",
				"Scheldt Shipping"), items(items));
		tapRow(items.getListView(), "Anchor Systems");
		opened(ExhibitorDetail.class, "6101");

		// GroupSwipe (from its Intent): a group's page opens its subgroups, or the list of them
		Activity swipe = open(new Intent(items, GroupSwipe.class));
		tap(swipe, "Harbour guide");
		Activity sub = next();
		assertEquals(2, ((ViewPager) sub.findViewById(R.id.viewerpager)).getAdapter().getCount());
		assertTrue(texts(sub).contains("Highlights"));
		tap(swipe, "exhibitorcategories");
		// The new screen finishes itself and starts GroupList in its place.
		assertTrue(next().isFinishing());
		assertEquals(GroupList.class.getName(), screen(started()));
		// a group with a catalog group of its name pages its items, and an item's page opens it
		ContentValues cv = new ContentValues();
		cv.put("id", "6950");
		cv.put("name", "Coming soon");
		DB.write("cataloggroups", cv);
		cv = new ContentValues();
		cv.put("cataloggroupid", "6950");
		// Creates a catalog group named like the "Coming soon" group and moves catalog item 6801
		// into it, so that group now has an item to page.
		DB.update("catalog", cv, "id == 6801");
		tap(sub, "Coming soon");
		tap(next(), "Crane rental");
		assertTrue(next().isFinishing());
		Intent item = started();
		assertEquals(Webview.class.getName(), screen(item));
		// The item's page opens Webview on the catalog row's imageurl and finishes itself.
		assertEquals(DB.getObject("catalog", "id", "6801").get("imageurl"), item.getStringExtra("url"));
	}

	@Test
	public void artistsAndSponsorsWithTheirDetailsAndLinks() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ListActivity artists = list(conference, "Artists");
		assertEquals(Arrays.asList("The Harbour Band", "Anna Sea", "Zeeland Choir"), items(artists));
		tapRow(artists.getListView(), "The Harbour Band");
		Activity artist = next();
		assertEquals(ArtistDetail.class, artist.getClass());
		assertTrue(texts(artist).contains("Sea shanties from Vlissingen."));
		tap(artist, "+31 118 410103");
		assertEquals("tel:+31 118 410103", started().getData().toString());
		tap(artist, "facebook");
		assertEquals("http://localhost/pages/welcome.html", started().getStringExtra("url"));

		ListActivity sponsors = list(conference, "Sponsors");
		// Sponsors are grouped under their level headers, GOLD before SILVER.
		assertEquals(Arrays.asList("GOLD", "North Sea Port", "SILVER", "Scheldt Shipping", "Tugboat Company"), items(sponsors));
		tapRow(sponsors.getListView(), "North Sea Port");
		Activity sponsor = next();
		assertEquals(SponsorDetail.class, sponsor.getClass());
		assertTrue(texts(sponsor).contains("The port of Vlissingen, Terneuzen and Gent."));
		assertEquals(2, ((ViewPager) sponsor.findViewById(R.id.viewerpager)).getAdapter().getCount());
		tap(sponsor, sponsor.getString(R.string.showwebsite));
		assertEquals("http://localhost/pages/sponsor.html", started().getStringExtra("url"));

		// a sponsor without a text opens its website instead, and its screen builds nothing more
		tapRow(sponsors.getListView(), "Tugboat Company");
		Activity bare = next();
		assertEquals("http://localhost/pages/partners.html", started().getStringExtra("url"));
		assertTrue(bare.isFinishing());
		// The empty container shows the screen built no views before finishing.
		assertEquals(0, ((ViewGroup) bare.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void ticketsListTheSchedulesAndOpenTheChosenLink() throws Exception {
		// nothing in the app opens Tickets: its Intent, from the event's launcher
		ListActivity a = (ListActivity) open(new Intent(launcherOf("103", "Maritime Tech Conference"), Tickets.class));
		// The two rows are the schedules; the tap at position 1 opens the chosen one's link in
		// Webview.
		assertEquals(2, items(a).size());
		assertTrue(texts(a).contains("09:30"));
		a.getListView().performItemClick(null, 1, 0);
		Intent i = started();
		assertEquals(Webview.class.getName(), screen(i));
		assertEquals("http://localhost/pages/access.html", i.getStringExtra("url"));
	}
}
