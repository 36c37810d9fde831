package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.FilterActivity;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 4: the programme (launcher module 10) on the sample conference (app 103, event 3031) and
 * festival (app 110, event 3101). App 103 has two events, so its root is the event list; the event
 * is picked here as that list does (App.curEventId) and its launcher row's Intent is opened.
 */
public class ProgrammeTest extends AppTest {
	static final String DAY0 = LocalDate.now().toString(), DAY1 = LocalDate.now().plusDays(1).toString();

	/** The screen that the conference's launcher row opens. */
	static Activity conference(String launcherId) throws Exception {
		startApp("103");
		App.curEventId = "3031";
		return launch(launcherId);
	}

	static Activity launch(String launcherId) throws Exception {
		return open(LauncherUtil.getIntent(DB.getObject("launchers", "id", launcherId), "eventid", "3031"));
	}

	/** The rows of a list: its headers in brackets, its sessions by name. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			out.add(o instanceof String ? "[" + o + "]" : o instanceof TCObject ? ((TCObject) o).get("name") : o.toString());
		}
		return out;
	}

	static List<String> rows(Activity a) {
		return rows(((ListActivity) a).getListView());
	}

	/** Taps the list's row that shows the text. */
	static void tap(ListView lv, String text) {
		int i = rows(lv).indexOf(text);
		assertTrue(text, i >= 0);
		lv.performItemClick(null, i, i);
	}

	static void assertOpened(Class<?> screen, String id) {
		Intent i = started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
	}

	// job 1: each displaytype opens its screen with the sessions grouped as it says

	@Test
	public void theProgrammeListsTheSessionsUnderTheirGroupsAfterThePremiumBlock() throws Exception {
		Activity a = conference("4001");
		assertEquals(SessionsPerSeparator.class, a.getClass());
		assertEquals(Arrays.asList("[Featured]", "Future of shipping", "[Keynotes]", "Opening keynote", "Future of shipping",
				"Closing keynote", "[Workshops]", "Ship design workshop", "Port data workshop", "Sensor lab"), rows(a));
		tap(((ListActivity) a).getListView(), "Opening keynote");
		assertOpened(SessionDetail.class, "4201");
	}

	@Test
	public void roomsShowOneLocationsSessionsUnderTheirGroups() throws Exception {
		Activity a = conference("4002");
		assertTrue(texts(a).contains("Main Hall"));
		// event 3032's session in a Main Hall of its own is not this event's
		assertEquals(Arrays.asList("[Keynotes]", "Opening keynote", "Future of shipping", "Closing keynote"), rows(a));
	}

