/*
 * Shows one venue's launcher as a paged grid of icon tiles, nine per page, using the venue id
 * passed in the intent. setupViewpager counts the venue's launcher rows, leaving out moduletypeid
 * 15, and sizes a ViewPagerAdapter from that count. Each time the pager builds a page,
 * fillLauncher rebuilds the shared tabs list from that page's slice of rows, and a new
 * TCLauncherAdapter wraps that list. Rows for which no launch intent can be built get no tile, and
 * tapping a tile starts its intent.
 */
package com.melvovio.app;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCLauncherItem;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherResto extends TCActivity {

	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.viewpager); //layout toewijzen

		super.onCreate(savedInstanceState);

		id = getIntent().getStringExtra("id");
		// Without the extra, analytics keeps the value it already had, and that value is used both
		// here and in every tile intent built by getIntent.
		if (getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");
		TCAnalytics.log(this, "/App/"+App.id+analytics+"/venue/"+id+"/launcher", "1");

		setupViewpager();
	}

	public void setupViewpager() {
		App.curVenueId = id;
		TCObject to = DB.getObject("venues", "id", id);
		findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);

		if (LO.launcherBackground == null)
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		else
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);

		UI.setTitle(to.get("name"));

		double aantal = DB.getSize("launchers", "venueid", id);

		// The id is passed through sqlEscapeString so it goes into the query as a quoted literal,
		// and this result replaces the count from the line above.
		aantal = DB.getQueryFromDb("SELECT * FROM launchers WHERE venueid == " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " AND moduletypeid != '15'").size();

		// nine items per page; a partly filled page still counts as a page
		double pages = aantal / 9;
		// Rounds up by reading the digits after the decimal point in the double's text form: 10
		// rows gives "1.1111111111111112", the fraction is above zero and 2 pages result; 9 rows
		// gives "1.0", which stays 1 page; 0 rows gives 0 pages.
		String pagesText = pages + "";
		long rest = Long.parseLong(pagesText.split("\\.")[1]);
		int aantalpages = (int) pages;
		if (rest > 0)
			aantalpages++;
		findViewById(R.id.header).setVisibility(View.GONE);
		ViewPagerAdapter adapter = new ViewPagerAdapter(aantalpages);

		ViewPager awesomePager = (ViewPager) findViewById(R.id.viewerpager);
		awesomePager.setAdapter(adapter);
	}

	private void fillLauncher(int page) {
		// A new list is assigned on each call rather than cleared, so an adapter built for an
		// earlier page keeps its own list.
		tabs = new ArrayList<TCLauncherItem>();
		// Leaves out moduletypeid 15 like the count in setupViewpager, so the page slices are taken
		// over the list that was counted.
		List<TCObject> tcos = DB.getQueryFromDb("SELECT * FROM launchers WHERE venueid == " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " AND moduletypeid != '15' ORDER BY order_value +0 ASC");

		// Page p covers rows p*9 through p*9+8 of the ordered list, so page 1 reads rows 9 to 17
		// and the last page may hold fewer.
		for (int ii = page * 9; ii < tcos.size() && ii < (page + 1) * 9; ii++) {
			TCObject tco = tcos.get(ii);
			int moduletypeid = Integer.parseInt(tco.get("moduletypeid"));
			Intent i = getIntent(moduletypeid, tco);
			// A null intent skips the row, so a page can show fewer than nine tiles.
			if (i != null) {
				String url = "";
				int resid = R.drawable.icon;
				if (tco.get("icon") != null) {
					String iconPath = tco.get("icon");
					// Icons with an http or https URL are used as is, paths containing "upload"
					// are prefixed with the base image URL, and anything else is looked up as a
					// drawable name.
					if (iconPath.contains("http://") || iconPath.contains("https://"))
						url = iconPath;
					else if (iconPath.contains("upload"))
						url = getString(R.string.baseimgurl) + iconPath;
					else
						try {
							resid = getResources().getIdentifier(iconPath, "drawable", getPackageName());
						} catch (Exception e) {
						}
					// getIdentifier returns 0 when no drawable matches: the default icon stays.
					if (resid == 0)
						resid = R.drawable.icon;
				}

				tabs.add(new TCLauncherItem(tco.get("title"), url, resid, i));
			}
		}

	}

	/**
	 * Written by fillLauncher and read by the TCLauncherAdapter constructor, so fillLauncher must
	 * run before each adapter is created.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();

	private class ViewPagerAdapter extends PagerAdapter {
		int aantalpages;

		public ViewPagerAdapter(int aantalpages) {
			this.aantalpages = aantalpages;
		}

		@Override
		public int getCount() {
			return aantalpages;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			ViewPager viewPager = (ViewPager) collection;
			View view = getLayoutInflater().inflate(R.layout.tclauncher, null);

			// The dot strip lives in the activity layout, not in the page view, and is rebuilt on
			// every instantiateItem with the dot for the page being built drawn as selected.
			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			if (aantalpages == 1) {
				lin.setVisibility(View.GONE);
			} else {
				lin.removeAllViews();
				for (int i = 0; i < aantalpages; i++) {
					ImageView dot = new ImageView(TCLauncherResto.this);
					if (i == position)
						dot.setImageResource(R.drawable.pager_sel_paars);
					else
						dot.setImageResource(R.drawable.pager_def_paars);
					lin.addView(dot);
				}
			}

			// Must come before the adapter on the next line, which captures whatever list tabs
			// holds at that moment.
			fillLauncher(position);
			((GridView) view.findViewById(R.id.grid)).setAdapter(new TCLauncherAdapter());

			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = (ViewPager) collection;
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the view itself, which is the object instantiateItem
			// returns.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Returns null when LauncherUtil cannot build an intent for the row, and fillLauncher then
	 * drops the tile; otherwise the title, defaulting to "", and a venue-scoped analytics path are
	 * added.
	 */
	public Intent getIntent(int moduletypeid, TCObject tco) {
		Intent i = LauncherUtil.getIntent(tco, "venueid", id);

		if (i == null) {
			return null;
		} else {
			i.putExtra("title", tco.get("title", ""));
			i.putExtra("analytics", analytics + "/venue/" + id);

			// Module type 41 also needs the row's groupid, passed as "id", and its displaytype.
			if (moduletypeid == 41) {
				i.putExtra("id", tco.get("groupid"));
				i.putExtra("displaytype", tco.get("displaytype"));
			}
		}
		return i;
	}

	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
		public TCLauncherAdapter() {
			super(TCLauncherResto.this, 0, tabs);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Items are reported as disabled, so the grid does not handle clicks; each cell's own
			// click listener at 242 starts the activity.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			final TCLauncherItem t = getItem(position);
			FastImageLoader il = new FastImageLoader();
			View rowView = inflater.inflate(R.layout.cell_launcher, null);

			rowView.findViewById(R.id.icon).setMinimumWidth(150);
			rowView.findViewById(R.id.icon).setMinimumHeight(150);
			// An empty URL means the tile uses its resource id, either the default icon or the
			// drawable looked up in fillLauncher.
			if (t.getIconurl().equals("")) {
				((ImageView) rowView.findViewById(R.id.icon)).setImageResource(t.defaulticon);
			} else
				il.DisplayImage(t.getIconurl(), (ImageView) rowView.findViewById(R.id.icon));

			TextView tv = ((TextView) rowView.findViewById(R.id.text));

			tv.setText(t.getText());
			tv.setTextColor(LO.launcherTextColor);

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A failed start is only printed, so a tile whose target cannot be opened does
					// nothing visible.
					try {
						startActivity(t.getIntent());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return rowView;
		}
	}
}
