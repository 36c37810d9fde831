/*
 * Drives each personal feature end to end through the app's own screens under Robolectric, one
 * test per job. Each test reaches a detail through PersonalTest's session or show helpers, acts on
 * it, then checks what the screens show, the database rows, the scheduled alarms and what the stub
 * server kept or was asked. The static helpers contextDelete and rowTexts simulate a long-press
 * menu pick and read every row of a list; PersonalRulesTest reuses both. Every test first calls
 * startApp or launcherOf, and results that arrive after a tap are read only after settle or a
 * waitFor condition.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.modules.CatalogDetail;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.FestivalFavorites;
import com.melvovio.app.modules.FestivalSessionDetail;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.Notes;
import com.melvovio.app.modules.NotificationToSessionDetail;
import com.melvovio.app.modules.Notifications;
import com.melvovio.app.modules.AddNote;
import com.melvovio.app.modules.PersonalProgramma;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.modules.SpeakerDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * Issue 5, one test a job: the session detail, favourites, the personal programme, the conference
 * bag, reminders, the favourite events, the push inbox and notes.
 */
public class PersonalJobsTest extends PersonalTest {

	/** Picks the list row at that position from the context menu, as a long press does. */
	static void contextDelete(Activity a, final int position) {
		// RoboMenuItem has no menu info of its own, so getMenuInfo is overridden to hand the
		// activity an AdapterContextMenuInfo. Only the position carries a real value: the view is
		// null and the id is 0.
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	/** The texts that the list's rows show. */
	static List<String> rowTexts(ListView lv) {
		List<String> out = new java.util.ArrayList<String>();
		// Each row view is built from the adapter with no view to recycle, so rows off screen are
		// read too, in adapter order, and a row with several texts adds them all in turn.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	@Test
	public void job1SessionDetailShowsTheSessionAndOpensItsSpeakerAndPlace() throws Exception {
		Activity a = session(launcherOf("103", "Maritime Tech Conference"), "Future of shipping");
		// The expected date comes from the sample row's startdate through the device's long date
		// format, so the check holds in any locale; SimpleDateFormat.parse reads only the leading
		// yyyy-MM-dd and ignores the time after it.
		String day = DateFormat.getLongDateFormat(a).format(new SimpleDateFormat("yyyy-MM-dd").parse(DB.getObject("sessions", "id", "4204").get("startdate")));
		// The title is expected upper-cased, the time as a start-end range, and the speaker and
		// room as tappable texts.
		assertTrue(texts(a).containsAll(Arrays.asList("FUTURE OF SHIPPING", day, "09:00 - 10:00",
				"Autonomous vessels and clean fuels.", "Anna de Vries", "Main Hall")));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewerpager)).getAdapter().getCount());
		// without an id the detail closes at once
		assertTrue(Robolectric.buildActivity(SessionDetail.class, new Intent(a, SessionDetail.class)).create().get().isFinishing());

		tap(a, "Anna de Vries");
		opened(SpeakerDetail.class, "4401");
		tap(a, "Main Hall");
		// The place's Intent must carry the marker coordinates as string extras, here 140 and 60,
		// for Map to position its point.
		Intent i = opened(Map.class, "6901");
		assertEquals(Arrays.asList("140", "60"), Arrays.asList(i.getStringExtra("x"), i.getStringExtra("y")));

