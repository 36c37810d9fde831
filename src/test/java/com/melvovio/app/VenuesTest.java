/*
 * Robolectric tests that drive the venue screens of app "105" through their views. The first test
 * filters the venue list with the tag dialog and switches to the map, where it reads the markers
 * back by snippet and taps one. It then simulates a GPS fix and sorts the list by distance. The
 * second test builds VenueList directly with a "tag" extra and checks the location listener count
 * after the activity is destroyed. The third test opens an event from the combined
 * venues-and-events list. markers and tap cast every overlay of the ClusteredMapView to
 * ItemizedOverlay, so any other overlay type on the map makes them throw ClassCastException.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.Overlay;
import com.melvovio.app.modules.InfoEvent;
import com.melvovio.app.modules.InfoVenue;
import com.melvovio.app.modules.VenueList;
import com.melvovio.app.modules.VenuesEventsTabs;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.views.ClusteredMapView;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 7, job 2: the venues with their tags, narrowed by a tag, on the map, and by distance.
 */
public class VenuesTest extends AppTest {

	@Test
	public void venuesTagsMapAndDistances() throws Exception {
		// The cast to VenueList fails if the "Venues" tile opens any other activity.
		final VenueList venues = (VenueList) tile(startApp("105"), "Venues");
		final ListView list = (ListView) venues.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Beach Pavilion", "Harbour Museum", "Old Lighthouse", "Sea Cafe"), rows(list));
		assertTrue(texts(venues).containsAll(Arrays.asList("Beach", "Food", "Culture")));

		venues.findViewById(R.id.searchbtn).performClick();
		venues.findViewById(R.id.search_cat).performClick();
		// The tag list is read from the latest dialog, so no other dialog may open between the
		// click and this line.
		ListView tags = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(Arrays.asList("All", "Beach", "Culture", "Film", "Food", "Music"), rows(tags));
		tapRow(tags, "Food");
		settle();
		assertEquals(Arrays.asList("Beach Pavilion", "Sea Cafe"), rows(list));
		venues.findViewById(R.id.search_cat).performClick();
		// Going back to "All" makes the map below get all four venues, not just the two Food ones.
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "All");

		tap(venues, "Map");
		// Child 1 of the switcher is the map; child 0 holds the list.
		assertEquals(1, ((ViewSwitcher) venues.findViewById(R.id.switcher)).getDisplayedChild());
		final ClusteredMapView map = (ClusteredMapView) venues.findViewById(R.id.mapview);
		// Markers can appear after the switch, so the test polls before it reads the full marker
		// list.
		waitFor(() -> markers(map).contains("Harbour Museum"));
		// Four venues give three markers: two single ones, named, and one cluster whose snippet is
		// its count, "2", which holds the two venues not named.
		assertEquals(Arrays.asList("Harbour Museum", "Old Lighthouse", "2"), markers(map));
		tap(map, "Harbour Museum");
		assertTrue(texts(venues).contains("Harbour Museum"));
		// A tap on the header of the tapped venue opens InfoVenue for that venue's id, 7204.
		venues.findViewById(R.id.maphead).performClick();
		opened(InfoVenue.class, "7204");

		tap(venues, "List");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.4380);
		here.setLongitude(3.5960);
		shadowOf((LocationManager) venues.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor(() -> venues.findViewById(R.id.showexhibitors).getVisibility() == View.VISIBLE);
		// Row index 3 is the fourth row; waiting until its distance text is filled in means the
		// fix has reached the list adapter.
		waitFor(() -> !((TCListObject) list.getAdapter().getItem(3)).getSub3().equals(""));
		venues.findViewById(R.id.showexhibitors).performClick();
		// After the sort, Old Lighthouse comes first at 0.0km and Harbour Museum second at 1.5km,
		// from the fix at 51.4380, 3.5960.
		assertEquals("Old Lighthouse", rows(list).get(0));
		assertEquals("Harbour Museum", rows(list).get(1));
		settle();
		assertTrue(texts(venues).containsAll(Arrays.asList("0.0km", "1.5km")));
	}

	@Test
	public void aTagsVenuesFilterByThatTagAndLetGoOfLocation() throws Exception {
		Activity launcher = startApp("105");
		LocationManager lm = (LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE);
		// The baseline is taken before VenueList exists, so listeners the launcher left behind
		// don't upset the comparison below.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<VenueList> c = Robolectric.buildActivity(VenueList.class,
				new Intent(launcher, VenueList.class).putExtra("tag", "Food")).setup();
		VenueList venues = c.get();
		ListView list = (ListView) venues.findViewById(android.R.id.list);
		// The "tag" extra filters the list as soon as setup() has run, with no dialog involved.
		assertEquals(Arrays.asList("Beach Pavilion", "Sea Cafe"), rows(list));
		venues.findViewById(R.id.searchbtn).performClick();
		venues.findViewById(R.id.search_cat).performClick();
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Food");
		settle();
		assertEquals(Arrays.asList("Beach Pavilion", "Sea Cafe"), rows(list));

		// leaving before a fix came stops its location updates
		c.pause().stop().destroy();
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void venuesWithEventsListTheEventsThatOpenAsInEventList() throws Exception {
		VenuesEventsTabs tabs = (VenuesEventsTabs) tile(startApp("105"), "Venues and events");
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		// The rows mix venues (Beach Pavilion, Old Lighthouse) and events (Maritime exhibition,
		// Sail Vlissingen) in one list.
		assertTrue(rows(list).containsAll(Arrays.asList("Beach Pavilion", "Old Lighthouse", "Maritime exhibition", "Sail Vlissingen")));
		tapRow(list, "Sail Vlissingen");
		Intent info = waitStarted();
		assertEquals(InfoEvent.class.getName(), info.getComponent().getClassName());
		// The event row opens InfoEvent with its id passed in the "eventid" extra.
		assertEquals("7130", info.getStringExtra("eventid"));
	}

	/** The map's markers by name (a cluster by its count). */
	static List<String> markers(ClusteredMapView map) {
		// Markers come in overlay order, then item order within each overlay, so the order
		// asserted in the map test depends on both.
		List<String> out = new ArrayList<String>();
		for (Overlay o : map.getOverlays())
			for (int i = 0; i < ((ItemizedOverlay<?>) o).size(); i++)
				out.add(((ItemizedOverlay<?>) o).getItem(i).getSnippet());
		return out;
	}

	static void tap(ClusteredMapView map, String name) {
		// Every item on every overlay whose snippet matches is tapped; a name with no match taps
		// nothing, and a null snippet throws NullPointerException.
		for (Overlay o : map.getOverlays())
			for (int i = 0; i < ((ItemizedOverlay<?>) o).size(); i++)
				if (((ItemizedOverlay<?>) o).getItem(i).getSnippet().equals(name))
					((ItemizedOverlay<?>) o).tapItem(i);
	}
}
