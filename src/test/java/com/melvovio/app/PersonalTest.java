package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ListActivity;
import android.content.Context;
import android.widget.TabHost;

import com.melvovio.app.modules.FestivalSession;
import com.melvovio.app.utils.DB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * What the tests of issue 5 share: reaching a session's detail from a programme list, as the user
 * does, and reading the reminders the app set.
 */
public abstract class PersonalTest extends AppTest {

	/** The detail of the conference session with that name, tapped in the launcher's programme. */
	static Activity session(Activity conference, String name) throws Exception {
		// The tap starts an Intent that is caught and then started here, giving the detail
		// activity.
		tapRow(((ListActivity) tile(conference, "Programme")).getListView(), name);
		return open(waitStarted());
	}

	/** The detail of the festival's show with that name, tapped in the line-up's A-Z tab. */
	static Activity show(Activity festival, String name) throws Exception {
		FestivalSession lineup = (FestivalSession) tile(festival, "Line-up");
		((TabHost) lineup.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		tapRow(((ListActivity) lineup.getLocalActivityManager().getCurrentActivity()).getListView(), name);
		return open(waitStarted());
	}

	/**
	 * The alarms still scheduled on the application's AlarmManager.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	/** The time of a session's start in the sample data, less 15 minutes. */
	static long quarterBefore(String sessionId) throws Exception {
		String start = DB.getObject("sessions", "id", sessionId).get("startdate");
		// Parsed in the default time zone; 15 * 60 * 1000 is 900000 ms, so a 09:00:00 start gives
		// 08:45:00.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime() - 15 * 60 * 1000;
	}
}
