/*
 * Checks one rule at a time under the personal features: when reminders fire and which screen they
 * open, how the conference bag asks for and checks the e-mail, when bag rows count as synced, how
 * favourites and bag items are grouped, how the favourite toggle reports to the stub server, and
 * how favourite events are removed. The detail helper opens SessionDetail by id, so a test can
 * reach a second session without the programme list. Several tests store the e-mail in the
 * MelvoVio preferences beforehand so that the bag asks no question. List reading and context-menu
 * picks reuse PersonalJobsTest's helpers.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.NotificationToSessionDetail;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 5, the rules the jobs rest on: the reminder time, the e-mail check, the bag's sync, the
 * favourites' grouping.
 */
public class PersonalRulesTest extends PersonalTest {

	/**
	 * Opens SessionDetail for that id, with a title from R.string.detail, and returns the started
	 * activity.
	 */
	static Activity detail(Activity from, String id) throws Exception {
		Intent i = new Intent(from, SessionDetail.class);
		i.putExtra("id", id);
		i.putExtra("title", from.getString(R.string.detail));
		return open(i);
	}

	@Test
	public void remindersComeAQuarterBeforeTheStartAndOpenTheirSession() throws Exception {
		Activity a = session(launcherOf("103", "Maritime Tech Conference"), "Future of shipping");
		// The favourite and the programme entry each set a reminder for session 4204.
		a.findViewById(R.id.addtofav).performClick();
		tap(a, "Add to My programme");
		// a session that has begun: its programme entry gets no reminder
		ContentValues begun = new ContentValues();
		// The start is written in the database's yyyy-MM-dd HH:mm:ss form, one hour before now, so
		// session 4201 has already begun.
		begun.put("startdate", LocalDateTime.now().minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		DB.update("sessions", begun, "id", "4201");
		tap(detail(a, "4201"), "Add to My programme");

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// Only the two reminders of 4204 exist; the begun session added none.
		assertEquals(2, alarms().size());
		for (ShadowAlarmManager.ScheduledAlarm al : alarms()) {
			assertEquals(quarterBefore("4204"), al.triggerAtTime);
			shadowOf(am).fireAlarm(al);
		}
		settle();
		List<String> opened = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			opened.add(target.getComponent().getClassName() + " " + target.getStringExtra("id"));
		}
		// Sorting makes the check independent of firing order: the full name ending in
		// NotificationToSessionDetail sorts before the one ending in SessionDetail, since N comes
		// before S.
		opened.sort(null);
		// The two reminders open different screens for the same session: one goes through
		// NotificationToSessionDetail, the other straight to SessionDetail.
		assertEquals(Arrays.asList(NotificationToSessionDetail.class.getName() + " 4204", SessionDetail.class.getName() + " 4204"), opened);
	}

	@Test
	public void theEmailIsAskedOnceAndAnInvalidOneKeepsNothing() throws Exception {
		Activity a = session(launcherOf("103", "Maritime Tech Conference"), "Future of shipping");
		tap(a, "Add to Conference bag");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText mail = (EditText) d.findViewById(R.id.EmailText);
		// An address with nothing after the @ is refused: the dialog stays open, no e-mail is
		// stored and no bag row is written.
		mail.setText("anna@");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertTrue(d.isShowing());
		assertEquals("", a.getSharedPreferences("MelvoVio", 0).getString("email", ""));
		assertEquals(0, DB.getSize("personal"));

		// Spaces around the address are trimmed before it is stored with the item.
		mail.setText(" anna@example.com ");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertFalse(d.isShowing());
		assertEquals("anna@example.com", DB.getObject("personal", "tableid", "4204").get("email"));
		// a second item goes straight in
		tap(detail(a, "4205"), "Add to Conference bag");
		// The e-mail asked for the first item is reused, so no dialog is needed.
		assertEquals("anna@example.com", DB.getObject("personal", "tableid", "4205").get("email"));
	}

	@Test
	public void theBagSyncMarksRowsSyncedOnlyWhenTheServerHasThem() throws Exception {
		Activity a = session(launcherOf("103", "Maritime Tech Conference"), "Future of shipping");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		// With the stub server failing, the sync request is made but gets no success.
		StubServer.failing = true;
		tap(a, "Add to Conference bag");
		waitFor(() -> StubServer.requests.stream().anyMatch(r -> r.path.equals("/api/synchConferencebag")));
		// Settling after the request lets its failure be handled before the row is checked: it
		// must stay synced 0.
		settle();
		assertEquals("0", DB.getObject("personal", "tableid", "4204").get("synced"));

		StubServer.failing = false;
		tap(detail(a, "4205"), "Add to Conference bag");
		// The next add syncs every row still marked 0, including the earlier one, so the server
		// ends with two entries.
		waitFor(() -> DB.getListFromDb("personal", "synced", "0").isEmpty());
		assertEquals(2, StubServer.kept.get("personal anna@example.com").length());
	}

