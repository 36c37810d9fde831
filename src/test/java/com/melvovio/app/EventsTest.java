/*
 * Walks app 105's events. The Events tile lists events under NOW, PERMANENT, COMING and PAST
 * headers. Tapping one starts TCLauncherV2 with its eventid, and that launcher's Programme tile
 * lists tags, with ALL first.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.EventTagsList;

import org.junit.Test;

import java.util.Arrays;

/**
 * Issue 7, job 1: the events by date, an event's launchers, a tag's events.
 */
public class EventsTest extends AppTest {

	@Test
	public void eventsByDateAnEventsLaunchersAndATagsEvents() throws Exception {
		EventList events = (EventList) tile(startApp("105"), "Events");
		assertEquals(Arrays.asList("NOW", "Vlissingen Summer", "Harbour concert", "PERMANENT", "Maritime exhibition",
				"COMING", "Beach cinema", "Sail Vlissingen", "PAST", "Jazz on the quay", "Spring market"),
				rows(events.getListView()));

		tapRow(events.getListView(), "Vlissingen Summer");
		// The row tap only starts an Intent; open turns it into the launcher screen.
		Activity launcher = open(waitStarted());
		assertEquals(TCLauncherV2.class, launcher.getClass());
		assertEquals("7100", launcher.getIntent().getStringExtra("eventid"));

		EventTagsList tags = (EventTagsList) tile(launcher, "Programme");
		assertEquals(Arrays.asList("ALL", "Film", "Music"), rows(tags.getListView()));
		tapRow(tags.getListView(), "Music");
		EventList music = (EventList) next();
		// Only Music's events remain, and headers with none of them, such as PERMANENT and COMING,
		// are left out.
		assertEquals(Arrays.asList("NOW", "Harbour concert", "PAST", "Jazz on the quay"), rows(music.getListView()));
	}
}
