package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.modules.ArtistDetail;
import com.melvovio.app.modules.AttendeeDetail;
import com.melvovio.app.modules.ExhiBrands;
import com.melvovio.app.modules.ExhiCats;
import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.modules.GroupListNEW;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.SponsorDetail;
import com.melvovio.app.modules.Tickets;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 6, jobs 1 to 7 on app 103's conference event 3031 (stubs/data/directory.json). App 103
 * has two events, so its root is the event list; a screen is reached with the Intent the event's
 * launcher builds for its tile (LauncherUtil.getIntent(launcher, "eventid", "3031")), with
 * App.curEventId set as the event launcher sets it.
 */
public class DirectoryTest extends AppTest {

	/** Starts app 103 and opens the screen of the event's launcher with that id. */
	static Activity tile(String launcherId) throws Exception {
		startApp("103");
		App.curEventId = "3031";
		return open(LauncherUtil.getIntent(DB.getObject("launchers", "id", launcherId), "eventid", "3031"));
	}

	/** The rows a list shows: separators as they are, rows by their text, the map row as "map". */
	static List<String> rows(ListActivity a) throws Exception {
		waitFor(() -> a.getListAdapter() != null);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			out.add(o instanceof TCListObject ? ((TCListObject) o).getText() : o instanceof String ? (String) o : "map");
		}
		return out;
	}

	/** Taps the first row with that text (header rows counted as the list counts them). */
	static void tap(ListActivity a, String text) throws Exception {
		ListView l = a.getListView();
		int headers = l.getHeaderViewsCount();
		int i = rows(a).indexOf(text);
		assertTrue(text, i >= 0);
		l.performItemClick(null, i + headers, 0);
	}

	/** Types into the list's search header (SearchBar) and waits for the list to follow. */
	static void search(ListActivity a, String text) throws Exception {
		ListView l = a.getListView();
		View bar = l.getAdapter().getView(0, null, l);
		((EditText) bar.findViewById(R.id.search_box)).setText(text);
		settle();
	}

	/** The screen's cell (UI.addCell) whose text starts with the given one. */
	static Cell cell(Activity a, String start) {
		ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
		for (int i = 0; i < c.getChildCount(); i++)
			if (c.getChildAt(i) instanceof Cell && ((Cell) c.getChildAt(i)).getText().startsWith(start))
				return (Cell) c.getChildAt(i);
		throw new AssertionError("no cell " + start);
	}

	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void exhibitorsPremiumFirstSearchableOpeningTheirDetail() throws Exception {
		ListActivity a = (ListActivity) tile("6001");
		assertEquals(Arrays.asList("Featured exhibitors", "Delta Dredging", "Coastal Cranes", "A", "Anchor Systems", "B",
				"Beacon Marine", "C", "Coastal Cranes", "D", "Delta Dredging", "E", "Estuary Electronics"), rows(a));
		search(a, "AN");
		assertEquals(Arrays.asList("Coastal Cranes", "Anchor Systems", "Coastal Cranes"), rows(a));
		search(a, "");
		assertEquals(13, rows(a).size());
		tap(a, "Anchor Systems");
		Intent i = started();
		assertEquals(ExhibitorDetail.class.getName(), screen(i));
		assertEquals("6101", i.getStringExtra("id"));
	}

	@Test
	public void categoriesAndBrandsListTheirExhibitors() throws Exception {
		ListActivity cats = (ListActivity) tile("6003");
		assertEquals(ExhiCats.class, cats.getClass());
		assertEquals(Arrays.asList("Navigation", "Port equipment"), rows(cats));
		tap(cats, "Navigation");
		assertEquals(Arrays.asList("Anchor Systems", "Beacon Marine"), rows((ListActivity) next()));

		ListActivity groups = (ListActivity) open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "6002"), "eventid", "3031"));
		assertEquals(GroupListNEW.class, groups.getClass());
		assertEquals(Arrays.asList("N", "Navigation", "P", "Port equipment"), rows(groups));

		// the exhibitor list's search header browses the brands
		ListActivity list = (ListActivity) open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "6001"), "eventid", "3031"));
		View bar = list.getListView().getAdapter().getView(0, null, list.getListView());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.search_cat).getVisibility());
		bar.findViewById(R.id.search_brand).performClick();
		ListActivity brands = (ListActivity) next();
		assertEquals(ExhiBrands.class, brands.getClass());
		assertEquals(Arrays.asList("HarbourPro", "SeaLink"), rows(brands));
		tap(brands, "SeaLink");
		assertEquals(Arrays.asList("Anchor Systems", "Coastal Cranes"), rows((ListActivity) next()));
	}

	@Test
	public void exhibitorDetailShowsItsTextsImagesAndActions() throws Exception {
		tap((ListActivity) tile("6001"), "Anchor Systems");
		Activity a = next();
		List<String> texts = texts(a);
		assertTrue(texts.contains("Anchor Systems"));
		assertTrue(texts.contains("Location: A1"));
		assertTrue(texts.contains("Navigation and anchoring equipment for ships of every size."));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewerpager)).getAdapter().getCount());

		cell(a, "+31 118 410101").performClick();
		assertEquals("tel:+31 118 410101", started().getData().toString());
		cell(a, "info@anchor.example").performClick();
		assertEquals("mailto:info@anchor.example", started().getData().toString());
		cell(a, a.getString(R.string.showwebsite)).performClick();
		assertEquals("http://localhost/pages/partners.html", started().getStringExtra("url"));
		cell(a, a.getString(R.string.add_to_contacts)).performClick();
		assertEquals(Intent.ACTION_INSERT, started().getAction());
		cell(a, "Brochure").performClick();
		assertEquals(Webview.class.getName(), screen(started()));

		cell(a, a.getString(R.string.showfloorplan)).performClick();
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
		assertEquals("Ask about the anchors", DB.getObject("notes", "typeid", "6101").get("text"));
	}

	@Test
	public void attendeesSearchableOpeningTheirDetail() throws Exception {
		ListActivity a = (ListActivity) tile("6004");
		waitFor(() -> a.getListAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Featured", "Bram de Wit", "D", "Bram de Wit", "J", "Anna Jansen", "M", "Claire Martin", "S",
				"David Smith"), rows(a));
		search(a, "jans");
		assertEquals(Arrays.asList("Anna Jansen"), rows(a));
		tap(a, "Anna Jansen");
		Activity d = next();
		assertEquals(AttendeeDetail.class, d.getClass());
		assertTrue(texts(d).containsAll(Arrays.asList("Anna Jansen", "Anchor Systems", "Netherlands", "Engineer")));
		cell(d, "anna@anchor.example").performClick();
		assertEquals("mailto:anna@anchor.example", started().getData().toString());
		cell(d, "+31 118 410102").performClick();
		assertEquals("tel:+31 118 410102", started().getData().toString());
		cell(d, "Twitter").performClick();
		assertEquals("http://localhost/pages/welcome.html", started().getStringExtra("url"));
	}

	@Test
	public void aGroupListsItsSubgroupsAndItems() throws Exception {
		ListActivity a = (ListActivity) tile("6005");
		assertEquals(Arrays.asList("C", "Coming soon", "H", "Highlights"), rows(a));
		tap(a, "Highlights");
		ListActivity items = (ListActivity) next();
		assertEquals(Arrays.asList("map", "A", "Anchor Systems", "C", "Crane rental", "Harbour tour by boat", "New quay opens",
				"Scheldt Shipping"), rows(items));
		tap(items, "Anchor Systems");
		Intent i = started();
		assertEquals(ExhibitorDetail.class.getName(), screen(i));
		assertEquals("6101", i.getStringExtra("id"));
	}

	@Test
	public void artistsAndSponsorsWithTheirDetailsAndLinks() throws Exception {
		ListActivity artists = (ListActivity) tile("6006");
		assertEquals(Arrays.asList("The Harbour Band", "Anna Sea", "Zeeland Choir"), rows(artists));
		tap(artists, "The Harbour Band");
		Activity artist = next();
		assertEquals(ArtistDetail.class, artist.getClass());
		assertTrue(texts(artist).contains("Sea shanties from Vlissingen."));
		cell(artist, "+31 118 410103").performClick();
		assertEquals("tel:+31 118 410103", started().getData().toString());
		cell(artist, "facebook").performClick();
		assertEquals("http://localhost/pages/welcome.html", started().getStringExtra("url"));

		ListActivity sponsors = (ListActivity) open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "6007"), "eventid", "3031"));
		assertEquals(Arrays.asList("GOLD", "North Sea Port", "SILVER", "Scheldt Shipping", "Tugboat Company"), rows(sponsors));
		tap(sponsors, "North Sea Port");
		Activity sponsor = next();
		assertEquals(SponsorDetail.class, sponsor.getClass());
		assertTrue(texts(sponsor).contains("The port of Vlissingen, Terneuzen and Gent."));
		assertEquals(2, ((ViewPager) sponsor.findViewById(R.id.viewerpager)).getAdapter().getCount());
		cell(sponsor, sponsor.getString(R.string.showwebsite)).performClick();
		assertEquals("http://localhost/pages/sponsor.html", started().getStringExtra("url"));

		// a sponsor without a text opens its website instead, and its screen builds nothing more
		tap(sponsors, "Tugboat Company");
		Activity bare = next();
		assertEquals("http://localhost/pages/partners.html", started().getStringExtra("url"));
		assertTrue(bare.isFinishing());
		assertEquals(0, ((ViewGroup) bare.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void ticketsListTheSchedulesAndOpenTheChosenLink() throws Exception {
		startApp("103");
		App.curEventId = "3031";
		ListActivity a = (ListActivity) open(new Intent(App.act, Tickets.class));
		assertEquals(2, rows(a).size());
		assertTrue(texts(a).contains("09:30"));
		a.getListView().performItemClick(null, 1, 0);
		Intent i = started();
		assertEquals(Webview.class.getName(), screen(i));
		assertEquals("http://localhost/pages/access.html", i.getStringExtra("url"));
	}
}
