/*
 * Drives the places module of sample app 105 through its screens, from the event list into an
 * event's launcher, down a parent place to its children, and into one place's detail and its
 * picture gallery. Each step taps a row or button and takes the screen that follows, so the steps
 * must run in this order. The list captured first is tapped again later, and the location check
 * reruns that first screen from its own Intent.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.PlaceDetail;
import com.melvovio.app.modules.Places;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.Robolectric;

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
		// The gallery's URLs travel as one comma-joined extra with a trailing comma; its two names
		// give the two pager pages checked below.
		assertEquals("place1.png,place2.png,", pictures.getStringExtra("urls"));
		Gallery gallery = (Gallery) open(pictures);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewerpager)).getAdapter().getCount());

		// a parent's only child opens at once, and a place without coordinates shows all the same
		ContentValues cv = new ContentValues();
		cv.putNull("lat");
		DB.update("places", cv, "id", "7321");
		tapRow(list, "Museums");
		// A parent with a single child finishes its own list screen, and the screen after it shows
		// that child's name.
		assertTrue(next().isFinishing());
		assertTrue(texts(next()).contains("MuZEEum"));

		// leaving the list before a fix came stops its location updates
		LocationManager lm = (LocationManager) places.getSystemService(Context.LOCATION_SERVICE);
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		// A fresh Places built from the same Intent is run through its whole life. The listener
		// count must then equal the count taken before, so the screen leaves no location listener
		// of its own registered.
		Robolectric.buildActivity(Places.class, places.getIntent()).setup().pause().stop().destroy();
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
