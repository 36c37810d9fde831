package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.PlaceDetail;
import com.melvovio.app.modules.Places;
import com.melvovio.tcanalytics.R;

import org.junit.Test;

import java.util.Arrays;

/**
 * Issue 7, job 3: the places of an event, a parent's children, a place's detail and its pictures.
 */
public class PlacesTest extends AppTest {

	@Test
	public void placesOpenTheirChildrenADetailAndItsPictures() throws Exception {
		EventList events = (EventList) tile(startApp("105"), "Events");
		tapRow(events.getListView(), "Vlissingen Summer");
		Places places = (Places) tile(open(waitStarted()), "Places");
		ListView list = (ListView) places.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Beaches", "Boulevard", "Museums"), rows(list));

		tapRow(list, "Beaches");
		Places beaches = (Places) next();
		ListView children = (ListView) beaches.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Bad beach", "Nolle beach"), rows(children));

		tapRow(children, "Nolle beach");
		PlaceDetail detail = (PlaceDetail) next();
		assertTrue(texts(detail).containsAll(Arrays.asList("Nolle beach", "Nolledijk, Vlissingen", "A quiet beach west of the town.")));
		tap(detail, "More pictures");
		Intent pictures = started();
		assertEquals("place1.png,place2.png,", pictures.getStringExtra("urls"));
		Gallery gallery = (Gallery) open(pictures);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewerpager)).getAdapter().getCount());
	}
}
