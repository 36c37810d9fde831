package com.melvovio.app;

import static com.melvovio.app.DirectoryTest.rows;
import static com.melvovio.app.DirectoryTest.screen;
import static com.melvovio.app.DirectoryTest.search;
import static com.melvovio.app.DirectoryTest.tap;
import static com.melvovio.app.DirectoryTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;

import com.melvovio.app.modules.CatalogDetail;
import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.MapList;
import com.melvovio.app.modules.NewsDetail;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.modules.SponsorDetail;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/**
 * Issue 6: the rules the directory jobs rest on: premium rows, the search header, and where a
 * group's rows lead.
 */
public class DirectoryRulesTest extends AppTest {

	static TCListObject row(ListActivity a, String text) throws Exception {
		return (TCListObject) a.getListAdapter().getItem(rows(a).indexOf(text));
	}

	@Test
	public void onlyAnExhibitorsOwnPremiumRowMakesItPremium() throws Exception {
		startApp("103");
		App.curEventId = "3031";
		// an attendee's premium row with the id of an exhibitor
		ContentValues cv = new ContentValues();
		cv.put("eventid", "3031");
		cv.put("tablename", "attendees");
		cv.put("tableId", "6101");
		cv.put("ispremium", "1");
		cv.put("extraline", "Keynote speaker");
		DB.write("premium", cv);
		ListActivity a = (ListActivity) open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "6001"), "eventid", "3031"));
		assertFalse(row(a, "Anchor Systems").ispremium);
		assertNull(row(a, "Anchor Systems").getSub2());
		assertTrue(row(a, "Delta Dredging").ispremium);
		assertEquals("Platinum partner", row(a, "Delta Dredging").getSub2());
	}

	@Test
	public void theSearchHeaderFiltersTheListAsItIsOrderedNow() throws Exception {
		ListActivity a = (ListActivity) tile("6004");
		waitFor(() -> a.getListAdapter().getCount() > 0);
		// ordered by company from the filter menu
		a.onContextItemSelected(new RoboMenuItem(1));
		waitFor(() -> rows(a).contains("Anchor Systems"));
		assertEquals(Arrays.asList("Featured", "Bram de Wit", "Anchor Systems", "Anna Jansen", "Beacon Marine", "David Smith",
				"Delta Dredging", "Claire Martin", "Port of Zeeland", "Bram de Wit"), rows(a));
		search(a, "BRAM");
		assertEquals(Arrays.asList("Bram de Wit", "Bram de Wit"), rows(a));
		search(a, "");
		assertEquals(10, rows(a).size());
		assertEquals("Anchor Systems", rows(a).get(2));
	}

	@Test
	public void aGroupsRowsOpenTheirItemsAndMaps() throws Exception {
		ListActivity guide = (ListActivity) tile("6005");
		tap(guide, "Coming soon");
		assertNull(started());
		tap(guide, "Highlights");
		ListActivity items = (ListActivity) next();
		String[][] routes = { { "Anchor Systems", ExhibitorDetail.class.getName(), "6101" },
				{ "Harbour tour by boat", SessionDetail.class.getName(), "6851" },
				{ "New quay opens", NewsDetail.class.getName(), "6861" },
				{ "Crane rental", CatalogDetail.class.getName(), "6801" },
				{ "Scheldt Shipping", SponsorDetail.class.getName(), "6702" } };
		for (String[] r : routes) {
			tap(items, r[0]);
			Intent i = started();
			assertEquals(r[0], r[1], screen(i));
			assertEquals(r[2], i.getStringExtra("id"));
		}
		// its exhibitors stand on one map
		tap(items, "map");
		Intent map = started();
		assertEquals(Map.class.getName(), screen(map));
		assertEquals("6901", map.getStringExtra("id"));
		assertEquals("6411", map.getStringExtra("parentid"));

		// these on two
		ListActivity cats = (ListActivity) open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "6002"), "eventid", "3031"));
		tap(cats, "Port equipment");
		ListActivity port = (ListActivity) next();
		tap(port, "map");
		ListActivity maps = (ListActivity) next();
		assertEquals(MapList.class, maps.getClass());
		assertEquals(Arrays.asList("Hall 1", "Hall 2"), rows(maps));
		tap(maps, "Hall 2");
		map = started();
		assertEquals(Map.class.getName(), screen(map));
		assertEquals("6902", map.getStringExtra("id"));
		assertEquals("6403", map.getStringExtra("parentid"));
	}

	@Test
	public void aCatalogModuleListsTheItemsOfItsType() throws Exception {
		ListActivity a = (ListActivity) tile("6008");
		assertEquals(Arrays.asList("Crane rental", "Pilot service"), rows(a));
		tap(a, "Pilot service");
		Intent i = started();
		assertEquals(CatalogDetail.class.getName(), screen(i));
		assertEquals("6802", i.getStringExtra("id"));
	}
}
