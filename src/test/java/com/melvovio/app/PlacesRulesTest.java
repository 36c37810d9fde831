/*
 * Checks the rules under the place and event screens against sample app 105. The tests cover how
 * EventList sorts events into date sections, how a tag filters them, how VenuesEventsTabs.sort
 * orders entries by distance, and where Map draws a marker for given x and y. Test events are
 * written to the database as JSON under parent 7990, then read back through events, which opens
 * EventList and returns its rows.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.VenuesEventsTabs;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Issue 7, the rules the jobs rest on: the events' date sections, the tag filter, the distance
 * order and a floor-plan marker's position.
 */
public class PlacesRulesTest extends AppTest {

	/**
	 * from and to are Objects: a LocalDate prints as yyyy-MM-dd, the same form as the literal
	 * dates passed for the permanent event.
	 */
	static String eventRow(String id, String name, Object from, Object to) {
		return "{\"id\":\"" + id + "\",\"appid\":\"105\",\"parentid\":\"7990\",\"name\":\"" + name + "\",\"datefrom\":\"" + from
				+ "\",\"dateto\":\"" + to + "\"}";
	}

	static List<String> events(Intent i) throws Exception {
		return rows(((EventList) open(i)).getListView());
	}

	@Test
	public void anEventIsNowFromItsFirstToItsLastDayAndPermanentIsNeverPast() throws Exception {
		startApp("105");
		LocalDate today = LocalDate.now();
		DB.jsonToDB("{\"events\":[" + eventRow("7991", "Ends today", today.minusDays(1), today) + ","
				+ eventRow("7992", "Starts today", today, today.plusDays(1)) + "," + eventRow("7993", "Tomorrow", today.plusDays(1), today.plusDays(1))
				+ "," + eventRow("7994", "Yesterday", today.minusDays(1), today.minusDays(1)) + ","
				+ eventRow("7995", "Always", "1970-01-01", "1970-01-01") + "]}", "parentid == 7990");
		Intent i = new Intent(App.act, EventList.class).putExtra("eventid", "7990");
		// An event ending today is still now, and one starting today already is; one whose dates
		// are both 1970-01-01 is permanent; tomorrow is coming and yesterday past.
		assertEquals(Arrays.asList("NOW", "Ends today", "Starts today", "PERMANENT", "Always", "COMING", "Tomorrow", "PAST", "Yesterday"),
				events(i));
		// The list-past display type drops the PAST section.
		assertFalse(events(i.putExtra("displaytype", "list-past")).contains("PAST"));
	}

	@Test
	public void aTagKeepsItsEventsInAnyCaseAndAllKeepsEveryEvent() throws Exception {
		startApp("105");
		Intent i = new Intent(App.act, EventList.class).putExtra("eventid", "7100");
		assertEquals(Arrays.asList("NOW", "Harbour concert", "COMING", "Beach cinema", "PAST", "Jazz on the quay"),
				events(new Intent(i).putExtra("tag", "all")));
		// With the FILM tag only the coming film is left, and sections without events show no
		// header.
		assertEquals(Arrays.asList("COMING", "Beach cinema"), events(new Intent(i).putExtra("tag", "FILM")));
	}

	@Test
	public void theDistanceOrderIsNumericWithUnknownDistancesLastByName() {
		List<Object> list = new ArrayList<Object>();
		// The fifth argument is the distance text; two rows have none.
		for (String[] row : new String[][] { { "B", "12.3km" }, { "Z", "" }, { "C", "2.5km" }, { "A", "" }, { "D", "0.4km" } })
			list.add(new TCListObject(row[0], row[0], "", "", row[1], "", 0));
		Collections.sort(list, VenuesEventsTabs.sort);
		// Known distances sort by number, 0.4 before 2.5 before 12.3 (as text, 12.3 would come
		// before 2.5); rows without one come last, ordered by name, A before Z.
		assertEquals("[D, C, B, A, Z]", list.toString());
	}

	@Test
	public void aMarkersPointSitsOnItsPositionOfThePlan() throws Exception {
		startApp("105");
		for (String[] xy : new String[][] { { "0", "0" }, { "250.6", "199.4" } }) {
			Map plan = (Map) open(new Intent(App.act, Map.class).putExtra("x", xy[0]).putExtra("y", xy[1]).putExtra("id", "7500")
					.putExtra("type", "id"));
			View marker = ((ViewGroup) plan.findViewById(R.id.markerscontainer)).getChildAt(1);
			// The marker's horizontal centre lands on the rounded x and its bottom edge on the
			// rounded y, so 250.6 and 199.4 put its point at 251 and 199.
			assertEquals(Math.round(Float.parseFloat(xy[0])), marker.getLeft() + marker.getWidth() / 2);
			assertEquals(Math.round(Float.parseFloat(xy[1])), marker.getBottom());
		}
	}
}
