/*
 * Checks the two map roots, apps 107 and 101. Clicking a tab's parent view switches the root's
 * ViewSwitcher between child 0 and child 1. Tapping a pin either shows its venue in the map head,
 * which opens that venue's launcher, or raises a dialog whose positive button starts navigation.
 * Events in app 101's second tab open TCLauncherV2 with their eventid.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Issue 3, job 3: the map roots (TCLauncherRestoTabs, VenueAppTabs) switch tabs, and a tap on a
 * map pin shows its venue and opens it.
 */
public class MapTabsTest extends AppTest {

	/** Taps the tab whose image has the id, as a finger does. */
	static void tab(Activity a, int img) throws Exception {
		((View) a.findViewById(img).getParent()).performClick();
		// Lets the switch finish before the caller reads the displayed child.
		settle();
	}

	@Test
	public void restoTabsSwitchAndAPinOpensItsVenue() throws Exception {
		Activity a = startApp("107");
		ViewSwitcher sw = (ViewSwitcher) a.findViewById(R.id.switcher);
		tab(a, R.id.tabimg2);
		assertEquals(1, sw.getDisplayedChild());

		// the pins stay once the map is drawn
		MapView map = (MapView) a.findViewById(R.id.mapview);
		// A 256×256 off-screen bitmap is enough to run one draw pass over the map.
		map.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// The two pins may come in either order, so the index is chosen by snippet. If item 0 is
		// not Strandpaviljoen Zuid, it must be item 1.
		int pin = pins.getItem(0).getSnippet().equals("Strandpaviljoen Zuid") ? 0 : 1;
		pins.tapItem(pin);
		TextView head = (TextView) a.findViewById(R.id.maphead);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("Strandpaviljoen Zuid", head.getText().toString());
		head.performClick();
		Intent i = waitStarted();
		assertEquals(TCLauncherV2.class.getName(), i.getComponent().getClassName());
		assertEquals("3072", i.getStringExtra("venueid"));
		// The last request the stub server recorded carries the same venueid as the started
		// launcher.
		assertEquals("3072", StubServer.requests.get(StubServer.requests.size() - 1).params.get("venueid"));

		tab(a, R.id.tabimg1);
		assertEquals(0, sw.getDisplayedChild());
	}

	@Test
	public void venueAppTabsSwitchItsPinOffersDirectionsAndAnEventOpens() throws Exception {
		Activity a = startApp("101");
		ItemizedOverlay<?> pin = (ItemizedOverlay<?>) ((MapView) a.findViewById(R.id.mapviewtje)).getOverlays().get(0);
		assertEquals("Harbour Venue", pin.getItem(0).getSnippet());
		pin.tapItem(0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the pin's dialog starts a view Intent whose geo data holds the
		// venue's URI-encoded address.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent nav = started();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertTrue(nav.getDataString().contains("Boulevard%20de%20Ruyter"));

		ViewSwitcher sw = (ViewSwitcher) a.findViewById(R.id.switcher);
		tab(a, R.id.tabimg2);
		assertEquals(1, sw.getDisplayedChild());
		assertTrue(texts(a).contains("Jazz on the Quay"));
		ListView events = (ListView) a.findViewById(R.id.eventlist);
		tapRow(events, "Jazz on the Quay");
		Intent i = waitStarted();
		assertEquals(TCLauncherV2.class.getName(), i.getComponent().getClassName());
		assertEquals("3012", i.getStringExtra("eventid"));

		tab(a, R.id.tabimg1);
		assertEquals(0, sw.getDisplayedChild());
	}
}