	@Test
	public void tracksShowTheFeaturedGroupFirstThenEachGroup() throws Exception {
		Activity a = conference("4003");
		assertTrue(texts(a).contains("Featured"));
		assertEquals(Arrays.asList("Future of shipping"), rows(a));
		// a launcher with a tag shows only the groups of that tag
		a = conference("4004");
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Workshops"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void aToZListsTheSessionsByNameUnderTheirGroups() throws Exception {
		Activity a = conference("4005");
		assertEquals(Arrays.asList("[Keynotes]", "Closing keynote", "Future of shipping", "Opening keynote", "[Workshops]",
				"Port data workshop", "Sensor lab", "Ship design workshop"), rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.showsessions).getVisibility());
	}

	@Test
	public void theTimelineShowsARowPerLocationOfTheGroup() throws Exception {
		Activity a = conference("4006");
		assertEquals(Arrays.asList("Main Hall", "Opening keynote", "Future of shipping", "Closing keynote"),
				texts(a.findViewById(R.id.lineupview)));
		List<String> ruler = texts(a.findViewById(R.id.timereference));
		assertEquals("09:00", ruler.get(0));
		assertEquals("18:00", ruler.get(ruler.size() - 1));
	}

	// job 2: search

	@Test
	public void searchNarrowsClearsAndTellsWhenNothingMatches() throws Exception {
		Activity a = conference("4001");
		a.findViewById(R.id.searchbtn).performClick();
		EditText box = (EditText) a.findViewById(R.id.search_box);
		assertTrue(box.isShown());
		box.setText("keynote");
		assertEquals(Arrays.asList("[Keynotes]", "Opening keynote", "Closing keynote"), rows(a));
		box.setText("");
		assertEquals(10, rows(a).size());
		box.setText("zzz");
		assertTrue(texts(a).contains("There are no items."));
	}

	@Test
	public void theRoomsSearchNarrowsAndClearingBringsTheRowsBack() throws Exception {
		Activity a = conference("4002");
		a.findViewById(R.id.searchbtn).performClick();
		EditText box = (EditText) a.findViewById(R.id.search_box);
		box.setText("clos");
		assertEquals(Arrays.asList("Closing keynote"), rows(a));
		box.setText("");
		assertEquals(4, rows(a).size());
	}

	// job 3: the filter screen

	@Test
	public void tickingADateAndAGroupNarrowsTheProgramme() throws Exception {
		Activity a = conference("4001");
		a.findViewById(R.id.thirdImgButton).performClick();
		Intent request = started();
		FilterActivity f = (FilterActivity) open(request);
		assertEquals(Arrays.asList(DAY0, DAY1, "Keynotes", "Workshops"), texts(f.getListView()));
		f.getListView().performItemClick(null, 1, 1);
		f.getListView().performItemClick(null, 3, 3);
		f.findViewById(R.id.titlebutton).performClick();
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		assertEquals(Arrays.asList("[Workshops]", "Sensor lab"), rows(a));
	}

	// job 4: prev / next

	@Test
	public void prevAndNextWalkTheRooms() throws Exception {
		Activity a = conference("4002");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.prev).getVisibility());
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Room A"));
		assertEquals(Arrays.asList("[Workshops]", "Ship design workshop"), rows(a));
		a.findViewById(R.id.prev).performClick();
		assertTrue(texts(a).contains("Main Hall"));
	}

	@Test
	public void prevAndNextWalkTheTracks() throws Exception {
		Activity a = conference("4003");
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Keynotes"));
		assertEquals(Arrays.asList("Opening keynote", "Future of shipping", "Closing keynote"), rows(a));
		a.findViewById(R.id.next).performClick();
		assertEquals(Arrays.asList("Ship design workshop", "Port data workshop", "Sensor lab"), rows(a));
		a.findViewById(R.id.prev).performClick();
		assertTrue(texts(a).contains("Keynotes"));
	}

	@Test
	public void nextShowsTheTimelineOfTheNextGroup() throws Exception {
		Activity a = conference("4006");
		a.findViewById(R.id.next).performClick();
		assertTrue(texts(a).contains("Workshops"));
		assertEquals(Arrays.asList("Room A", "Ship design workshop", "Room B", "Port data workshop", "Room C", "Sensor lab"),
				texts(a.findViewById(R.id.lineupview)));
	}

	// job 5: the festival's line-up, three tabs

	@Test
	public void theLineUpsThreeTabsShowTheFestival() throws Exception {
		Activity launcher = startApp("110");
		GridView grid = (GridView) launcher.findViewById(R.id.grid);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (texts(grid.getChildAt(i)).contains("Line-up"))
				grid.getChildAt(i).performClick();
		FestivalSession a = (FestivalSession) next();
		List<String> timeline = texts(a);
		assertTrue(timeline.containsAll(Arrays.asList("Friday", "Beach Stage", "The Tides", "Tent", "Sea Shanty Choir")));

		TabWidget tabs = ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
		tabs.getChildTabViewAt(1).performClick();
		settle();
		// the stage in view, its right neighbour, the stage's sessions in time order (the next page drawn beside it)
		List<String> stage = texts(a.getLocalActivityManager().getCurrentActivity());
		assertEquals(Arrays.asList("Beach Stage", "Tent", DAY0 + "\n18:00 - 19:00", "The Tides", DAY0 + "\n20:00 - 21:30",
				"Harbour Lights", DAY1 + "\n14:00 - 15:00", "Dune Drums", DAY1 + "\n21:00 - 22:30", "Lighthouse Band"),
				stage.subList(0, 10));

		tabs.getChildTabViewAt(2).performClick();
		settle();
		ListActivity all = (ListActivity) a.getLocalActivityManager().getCurrentActivity();
		assertEquals(Arrays.asList("[Friday]", "Harbour Lights", "Sea Shanty Choir", "The Tides", "[Saturday]", "Dune Drums",
				"Lighthouse Band", "North Wind"), rows(all));
		tap(all.getListView(), "The Tides");
		assertOpened(FestivalSessionDetail.class, "4211");
	}

	// job 6: speakers

	@Test
	public void aSpeakersSessionsOpenLimitedToThatSpeaker() throws Exception {
		Activity a = conference("4001");
		a.findViewById(R.id.toLeftOfSearch).performClick();
		SpeakerList list = (SpeakerList) next();
		assertEquals(Arrays.asList("Anna de Vries", "Pieter Jansen"), rows(list));
		tap(list.getListView(), "Anna de Vries");
		SpeakerDetail speaker = (SpeakerDetail) next();
		assertTrue(texts(speaker).containsAll(Arrays.asList("+31 118 123456", "anna@example.org", "Naval architect")));
		ImageView phone = (ImageView) findCell(speaker, "+31 118 123456").findViewById(R.id.icon);
		assertEquals(R.drawable.icon_phone_black, shadowOf(phone.getDrawable()).getCreatedFromResId());
		findCell(speaker, speaker.getString(R.string.showsessions)).performClick();
		Activity mine = next();
		assertEquals(SessionsPerSeparator.class, mine.getClass());
		assertEquals(Arrays.asList("[Featured]", "Future of shipping", "[Keynotes]", "Opening keynote", "Future of shipping"),
				rows(mine));
		assertEquals(View.GONE, mine.findViewById(R.id.toLeftOfSearch).getVisibility());
	}

	// the rules

	@Test
	public void premiumRowsComeFirstInPremiumColours() throws Exception {
		ListView lv = ((ListActivity) conference("4001")).getListView();
		assertEquals(LO.premiumCellBgColor, ((ColorDrawable) lv.getAdapter().getView(1, null, lv).getBackground()).getColor());
		assertEquals(null, lv.getAdapter().getView(3, null, lv).getBackground());
		// the tracks' featured group
		lv = ((ListActivity) launch("4003")).getListView();
		assertEquals(LO.premiumCellBgColor, ((ColorDrawable) lv.getAdapter().getView(0, null, lv).getBackground()).getColor());
	}

	@Test
	public void pagesByLocationAndByDateHoldTheirSessions() throws Exception {
		startApp("103");
		App.curEventId = "3031";
		// nothing in the app opens SessionViewType: its Intent is opened as a caller would
		SessionViewType a = (SessionViewType) open(new Intent(App.act, SessionViewType.class));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		a.onContextItemSelected(new RoboMenuItem(1));
		settle();
		assertTrue(texts(a).contains("Main Hall"));
		assertEquals(Arrays.asList("Opening keynote", "Future of shipping", "Closing keynote"), rows(page(pager)));
		a.onContextItemSelected(new RoboMenuItem(2));
		settle();
		assertEquals(Arrays.asList("Opening keynote", "Ship design workshop", "Port data workshop"), rows(page(pager)));
	}

	@Test
	public void theTimelinePlacesSessionsByTheirMinutes() throws Exception {
		Activity a = conference("4006");
		a.findViewById(R.id.next).performClick();
		// the ruler starts at 10:00, 10 px a minute; a session of the next day lies 1440 minutes on
		assertEquals(Arrays.asList(300, 900), place(a, "Ship design workshop"));
		assertEquals(Arrays.asList(450, 750), place(a, "Port data workshop"));
		assertEquals(Arrays.asList(16200, 900), place(a, "Sensor lab"));
	}

	/** The list of the page in view. */
	static ListView page(ViewPager pager) {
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
		Intent i = new Intent(App.act, FilterActivity.class)
				.putStringArrayListExtra("Dates", new ArrayList<String>(Arrays.asList(DAY0, DAY1)))
				.putStringArrayListExtra("Groups", new ArrayList<String>(Arrays.asList("Keynotes")))
				.putStringArrayListExtra(FilterActivity.CHECKED, new ArrayList<String>(Arrays.asList(DAY0)));
		FilterActivity f = (FilterActivity) open(i);
		ListView lv = f.getListView();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tick).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(2).findViewById(R.id.tick).getVisibility());
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		f.findViewById(R.id.titlebutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(Arrays.asList("Keynotes"), shadowOf(f).getResultIntent().getStringArrayListExtra(FilterActivity.RESULTS));
	}

	@Test
	public void theGroupListsAndTheTaggedListOpenTheirRows() throws Exception {
		startApp("103");
		App.curEventId = "3031";
		// nothing in the app opens these lists: their Intents are opened as a caller would
		ListActivity groups = (ListActivity) open(new Intent(App.act, SessionGroupsList.class));
		assertEquals(Arrays.asList("Keynotes ", "Workshops "), rows(groups));
		tap(groups.getListView(), "Keynotes ");
		assertOpened(SessionGroupList.class, "4101");
		ListActivity group = (ListActivity) open(new Intent(App.act, SessionGroupList.class).putExtra("id", "4101"));
		tap(group.getListView(), "Opening keynote");
		assertOpened(FestivalSessionDetail.class, "4201");
		ListActivity tagged = (ListActivity) open(new Intent(App.act, SessionList.class).putExtra("bedrijf", "Damen"));
		assertEquals(Arrays.asList("Ship design workshop"), rows(tagged));
	}

	static View findCell(Activity a, String text) {
		ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
		for (int i = 0; i < c.getChildCount(); i++)
			if (texts(c.getChildAt(i)).contains(text))
				return c.getChildAt(i);
		return null;
	}
}
