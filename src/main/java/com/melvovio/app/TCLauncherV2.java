/*
 * Shows a paged grid of launcher tiles and a strip of ads, both read from the local DB for a
 * venue, an event or the whole app, chosen by the starting intent. onCreate picks that scope,
 * works out how many rows fit and calls fill. fill sets the background, builds the ads through
 * showAds, counts the launchers that resolve to an intent and sets up the ViewPager with one
 * marker per page. Each page the pager creates calls fillLauncher to rebuild the shared tabs list
 * for that page, and a new TCLauncherAdapter then wraps that list. When there is more than one ad,
 * onResume starts their timed slide rotation and onPause stops it.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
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

/**
 * Listens to its own pager so the page markers follow the visible page.
 */
public class TCLauncherV2 extends TCActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Tiles of the page most recently built by fillLauncher. Each call replaces it with a new
	 * list, so every adapter keeps the list it was created with.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	/**
	 * One loader serves the background, the ad images and the tile icons.
	 */
	FastImageLoader fil = new FastImageLoader();

	/**
	 * All ads share both animations, and each spans the full screen width, so an ad enters from
	 * the right edge and leaves past the left edge. fillAfter keeps a slid-out ad off-screen.
	 */
	TranslateAnimation slidein;
	TranslateAnimation slideout;
	/**
	 * Launchers from the last fill, before unresolvable ones are dropped; onResume compares its
	 * size with the stored count.
	 */
	List<TCObject> list;

	/**
	 * Rows per page; each page holds numRows times 3 tiles.
	 */
	int numRows = 3;
	/**
	 * Query column and value that scope every launcher and ad query, for example venueid and that
	 * venue's id.
	 */
	String type, typeid;
	/**
	 * Null unless more than one ad was loaded; only then does it hold the rotating ads.
	 */
	List<Ad> adlist;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		this.setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		

		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		
		// Opens the DB when it is not open yet, before any of the queries below.
		if (DB.isNull()) {
			DB.openDataBase();
		}

		slidein = new TranslateAnimation(getWindowManager()
				.getDefaultDisplay().getWidth(), 0, 0, 0);
		slideout = new TranslateAnimation(0, -getWindowManager()
				.getDefaultDisplay().getWidth(), 0, 0);
		slidein.setDuration(500);
		slideout.setDuration(500);
		slideout.setFillAfter(true);
		slidein.setFillAfter(true);
		
		// A venue id wins over an event id; with neither, the launchers and ads of the whole app
		// are shown.
		if (getIntent().hasExtra("venueid")) {
			type = "venueid";
			typeid = getIntent().getStringExtra("venueid");
		} else if (getIntent().hasExtra("eventid")) {
			type = "eventid";
			typeid = getIntent().getStringExtra("eventid");
		} else {
			type = "appid";
			typeid = App.id;
		}

		// Rows that fit on screen: the height minus 100 px when any ad exists, minus 60dp, then
		// divided by one cell of 112 + 13 dp, dropping any remainder. A screen too short for a
		// single cell still gets one row.
		int windowheight = getWindowManager().getDefaultDisplay().getHeight();
		if(DB.getSize("ad")>0)
			windowheight-=100;
		windowheight -= Converter.convertDpToPixel(60, this);
		int celheight = (int) Converter.convertDpToPixel(112 + 13, this);
		numRows = 0;

		while (windowheight > celheight) {
			windowheight -= celheight;
			numRows++;
		}
		if (numRows == 0)
			numRows = 1;
		
		
		// Must follow the row count, since fill divides the launchers by numRows.
		fill();
	}
	

	public void showAds(){
		// Highest order_value first; the +0 makes the column sort as a number.
		List<TCObject> ads = DB.getListFromDb("ad", type,typeid, "order_value +0 DESC");
		// A refill replaces the ads shown before and stops their timers.
		if (adlist != null)
			for (Ad ad : adlist)
				ad.timer.cancel();
		adlist = null;
		((ViewGroup) findViewById(R.id.adcontainer)).removeAllViews();
		
		
		// With more than one ad they rotate on timers, with exactly one it is shown fixed, and
		// with none the container is left empty. Each view is 100 px high, the same amount
		// reserved in onCreate.
		if(ads.size()>1){
			UI.show(R.id.adcontainer);
			ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			adlist = new ArrayList<Ad>();

			
			// The Ad constructor adds each view to the container, so the container's order matches
			// adlist.
			for (int i = 0,  len = ads.size(); i < len; i++) {
		        // The index is captured so this ad's timer knows which ad to slide out and which
		        // one follows.
		        final int current = i;
				final TCObject ad = ads.get(i);
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ad.has("website")) {
							TCAnalytics.log(TCLauncherV2.this, "/App/"
									+ App.id + analytics + "/ad/detail/"
									+ ad.get("id"), "2");

							Actions.openWebview(ad.get("website"));
						}

					}
				});
				

				fil.getBitmap(ad.get("image", ""),
						new FastImageLoader.LoadBitmapListener() {

							@Override
							public void bitmapLoaded(Bitmap bitmap) {
								// The background takes the colour of the image's top-left pixel,
								// so the space around the centred image matches it.
								if (bitmap != null) {
									iv.setImageBitmap(bitmap);
									int color = bitmap.getPixel(0, 0);
									iv.setBackgroundColor(color);
								}
							}
						});

				
				// Display time in seconds from the ad's time field, 1 when absent; for example 5
				// gives 5000 ms. A value that is not a whole number makes parseLong throw.
				long time = (Long.parseLong(ad.get("time","1"))*1000);
				// The interval equals the total time, so only onFinish does any work.
				CountDownTimer timer = new CountDownTimer(time, time) {
					
					@Override
					public void onTick(long millisUntilFinished) {
					}
					
					@Override
					public void onFinish() {
						// Every ad is hidden and its animation cleared. Then the current ad is
						// shown again to slide out while the next slides in. The next index wraps:
						// with 3 ads, index 2 is followed by 0.
						for(Ad ad: adlist){
							ad.unset();
						}
						adlist.get(current).out();
						
						int nextIndex = (current+1>adlist.size()-1)?0:current+1;
						
						adlist.get(nextIndex).in();
						adlist.get(nextIndex).start();
						
					}
				};
				
				// The timer is not started here; rotation begins in onResume.
				adlist.add(new Ad(timer, iv, container));
				
				// Hides every ad added so far, so all of them start hidden until onResume slides
				// in the first.
				for(Ad aditem: adlist){
					aditem.hide();
				}
			}
			
			
		}
		// A single ad gets no timer and no Ad wrapper, so adlist stays null and onPause and
		// onResume leave it alone.
		if(ads.size()==1){
			UI.show(R.id.adcontainer);
			ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			final ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(iv);
			final TCObject o = ads.get(0);
			fil.getBitmap(o.get("image", ""),
					new FastImageLoader.LoadBitmapListener() {

						@Override
						public void bitmapLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								iv.setImageBitmap(bitmap);
								int color = bitmap.getPixel(0, 0);
								iv.setBackgroundColor(color);
							}
						}
					});
			
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (o.has("website")) {
						TCAnalytics.log(TCLauncherV2.this, "/App/"
								+ App.id + analytics + "/ad/detail/"
								+ o.get("id"), "2");

						Actions.openWebview(o.get("website"));
					}

				}
			});
		
		}
	}
	
	/**
	 * Ties one rotating ad's view to its timer; the view joins the container as soon as the Ad is
	 * built.
	 */
	private class Ad {

		private CountDownTimer timer;
		private ImageView imageview;
		
		
		public Ad(CountDownTimer timer, ImageView imageview, ViewGroup parent){
			this.timer = timer;
			this.imageview = imageview;
			parent.addView(this.imageview);
		}
		
		/**
		 * Run on every ad before each rotation step.
		 */
		public void unset(){
			hide();
			imageview.setAnimation(null);
		}
		public void hide(){
			imageview.setVisibility(View.GONE);
		}
		
		public void in(){
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slidein);
		}
		
		/**
		 * Made visible first, since a view that is GONE would not show the slide.
		 */
		public void out(){

			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slideout);
	
		}
		
		public void start(){
			timer.start();
		}
		
	}

	@Override
	protected void onPause() {
		// Only rotating ads have timers to stop; a single ad has none.
		if(adlist!=null && adlist.size()>1){
			for(Ad ad: adlist){
				ad.timer.cancel();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The type minus id names the section; for example venueid gives /venue/launcher.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/" + type.replace("id", "")
				+ "/launcher", "1");
		// When the stored launcher count differs from the count seen at the last fill, the whole
		// screen is rebuilt, before the rotation below starts the ads that the rebuild made.
		if (list.size() != DB.getSize("launchers", type, typeid))
			fill();
		// Rotation restarts from the first ad on every resume. All timers are stopped and the ads
		// hidden, then ad 0 slides in and its timer starts.
		if(adlist!=null && adlist.size()>1){
			for(Ad ad: adlist){
				ad.timer.cancel();
				ad.hide();
			}
			adlist.get(0).in();
			adlist.get(0).timer.start();
			
		}
	}

	/**
	 * Can run again from onResume; each run rebuilds the ads, the pager and the markers.
	 */
	public void fill() {
		// fill the background of this view
		if (LO.launcherBackground == null) {
			findViewById(R.id.screen).setBackgroundColor(
					LO.launcherBackgroundColor);
		} else {
			fil.getBitmap(LO.launcherBackground,
					new FastImageLoader.LoadBitmapListener() {
						@Override
						public void bitmapLoaded(Bitmap bitmap) {
							findViewById(R.id.screen).setBackgroundDrawable(
									new BitmapDrawable(bitmap));
						}
					});
		}
		
		showAds();

		
		// Ends as the count of launchers that resolve to an intent, the same ones fillLauncher
		// keeps.
		double numlaunchers = DB.getSize("launchers", type, typeid);
		// Filter list
		list = DB.getListFromDb("launchers", type, typeid, "order_value +0");
		for (TCObject tco : list) {
			Intent intent = LauncherUtil.getIntent(tco, type, typeid);
			if (intent == null) {
				numlaunchers--;
			}
		}

		// Rounds up: the fractional digits of the quotient decide whether a partly filled page is
		// added. With 10 launchers and 3 rows, 10 / 9 = 1.11..., so rest is 111... and pages
		// becomes 2. With 9 launchers the text is 1.0, rest is 0 and pages stays 1. No launchers
		// give 0 pages.
		double pages = numlaunchers / (numRows * 3);
		long rest = Long.parseLong((pages + "").split("\\.")[1]);
		pages = (int) pages;
		if (rest > 0)
			pages++;
		findViewById(R.id.header).setVisibility(View.GONE);

		final ViewPagerAdapter vpadapter = new ViewPagerAdapter((int)pages, this, type, typeid);
		final ViewPager vpager = ((ViewPager) findViewById(R.id.viewerpager));
		vpager.setAdapter(vpadapter);
		vpager.setOnPageChangeListener(this);
		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);
		// Markers from an earlier fill are cleared first.
		markers.removeAllViews();
		// Markers appear only when there is more than one page; the first starts active to match
		// page 0.
		if (pages > 1) {

			UI.getColorOverlay(R.drawable.viewpager_marker_active,
					LO.launcherTextColor);
			UI.getColorOverlay(
					R.drawable.viewpager_marker_inactive, LO.launcherTextColor);

			for (int i = 0; i < pages; i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 2;
				lp.rightMargin = 2;
				iv.setLayoutParams(lp);
				iv.setBackgroundDrawable((i == 0) ? getResources()
						.getDrawable(R.drawable.viewpager_marker_active)
						: getResources().getDrawable(
								R.drawable.viewpager_marker_inactive));
				markers.addView(iv);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class ViewPagerAdapter extends PagerAdapter {

		private int pages;
		private Context context;
		String type;
		String typeid;

		public ViewPagerAdapter(int pages, Context c, String type,
				String typeid) {
			this.pages = pages;
			this.context = c;
			this.type = type;
			this.typeid = typeid;
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.tclauncher, null);
			// Builds this page's tabs first, since the TCLauncherAdapter made just below wraps
			// whatever list tabs holds at that moment.
			fillLauncher(position, type, typeid);
			GridView gv = ((GridView) view.findViewById(R.id.grid));
			gv.setAdapter(new TCLauncherAdapter(context));
			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by the view that instantiateItem returned.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to apply.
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
	 * Fill the launcher with tabs
	 * */
	private void fillLauncher(int page, String type, String typeid) {

		// A fresh list rather than a cleared one, so the adapters of pages already built keep
		// their tiles.
		tabs = new ArrayList<TCLauncherItem>();
		List<TCObject> list = DB.getListFromDb("launchers", type, typeid,
				"order_value +0");
		List<TCObject> toRemove = new ArrayList<TCObject>();
		// remove unknown modules from this list
		for (TCObject tco : list) {
			Intent intent = LauncherUtil.getIntent(tco, type, typeid);
			if (intent == null) {
				toRemove.add(tco);
			}
		}

		// The indexes below count into this filtered list, matching the page count that fill
		// computed with the same filter.
		for (TCObject remove : toRemove) {
			list.remove(remove);
		}

		// only take the items that belong to this page
		for (int i = page * (numRows * 3); i < list.size()
				&& i < (page + 1) * (numRows * 3); i++) {
			// With 3 rows a page holds 9 tiles, so page 1 takes indices 9 to 17, or fewer at the
			// end of the list.
			TCObject tco = list.get(i);
			Intent intent = LauncherUtil.getIntent(tco, type, typeid);
			if (intent != null) {
				// An empty url tells the adapter to show resid instead of loading an image.
				String url = "";
				int resid = R.drawable.icon;
				if (tco.get("icon") != null) {
					String u = tco.get("icon");
					// Full web addresses are loaded as they are. Paths containing upload are
					// joined to the base image url from resources. Any other value is taken as a
					// drawable name.
					if (u.contains("http://") || u.contains("https://")) {
						url = u;
					} else {
						if (u.contains("upload")) {
							url = App.act.getString(R.string.baseimgurl) + u;
						} else {
							// bundled drawable resource
							try {
								resid = App.act.getResources().getIdentifier(u,
										"drawable", App.act.getPackageName());
							} catch (Exception e) {
							}
						}
					}
					// A name that matches no drawable keeps the app icon.
					if (resid == 0)
						resid = R.drawable.icon;
				}
				tabs.add(new TCLauncherItem(tco.get("title"), url, resid,
						intent));
			}
		}
	}

	/**
	 * Cells for one page, over the tabs list that was current when the adapter was built.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {

		Context context;

		public TCLauncherAdapter(Context context) {
			super(context, 0, tabs);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			final TCLauncherItem t = getItem(position);

			// A new view is inflated for every position; convertView is not reused.
			View rowView = inflater.inflate(R.layout.cell_launcher, null);
			UI.setFont((ViewGroup) rowView);
			if (t.getIconurl().equals("")) {
				ImageView icon = ((ImageView) rowView.findViewById(R.id.icon));
				icon.setImageResource(t.defaulticon);
			} else {
				fil.DisplayImage(t.getIconurl(),
						(ImageView) rowView.findViewById(R.id.icon));
			}
			TextView tv = (TextView) rowView.findViewById(R.id.text);
			tv.setText(t.getText());

			// The text colour is read from the appearance table for each cell. Its value is hex
			// without the leading #, and a value Color.parseColor cannot read throws.
			TCObject textcolor = DB.getObject("appearance", "controlname",
					"launcherTextColor");
			if (textcolor.has("controlname")) {
				String color = textcolor.get("value");
				tv.setTextColor(Color.parseColor("#" + color));
			}
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A launch failure is printed and swallowed, leaving the launcher on screen.
					try {
						final Intent intent = t.getIntent();
						// The analytics extra is forwarded only when this activity was started
						// with one.
						if(getIntent()!=null && getIntent().hasExtra("analytics"))
							intent.putExtra("analytics", analytics);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return rowView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Grid items report as disabled, so taps reach only each cell's own click listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Marks the marker at the selected index active and all others inactive; with no markers the
	 * loop does nothing.
	 */
	@Override
	public void onPageSelected(int position) {

		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);

		int len = markers.getChildCount();
		for (int i = 0; i < len; i++) {
			ImageView iv = (ImageView) markers.getChildAt(i);
			iv.setBackgroundDrawable((i == position) ? getResources()
					.getDrawable(R.drawable.viewpager_marker_active)
					: getResources().getDrawable(
							R.drawable.viewpager_marker_inactive));
		}
	}

}
