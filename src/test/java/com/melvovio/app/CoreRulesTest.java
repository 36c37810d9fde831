/*
 * Checks, against a freshly opened database, how DB.jsonToDB stores answers with and without a
 * where clause, what lookups return when no row matches, and which screen and url
 * LauncherUtil.getIntent picks for a launcher row. JUnit runs AppTest's resetApp before
 * anActivity, so each test starts with the database handle cleared and then reopened.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.modules.FestivalSession;
import com.melvovio.app.modules.SessionListAll;
import com.melvovio.app.modules.SessionsPerLocation;
import com.melvovio.app.modules.SessionsPerSeparator;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the start rests on: storing server answers, reading rows, routing launchers.
 */
public class CoreRulesTest extends AppTest {

	@Before
	public void anActivity() {
		// A bare Activity is set as App.act before the database opens; no app screen is started.
		App.act = Robolectric.setupActivity(Activity.class);
		DB.openDataBase();
	}

	@Test
	public void anAnswerWithAWhereReplacesOnlyTheRowsItNames() {
		DB.jsonToDB("{\"sessions\":[{\"id\":\"1\",\"eventid\":\"5\",\"name\":\"a\"},{\"id\":\"2\",\"eventid\":\"6\",\"name\":\"b\"}]}");
		// The where keeps eventid 6's row: only eventid 5's row 1 is replaced, by row 3.
		DB.jsonToDB("{\"sessions\":[{\"id\":\"3\",\"eventid\":\"5\",\"name\":\"c\"}]}", "eventid == 5");
		assertEquals(0, DB.getSize("sessions", "id", "1"));
		assertEquals("b", DB.getObject("sessions", "eventid", "6").get("name"));
		assertEquals("c", DB.getObject("sessions", "eventid", "5").get("name"));
		// without a where, the answer's tables are replaced whole
		DB.jsonToDB("{\"sessions\":[{\"id\":\"4\",\"eventid\":\"7\"}]}");
		assertEquals(1, DB.getSize("sessions"));
	}

	@Test
	public void aTableWithoutTheWheresColumnLosesTheRowsTheAnswerBringsAgain() {
		DB.jsonToDB("{\"events\":[{\"id\":\"5\",\"name\":\"old\"},{\"id\":\"6\",\"name\":\"other\"}]}");
		// events has no eventid column, yet only id 5 is swapped for the new row while id 6 stays,
		// leaving 2 rows.
		DB.jsonToDB("{\"events\":[{\"id\":\"5\",\"name\":\"new\"}]}", "eventid == 5");
		assertEquals(1, DB.getSize("events", "id", "5"));
		assertEquals("new", DB.getObject("events", "id", "5").get("name"));
		assertEquals(2, DB.getSize("events"));
	}

	@Test
	public void noRowGivesAnEmptyObject() {
		// A missing row yields an empty TCObject rather than null, so get returns null and the
		// two-argument get falls back to its default.
		TCObject none = DB.getObject("venues", "id", "404");
		assertFalse(none.has("id"));
		assertNull(none.get("name"));
		assertEquals("x", DB.getFirstObject("app", "id", "404").get("name", "x"));
	}

	private static Intent route(String json) throws Exception {
		// Wraps a launcher row's JSON as a TCObject and asks which Intent it routes to; null means
		// no screen.
		return LauncherUtil.getIntent(new TCObject(new JSONObject(json)));
	}

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void launchersRouteByModuleAndDisplaytype() throws Exception {
		// Module 0 is a web page; for module 10 the displaytype picks the screen, and no
		// displaytype gives SessionsPerSeparator.
		assertEquals(Webview.class.getName(), screen(route("{\"moduletypeid\":\"0\",\"url\":\"http://a\"}")));
		assertEquals(SessionsPerSeparator.class.getName(), screen(route("{\"moduletypeid\":\"10\"}")));
		assertEquals(SessionsPerLocation.class.getName(), screen(route("{\"moduletypeid\":\"10\",\"displaytype\":\"location\"}")));
		assertEquals(FestivalSession.class.getName(), screen(route("{\"moduletypeid\":\"10\",\"displaytype\":\"lineupv2\"}")));
		assertEquals(SessionListAll.class.getName(), screen(route("{\"moduletypeid\":\"10\",\"displaytype\":\"alfa\"}")));
		// A displaytype of none, and module 28, give no Intent at all.
		assertNull(route("{\"moduletypeid\":\"0\",\"displaytype\":\"none\"}"));
		assertNull(route("{\"moduletypeid\":\"28\"}"));
		// with type and id: the common extras, and a mobile url opens in Webview where no module does
		Intent i = LauncherUtil.getIntent(new TCObject(new JSONObject(
				"{\"moduletypeid\":\"99\",\"mobileurl\":\"http://m?x=1\",\"extragetparams\":\"1\"}")), "eventid", "7");
		assertEquals(Webview.class.getName(), screen(i));
		// extragetparams 1 appends &deviceid= and the device id after the url's existing query.
		assertEquals("http://m?x=1&deviceid=" + com.melvovio.app.utils.User.getDeviceId(), i.getStringExtra("url"));
		// a web page's url as it is stored, and the device when asked
		i = LauncherUtil.getIntent(new TCObject(new JSONObject(
				"{\"moduletypeid\":\"0\",\"url\":\"http://a/food.html?day=1&lang=nl\",\"extragetparams\":\"1\"}")), "appid", "105");
		// The stored url, query included, passes through unchanged before the device id is
		// appended.
		assertEquals("http://a/food.html?day=1&lang=nl&deviceid=" + com.melvovio.app.utils.User.getDeviceId(), i.getStringExtra("url"));
	}
}
