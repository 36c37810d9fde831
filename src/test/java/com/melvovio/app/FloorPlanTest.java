package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvovio.app.modules.Map;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

/**
 * Issue 7, job 4: the floor plan from its launcher, from an exhibitor's detail and from a group's
 * map row.
 */
public class FloorPlanTest extends PlacesAppTest {

	@Test
	public void theFloorPlanWithItsMarkers() throws Exception {
		startApp("105");
		final Map plan = (Map) openLauncher("7013", "eventid", "7100");
		waitFor(() -> ((ImageView) plan.findViewById(R.id.floorplan)).getDrawable() != null);
		assertEquals(1, ((ViewGroup) plan.findViewById(R.id.markerscontainer)).getChildCount());

		// as ExhibitorDetail's floor plan cell starts it
		TCObject ferry = DB.getObject("exhibitors", "id", "7601");
		Map exhibitor = (Map) open(new Intent(plan, Map.class).putExtra("x", ferry.get("x1")).putExtra("y", ferry.get("y1"))
				.putExtra("title", ferry.get("name")).putExtra("id", ferry.get("mapid")).putExtra("type", "id"));
		ViewGroup markers = (ViewGroup) exhibitor.findViewById(R.id.markerscontainer);
		assertEquals(2, markers.getChildCount());
		assertEquals(120, markers.getChildAt(1).getLeft() + markers.getChildAt(1).getWidth() / 2);
		assertEquals(80, markers.getChildAt(1).getBottom());

		// as GroupListNEW's map row starts it: the group's exhibitors on this map
		Map group = (Map) open(new Intent(plan, Map.class).putExtra("parentid", "7650").putExtra("title", "Boat trips")
				.putExtra("id", "7500").putExtra("type", "id"));
		markers = (ViewGroup) group.findViewById(R.id.markerscontainer);
		assertEquals(3, markers.getChildCount());
		markers.getChildAt(2).performClick();
		assertTrue(texts(group).contains("Sea Tours"));
	}
}
