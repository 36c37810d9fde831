/*
 * Checks four rules the directory lists of app 103's conference follow. A premium row marks only
 * the table and id it names. The search header filters the list in whatever order it has now. An
 * attendee with an empty surname gets no letter separator. A group's rows and map row lead to the
 * matching detail or map screens. Rows are read and driven through DirectoryTest's static items,
 * search and tapMap, so separators appear as plain strings and the map row as "map". Any DB write
 * that sets up a case comes before the list is opened, so the list reads it.
 */
package com.melvovio.app;

import static com.melvovio.app.DirectoryTest.items;
import static com.melvovio.app.DirectoryTest.search;
import static com.melvovio.app.DirectoryTest.tapMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;

import com.melvovio.app.modules.CatalogDetail;
import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.MapList;
import com.melvovio.app.modules.NewsDetail;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.modules.SponsorDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/**
 * Issue 6: the rules the directory jobs rest on: premium rows, the search header, and where a
 * group's rows lead.
 */
public class DirectoryRulesTest extends AppTest {

	/**
	 * Finds the adapter object behind the first row with this text. items indexes the same adapter
	 * that getItem reads, so the positions line up. With a duplicate such as "Bram de Wit",
	 * indexOf picks the first occurrence.
	 */
	static TCListObject item(ListActivity a, String text) throws Exception {
		return (TCListObject) a.getListAdapter().getItem(items(a).indexOf(text));
	}

	@Test
	public void onlyAnExhibitorsOwnPremiumRowMakesItPremium() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		// an attendee's premium row with the id of an exhibitor
		ContentValues cv = new ContentValues();
		cv.put("eventid", "3031");
		cv.put("tablename", "attendees");
		cv.put("tableId", "6101");
		cv.put("ispremium", "1");
		cv.put("extraline", "Keynote speaker");
		// 6101 is Anchor Systems' exhibitor id, the id ExhibitorDetail opens with in the other
		// tests, so only the table name sets this row apart.
		DB.write("premium", cv);
		ListActivity a = list(conference, "Exhibitors");
		assertFalse(item(a, "Anchor Systems").ispremium);
		assertNull(item(a, "Anchor Systems").getSub2());
		// Delta Dredging's own premium row both flags it and supplies its extra line as the row's
		// second subline.
		assertTrue(item(a, "Delta Dredging").ispremium);
		assertEquals("Platinum partner", item(a, "Delta Dredging").getSub2());
	}

	@Test
	public void theSearchHeaderFiltersTheListAsItIsOrderedNow() throws Exception {
		final ListActivity a = list(launcherOf("103", "Maritime Tech Conference"), "Attendees");
		waitFor(() -> a.getListAdapter().getCount() > 0);
		// ordered by company from the filter menu
		a.onContextItemSelected(new RoboMenuItem(1));
		// Anchor Systems is not a row in the default order, so its arrival shows that the company
		// order is in place.
		waitFor(() -> items(a).contains("Anchor Systems"));
		assertEquals(Arrays.asList("Featured", "Bram de Wit", "Anchor Systems", "Anna Jansen", "Beacon Marine", "David Smith",
				"Delta Dredging", "Claire Martin", "Port of Zeeland", "Bram de Wit"), items(a));
		search(a, "BRAM");
		assertEquals(Arrays.asList("Bram de Wit", "Bram de Wit"), items(a));
		search(a, "");
		assertEquals(10, items(a).size());
		// Index 2 is still "Anchor Systems" and not the "D" the default order has there, so
		// clearing the search keeps the company order.
		assertEquals("Anchor Systems", items(a).get(2));
	}

	@Test
	public void anAttendeeWithoutANameIsListedWithoutALetter() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ContentValues cv = new ContentValues();
		cv.put("id", "6399");
		cv.put("eventid", "3031");
		cv.put("firstname", "Piet");
		cv.put("name", "");
		DB.write("attendees", cv);
		final ListActivity a = list(conference, "Attendees");
		waitFor(() -> a.getListAdapter().getCount() > 0);
		// The first name, a space and the empty surname give "Piet ". The row comes straight after
		// the featured block and before "D", with no letter of its own.
		assertEquals(Arrays.asList("Featured", "Bram de Wit", "Piet ", "D", "Bram de Wit"), items(a).subList(0, 5));
	}

	@Test
	public void aGroupsRowsOpenTheirItemsAndMaps() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ListActivity guide = list(conference, "Harbour guide");
		tapRow(guide.getListView(), "Coming soon");
		// The "Coming soon" row starts no screen, while "Highlights" opens its item list.
		assertNull(started());
		tapRow(guide.getListView(), "Highlights");
		ListActivity items = (ListActivity) next();
		// Called for its wait only: the item list's adapter must exist before any row is tapped.
		items(items);
		// Each route holds the row text, the detail screen it must open and the id that screen
		// gets.
		Object[][] routes = { { "Anchor Systems", ExhibitorDetail.class, "6101" }, { "Opening keynote", SessionDetail.class, "4201" },
				{ "New quay opens", NewsDetail.class, "6861" }, { "Crane rental", CatalogDetail.class, "6801" },
				{ "Scheldt Shipping", SponsorDetail.class, "6702" } };
		for (Object[] r : routes) {
			tapRow(items.getListView(), (String) r[0]);
			opened((Class<?>) r[1], (String) r[2]);
		}
		// its exhibitors stand on one map
		tapMap(items);
		assertEquals("6411", opened(Map.class, "6901").getStringExtra("parentid"));

		// these on two
		ListActivity cats = list(conference, "Exhibitor groups");
		tapRow(cats.getListView(), "Port equipment");
		ListActivity port = (ListActivity) next();
		tapMap(port);
		ListActivity maps = (ListActivity) next();
		assertEquals(MapList.class, maps.getClass());
		assertEquals(Arrays.asList("Hall 1", "Hall 2"), items(maps));
		tapRow(maps.getListView(), "Hall 2");
		assertEquals("6403", opened(Map.class, "6902").getStringExtra("parentid"));
	}

	@Test
	public void aCatalogModuleListsTheItemsOfItsType() throws Exception {
		ListActivity a = list(launcherOf("103", "Maritime Tech Conference"), "Products");
		assertEquals(Arrays.asList("Crane rental", "Pilot service"), items(a));
		tapRow(a.getListView(), "Pilot service");
		opened(CatalogDetail.class, "6802");
	}
}
