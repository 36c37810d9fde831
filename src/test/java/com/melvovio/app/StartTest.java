package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.melvovio.app.modules.Webview;

import org.junit.Test;

/**
 * Issue 2, job 1 and 2: the launcher icon opens Splash, which hands over to TCLauncher with the
 * build's app; a tile opens its module.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherIconOpensTheAppsLauncher() throws Exception {
		Activity a = startApp(null);
		assertEquals(TCLauncher.class, a.getClass());
		assertTrue(texts(a).contains("Welcome"));
		assertTrue(texts(a).contains("Route"));
	}

	@Test
	public void aWebPageTileOpensWebview() throws Exception {
		Activity a = startApp(null);
		GridView grid = (GridView) a.findViewById(com.melvovio.tcanalytics.R.id.grid);
		grid.getChildAt(1).performClick();
		Intent i = started();
		assertEquals(Webview.class.getName(), i.getComponent().getClassName());
		assertEquals("http://localhost/pages/route.html", i.getStringExtra("url"));
	}
}
