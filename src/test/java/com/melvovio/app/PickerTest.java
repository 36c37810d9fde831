/*
 * Drives the app picker and the ad shown before a screen under Robolectric. Choosing a spotlight
 * app, or an app from a logged-in user's list, must pass through Splash to that app's own
 * launcher; a wrong password must empty the user's list. The ad must open its wrapped Intent when
 * skipped, but never once it has been left with back. The lists helper finds the picker's
 * ListViews by walking the view tree, so the tests depend on the spotlight list coming first in
 * layout order.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.modules.Advertisement;
import com.melvovio.app.modules.AppList;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 3, jobs 4 and 5: the app picker (AppList: spotlight, login, choosing an app) and the ad
 * before a screen (Advertisement).
 */
public class PickerTest extends AppTest {

	/** The picker's two lists: the spotlight apps, then the user's apps. */
	static List<ListView> lists(View v, List<ListView> out) {
		// The walk is depth first, parent before children. A ListView is itself a ViewGroup, so
		// its rows are searched too, and any list found inside them is added after it.
		if (v instanceof ListView)
			out.add((ListView) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			lists(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void theSpotlightAppChosenLoadsThroughSplash() throws Exception {
		Activity root = startApp(null);
		Activity picker = open(new Intent(root, AppList.class));
		assertTrue(texts(picker).contains("Three days of music on the boulevard"));
		// Index 0 is the spotlight list, the first ListView in the tree.
		ListView spotlight = lists(picker.getWindow().getDecorView(), new ArrayList<ListView>()).get(0);
		tapRow(spotlight, "Zeeland Conferences");
		final Activity splash = next();
		assertEquals(Splash.class, splash.getClass());
		// Splash finishes once the chosen app has loaded; only then is the next screen, the event
		// list, started.
		waitFor(() -> splash.isFinishing());
		assertEquals(TCEventList.class, next().getClass());
	}

	@Test
	public void aLoginListsTheUsersAppsAndAWrongPasswordNone() throws Exception {
		final Activity picker = open(new Intent(startApp(null), AppList.class));
		final ListView mine = lists(picker.getWindow().getDecorView(), new ArrayList<ListView>()).get(1);
		((EditText) picker.findViewById(R.id.user)).setText("demo@melvovio.example");
		((EditText) picker.findViewById(R.id.pass)).setText("harbour");
		((AppList) picker).login(null);
		// The list fills after the login's reply arrives, so the test waits for its two apps.
		waitFor(() -> mine.getAdapter().getCount() == 2);
		assertTrue(texts(picker).contains("City Theatre"));
		assertTrue(texts(picker).contains("Restaurants Walcheren"));
		// the app chosen after this one has only its own languages, ads and look
		tapRow(mine, "Restaurants Walcheren");
		final Activity splash = next();
		waitFor(() -> splash.isFinishing());
		assertEquals(TCLauncherRestoTabs.class, next().getClass());
		// The languages and ad tables are empty and the launcher background is white, so nothing
		// from the first app carries over.
		assertEquals(0, DB.getSize("languages") + DB.getSize("ad"));
		assertEquals(Color.WHITE, LO.launcherBackgroundColor);

		((EditText) picker.findViewById(R.id.pass)).setText("harbor");
		((AppList) picker).login(null);
		waitFor(() -> mine.getAdapter().getCount() == 0);
	}

	@Test
	public void theAdShowsItsImageAndSkipOpensTheScreenAtOnce() throws Exception {
		Activity root = startApp("105");
		Intent wrapped = LauncherUtil.getLauncher();
		final Activity ad = open(new Intent(root, Advertisement.class).putExtra("intent", wrapped));
		final ImageView img = (ImageView) ad.findViewById(R.id.icon);
		// The ad's image loads in the background, so the test waits for a drawable before
		// skipping.
		waitFor(() -> img.getDrawable() != null);
		ad.findViewById(R.id.skip).performClick();
		Intent i = started();
		assertNotNull(i);
		assertEquals(TCLauncher.class.getName(), i.getComponent().getClassName());
		// Skip starts the wrapped launcher Intent and finishes the ad.
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anAdLeftWithBackNeverOpensItsScreen() throws Exception {
		Activity root = startApp("105");
		Intent wrapped = LauncherUtil.getLauncher();
		ActivityController<Advertisement> ad = Robolectric.buildActivity(Advertisement.class,
				new Intent(root, Advertisement.class).putExtra("intent", wrapped)).setup();
		ad.get().onBackPressed();
		ad.pause().stop().destroy();
		// past the ad's 15 seconds
		Thread.sleep(16000);
		// Settling after the wait runs anything queued meanwhile; no activity start may be
		// recorded.
		settle();
		assertNull(started());
	}
}
