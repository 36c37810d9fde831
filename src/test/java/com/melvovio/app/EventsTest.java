package com.melvovio.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.EventTagsList;

import org.junit.Test;

import java.util.Arrays;

/**
 * Issue 7, job 1: the events by date, a tag's events, an event's launchers.
 */
public class EventsTest extends PlacesAppTest {

	@Test
	public void eventsByDateATagsEventsAndAnEventsLaunchers() throws Exception {
		Activity a = startApp("105");
		tile(a, "Events");
		EventList events = (EventList) next();
		assertEquals(Arrays.asList("NOW", "Vlissingen Summer", "Harbour concert", "PERMANENT", "Maritime exhibition",
				"COMING", "Beach cinema", "Sail Vlissingen", "PAST", "Jazz on the quay", "Spring market"),
				rows(events.getListView()));

		tapRow(events.getListView(), "Vlissingen Summer");
		Intent launchers = awaitStarted();
		assertEquals(TCLauncherV2.class.getName(), launchers.getComponent().getClassName());
		assertEquals("7100", launchers.getStringExtra("eventid"));

		EventTagsList tags = (EventTagsList) openLauncher("7011", "eventid", "7100");
		assertEquals(Arrays.asList("ALL", "Film", "Music"), rows(tags.getListView()));
		tapRow(tags.getListView(), "Music");
		EventList music = (EventList) next();
		assertEquals(Arrays.asList("NOW", "Harbour concert", "PAST", "Jazz on the quay"), rows(music.getListView()));
	}
}
