/*
 * Robolectric tests for Form and Webview, and for the urls LauncherUtil.getIntent builds for form
 * launchers. The shadow WebView loads nothing, so loaded plays a finished page: it pushes a
 * history entry, then calls the client's onPageFinished. The back-navigation steps rely on those
 * history entries. webView finds the first WebView in a view tree depth-first and returns null
 * when there is none.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.modules.Form;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.tcanalytics.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Issue 8, jobs 1 and 6: a form launcher opens Form; Webview shows a url, an html page, calls a
 * phone link and goes back through its history. Then the form url's rule.
 */
public class WebFormTest extends AppTest {

	/**
	 * The search visits children in index order and returns the first match, so a nested WebView
	 * is found before a sibling that comes later.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	@Test
	public void aFormLauncherOpensFormWithTheTitleBarAndItsUrl() throws Exception {
		Activity form = tile(startApp("105"), "Contact form");
		assertEquals(Form.class, form.getClass());
		assertTrue(texts(form).contains("CONTACT FORM"));
		// The url is the launcher's page with cordova=2__2__0 added, then the device id, because
		// this launcher asks for it.
		assertEquals("http://localhost/pages/form.html?cordova=2__2__0&deviceid=" + User.getDeviceId(),
				shadowOf(webView(form.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** The web view's part: it has loaded the page and reports it finished. */
	static void loaded(WebView wv, String url) {
		// The history entry goes in first so the back steps below have pages to return to.
		shadowOf(wv).pushEntryToHistory(url);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
	}

	@Test
	public void webviewShowsAPageCallsAPhoneLinkAndGoesBackThroughItsHistory() throws Exception {
		// startApp(null) starts the app with no app id; the Route tile still opens Webview.
		Activity a = tile(startApp(null), "Route");
		WebView wv = (WebView) a.findViewById(R.id.wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		String route = "http://localhost/pages/route.html", parking = "http://localhost/pages/parking.html";
		assertEquals(route, shadowOf(wv).getLastLoadedUrl());
		loaded(wv, route);
		// The loading indicator is hidden once the first page reports finished.
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		// a link is left to the web view, which loads it once
		assertFalse(client.shouldOverrideUrlLoading(wv, parking));
		// A false return leaves the load to the web view, so the client itself loads nothing and
		// the last url stays route.
		assertEquals(route, shadowOf(wv).getLastLoadedUrl());
		loaded(wv, parking);
		loaded(wv, "http://localhost/pages/hours.html");

		// A tel: link is handled by the client, which returns true and starts a dial intent rather
		// than loading the link.
		assertTrue(client.shouldOverrideUrlLoading(wv, "tel:0118-412345"));
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0118-412345", call.getDataString());

		// The history is route, parking, hours; each back press steps one entry, and the test
		// reports each page as finished itself.
		a.onBackPressed();
		assertEquals(parking, wv.getOriginalUrl());
		client.onPageFinished(wv, parking);
		a.onBackPressed();
		assertEquals(route, wv.getOriginalUrl());
		client.onPageFinished(wv, route);
		assertFalse(a.isFinishing());
		// Route is the first entry, with nothing earlier to go back to, so this press finishes the
		// activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// an html text: a venue's travel info
		tile(launcherOf("108", "Bistro De Kaai"), "Info").findViewById(R.id.traveltv).performClick();
		WebView html = (WebView) next().findViewById(R.id.wv);
		// The travel text is shown as html through loadDataWithBaseURL, wrapped in a body element.
		assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<body>Bus 3 to Smallekade; parking on the quay.</body>"));
	}

	@Test
	public void backFromASubpageGoesToItsPageAndADownloadWithoutATypeOpens() throws Exception {
		Activity a = tile(startApp(null), "Route");
		WebView wv = (WebView) a.findViewById(R.id.wv);
		String route = "http://localhost/pages/route.html", bus = route + "?by=bus";
		loaded(wv, route);
		loaded(wv, bus);
		// A query variant of a page is its own history entry, so back returns to the plain page
		// and keeps the activity open.
		a.onBackPressed();
		assertEquals(route, wv.getOriginalUrl());
		assertFalse(a.isFinishing());

		// the server sent no content type: the system is asked to open it
		shadowOf(wv).getDownloadListener().onDownloadStart("http://localhost/pages/keynote-slides.pdf", "", "", "", 0);
		// A download with an empty content type still leads to an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	@Test
	public void formUrlsGetCordovaAfterTheirQueryAndTheDeviceWhenAsked() throws Exception {
		startApp("105");
		Intent form = LauncherUtil.getIntent(DB.getObject("launchers", "id", "8002"), "appid", "105");
		assertEquals("http://localhost/pages/form.html?cordova=2__2__0&deviceid=" + User.getDeviceId(), form.getStringExtra("url"));
		// The "overideurl" extra is false for this launcher; the default of true would show if it
		// were missing.
		assertFalse(form.getBooleanExtra("overideurl", true));
		assertEquals("8002", form.getStringExtra("form"));
		Intent mobile = LauncherUtil.getIntent(DB.getObject("launchers", "id", "8003"), "appid", "105");
		// When the url already has a query, cordova is joined with "&", and this launcher gets no
		// deviceid.
		assertEquals("http://localhost/pages/form.html?kind=mobile&cordova=2__2__0", mobile.getStringExtra("url"));
		Intent session = LauncherUtil.getIntent(new TCObject(new JSONObject(
				"{moduletypeid:'60',eventid:'3101',mobileurl:'http://localhost/pages/form.html?kind=session'}")), "eventid", "3101");
		// A module of type 60 built with an event id gets data source parameters for that event
		// and no cordova, and it opens Form.
		assertEquals("http://localhost/pages/form.html?kind=session&datasource=session&datasourceparent=event&datasourceparentid=3101",
				session.getStringExtra("url"));
		assertEquals(Form.class.getName(), session.getComponent().getClassName());
	}
}
