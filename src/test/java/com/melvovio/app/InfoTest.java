/*
 * Checks the info screens of an app, a venue, an event, a business venue and a venue app's map
 * venue. Each test reaches a screen through tiles and venue or event rows. The fires helper then
 * taps each contact cell and checks the Intent it starts. Calls, mail and addresses start system
 * actions (dial, sendto, view with a geo query), and websites open Webview with a url extra. On
 * the business venue, a DB update clears the address partway through to check that Location still
 * renders.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.InfoApp;
import com.melvovio.app.modules.InfoEvent;
import com.melvovio.app.modules.InfoMap;
import com.melvovio.app.modules.InfoVenue;
import com.melvovio.app.modules.VenueList;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.modules.business.Contact;
import com.melvovio.app.modules.business.Info;
import com.melvovio.app.modules.business.Location;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Issue 7, job 5: the info screens of an app, a venue, an event and a business venue show their
 * rows, and their call, mail, website and navigate cells start what they name.
 */
public class InfoTest extends AppTest {

	/** Taps the cell with the text and checks the Intent it starts (its action, or its screen). */
	static Intent fires(Activity a, String cell, String action, String data) {
		// Taps the cell and reads the Intent it starts.
		tap(a, cell);
		Intent i = started();
		// Action Intents are compared by action, for example ACTION_DIAL. Intents without an
		// action are compared by their screen class, for example Webview.
		assertEquals(action, i.getAction() != null ? i.getAction() : i.getComponent().getClassName());
		if (data != null)
			assertEquals(data, i.getAction() != null ? i.getDataString() : i.getStringExtra("url"));
		return i;
	}

	@Test
	public void theAppsAndAVenuesInfo() throws Exception {
		InfoApp app = (InfoApp) tile(startApp(null), "Info");
		assertTrue(texts(app).contains("The guide to Vlissingen by the city's visitor centre."));
		// The address goes into a geo query URI-encoded: "Sardijngeul 1, Vlissingen" becomes
		// "Sardijngeul%201%2C%20Vlissingen", with each space as %20 and the comma as %2C.
		fires(app, "Sardijngeul 1, Vlissingen", Intent.ACTION_VIEW, "geo:0,0?q=Sardijngeul%201%2C%20Vlissingen");
		fires(app, "0118 400000", Intent.ACTION_DIAL, "tel:0118 400000");
		fires(app, "info@lcvlissingen.example", Intent.ACTION_SENDTO, "mailto:info@lcvlissingen.example");
		fires(app, "http://localhost/pages/welcome.html", Webview.class.getName(), "http://localhost/pages/welcome.html");

		// a venue with one launcher, its info, opens it from the venue list
		VenueList venues = (VenueList) tile(startApp("105"), "Venues");
		tapRow((ListView) venues.findViewById(android.R.id.list), "Harbour Museum");
		// The venue has a single launcher, its info, so the venue row opens InfoVenue directly.
		InfoVenue venue = (InfoVenue) open(waitStarted());
		assertTrue(texts(venue).containsAll(Arrays.asList("INFO", "Harbour Museum", "Ships and sailors of Vlissingen.")));
		fires(venue, "Nieuwendijk 11, Vlissingen", Intent.ACTION_VIEW, null);
		fires(venue, "0118 422222", Intent.ACTION_DIAL, null);
		fires(venue, "info@harbourmuseum.example", Intent.ACTION_SENDTO, null);
		fires(venue, "http://localhost/pages/hours.html", Webview.class.getName(), null);
	}

	@Test
	public void anEventsInfo() throws Exception {
		EventList events = (EventList) tile(startApp("105"), "Events");
		tapRow(events.getListView(), "Sail Vlissingen");
		InfoEvent event = (InfoEvent) open(waitStarted());
		assertTrue(texts(event).containsAll(Arrays.asList("Sail Vlissingen", "Tall ships in the harbour.")));
		fires(event, "0118 498765", Intent.ACTION_DIAL, null);
		fires(event, "sail@vlissingen.example", Intent.ACTION_SENDTO, null);
		fires(event, "http://localhost/pages/route.html", Webview.class.getName(), null);
		fires(event, "Nieuwendijk 11, Vlissingen", Intent.ACTION_VIEW, null);
	}

