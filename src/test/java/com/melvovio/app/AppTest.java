package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.tcanalytics.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app as Android does, against the server stand-in: the host's part (starting the
 * activity that an Intent names, running the main looper while the app's threads work).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** LO's look before any app set it (its statics), put back before each test. */
	private static final Map<Field, Object> look = new HashMap<Field, Object>();

	@Before
	public void resetApp() throws Exception {
		StubServer.start();
		// LO's public fields are recorded the first time any test runs in this JVM and put back
		// before each later test, so one app's look doesn't reach the next test.
		for (Field f : LO.class.getFields()) {
			if (!look.containsKey(f))
				look.put(f, f.get(null));
			f.set(null, look.get(f));
		}
		App.act = null;
		App.id = "";
		App.typeid = "";
		App.curEventId = null;
		App.curVenueId = null;
		App.notify = "";
		// Clears DB's private db field through reflection, so a test doesn't start with the last
		// test's database.
		Field db = DB.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Runs the main looper until the condition holds (the app's threads go on meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 20 seconds; past that the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs what the app's threads posted to the main looper; the sleep gives those
			// threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle after the condition holds, so work posted along with it runs too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper settle. */
	public static void settle() throws Exception {
		// 30 rounds of idle and 10 ms sleep, about 300 ms in all, with no condition to wait for.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts the activity that the Intent names, through its whole start. */
	public static Activity open(Intent i) throws Exception {
		// The Intent must name its component; one without it throws here.
		Class<?> c = Class.forName(i.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The Intent that the app started last, or null. */
	public static Intent started() {
		// Takes the Intent off the queue: a second call returns the one started after it, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Checks that the app started that screen for the row with that id, and returns its Intent. */
	public static Intent opened(Class<?> screen, String id) {
		Intent i = started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
		return i;
	}

	/** Starts the screen that the app asked for last. */
	public static Activity next() throws Exception {
		Intent i = started();
		assertTrue("no screen was started", i != null);
		return open(i);
	}

	/**
	 * Starts the app from its launcher icon (after setting App.id, as AppList does, when one is
	 * given) and returns the screen that Splash hands over to.
	 */
	public static Activity startApp(String appId) throws Exception {
		if (appId != null)
			App.id = appId;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity splash = open(launch);
		// Splash finishes when it hands over, so the next started Intent is the screen it handed
		// over to.
		waitFor(() -> splash.isFinishing());
		return next();
	}

	/** The texts that the screen shows. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that isn't visible adds no text, and neither does anything under it; empty texts
		// are left out too.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Waits until the app starts a screen (a thread or a task may do it) and returns its Intent. */
	public static Intent waitStarted() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started();
	}

	/** The view under v that shows the text, or null. */
	public static View find(View v, String text) {
		return find(v, text, false);
	}

	/**
	 * The first view under v that shows the text, or with taps the view that takes its taps (it or
	 * one around it).
	 */
	static View find(View v, String text, boolean taps) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null)
				if (!taps || t.hasOnClickListeners())
					return t;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text, taps);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The position of the list's item whose text (toString) is the text, else of the row showing it. */
	public static int row(ListView lv, String text) {
		// Items' toString is tried first; only then are the rows' views built and their texts
		// searched.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (String.valueOf(lv.getAdapter().getItem(i)).equals(text))
				return i;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** The texts of the list's items (toString: a row's text or name, a separator's string). */
	public static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		return out;
	}

	/** Taps the first view under v that shows the text and takes taps (itself or a view around it). */
	public static void tap(View v, String text) {
		View t = find(v, text, true);
		assertTrue("nothing to tap shows " + text, t != null);
		t.performClick();
	}

	public static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Taps the list's row with that text, as the user does. */
	public static void tapRow(ListView lv, String text) {
		int i = row(lv, text);
		// The built view, its position and id, as a ListView passes them to its item click
		// listener.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
	}

	/**
	 * Taps the launcher's tile (a grid launcher, turning its pages) or row (a list launcher) with
	 * that title, and opens the screen it starts.
	 */
	public static Activity tile(Activity launcher, String title) throws Exception {
		ViewPager vp = (ViewPager) launcher.findViewById(R.id.viewerpager);
		if (vp == null) {
			tapRow((ListView) launcher.findViewById(android.R.id.list), title);
			// The launcher may start the screen from a thread or task, so its Intent is waited
			// for.
			return open(waitStarted());
		}
		for (int page = 0; page < vp.getAdapter().getCount(); page++) {
			// Pages are turned without animation and then settled, so the page's views exist
			// before they are searched.
			vp.setCurrentItem(page, false);
			settle();
			// Looked for before tapping, so a tile on a later page doesn't fail tap's assert.
			if (find(vp, title, true) != null) {
				tap(vp, title);
				return open(waitStarted());
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/** Opens the launcher's tile with that title, a list that fills itself, and waits for its rows. */
	public static ListActivity list(Activity launcher, String title) throws Exception {
		final ListActivity a = (ListActivity) tile(launcher, title);
		waitFor(() -> a.getListAdapter() != null);
		return a;
	}

	/**
	 * Starts the app and opens the launcher of the named row of its root list: an event of a type 3
	 * app (TCEventList), a venue of a type 7 or 8 app (TCLauncherRestoTabs).
	 */
	public static Activity launcherOf(String appId, String name) throws Exception {
		Activity root = startApp(appId);
		tapRow((ListView) root.findViewById(android.R.id.list), name);
		return open(waitStarted());
	}
}
