/*
 * Checks the programme screens of two sample apps, a conference and a festival, by opening each
 * screen from the app's start and reading back what its lists, timelines and pagers show. Lists
 * are compared as strings built by listed: a header row appears in brackets and a session row as
 * its item's text, so one expected list checks both order and grouping. The other helpers find the
 * page in view, a session's cell on the timeline, a detail cell, and a private timer read by
 * reflection.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.melvovio.app.modules.FestivalSession;
import com.melvovio.app.modules.FestivalSessionDetail;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.modules.SessionGroupList;
import com.melvovio.app.modules.SessionGroupsList;
import com.melvovio.app.modules.SessionList;
import com.melvovio.app.modules.SessionViewType;
import com.melvovio.app.modules.SessionsPerSeparator;
import com.melvovio.app.modules.SpeakerDetail;
import com.melvovio.app.modules.SpeakerList;
import com.melvovio.app.modules.TimeLine;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.FilterActivity;
import com.melvovio.app.utils.LO;
import com.melvovio.app.views.ObservableScrollView;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Issue 4: the programme (launcher module 10) on the sample conference (app 103, event 3031) and
 * festival (app 110, event 3101), each screen from the app's start: the conference from the app's
 * event list, then its launcher's tile.
 */
public class ProgrammeTest extends AppTest {
	/**
	 * Today and tomorrow as ISO dates (yyyy-MM-dd), the form in which the filter lists its dates
	 * and the festival's stage pages show them. Both are taken once, when the class loads.
	 */
	static final String DAY0 = LocalDate.now().toString(), DAY1 = LocalDate.now().plusDays(1).toString();

	/** The screen of the conference launcher's tile with that title. */
	static Activity conference(String title) throws Exception {
		// Goes through sample app 103's event list into the conference's launcher and returns the
		// screen behind the tile with that title.
		return tile(launcherOf("103", "Maritime Tech Conference"), title);
	}

