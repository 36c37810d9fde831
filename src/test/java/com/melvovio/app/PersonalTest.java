package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * What the tests of issue 5 share: reaching a session's detail and a launcher's screen the way the
 * app does, and reading the reminders the app set.
 */
public abstract class PersonalTest extends AppTest {

	/**
	 * Starts the app and opens a session's detail with the Intent that the programme lists
	 * (SessionsPerSeparator, SessionListAll, TimeLine; issue 4's) build. In app 103 the event is the
	 * one TCEventList (issue 3's) picks.
	 */
	static Activity session(String app, Class<?> detail, String id) throws Exception {
		Activity root = startApp(app);
		if (app.equals("103"))
			App.curEventId = "3031";
		Intent i = new Intent(root, detail);
		i.putExtra("id", id);
		i.putExtra("title", root.getString(R.string.detail));
		return open(i);
	}

	/** Opens the screen of a launcher row, with the Intent that the launcher builds for its tile. */
	static Activity launcher(String id) throws Exception {
		return open(LauncherUtil.getIntent(DB.getObject("launchers", "id", id), "eventid", App.curEventId));
	}

	/** The detail screen's cell with that text. */
	static Cell cell(View v, String text) {
		if (v instanceof Cell && ((Cell) v).getText().equals(text))
			return (Cell) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Cell c = cell(((ViewGroup) v).getChildAt(i), text);
				if (c != null)
					return c;
			}
		return null;
	}

	static Cell cell(Activity a, String text) {
		return cell(a.getWindow().getDecorView(), text);
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	/** The time of a session's start in the sample data, less 15 minutes. */
	static long quarterBefore(String sessionId) throws Exception {
		String start = DB.getObject("sessions", "id", sessionId).get("startdate");
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime() - 15 * 60 * 1000;
	}
}
