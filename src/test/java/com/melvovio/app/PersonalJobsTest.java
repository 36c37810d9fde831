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
import com.melvovio.app.utils.TCListObject2;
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
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	static int row(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof TCListObject2 && ((TCListObject2) lv.getAdapter().getItem(i)).id.endsWith(id))
				return i;
		return -1;
	}

	/** The texts of the list's rows. */
	static List<String> rows(ListView lv) {
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	@Test
	public void job1SessionDetailShowsTheSessionAndOpensItsSpeakerAndPlace() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		String day = DateFormat.getLongDateFormat(a).format(new SimpleDateFormat("yyyy-MM-dd").parse(DB.getObject("sessions", "id", "5011").get("startdate")));
		assertTrue(texts(a).containsAll(Arrays.asList("OPENING KEYNOTE: PORTS OF TOMORROW", day, "09:30 - 10:30",
				"How automation changes the harbour.", "Anna de Vries", "Main hall")));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewerpager)).getAdapter().getCount());
		// without an id the detail closes at once
		assertTrue(Robolectric.buildActivity(SessionDetail.class, new Intent(a, SessionDetail.class)).create().get().isFinishing());

		cell(a, "Anna de Vries").performClick();
		Intent i = started();
		assertEquals(SpeakerDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("5031", i.getStringExtra("id"));
		cell(a, "Main hall").performClick();
		i = started();
		assertEquals(Map.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("5111", "140", "60"), Arrays.asList(i.getStringExtra("id"), i.getStringExtra("x"), i.getStringExtra("y")));

		// the attachment is downloaded and handed to a PDF viewer
		cell(a, "keynote slides").performClick();
		final Intent[] pdf = new Intent[1];
		waitFor(() -> (pdf[0] = started()) != null);
		assertEquals("application/pdf", pdf[0].getType());
		assertTrue(new String(Files.readAllBytes(new File(pdf[0].getData().getPath()).toPath())).startsWith("%PDF"));
	}

	@Test
	public void job2AFavouriteIsListedWithItsReminderUntilRemoved() throws Exception {
		Activity a = session("110", FestivalSessionDetail.class, "5021");
		a.findViewById(R.id.addtofav).performClick();
		assertEquals(a.getString(R.string.deletefave), ((TextView) a.findViewById(R.id.addtofav)).getText().toString());
		assertEquals(quarterBefore("5021"), alarms().get(0).triggerAtTime);

		FestivalFavorites f = (FestivalFavorites) launcher("5095");
		ListView lv = f.getListView();
		assertTrue(rows(lv).contains("The Tide Band"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, "5021"), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(rows(f.getListView()).contains("The Tide Band"));
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void job3ThePersonalProgrammeListsASessionAndAnExhibitorUntilRemoved() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		cell(a, "Add to My programme").performClick();
		// ExhibitorDetail (issue 6's) can't open without its layout: the row its programme cell writes
		DB.write("persprog", "exhibitorid", "5071");

		PersonalProgramma p = (PersonalProgramma) launcher("5093");
		assertTrue(rows(p.getListView()).containsAll(Arrays.asList("Opening keynote: ports of tomorrow", "Dock Robotics")));
		contextDelete(p, 1);
		assertEquals(0, DB.getSize("persprog", "sessionid", "5011"));
		assertFalse(rows(p.getListView()).contains("Opening keynote: ports of tomorrow"));
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void job4TheConferenceBagAsksTheEmailListsTheItemAndSyncsIt() throws Exception {
		Activity a = session("103", SessionDetail.class, "5011");
		cell(a, "Add to Conference bag").performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText mail = (EditText) d.findViewById(R.id.EmailText);
		mail.setText("anna at example.com");
		d.findViewById(R.id.SubmitBtn).performClick();
		assertEquals(a.getString(R.string.invalidemail), ShadowToast.getTextOfLatestToast());
		mail.setText("anna@example.com");
		d.findViewById(R.id.SubmitBtn).performClick();
		waitFor(() -> StubServer.kept.get("personal anna@example.com").toString().contains("\"tableid\":\"5011\""));

		Favorites f = (Favorites) launcher("5092");
		assertEquals(Arrays.asList("SESSIONS", "Opening keynote: ports of tomorrow"), rows(f.getListView()));
		contextDelete(f, 1);
		assertTrue(rows(f.getListView()).isEmpty());
		waitFor(() -> StubServer.kept.get("personal anna@example.com").length() == 0);
	}

	@Test
	public void job5AReminderOpensTheSessionThroughNotificationToSessionDetail() throws Exception {
		Activity a = session("110", FestivalSessionDetail.class, "5021");
		a.findViewById(R.id.addtofav).performClick();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarms().get(0));
		settle();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("The Tide Band", shadowOf(n).getContentTitle());
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationToSessionDetail.class.getName(), target.getComponent().getClassName());
		open(target);
		Activity detail = next();
		assertEquals(FestivalSessionDetail.class, detail.getClass());
		assertTrue(texts(detail).contains("THE TIDE BAND"));
	}

	@Test
	public void job6MyEventsListsTheFavouriteEventsAndOpensTheTappedOne() throws Exception {
		startApp("103");
		// no first-commit screen makes an event a favourite (InfoEvent, issue 7's, may): its rows
		DB.write("favorites", "eventid", "3031");
		DB.write("favorites", "eventid", "3032");
		Activity p = launcher("5094");
		ListView lv = (ListView) p.findViewById(android.R.id.list);
		assertEquals(Arrays.asList(p.getString(R.string.eventsnow), "Maritime Tech Conference", p.getString(R.string.futurevents),
				"Port Logistics Day"), rows(lv).stream().filter(t -> !t.matches(".*\\d.*")).collect(Collectors.toList()));

		shadowOf(lv).performItemClick(1);
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = started()) != null);
		assertEquals(TCLauncherEvent.class.getName(), i[0].getComponent().getClassName());
		assertEquals("3031", i[0].getStringExtra("eventid"));
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.path.equals("/api/getEvent") && "3031".equals(r.params.get("eventid"))));
	}

	@Test
	public void job7ThePushInboxReadsDeletesAndMarksUnread() throws Exception {
		Activity root = startApp("103");
		Notifications n = (Notifications) open(new Intent(root, Notifications.class));
		ListView lv = n.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent i = started();
		assertEquals(CatalogDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("Welcome to the Maritime Tech Conference!", i.getStringExtra("text"));
		assertEquals("1", DB.getObject("push", "id", "5081").get("read"));

		n.findViewById(R.id.titlebutton).performClick();
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		n.trash(null);
		assertNull(DB.getObject("push", "id", "5081").get("id"));
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		n.unread(null);
		assertEquals("0", DB.getObject("push", "id", "5083").get("read"));
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void job8ANoteIsAddedEditedAndListed() throws Exception {
		Activity root = startApp("103");
		// a note kept by AddNote first: its id is a time in milliseconds
		Intent add = new Intent(root, AddNote.class);
		add.putExtra("table", "typeid");
		add.putExtra("value", "5071");
		Activity an = open(add);
		((EditText) an.findViewById(R.id.text)).setText("Robots");
		an.findViewById(R.id.save).performClick();

		Intent i = new Intent(root, Notes.class);
		i.putExtra("type", "exhibitors");
		i.putExtra("typeid", "5071");
		i.putExtra("title", "Dock Robotics");
		Notes n = (Notes) open(i);
		n.findViewById(R.id.searchbtn).performClick();
		((EditText) n.findViewById(R.id.notetitle)).setText("Booth B12");
		((EditText) n.findViewById(R.id.message)).setText("Ask about sensors");
		n.findViewById(R.id.savebtn).performClick();
		assertEquals(Arrays.asList("Booth B12"), rows(n.getListView()));

		shadowOf(n.getListView()).performItemClick(0);
		assertEquals("Ask about sensors", ((EditText) n.findViewById(R.id.message)).getText().toString());
		((EditText) n.findViewById(R.id.message)).setText("Ask about crane sensors");
		n.findViewById(R.id.savebtn).performClick();
		assertEquals(Arrays.asList("Booth B12"), rows(n.getListView()));
		assertEquals("Ask about crane sensors", DB.getObject("notes", "title", "Booth B12").get("text"));
	}
}
