package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.modules.ExhibitorDetail;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.NotificationToSessionDetail;
import com.melvovio.app.modules.SessionDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 5, the rules the jobs rest on: the reminder time, the e-mail check, the bag's sync, the
 * favourites' grouping.
 */
public class PersonalRulesTest extends PersonalTest {

	static Activity detail(Activity from, String id) throws Exception {
		Intent i = new Intent(from, SessionDetail.class);
		i.putExtra("id", id);
		i.putExtra("title", from.getString(R.string.detail));
		return open(i);
	}

	@Test
	public void remindersComeAQuarterBeforeTheStartAndOpenTheirSession() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		a.findViewById(R.id.addtofav).performClick();
		cell(a, "Add to My programme").performClick();
		// the breakfast talk has begun: its programme entry gets no reminder
		cell(detail(a, "5013"), "Add to My programme").performClick();

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, alarms().size());
		for (ShadowAlarmManager.ScheduledAlarm al : alarms()) {
			assertEquals(quarterBefore("5011"), al.triggerAtTime);
			shadowOf(am).fireAlarm(al);
		}
		settle();
		List<String> opened = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			opened.add(target.getComponent().getClassName() + " " + target.getStringExtra("id"));
		}
		opened.sort(null);
		assertEquals(Arrays.asList(NotificationToSessionDetail.class.getName() + " 5011", SessionDetail.class.getName() + " 5011"), opened);
	}

	@Test
	public void theEmailIsAskedOnceAndAnInvalidOneKeepsNothing() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		cell(a, "Add to Conference bag").performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText mail = (EditText) d.findViewById(R.id.EmailText);
		mail.setText("anna@");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertTrue(d.isShowing());
		assertEquals("", a.getSharedPreferences("MelvoVio", 0).getString("email", ""));
		assertEquals(0, DB.getSize("personal"));

		mail.setText(" anna@example.com ");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertFalse(d.isShowing());
		assertEquals("anna@example.com", DB.getObject("personal", "tableid", "5011").get("email"));
		// a second item goes straight in
		cell(detail(a, "5012"), "Add to Conference bag").performClick();
		assertEquals("anna@example.com", DB.getObject("personal", "tableid", "5012").get("email"));
	}

	@Test
	public void theBagSyncMarksRowsSyncedOnlyWhenTheServerHasThem() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		StubServer.failing = true;
		cell(a, "Add to Conference bag").performClick();
		waitFor(() -> StubServer.requests.stream().anyMatch(r -> r.path.equals("/api/synchConferencebag")));
		settle();
		assertEquals("0", DB.getObject("personal", "tableid", "5011").get("synced"));

		StubServer.failing = false;
		cell(detail(a, "5012"), "Add to Conference bag").performClick();
		waitFor(() -> DB.getListFromDb("personal", "synced", "0").isEmpty());
		assertEquals(2, StubServer.kept.get("personal anna@example.com").length());
	}

	@Test
	public void favouritesAreGroupedBySessionGroupAndOpenTheirSession() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		a.findViewById(R.id.addtofav).performClick();
		detail(a, "5012").findViewById(R.id.addtofav).performClick();

		Favorites f = (Favorites) launcher("5091");
		ListView lv = f.getListView();
		assertEquals(Arrays.asList("Workshops", "Workshop: smart cranes", "13:00 - 14:30   Room 2", "Keynotes",
				"Opening keynote: ports of tomorrow", "09:30 - 10:30   Main hall"), PersonalJobsTest.rows(lv));
		shadowOf(lv).performItemClick(3);
		assertEquals("5011", started().getStringExtra("id"));

		// removing one takes its reminder away
		PersonalJobsTest.contextDelete(f, 1);
		assertEquals(Arrays.asList("Keynotes", "Opening keynote: ports of tomorrow"), PersonalJobsTest.rows(f.getListView()).subList(0, 2));
		assertEquals(1, alarms().size());
	}

	@Test
	public void theBagListsItsItemsByTable() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		cell(a, "Add to Conference bag").performClick();
		// ExhibitorDetail (issue 6's) can't open without its layout: the row its bag cell writes
		DB.getQueryFromDb("INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('x1', '103', '3031', 'anna@example.com', 'exhibitors', '5071', '', 'confbag', '0', '0')");

		Favorites f = (Favorites) launcher("5092");
		assertEquals(Arrays.asList("SESSIONS", "Opening keynote: ports of tomorrow", "EXHIBITORS", "Dock Robotics"), PersonalJobsTest.rows(f.getListView()));
		shadowOf(f.getListView()).performItemClick(3);
		Intent i = started();
		assertEquals(ExhibitorDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("5071", i.getStringExtra("id"));
	}

	@Test
	public void theFavouriteToggleTellsTheServerOnAddAndOnRemove() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		a.getSharedPreferences("MelvoVio", 0).edit().putString("email", "anna@example.com").commit();
		a.findViewById(R.id.confbag).performClick();
		assertEquals("Added to Favourites.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor(() -> StubServer.kept.get("favorites anna@example.com") != null);
		assertEquals("Remove from Favourites", ((android.widget.TextView) a.findViewById(R.id.confbag)).getText().toString());

		a.findViewById(R.id.confbag).performClick();
		assertEquals(0, DB.getSize("favorites", "sessionid", "5011"));
		waitFor(() -> StubServer.kept.get("favorites anna@example.com").length() == 0);
	}
}
