/*
 * Robolectric tests of the app's start: opening from the launcher icon into TCLauncher, a tile and
 * an ad opening Webview, a language choice that reloads the app, and the start when offline or
 * when the stub server fails. offline() clears the active network, and StubServer.failing makes
 * the server fail until it is switched back.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.melvovio.app.modules.SomethingWrong;
import com.melvovio.app.utils.App;
import com.melvovio.app.modules.Webview;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import stubserver.StubServer;

/**
 * The start (issue 2): the launcher icon, Splash, TCLauncher with the build's app, its tiles, its
 * ad, the language setting and Splash's error paths.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherIconOpensTheAppsLauncher() throws Exception {
		Activity a = startApp(null);
		assertEquals(TCLauncher.class, a.getClass());
		assertTrue(texts(a).contains("Welcome"));
		assertTrue(texts(a).contains("Route"));
		// ten launchers on pages of six: two page dots
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.pager)).getChildCount());
	}

	@Test
	public void aWebPageTileOpensWebview() throws Exception {
		Activity web = tile(startApp(null), "Route");
		assertEquals(Webview.class, web.getClass());
		assertEquals("http://localhost/pages/route.html", web.getIntent().getStringExtra("url"));
		WebView wv = (WebView) web.findViewById(R.id.wv);
		// The shadow records the last URL the WebView was asked to load.
		assertEquals("http://localhost/pages/route.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void anAdTapOpensItsWebsite() throws Exception {
		Activity a = startApp(null);
		ViewGroup ads = (ViewGroup) a.findViewById(R.id.adcontainer);
		ads.getChildAt(0).performClick();
		assertEquals("http://localhost/pages/sponsor.html", started().getStringExtra("url"));
	}

	@Test
	public void choosingALanguageReloadsTheAppInIt() throws Exception {
		Activity a = startApp(null);
		a.findViewById(R.id.settings).performClick();
		Activity settings = next();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// Choosing item 1 sets the default locale to Dutch, then a new Splash starts and the next
		// screen shows Dutch texts.
		shadowOf(list).performItemClick(1);
		assertEquals("nl", Locale.getDefault().getLanguage());
		final Activity splash = next();
		waitFor(() -> splash.isFinishing());
		assertTrue(texts(next()).contains("Welkom"));
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void offlineWithoutStoredDataSaysSo() throws Exception {
		offline();
		// Opens the package's launch Intent with no data stored yet, so Splash must show the
		// message and stay open.
		final Activity splash = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		String text = splash.getString(R.string.nointernetanddb);
		waitFor(() -> texts(splash).contains(text));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void offlineWithStoredDataStartsWithIt() throws Exception {
		startApp(null);
		// Clears the activity kept in App from the first start before starting again offline on
		// the stored data.
		App.act = null;
		offline();
		Activity a = startApp(null);
		assertTrue(texts(a).contains("Welcome"));
	}

	@Test
	public void aServerFailureOpensSomethingWrongWhoseRefreshReloads() throws Exception {
		StubServer.failing = true;
		Activity wrong = startApp(null);
		assertEquals(SomethingWrong.class, wrong.getClass());
		// The server recovers before Refresh is tapped, so the reload reaches TCLauncher.
		StubServer.failing = false;
		wrong.findViewById(R.id.refresh).performClick();
		final Activity splash = next();
		waitFor(() -> splash.isFinishing());
		assertEquals(TCLauncher.class, next().getClass());
	}
}
