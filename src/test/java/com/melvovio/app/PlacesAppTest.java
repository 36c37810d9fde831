package com.melvovio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.tcanalytics.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the tests of events, venues, places, floor plans and info screens: taps on
 * launcher tiles, list rows and cells, and the launcher screens of other issues (TCLauncherV2),
 * whose tiles start LauncherUtil.getIntent(launcher, type, id).
 */
public abstract class PlacesAppTest extends AppTest {

	/** Waits until the app starts a screen and returns its Intent. */
	static Intent awaitStarted() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started();
	}

	/**
	 * Starts the app from its launcher icon as startApp does, up to Splash's hand-over, for an app
	 * whose root screen is another issue's; returns the root's Intent.
	 */
	static Intent splash(String appId) throws Exception {
		App.id = appId;
		final Activity s = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		waitFor(() -> s.isFinishing());
		return started();
	}

	/** Taps the launcher tile with the text, paging the launcher until the tile is there. */
	static void tile(Activity a, String text) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewerpager);
		for (int page = 1; find(a.getWindow().getDecorView(), text) == null; page++) {
			assertTrue("no tile " + text, page < pager.getAdapter().getCount());
			pager.setCurrentItem(page);
			settle();
		}
		click(a, text);
	}

	/** Taps the first view that shows the text and can be tapped (or is in a view that can). */
	static void click(Activity a, String text) {
		for (View v : find(a.getWindow().getDecorView(), text, new ArrayList<View>())) {
			while (v != null && !v.isClickable())
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			if (v != null) {
				v.performClick();
				return;
			}
		}
		assertTrue("nothing to tap shows " + text, false);
	}

	static View find(View v, String text) {
		List<View> found = find(v, text, new ArrayList<View>());
		return found.isEmpty() ? null : found.get(0);
	}

	static List<View> find(View v, String text, List<View> found) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			found.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			find(((ViewGroup) v).getChildAt(i), text, found);
		return found;
	}

	/** The texts of the list's rows (a row's text, a header's string). */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(lv.getAdapter().getItem(i).toString());
		return out;
	}

	/** Taps the list's row with the text. */
	static void tapRow(ListView lv, String text) {
		ListAdapter adapter = lv.getAdapter();
		int i = rows(lv).indexOf(text);
		assertTrue("no row " + text, i >= 0);
		lv.performItemClick(adapter.getView(i, null, lv), i, adapter.getItemId(i));
	}

	/** Opens a launcher of an event's or venue's launcher screen as that screen's tile does. */
	static Activity openLauncher(String launcherId, String type, String typeid) throws Exception {
		return open(LauncherUtil.getIntent(DB.getObject("launchers", "id", launcherId), type, typeid));
	}
}
