package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.Map;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

import java.util.Arrays;

/**
 * Issue 7, job 4: the floor plan from its launcher, from an exhibitor's detail and from a group's
 * map row.
 */
public class FloorPlanTest extends AppTest {

	@Test
	public void theFloorPlanWithItsMarkers() throws Exception {
		EventList events = (EventList) tile(startApp("105"), "Events");
		tapRow(events.getListView(), "Vlissingen Summer");
		Activity summer = open(waitStarted());
		final Map plan = (Map) tile(summer, "Floor plan");
		// The plan image is set later, so markers are counted only once it is there.
		waitFor(() -> ((ImageView) plan.findViewById(R.id.floorplan)).getDrawable() != null);
		assertEquals(1, ((ViewGroup) plan.findViewById(R.id.markerscontainer)).getChildCount());

		// a group's exhibitor, from its detail's floor plan cell
		ListActivity trips = list(summer, "Boat trips");
		tapRow(trips.getListView(), "Ferry Line");
		Activity ferry = next();
		tap(ferry, ferry.getString(R.string.showfloorplan) + " Floor plan");
		ViewGroup markers = (ViewGroup) next().findViewById(R.id.markerscontainer);
		assertEquals(2, markers.getChildCount());
		// A marker stands on its point by its bottom centre. Left plus half the width gives 120,
		// and the bottom gives 80.
		assertEquals(120, markers.getChildAt(1).getLeft() + markers.getChildAt(1).getWidth() / 2);
		assertEquals(80, markers.getChildAt(1).getBottom());

		// the group's map row lists its maps; on this one, the markers of its exhibitors there
		trips.getListView().performItemClick(null, trips.getListView().getHeaderViewsCount(), 0);
		ListActivity maps = (ListActivity) next();
		assertEquals(Arrays.asList("Harbour hall", "Harbour office"), rows(maps.getListView()));
		tapRow(maps.getListView(), "Harbour hall");
		Map group = (Map) next();
		markers = (ViewGroup) group.findViewById(R.id.markerscontainer);
		// This map holds three markers, and tapping the third shows its exhibitor's name.
		assertEquals(3, markers.getChildCount());
		markers.getChildAt(2).performClick();
		assertTrue(texts(group).contains("Sea Tours"));
	}
}