	/** The rows of a list: its headers in brackets, its sessions by name. */
	static List<String> listed(ListView lv) {
		// Items are read from the adapter rather than from child views, so rows scrolled off
		// screen still count.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// A header is a plain String in the adapter. Any other item is shown by its toString,
			// so the expected session names depend on that method.
			out.add(o instanceof String ? "[" + o + "]" : String.valueOf(o));
		}
		return out;
	}

	static List<String> listed(Activity a) {
		// Only for screens that are a ListActivity; any other screen throws ClassCastException
		// here.
		return listed(((ListActivity) a).getListView());
	}

	// job 1: each displaytype opens its screen with the sessions grouped as it says

	@Test
	public void theProgrammeListsTheSessionsUnderTheirGroupsAfterThePremiumBlock() throws Exception {
		Activity a = conference("Programme");
		assertEquals(SessionsPerSeparator.class, a.getClass());
		// Featured is the premium block, so Future of shipping appears twice, once there and once
		// under Keynotes. That makes ten rows in all, the count the search test expects once its
		// box is cleared.
		assertEquals(Arrays.asList("[Featured]", "Future of shipping", "[Keynotes]", "Opening keynote", "Future of shipping",
				"Closing keynote", "[Workshops]", "Ship design workshop", "Port data workshop", "Sensor lab"), listed(a));
		tapRow(((ListActivity) a).getListView(), "Opening keynote");
		opened(SessionDetail.class, "4201");
	}

	@Test
	public void roomsShowOneLocationsSessionsUnderTheirGroups() throws Exception {
		Activity a = conference("Rooms");
		assertTrue(texts(a).contains("Main Hall"));
		// event 3032's session in a Main Hall of its own is not this event's
		assertEquals(Arrays.asList("[Keynotes]", "Opening keynote", "Future of shipping", "Closing keynote"), listed(a));
	}

	@Test
	public void tracksShowTheFeaturedGroupFirstThenEachGroup() throws Exception {
		Activity a = conference("Tracks");
		assertTrue(texts(a).contains("Featured"));
		// The first track page is the featured group, so its list holds only the premium session
		// and no header.
		assertEquals(Arrays.asList("Future of shipping"), listed(a));
		// a launcher with a tag shows only the groups of that tag
		a = conference("Workshops");
		// After one step on the tagged tile, the Workshops page shows and next is hidden, so
		// Workshops is that launcher's last page.
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Workshops"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void aToZListsTheSessionsByNameUnderTheirGroups() throws Exception {
		Activity a = conference("A-Z");
		// Within each group the names are in alphabetical order, not start-time order as on the
		// Programme screen.
		assertEquals(Arrays.asList("[Keynotes]", "Closing keynote", "Future of shipping", "Opening keynote", "[Workshops]",
				"Port data workshop", "Sensor lab", "Ship design workshop"), listed(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.showsessions).getVisibility());
	}

	@Test
	public void theTimelineShowsARowPerLocationOfTheGroup() throws Exception {
		Activity a = conference("Timeline");
		// The line-up starts with the location's name, then its sessions. The ruler's first and
		// last marks give the span shown, 09:00 to 18:00 for this group.
		assertEquals(Arrays.asList("Main Hall", "Opening keynote", "Future of shipping", "Closing keynote"),
				texts(a.findViewById(R.id.lineupview)));
		List<String> ruler = texts(a.findViewById(R.id.timereference));
		assertEquals("09:00", ruler.get(0));
		assertEquals("18:00", ruler.get(ruler.size() - 1));
	}

	// job 2: search

	@Test
	public void searchNarrowsClearsAndTellsWhenNothingMatches() throws Exception {
		Activity a = conference("Programme");
		a.findViewById(R.id.searchbtn).performClick();
		EditText box = (EditText) a.findViewById(R.id.search_box);
		assertTrue(box.isShown());
		// Each setText narrows the list at once. The empty string restores all ten rows, and a
		// term matching nothing replaces the list with the empty text.
		box.setText("keynote");
		assertEquals(Arrays.asList("[Keynotes]", "Opening keynote", "Closing keynote"), listed(a));
		box.setText("");
		assertEquals(10, listed(a).size());
		box.setText("zzz");
		assertTrue(texts(a).contains("There are no items."));
	}

	@Test
	public void theRoomsSearchNarrowsAndClearingBringsTheRowsBack() throws Exception {
		Activity a = conference("Rooms");
		a.findViewById(R.id.searchbtn).performClick();
		EditText box = (EditText) a.findViewById(R.id.search_box);
		// The rooms search matches part of a name: clos keeps only Closing keynote. Clearing the
		// box restores the room's four rows, one header and three sessions.
		box.setText("clos");
		assertEquals(Arrays.asList("Closing keynote"), listed(a));
		box.setText("");
		assertEquals(4, listed(a).size());
	}

	// job 3: the filter screen

	@Test
	public void tickingADateAndAGroupNarrowsTheProgramme() throws Exception {
		Activity a = conference("Programme");
		a.findViewById(R.id.thirdImgButton).performClick();
		Intent request = started();
		FilterActivity f = (FilterActivity) open(request);
		// The filter lists dates first, then groups: row 0 is today, 1 tomorrow, 2 Keynotes and 3
		// Workshops. Ticking rows 1 and 3 keeps the workshops held tomorrow, which leaves only
		// Sensor lab under its header.
		assertEquals(Arrays.asList(DAY0, DAY1, "Keynotes", "Workshops"), texts(f.getListView()));
		f.getListView().performItemClick(null, 1, 1);
		f.getListView().performItemClick(null, 3, 3);
		f.findViewById(R.id.titlebutton).performClick();
		// receiveResult hands the filter's result to the programme's onActivityResult, matched to
		// the request Intent the programme started.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		assertEquals(Arrays.asList("[Workshops]", "Sensor lab"), listed(a));
	}

	// job 4: prev / next

	@Test
	public void prevAndNextWalkTheRooms() throws Exception {
		Activity a = conference("Rooms");
		// On the first room prev is hidden. Next moves to Room A with its one workshop, and prev
		// returns to Main Hall.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.prev).getVisibility());
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Room A"));
		assertEquals(Arrays.asList("[Workshops]", "Ship design workshop"), listed(a));
		a.findViewById(R.id.prev).performClick();
		assertTrue(texts(a).contains("Main Hall"));
	}

	@Test
	public void prevAndNextWalkTheTracks() throws Exception {
		Activity a = conference("Tracks");
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Keynotes"));
		// Track pages hold no headers; each next shows the following group's sessions in their
		// listed order.
		assertEquals(Arrays.asList("Opening keynote", "Future of shipping", "Closing keynote"), listed(a));
		a.findViewById(R.id.next).performClick();
		assertEquals(Arrays.asList("Ship design workshop", "Port data workshop", "Sensor lab"), listed(a));
		a.findViewById(R.id.prev).performClick();
		assertTrue(texts(a).contains("Keynotes"));
	}

	@Test
	public void nextShowsTheTimelineOfTheNextGroup() throws Exception {
		Activity a = conference("Timeline");
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Workshops"));
		// A group spread over several locations gets a row per location, each name followed by
		// that location's sessions.
		assertEquals(Arrays.asList("Room A", "Ship design workshop", "Room B", "Port data workshop", "Room C", "Sensor lab"),
				texts(a.findViewById(R.id.lineupview)));
	}

	// job 5: the festival's line-up, three tabs

	@Test
	public void theLineUpsThreeTabsShowTheFestival() throws Exception {
		FestivalSession a = (FestivalSession) tile(startApp("110"), "Line-up");
		List<String> timeline = texts(a);
		// The first tab is the festival's timeline by day and stage.
		assertTrue(timeline.containsAll(Arrays.asList("Friday", "Beach Stage", "The Tides", "Tent", "Sea Shanty Choir")));

		TabWidget tabs = ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
		tabs.getChildTabViewAt(1).performClick();
		settle();
		// the stage in view, its right neighbour, the stage's sessions in time order (the next page drawn beside it)
		List<String> stage = texts(a.getLocalActivityManager().getCurrentActivity());
		// On the stage tab each session is a cell of date, newline and start - end, followed by
		// its name, with sessions in time order across both days. subList keeps the first ten
		// texts, those of the page in view, ahead of the neighbouring page drawn beside it.
		assertEquals(Arrays.asList("Beach Stage", "Tent", DAY0 + "\n18:00 - 19:00", "The Tides", DAY0 + "\n20:00 - 21:30",
				"Harbour Lights", DAY1 + "\n14:00 - 15:00", "Dune Drums", DAY1 + "\n21:00 - 22:30", "Lighthouse Band"),
				stage.subList(0, 10));

		tabs.getChildTabViewAt(2).performClick();
		settle();
		ListActivity all = (ListActivity) a.getLocalActivityManager().getCurrentActivity();
		// The third tab lists every session under its day header, each day's names in alphabetical
		// order.
		assertEquals(Arrays.asList("[Friday]", "Harbour Lights", "Sea Shanty Choir", "The Tides", "[Saturday]", "Dune Drums",
				"Lighthouse Band", "North Wind"), listed(all));
		tapRow(all.getListView(), "The Tides");
		// A row of the full list opens FestivalSessionDetail, not the conference's SessionDetail.
		opened(FestivalSessionDetail.class, "4211");
	}

	@Test
	public void leavingTheLineUpEndsItsOwnEventAndStopsItsAdTimers() throws Exception {
		Activity root = startApp("110");
		// An ad for app 110 with a time of 5 is stored before the line-up opens, so the screen has
		// ad timers to stop.
		ContentValues ad = new ContentValues();
		ad.put("appid", "110");
		ad.put("image", "ad1.png");
		ad.put("time", "5");
		DB.write("ad", ad);
		ActivityController<FestivalSession> c = Robolectric.buildActivity(FestivalSession.class,
				tile(root, "Line-up").getIntent()).setup();
		// the next screen is in front before the line-up stops
		open(root.getIntent());
		c.pause().stop().destroy();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// The last entry under that log tag must end the timed event named after the line-up's own
		// class.
		assertEquals("end timed event " + FestivalSession.class.getName(), logs.get(logs.size() - 1).msg);
		// timers is read straight from the screen, so it must stay visible to this package. Every
		// timer must be stopped once the screen is destroyed.
		for (CountDownTimer t : c.get().timers)
			assertFalse(shadowOf(t).hasStarted());
	}

	// job 6: speakers

	@Test
	public void aSpeakersSessionsOpenLimitedToThatSpeaker() throws Exception {
		Activity a = conference("Programme");
		// The button left of the search opens the speaker list. A speaker's detail shows phone,
		// mail and job, with the phone cell's icon taken from the black phone drawable.
		a.findViewById(R.id.toLeftOfSearch).performClick();
		SpeakerList list = (SpeakerList) next();
		assertEquals(Arrays.asList("Anna de Vries", "Pieter Jansen"), listed(list));
		tapRow(list.getListView(), "Anna de Vries");
		SpeakerDetail speaker = (SpeakerDetail) next();
		assertTrue(texts(speaker).containsAll(Arrays.asList("+31 118 123456", "anna@example.org", "Naval architect")));
		ImageView phone = (ImageView) findCell(speaker, "+31 118 123456").findViewById(R.id.icon);
		assertEquals(R.drawable.icon_phone_black, shadowOf(phone.getDrawable()).getCreatedFromResId());
		findCell(speaker, speaker.getString(R.string.showsessions)).performClick();
		// The show-sessions cell opens the same SessionsPerSeparator screen, limited to that
		// speaker. It keeps the featured block and two keynote rows, drops the workshops and hides
		// the speaker button.
		Activity mine = next();
		assertEquals(SessionsPerSeparator.class, mine.getClass());
		assertEquals(Arrays.asList("[Featured]", "Future of shipping", "[Keynotes]", "Opening keynote", "Future of shipping"),
				listed(mine));
		assertEquals(View.GONE, mine.findViewById(R.id.toLeftOfSearch).getVisibility());
	}

	// the rules

	@Test
	public void premiumRowsComeFirstInPremiumColours() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ListView lv = ((ListActivity) tile(conference, "Programme")).getListView();
		// Row 1 is Future of shipping under the Featured header at row 0 and takes the premium
		// background. Row 3 is Opening keynote under Keynotes at row 2 and has no background.
		assertEquals(LO.premiumCellBgColor, ((ColorDrawable) lv.getAdapter().getView(1, null, lv).getBackground()).getColor());
		assertEquals(null, lv.getAdapter().getView(3, null, lv).getBackground());
		// the tracks' featured group
		lv = ((ListActivity) tile(conference, "Tracks")).getListView();
		// Tracks pages have no headers, so row 0 is already the premium session.
		assertEquals(LO.premiumCellBgColor, ((ColorDrawable) lv.getAdapter().getView(0, null, lv).getBackground()).getColor());
	}

	@Test
	public void pagesByLocationAndByDateHoldTheirSessions() throws Exception {
		// nothing in the app opens SessionViewType: its Intent, from the event's launcher
		SessionViewType a = (SessionViewType) open(new Intent(launcherOf("103", "Maritime Tech Conference"), SessionViewType.class));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Context item 1 groups the pages by location and item 2 by date. settle lets the pager
		// redraw before the page in view is read.
		a.onContextItemSelected(new RoboMenuItem(1));
		settle();
		assertTrue(texts(a).contains("Main Hall"));
		assertEquals(Arrays.asList("Opening keynote", "Future of shipping", "Closing keynote"), listed(page(pager)));
		a.onContextItemSelected(new RoboMenuItem(2));
		settle();
		// the day's page is titled with its date
		assertTrue(texts(a).contains(DateFormat.getLongDateFormat(a).format(java.sql.Date.valueOf(DAY0))));
		// Today's page holds today's sessions across groups, the opening keynote and two
		// workshops. Sensor lab falls on the next day.
		assertEquals(Arrays.asList("Opening keynote", "Ship design workshop", "Port data workshop"), listed(page(pager)));
	}

	@Test
	public void theTimelinePlacesSessionsByTheirMinutes() throws Exception {
		Activity a = conference("Timeline");
		a.findViewById(R.id.next).performClick();
		// the ruler starts at 10:00, 10 px a minute; a session of the next day lies 1440 minutes on
		assertEquals(Arrays.asList(300, 900), place(a, "Ship design workshop"));
		assertEquals(Arrays.asList(450, 750), place(a, "Port data workshop"));
		assertEquals(Arrays.asList(16200, 900), place(a, "Sensor lab"));
	}

	@Test
	public void aSessionWithoutAStartTimeIsStillListedByRoomAndByTrack() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		// a session with an end time but no start time
		ContentValues cv = new ContentValues();
		cv.put("starttime", "");
		DB.update("sessions", cv, "id", "4204");
		// Both groupings must still build a readable row for the changed session despite its empty
		// start time.
		for (String title : Arrays.asList("Rooms", "Tracks")) {
			ListView lv = ((ListActivity) tile(conference, title)).getListView();
			assertTrue(texts(lv.getAdapter().getView(row(lv, "Future of shipping"), null, lv)).contains("Future of shipping"));
		}
	}

	@Test
	public void theTracksFeatureOnlyThisEventsPremiumSessions() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		// a featured session of the app's other event
		DB.getQueryFromDb("INSERT INTO premium(id, eventid, tablename, tableId, sortorder, title) VALUES('4303', '3032', 'session', '4231', '1', 'Spotlight')");
		assertEquals(Arrays.asList("Future of shipping"), listed(tile(conference, "Tracks")));
	}

	@Test
	public void anotherGroupingsPagesStartAtTheFirst() throws Exception {
		SessionViewType a = (SessionViewType) open(new Intent(launcherOf("103", "Maritime Tech Conference"), SessionViewType.class));
		// The default grouping is left on its second page. Had that index carried over to location
		// paging, next would land past Room A; Room A shows the new grouping starts on its first
		// page.
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Workshops"));
		// by location, next goes from the first room to the second
		a.onContextItemSelected(new RoboMenuItem(1));
		a.findViewById(R.id.next).performClick();
		settle();
		assertTrue(texts(a).contains("Room A"));
	}

	@Test
	public void theGroupingsOfAnEventWithoutSessionsOpenEmpty() throws Exception {
		// the seminar has no launcher to open: its event is loaded; by type, location and date
		Activity root = startApp("103");
		tapRow((ListView) root.findViewById(android.R.id.list), "Harbour Safety Seminar");
		// The event loads in the background, so the wait ends only once the current event id is
		// 3033 and the latest dialog has closed.
		waitFor(() -> "3033".equals(App.curEventId) && !ShadowDialog.getLatestDialog().isShowing());
		SessionViewType a = (SessionViewType) open(new Intent(root, SessionViewType.class));
		// Location grouping, then date grouping, runs on an event without sessions; the pager must
		// end with no pages at all.
		for (int grouping = 1; grouping < 3; grouping++)
			a.onContextItemSelected(new RoboMenuItem(grouping));
		settle();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void theNowLineKeepsTheTimersMinutesAndItsTimerStopsWithTheScreen() throws Exception {
		ActivityController<TimeLine> c = Robolectric.buildActivity(TimeLine.class, conference("Timeline").getIntent()).setup();
		TimeLine a = c.get();
		View line = a.findViewById(R.id.timeindicator);
		ObservableScrollView sv = (ObservableScrollView) a.findViewById(R.id.twoDScrollView);
		// a minute on, then a scroll of 50 px
		a.updateTimeIndicator();
		shadowOf(Looper.getMainLooper()).idle();
		int left = ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin, x = sv.getScrollX();
		// A scroll of 50 px to the right must pull the line's left margin 50 px to the left,
		// keeping it on the same time of the ruler.
		a.onScrollChanged(sv, x + 50, 0, x, 0);
		assertEquals(left - 50, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);

		// the timer of the group left, and of the screen closed, stops
		ScheduledExecutorService first = timer(a);
		// Next replaces the timer: the first executor is shut down, and timer(a) then returns the
		// new one, which destroy must shut down in turn.
		a.findViewById(R.id.next).performClick();
		assertTrue(first.isShutdown());
		c.pause().stop().destroy();
		assertTrue(timer(a).isShutdown());
	}

	static ScheduledExecutorService timer(TimeLine a) throws Exception {
		// Reads the private exec field by reflection. Renaming that field or changing its type
		// breaks this helper at run time, not at compile time.
		Field f = TimeLine.class.getDeclaredField("exec");
		f.setAccessible(true);
		return (ScheduledExecutorService) f.get(a);
	}

	@Test
	public void aShowPastMidnightStretchesTheRulerToTheNextDay() throws Exception {
		Activity festival = startApp("110");
		// Friday's last show ends at half past midnight
		ContentValues cv = new ContentValues();
		cv.put("endtime", "00:30");
		cv.put("enddate", DAY1 + " 00:30:00");
		DB.update("sessions", cv, "id", "4213");
		FestivalSession lineup = (FestivalSession) tile(festival, "Line-up");
		List<String> ruler = texts(lineup.getLocalActivityManager().getCurrentActivity().findViewById(R.id.timereference));
		// With the show ending at 00:30 the next day, the ruler runs from 18:00 to 01:00, the
		// whole hour after that end, instead of stopping at midnight.
		assertEquals("18:00", ruler.get(0));
		assertEquals("01:00", ruler.get(ruler.size() - 1));
	}

	/** The list of the page in view. */
	static ListView page(ViewPager pager) {
		// The page in view is the child whose left edge equals the pager's scroll offset. Its
		// first child is taken as its list, and null comes back when no child lines up, as in the
		// middle of a scroll.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
		return null;
	}

	/** The left margin and the width of the session's cell on the timeline. */
	static List<Integer> place(Activity a, String name) {
		ViewGroup lineup = (ViewGroup) a.findViewById(R.id.lineupview);
		for (int i = 0; i < lineup.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) lineup.getChildAt(i).findViewById(R.id.container);
			// Rows without a container view are skipped. The first cell whose texts hold the name
			// gives its layout values, and null means no cell shows that session.
			for (int j = 0; row != null && j < row.getChildCount(); j++)
				if (texts(row.getChildAt(j)).contains(name)) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.getChildAt(j).getLayoutParams();
					return Arrays.asList(lp.leftMargin, lp.width);
				}
		}
		return null;
	}

	@Test
	public void theFilterScreenReturnsTheTickedLabels() throws Exception {
		startApp("103");
		// The CHECKED extra ticks today in advance. The rows are today, tomorrow and Keynotes, so
		// row 0's tick shows and row 2's does not.
		Intent i = new Intent(App.act, FilterActivity.class)
				.putStringArrayListExtra("Dates", new ArrayList<String>(Arrays.asList(DAY0, DAY1)))
				.putStringArrayListExtra("Groups", new ArrayList<String>(Arrays.asList("Keynotes")))
				.putStringArrayListExtra(FilterActivity.CHECKED, new ArrayList<String>(Arrays.asList(DAY0)));
		FilterActivity f = (FilterActivity) open(i);
		ListView lv = f.getListView();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tick).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(2).findViewById(R.id.tick).getVisibility());
		// Clicking row 0 unticks today and clicking row 2 ticks Keynotes, so the result lists
		// Keynotes alone.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		f.findViewById(R.id.titlebutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(Arrays.asList("Keynotes"), shadowOf(f).getResultIntent().getStringArrayListExtra(FilterActivity.RESULTS));
	}

	@Test
	public void theGroupListsAndTheTaggedListOpenTheirRows() throws Exception {
		// nothing in the app opens these lists: their Intents, from the event's launcher
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		ListActivity groups = (ListActivity) open(new Intent(conference, SessionGroupsList.class));
		// Each group row's text ends in a space, so the expected names keep it.
		assertEquals(Arrays.asList("Keynotes ", "Workshops "), listed(groups));
		tapRow(groups.getListView(), "Keynotes ");
		opened(SessionGroupList.class, "4101");
		ListActivity group = (ListActivity) open(new Intent(conference, SessionGroupList.class).putExtra("id", "4101"));
		tapRow(group.getListView(), "Opening keynote");
		// A session row of one group opens FestivalSessionDetail for that session.
		opened(FestivalSessionDetail.class, "4201");
		// The bedrijf extra narrows SessionList to one workshop here.
		ListActivity tagged = (ListActivity) open(new Intent(conference, SessionList.class).putExtra("bedrijf", "Damen"));
		assertEquals(Arrays.asList("Ship design workshop"), listed(tagged));
	}

	static View findCell(Activity a, String text) {
		ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
		// Searches only the container's direct children and returns the first whose texts hold the
		// text, or null.
		for (int i = 0; i < c.getChildCount(); i++)
			if (texts(c.getChildAt(i)).contains(text))
				return c.getChildAt(i);
		return null;
	}
}
