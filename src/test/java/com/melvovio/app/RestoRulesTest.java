/*
 * Exercises the restaurant rules of sample app 108 through its screens: item counters and totals
 * across the basket's screens, the JSON order sent to the ordering API and how a refusal shows,
 * and a coupon's redemption. The basket is kept in the shared preferences named basket, keyed by
 * item id with a count. order() seeds those preferences directly before walking the basket into
 * the order form.
 */
package com.melvovio.app;

import static com.melvovio.app.RestoTest.rowView;
import static com.melvovio.app.RestoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.modules.BasketList;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Issue 9: the rules the restaurant jobs rest on: the basket's totals, the order that goes to the
 * ordering API, a coupon redeemed once.
 */
public class RestoRulesTest extends AppTest {

	@Test
	public void basketTotalsCountEveryScreensChoicesAtTheirPrices() throws Exception {
		Activity menu = tile(launcherOf("108", "Bistro De Kaai"), "Order");
		tapRow(((BasketList) menu).getListView(), "Mains");
		Activity mains = next();
		tapRow(((BasketList) mains).getListView(), "Steak");
		Activity steak = next();
		// the item's own counter: never below zero, and a count of zero leaves the basket
		assertEquals("€ 21.00", text(steak, R.id.sub2));
		// Starting from 0, one plus and two minus presses end at 0, not -1, and the steak's key
		// 9122 is gone from the basket preferences. The last plus puts one steak back.
		steak.findViewById(R.id.plus).performClick();
		steak.findViewById(R.id.minus).performClick();
		steak.findViewById(R.id.minus).performClick();
		assertEquals("0", text(steak, R.id.sub1));
		assertFalse(steak.getSharedPreferences("basket", 0).contains("9122"));
		steak.findViewById(R.id.plus).performClick();

		// The mains screen is reopened from its Intent so its totals include the choice made on
		// the steak screen.
		mains = open(mains.getIntent());
		assertEquals("1 Items", text(mains, R.id.items));
		assertEquals("€ 21.00", text(mains, R.id.price));
		ListView lv = ((BasketList) mains).getListView();
		rowView(lv, "Fish of the day").findViewById(R.id.plus).performClick();
		rowView(lv, "Fish of the day").findViewById(R.id.plus).performClick();
		assertEquals("3 Items", text(mains, R.id.items));
		// Two fish at 18.50 each plus the 21.00 steak make three items and 58.00, and the order
		// form repeats the same totals.
		assertEquals("€ 58.00", text(mains, R.id.price));
		mains.findViewById(R.id.order).performClick();
		Activity order = next();
		assertEquals("3 Items", text(order, R.id.items));
		assertEquals("€ 58.00", text(order, R.id.price));
	}

	/** Opens the basket with two soups and a steak chosen and sends the order for table 7. */
	static Activity order(Intent basket) throws Exception {
		// Clears the basket, then stores two of item 9111 and one of 9122, so each call starts
		// from the same counts whatever came before.
		RuntimeEnvironment.getApplication().getSharedPreferences("basket", 0).edit().clear()
				.putInt("9111", 2).putInt("9122", 1).commit();
		open(basket).findViewById(R.id.order).performClick();
		Activity order = next();
		((EditText) order.findViewById(R.id.table)).setText("7");
		order.findViewById(R.id.order).performClick();
		return order;
	}

	@Test
	public void theOrderNamesVenueTableAndItemsByTheirOrderingIdsAndARefusalShowsWhy() throws Exception {
		Intent basket = tile(launcherOf("108", "Bistro De Kaai"), "Order").getIntent();
		final Activity placed = order(basket);
		waitFor(() -> placed.isFinishing());
		StubServer.Request sent = null;
		for (StubServer.Request r : StubServer.requests)
			if (r.host.equals("ordering.example") && r.path.equals("/order-api/order"))
				sent = r;
		// The last request to the order path carries its JSON in the json parameter. Its Order
		// object names venue 81 and table 7, the number typed into the form.
		JSONObject o = new JSONObject(sent.params.get("json")).getJSONObject("Order");
		assertEquals(81, o.getJSONObject("venue").getInt("venueid"));
		assertEquals(7, o.getJSONObject("table").getInt("tableid"));
		JSONArray items = o.getJSONArray("items");
		assertEquals(2, items.length());
		// Item 501 must carry quantity 2, the two soups, and the other item 1. The steak's
		// ordering id is checked only as appearing somewhere in the items.
		for (int i = 0; i < 2; i++)
			assertEquals(items.getJSONObject(i).getInt("itemid") == 501 ? 2 : 1, items.getJSONObject(i).getInt("quantity"));
		assertTrue(items.toString().contains("512"));

		// the venue's data names a venue that the ordering API doesn't know: its reason shows,
		// and the basket stays
		DB.getQueryFromDb("UPDATE basket SET externalvenueid = '99'");
		final Activity refused = order(basket);
		// ProgressDialog is a kind of AlertDialog, so the wait skips it and ends at the dialog
		// that carries the refusal.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unknown venue 99", shadowOf(d).getMessage());
		// A refused order leaves the form open and the two soups still in the basket.
		assertFalse(refused.isFinishing());
		assertEquals(2, refused.getSharedPreferences("basket", 0).getInt("9111", 0));
	}

	@Test
	public void aCouponIsRedeemedOnceAndOnlyOnOk() throws Exception {
		Activity coupons = tile(launcherOf("108", "Bistro De Kaai"), "Coupons");
		((ViewPager) coupons.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.icon).performClick();
		Activity coupon = next();
		coupon.findViewById(R.id.redeem).performClick();
		// Cancel leaves the coupon screen open and the coupon pager at three pages.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(coupon.isFinishing());
		assertEquals(3, ((ViewPager) open(coupons.getIntent()).findViewById(R.id.viewpager)).getAdapter().getCount());

		coupon.findViewById(R.id.redeem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the app's data loaded again at a new start still holds the coupon; it stays redeemed
		coupons = tile(launcherOf("108", "Bistro De Kaai"), "Coupons");
		assertEquals(3, DB.getSize("coupons", "venueid", "3081"));
		assertEquals(2, ((ViewPager) coupons.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