	@Test
	public void aBusinessVenuesInfoLocationAndContact() throws Exception {
		VenueList venues = (VenueList) tile(startApp("104"), "Venues");
		tapRow((ListView) venues.findViewById(android.R.id.list), "Dock Tower");
		Activity tower = open(waitStarted());
		// The business venue's launcher carries the venue's id, which its tiles use.
		assertEquals("7202", tower.getIntent().getStringExtra("venueid"));

		Info info = (Info) tile(tower, "Info");
		assertTrue(texts(info).containsAll(Arrays.asList("Info", "Offices and meeting rooms by the docks.")));

		Location location = (Location) tile(tower, "Location");
		assertTrue(texts(location).contains("Dock Tower\nDokweg 20\nVlissingen"));
		Drawable icon = ((TextView) location.findViewById(R.id.lbltravinfo)).getCompoundDrawables()[0];
		// A positive width shows the travel-info icon was given bounds and will draw.
		assertTrue(icon.getBounds().width() > 0);
		location.findViewById(R.id.travinfo).performClick();
		// The travel info opens a screen whose "html" extra holds the venue's travel text.
		assertTrue(started().getStringExtra("html").contains("bus 54 to the docks"));
		// opened without a title, as a venue's only launcher opens it
		assertTrue(texts(open(new Intent(tower, Location.class))).contains("Dock Tower\nDokweg 20\nVlissingen"));

		Contact contact = (Contact) tile(tower, "Contact");
		fires(contact, "Dokweg 20, Vlissingen", Intent.ACTION_VIEW, null);
		fires(contact, "0118 433333", Intent.ACTION_DIAL, null);
		fires(contact, "info@docktower.example", Intent.ACTION_SENDTO, null);
		fires(contact, contact.getString(R.string.showwebsite), Webview.class.getName(), "http://localhost/pages/parking.html");

		// a venue without an address shows its location all the same
		ContentValues cv = new ContentValues();
		cv.putNull("address");
		DB.update("venues", cv, "id", "7202");
		// With a null address, the location text is still the name followed by a line break.
		assertTrue(texts(tile(tower, "Location")).contains("Dock Tower\n"));
	}

	@Test
	public void aVenueAppsInfoMap() throws Exception {
		// app 101's root (VenueAppTabs, type 1): its event's launcher lists the app's venues
		Activity a = startApp("101");
		((View) a.findViewById(R.id.tabimg2).getParent()).performClick();
		// The tab click on tabimg2's parent switches the root to its event list, where the event
		// is tapped.
		tapRow((ListView) a.findViewById(R.id.eventlist), "Jazz on the Quay");
		VenueList venues = (VenueList) tile(open(waitStarted()), "Venues");
		tapRow((ListView) venues.findViewById(android.R.id.list), "Harbour Hall");
		InfoMap info = (InfoMap) tile(open(waitStarted()), "Info");
		assertTrue(texts(info).containsAll(Arrays.asList("Harbour Hall", "The hall next to the Harbour Venue.")));
		fires(info, "0118 444444", Intent.ACTION_DIAL, null);
		fires(info, "info@harbourhall.example", Intent.ACTION_SENDTO, null);
		fires(info, "http://localhost/pages/access.html", Webview.class.getName(), null);
		((ItemizedOverlay<?>) ((MapView) info.findViewById(R.id.mapviewtje)).getOverlays().get(0)).tapItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's positive button start its navigation Intent before it is read.
		settle();
		assertEquals("geo:0,0?q=Boulevard%20de%20Ruyter%203%2C%20Vlissingen", started().getDataString());
	}
}