	@Test
	public void favouritesAreGroupedBySessionGroupAndOpenTheirSession() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		Activity a = session(conference, "Future of shipping");
		a.findViewById(R.id.addtofav).performClick();
		detail(a, "4205").findViewById(R.id.addtofav).performClick();

		Favorites f = (Favorites) tile(conference, "Favourites");
		ListView lv = f.getListView();
		// Each group header is its own row, followed by the item's name and its time and room,
		// joined by three spaces. So the rows are header 0, Sensor lab 1, header 2 and Future of
		// shipping 3.
		assertEquals(Arrays.asList("Workshops", "Sensor lab", "13:00 - 14:30   Room C", "Keynotes",
				"Future of shipping", "09:00 - 10:00   Main Hall"), PersonalJobsTest.rowTexts(lv));
		// Row 3 is Future of shipping, which opens its session, 4204.
		shadowOf(lv).performItemClick(3);
		assertEquals("4204", started().getStringExtra("id"));

		// removing one takes its reminder away
		PersonalJobsTest.contextDelete(f, 1);
		// Removing row 1 also drops its now empty Workshops header, so the list begins with
		// Keynotes.
		assertEquals(Arrays.asList("Keynotes", "Future of shipping"), PersonalJobsTest.rowTexts(f.getListView()).subList(0, 2));
		// Only the reminder of the remaining favourite is left.
		assertEquals(1, alarms().size());
	}

	@Test
	public void theBagListsItsItemsByTable() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		Activity a = session(conference, "Future of shipping");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		tap(a, "Add to Conference bag");
		tapRow(list(conference, "Exhibitors").getListView(), "Anchor Systems");
		tap(next(), "Add to Conference bag");

		Favorites f = (Favorites) tile(conference, "Conference bag");
		// Items are listed under a header per table, sessions first, so position 3 is the
		// exhibitor.
		assertEquals(Arrays.asList("SESSIONS", "Future of shipping", "EXHIBITORS", "Anchor Systems"), PersonalJobsTest.rowTexts(f.getListView()));
		shadowOf(f.getListView()).performItemClick(3);
		// The exhibitor row opens ExhibitorDetail with its id, 6101.
		opened(ExhibitorDetail.class, "6101");
	}

	@Test
	public void theFavouriteToggleTellsTheServerOnAddAndOnRemove() throws Exception {
		Activity a = session(launcherOf("103", "Maritime Tech Conference"), "Future of shipping");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		// Here the confbag button adds the favourite, and a dialog confirms it.
		a.findViewById(R.id.confbag).performClick();
		assertEquals("Added to Favourites.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The server keeps favourites under the key favorites plus the e-mail, separate from the
		// bag's key.
		waitFor(() -> StubServer.kept.get("favorites anna@example.com") != null);
		assertEquals("Remove from Favourites", ((android.widget.TextView) a.findViewById(R.id.confbag)).getText().toString());

		a.findViewById(R.id.confbag).performClick();
		// A second press removes the favourite locally and then, after the wait, on the server.
		assertEquals(0, DB.getSize("favorites", "sessionid", "4204"));
		waitFor(() -> StubServer.kept.get("favorites anna@example.com").length() == 0);
	}

	@Test
	public void theFavouriteToggleRemovesAFavouriteOfAnEarlierVisit() throws Exception {
		Activity conference = launcherOf("103", "Maritime Tech Conference");
		// an event without a personal programme (module 43)
		DB.remove("launchers", "moduletypeid", "43");
		Activity a = session(conference, "Future of shipping");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		a.findViewById(R.id.confbag).performClick();
		// Without module 43 the confirmation offers Show Favourites on its negative button.
		assertEquals("Show Favourites", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		Activity again = detail(conference, "4204");
		// A fresh detail for the same session finds the stored favourite, so its button offers
		// removal.
		assertEquals("Remove from Favourites", ((TextView) again.findViewById(R.id.confbag)).getText().toString());
		again.findViewById(R.id.confbag).performClick();
		assertEquals(0, DB.getSize("favorites", "sessionid", "4204"));
	}

	@Test
	public void removingTheLastFavouriteEventEmptiesTheList() throws Exception {
		Activity launcher = startApp("105");
		DB.write("favorites", "eventid", "7100");
		ListActivity p = (ListActivity) tile(launcher, "My events");
		PersonalJobsTest.contextDelete(p, row(p.getListView(), "Vlissingen Summer"));
		// With its only event gone, the list has no rows left, not even a section header.
		assertEquals(0, p.getListView().getAdapter().getCount());
	}
}
