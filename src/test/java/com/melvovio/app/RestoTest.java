/*
 * Walks the restaurant flavour of sample app 108 screen by screen: the catalog pages and their
 * details, the basket and its order form, the venue info actions and the coupons. Three helpers
 * find things on screen. page steps a pager through its items and clicks the page showing a text,
 * rowView maps a list position to the row view on screen, and text reads a TextView;
 * RestoRulesTest reuses the last two.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.modules.BasketList;
import com.melvovio.app.modules.BasketOrder;
import com.melvovio.app.modules.CouponDetail;
import com.melvovio.app.modules.Coupons;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.restoflavor.modules.Catalog;
import com.melvovio.app.restoflavor.modules.CatalogDetail;
import com.melvovio.app.restoflavor.modules.Info;
import com.melvovio.app.restoflavor.modules.TeamDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: the restaurant flavour's jobs on the type 8 sample app "108" (venue 3081): the
 * catalog, the basket and its order, the venue's info and the coupons.
 */
public class RestoTest extends AppTest {

	/** Clicks the page of the screen's pager that shows that text. */
	static void page(Activity a, int pager, String text) throws Exception {
		ViewPager vp = (ViewPager) a.findViewById(pager);
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			// Each item is made current without animation and settled before the children are
			// searched, since a ViewPager keeps only pages near the current one as children.
			vp.setCurrentItem(i, false);
			settle();
			for (int c = 0; c < vp.getChildCount(); c++)
				if (texts(vp.getChildAt(c)).contains(text) || texts(vp.getChildAt(c)).isEmpty() && text == null) {
					vp.getChildAt(c).performClick();
					return;
				}
		}
		throw new AssertionError("no page " + text);
	}

	/** The list's row (its view on screen) that shows that text. */
	static View rowView(ListView lv, String text) {
		// ListView children are only the rows on screen, so the adapter position is shifted by the
		// first visible position. A row out of view gives null.
		return lv.getChildAt(row(lv, text) - lv.getFirstVisiblePosition());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void catalogShowsEachDisplaytypeAndOpensItsDetails() throws Exception {
		// menu: a page per subgroup; Specials (slider) and Starters (list) open
		Activity kaai = launcherOf("108", "Bistro De Kaai");
		Activity menu = tile(kaai, "Menu");
		assertEquals(Catalog.class, menu.getClass());
		assertEquals(3, ((ViewPager) menu.findViewById(R.id.vp)).getAdapter().getCount());
		page(menu, R.id.vp, "Specials");
		Activity specials = next();
		// A row's text joins name, price and a third part that is empty here, hence the trailing
		// space.
		assertTrue(texts(specials).contains("Oysters 14.00 "));
		page(menu, R.id.vp, "Starters");
		Activity starters = next();
		// The Starters list receives its group's analytics path as an extra.
		assertEquals("/group/9110", starters.getIntent().getStringExtra("analytics"));
		ListView lv = (ListView) starters.findViewById(R.id.list);
		assertEquals(2, lv.getChildCount());
		assertTrue(texts(lv).contains("1. Tomato soup 6.50 "));

		// search narrows the list; an item opens its detail with its two images and website
		starters.findViewById(R.id.searchbtn).performClick();
		((EditText) starters.findViewById(R.id.search_box)).setText("carp");
		// Searching carp leaves one of the two rows. A second press on the search button brings
		// the other row back before it is tapped.
		settle();
		assertEquals(1, lv.getChildCount());
		starters.findViewById(R.id.searchbtn).performClick();
		settle();
		tapRow(lv, "Tomato soup");
		Activity detail = next();
		assertEquals(CatalogDetail.class, detail.getClass());
		assertEquals("Tomato soup", text(detail, R.id.name));
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewerpager)).getAdapter().getCount());
		// The order button is hidden on a detail opened from the catalog.
		assertEquals(View.GONE, detail.findViewById(R.id.order).getVisibility());
		ViewGroup cells = (ViewGroup) detail.findViewById(R.id.container);
		assertTrue(texts(cells).contains("Recipe"));
		// The first detail cell opens the item's web page, passed as the url extra.
		cells.getChildAt(0).performClick();
		assertEquals("http://www.dekaai.example/soup", started().getStringExtra("url"));

		// list (module 41): a subgroup and items
		Activity drinks = tile(kaai, "Drinks");
		lv = (ListView) drinks.findViewById(R.id.list);
		assertTrue(texts(lv).containsAll(java.util.Arrays.asList("Wines", "Cola 2.80 20 cl", "Coffee 2.60 ")));
		tapRow(lv, "Wines");
		assertTrue(texts(next()).contains("House red 4.50 glass"));

		// thumbs (module 51): a picture each
		Activity thumbs = tile(kaai, "Impressions");
		GridView grid = (GridView) thumbs.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		// A grid click on the first picture starts CatalogDetail.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(CatalogDetail.class.getName(), started().getComponent().getClassName());

		// team (module 52): a member opens TeamDetail
		Activity team = tile(kaai, "Team");
		page(team, R.id.vp, "Anna de Vries");
		Activity anna = next();
		assertEquals(TeamDetail.class, anna.getClass());
		assertTrue(texts(anna).containsAll(java.util.Arrays.asList("Anna de Vries", "Chef since 2010.")));
	}

	@Test
	public void basketCountsChoosesAndSendsTheOrder() throws Exception {
		// module 50 opens the basket on the menu's groups; ordering nothing says so
		Activity menu = tile(launcherOf("108", "Bistro De Kaai"), "Order");
		assertEquals(BasketList.class, menu.getClass());
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("Mains", "Specials", "Starters", "0 Items", "€ 0.00")));
		// Ordering with nothing chosen shows the no-items alert instead of opening the form.
		menu.findViewById(R.id.order).performClick();
		assertEquals(menu.getString(R.string.no_items), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// + and - change the counts and the totals
		tapRow(((BasketList) menu).getListView(), "Starters");
		Activity starters = next();
		ListView lv = ((BasketList) starters).getListView();
		// Two soups at 6.50 make 13.00. Carpaccio's plus and minus cancel out, so the totals show
		// two items and nothing for the carpaccio.
		rowView(lv, "Tomato soup").findViewById(R.id.plus).performClick();
		rowView(lv, "Tomato soup").findViewById(R.id.plus).performClick();
		rowView(lv, "Carpaccio").findViewById(R.id.plus).performClick();
		rowView(lv, "Carpaccio").findViewById(R.id.minus).performClick();
		assertEquals("2 Items", text(starters, R.id.items));
		assertEquals("€ 13.00", text(starters, R.id.price));
		assertEquals("2", ((TextView) rowView(lv, "Tomato soup").findViewById(R.id.sub1)).getText());

		// my selection lists what is chosen; checkout opens the order form, which sends the order
		starters.findViewById(R.id.myselection).performClick();
		Activity selection = next();
		// My selection lists only items with a count above zero: the soup, not the carpaccio.
		assertEquals(1, ((BasketList) selection).getListView().getCount());
		assertTrue(texts(selection).contains("Tomato soup"));
		selection.findViewById(R.id.checkout).performClick();
		final Activity order = next();
		assertEquals(BasketOrder.class, order.getClass());
		((EditText) order.findViewById(R.id.table)).setText("12");
		order.findViewById(R.id.order).performClick();
		waitFor(() -> order.isFinishing());
		assertEquals(order.getString(R.string.order_placed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, order.getSharedPreferences("basket", 0).getAll().size());
	}

	@Test
	public void aBasketRowReusedForTheOtherKindShowsItsOwnParts() throws Exception {
		// the menu holds an item beside its groups
		Activity kaai = launcherOf("108", "Bistro De Kaai");
		ContentValues cv = new ContentValues();
		cv.put("id", "9515");
		cv.put("venueid", "3081");
		cv.put("groupid", "9100");
		cv.put("itemid", "9111");
		cv.put("itemtable", "catalog");
		DB.write("groupitems", cv);
		ListView lv = ((BasketList) tile(kaai, "Order")).getListView();
		View group = rowView(lv, "Mains"), item = rowView(lv, "Tomato soup");
		// scrolled: the group's row shows the item, the item's row a group
		View reused = lv.getAdapter().getView(row(lv, "Tomato soup"), group, lv);
		assertTrue(texts(reused).containsAll(java.util.Arrays.asList("-", "0", "+", "€ 6.50")));
		assertEquals(View.GONE, reused.findViewById(R.id.arrow).getVisibility());
		reused = lv.getAdapter().getView(row(lv, "Starters"), item, lv);
		assertEquals(java.util.Arrays.asList("Starters"), texts(reused));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.arrow).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.icon).getVisibility());
	}

	@Test
	public void venueInfoShowsItsRowsAndActs() throws Exception {
		Activity info = tile(launcherOf("108", "Bistro De Kaai"), "Info");
		assertEquals(Info.class, info.getClass());
		assertTrue(texts(info).containsAll(java.util.Arrays.asList("Smallekade 3, Vlissingen", "0118 123 456",
				"Fish and seasonal dishes on the quay.", "Mon - Fri", "11:00 - 22:00", "0118 123 457",
				"http://www.dekaai.example", "info@dekaai.example", "Bus 3 to Smallekade; parking on the quay.")));
		// Each click starts an Intent: tel and mailto URIs for phone and mail, a url extra for web
		// pages, ACTION_VIEW for the address, the Webview screen for travel, and a contacts insert
		// carrying the venue's name.
		info.findViewById(R.id.phone).performClick();
		assertEquals("tel:0118 123 456", started().getData().toString());
		info.findViewById(R.id.emailtv).performClick();
		assertEquals("mailto:info@dekaai.example", started().getData().toString());
		info.findViewById(R.id.websitetv).performClick();
		assertEquals("http://www.dekaai.example", started().getStringExtra("url"));
		info.findViewById(R.id.address).performClick();
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		info.findViewById(R.id.traveltv).performClick();
		assertEquals(Webview.class.getName(), started().getComponent().getClassName());
		info.findViewById(R.id.facebook).performClick();
		assertEquals("http://www.facebook.com/dekaai.example", started().getStringExtra("url"));
		info.findViewById(R.id.addtocontacts).performClick();
		assertEquals("Bistro De Kaai", started().getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void couponsPageByPageAndARedeemedOneGoes() throws Exception {
		Activity coupons = tile(launcherOf("108", "Bistro De Kaai"), "Coupons");
		assertEquals(Coupons.class, coupons.getClass());
		ViewPager vp = (ViewPager) coupons.findViewById(R.id.viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		// The pager view group also has three children, matching the three coupons.
		assertEquals(3, ((ViewGroup) coupons.findViewById(R.id.pager)).getChildCount());
		vp.getChildAt(0).findViewById(R.id.icon).performClick();
		final Activity coupon = next();
		assertEquals(CouponDetail.class, coupon.getClass());
		assertEquals("COUPONS", text(coupon, R.id.textview_header_title));
		assertTrue(texts(coupon).contains("Free coffee"));
		coupon.findViewById(R.id.redeem).performClick();
		// Redeeming takes the dialog's positive button. The coupon screen then finishes, and the
		// reopened list has one coupon fewer, 2 of 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> coupon.isFinishing());
		coupons = open(coupons.getIntent());
		assertEquals(2, ((ViewPager) coupons.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