		// the attachment is downloaded and handed to a PDF viewer
		tap(a, "keynote slides");
		// A one-element array lets the lambda keep the Intent it found, since a lambda may only
		// capture effectively final locals.
		final Intent[] pdf = new Intent[1];
		// The viewer starts only after the attachment is fetched, so the test waits until an
		// activity start is recorded.
		waitFor(() -> (pdf[0] = started()) != null);
		assertEquals("application/pdf", pdf[0].getType());
		// Reading the file at the Intent's path and finding the %PDF header shows the bytes were
		// really written, not only named.
		assertTrue(new String(Files.readAllBytes(new File(pdf[0].getData().getPath()).toPath())).startsWith("%PDF"));
	}

	@Test
	public void job2AFavouriteIsListedWithItsReminderUntilRemoved() throws Exception {
		Activity festival = startApp("110");
		Activity a = show(festival, "Lighthouse Band");
		// The toggle's label switching to the deletefave string proves the show is now a
		// favourite.
		a.findViewById(R.id.addtofav).performClick();
		assertEquals(a.getString(R.string.deletefave), ((TextView) a.findViewById(R.id.addtofav)).getText().toString());
		// The reminder is the first scheduled alarm, set 15 minutes before show 4216 starts; for
		// example, a start of 20:00:00 gives 19:45:00.
		assertEquals(quarterBefore("4216"), alarms().get(0).triggerAtTime);

		FestivalFavorites f = (FestivalFavorites) tile(festival, "Favourites");
		ListView lv = f.getListView();
		assertTrue(rowTexts(lv).contains("Lighthouse Band"));
		// the long press is taken: it doesn't also open the detail
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, "Lighthouse Band"), 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once settled, the list is read again from the activity: the row is gone and the alarm
		// list is empty, so removal also cancels the reminder.
		settle();
		assertFalse(rowTexts(f.getListView()).contains("Lighthouse Band"));
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void job3ThePersonalProgrammeListsASessionAndAnExhibitorUntilRemoved() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		tap(session(conference, "Future of shipping"), "Add to My programme");
		tapRow(list(conference, "Exhibitors").getListView(), "Anchor Systems");
		// next returns the exhibitor detail started by the row tap, whose button adds the
		// exhibitor to the same programme.
		tap(next(), "Add to My programme");

		PersonalProgramma p = (PersonalProgramma) tile(conference, "My programme");
		assertTrue(rowTexts(p.getListView()).containsAll(Arrays.asList("Future of shipping", "Anchor Systems")));
		// The row's position is looked up by name because the programme mixes sessions and
		// exhibitors.
		contextDelete(p, row(p.getListView(), "Future of shipping"));
		// The persprog table no longer holds session 4204, so the context pick deletes the row as
		// well as hiding it.
		assertEquals(0, DB.getSize("persprog", "sessionid", "4204"));
		assertFalse(rowTexts(p.getListView()).contains("Future of shipping"));
		// No alarm remains: the exhibitor entry set none, and removing the session took its
		// reminder away.
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void job4TheConferenceBagAsksTheEmailListsTheItemAndSyncsIt() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		Activity a = session(conference, "Future of shipping");
		tap(a, "Add to Conference bag");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText mail = (EditText) d.findViewById(R.id.EmailText);
		// An address without an @ is rejected with the invalidemail toast, and the dialog can be
		// submitted again.
		mail.setText("anna at example.com");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertEquals(a.getString(R.string.invalidemail), ShadowToast.getTextOfLatestToast());
		mail.setText("anna@example.com");
		d.findViewById(R.id.SubmitBtn).performClick();
		// The stub server keeps synced items under the key personal plus the e-mail; the wait ends
		// once that JSON holds tableid 4204.
		waitFor(() -> StubServer.kept.get("personal anna@example.com").toString().contains("\"tableid\":\"4204\""));

		Favorites f = (Favorites) tile(conference, "Conference bag");
		// The bag groups items under an upper-case table header, so position 0 is the SESSIONS
		// header and position 1 the session.
		assertEquals(Arrays.asList("SESSIONS", "Future of shipping"), rowTexts(f.getListView()));
		// Position 1 is the session row, the header being at 0; removing it leaves the list empty,
		// header included.
		contextDelete(f, 1);
		assertTrue(rowTexts(f.getListView()).isEmpty());
		// The removal is synced too: the server's copy for that e-mail drops to zero entries.
		waitFor(() -> StubServer.kept.get("personal anna@example.com").length() == 0);
	}

	@Test
	public void job5AReminderOpensTheSessionThroughNotificationToSessionDetail() throws Exception {
		Activity a = show(startApp("110"), "Lighthouse Band");
		a.findViewById(R.id.addtofav).performClick();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// Firing the alarm by hand, then settling, lets the app post its notification without
		// waiting for the real time.
		shadowOf(am).fireAlarm(alarms().get(0));
		settle();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Lighthouse Band", shadowOf(n).getContentTitle());
		// The notification's PendingIntent is unwrapped to the Intent it would start.
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		// The tap goes through NotificationToSessionDetail, which for a festival show must then
		// start FestivalSessionDetail.
		assertEquals(NotificationToSessionDetail.class.getName(), target.getComponent().getClassName());
		open(target);
		Activity detail = next();
		assertEquals(FestivalSessionDetail.class, detail.getClass());
		// The date is derived the same way as in job 1, from show 4216's startdate.
		String day = DateFormat.getLongDateFormat(detail).format(new SimpleDateFormat("yyyy-MM-dd").parse(DB.getObject("sessions", "id", "4216").get("startdate")));
		assertTrue(texts(detail).containsAll(Arrays.asList("LIGHTHOUSE BAND", day)));
	}

	@Test
	public void job6MyEventsListsTheFavouriteEventsAndOpensTheTappedOne() throws Exception {
		Activity launcher = startApp("105");
		// no screen of the app makes an event a favourite: its rows
		DB.write("favorites", "eventid", "7100");
		// Event 7100 is running now and 7130 lies ahead, as the sections asserted below show.
		DB.write("favorites", "eventid", "7130");
		Activity p = tile(launcher, "My events");
		ListView lv = (ListView) p.findViewById(android.R.id.list);
		// Texts containing a digit, such as dates and times, are filtered out, leaving only
		// section headers and event names: 7100 under eventsnow, 7130 under futurevents.
		assertEquals(Arrays.asList(p.getString(R.string.eventsnow), "Vlissingen Summer", p.getString(R.string.futurevents),
				"Sail Vlissingen"), rowTexts(lv).stream().filter(t -> !t.matches(".*\\d.*")).collect(Collectors.toList()));

		tapRow(lv, "Vlissingen Summer");
		Intent i = waitStarted();
		assertEquals(TCLauncherEvent.class.getName(), i.getComponent().getClassName());
		assertEquals("7100", i.getStringExtra("eventid"));
		// Opening the event also asks the server's /api/getEvent for it, with eventid 7100.
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.path.equals("/api/getEvent") && "7100".equals(r.params.get("eventid"))));
	}

	@Test
	public void job7ThePushInboxReadsDeletesAndMarksUnread() throws Exception {
		// nothing in the app opens the push inbox: its Intent
		Notifications n = (Notifications) open(new Intent(startApp("103"), Notifications.class));
		ListView lv = n.getListView();
		// The inbox holds three messages; tapping the first shows its text in CatalogDetail and
		// sets its read column to 1.
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent i = started();
		assertEquals(CatalogDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("Welcome to the Maritime Tech Conference!", i.getStringExtra("text"));
		assertEquals("1", DB.getObject("push", "id", "5081").get("read"));

		n.findViewById(R.id.titlebutton).performClick();
		// populateItems makes the ListView lay out its child views, so getChildAt returns rows
		// whose checkboxes can be ticked; it is repeated after each change because the rows are
		// rebuilt.
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		n.trash(null);
		// After the trash, getObject finds no row, so the id it returns is null.
		assertNull(DB.getObject("push", "id", "5081").get("id"));
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		n.unread(null);
		// Unread clears the read flag of the ticked message, 5083, and keeps it in the list, which
		// now holds two.
		assertEquals("0", DB.getObject("push", "id", "5083").get("read"));
		assertEquals(2, lv.getAdapter().getCount());

		// a ticked row's view reused for the other message shows that one's tick
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		// Asking the adapter for position 1 while handing it row 0's ticked view shows the tick
		// follows the message, not the recycled view.
		CheckBox reused = (CheckBox) lv.getAdapter().getView(1, lv.getChildAt(0), lv).findViewById(R.id.checkbox);
		assertFalse(reused.isChecked());
		reused = (CheckBox) lv.getAdapter().getView(0, lv.getChildAt(1), lv).findViewById(R.id.checkbox);
		assertTrue(reused.isChecked());
		// Only the message ticked at position 0 is trashed, so one remains: 5083, still unread.
		n.trash(null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("0", DB.getObject("push", "id", "5083").get("read"));
	}

	@Test
	public void job8ANoteIsAddedEditedAndListed() throws Exception {
		// nothing in the app opens AddNote or Notes: their Intents; a note kept by AddNote first (its id
		// is a time in milliseconds)
		Activity root = startApp("103");
		Intent add = new Intent(root, AddNote.class);
		add.putExtra("table", "typeid");
		add.putExtra("value", "6101");
		// The first note is kept through AddNote for exhibitor 6101, before Notes is opened for
		// the same exhibitor.
		Activity an = open(add);
		((EditText) an.findViewById(R.id.text)).setText("Anchors");
		an.findViewById(R.id.save).performClick();

		Intent i = new Intent(root, Notes.class);
		i.putExtra("type", "exhibitors");
		i.putExtra("typeid", "6101");
		i.putExtra("title", "Anchor Systems");
		Notes n = (Notes) open(i);
		n.findViewById(R.id.searchbtn).performClick();
		((EditText) n.findViewById(R.id.notetitle)).setText("Booth A1");
		((EditText) n.findViewById(R.id.message)).setText("Ask about sensors");
		// Saving lists the new note by its title.
		n.findViewById(R.id.savebtn).performClick();
		assertEquals(Arrays.asList("Booth A1"), rowTexts(n.getListView()));

		// Tapping the row loads its message back into the editor.
		shadowOf(n.getListView()).performItemClick(0);
		assertEquals("Ask about sensors", ((EditText) n.findViewById(R.id.message)).getText().toString());
		((EditText) n.findViewById(R.id.message)).setText("Ask about anchor sensors");
		n.findViewById(R.id.savebtn).performClick();
		// Saving again updates the note in place: the list still shows one row, and the notes
		// table holds the new text under the same title.
		assertEquals(Arrays.asList("Booth A1"), rowTexts(n.getListView()));
		assertEquals("Ask about anchor sensors", DB.getObject("notes", "title", "Booth A1").get("text"));
	}
}
