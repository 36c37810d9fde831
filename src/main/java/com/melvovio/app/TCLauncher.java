/*
 * Shows a paged grid of launcher entries read from the database for a venue, an event or the whole
 * app, with an ad strip above it. onCreate picks the scope from intent extras and works out how
 * many rows of 125dp cells fit on screen. fill() then loads the ads and launcher rows, counts
 * pages of numRows * 3 entries, and installs the pager adapter and page markers. Each page the
 * pager creates calls fillLauncher, which replaces the shared tabs list that a new grid adapter
 * then wraps. With two or more ads, the ad timers chain into each other, sliding one image out and
 * the next one in.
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
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TCLauncher extends TCActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Replaced by fillLauncher for every page; each TCLauncherAdapter keeps the list that was
	 * current when it was constructed.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	FastImageLoader fil = new FastImageLoader();
	/**
	 * type is the chosen extra name ("venueid", "eventid" or "appid") and is also passed to DB
	 * queries; typeid is its value.
	 */
	String type, typeid;
	int numRows = 3;

	/**
	 * One shared instance of each animation, used by every Ad.
	 */
	TranslateAnimation slidein;
	TranslateAnimation slideout;

	public void showSettings(View v) {
		Intent i = new Intent(this, Settings.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics")) {
			analytics = getIntent().getStringExtra("analytics");
		}

		// Every later step queries the database, so it is opened here if needed.
		if (DB.isNull())
			DB.openDataBase();

		// As in the list launcher, the settings button shows when there are several languages.
		if (DB.getSize("languages") > 1) {
			UI.show(R.id.settings);
			UI.getColorOverlay(R.drawable.icon_settings, LO.navigationColor);
		}

		// A stored intent is started on top of the launcher and then cleared so it is not started
		// again next time.
		Intent intent = User.restoreIntent(this);
		if (intent != null) {
			startActivity(intent);
			User.clearIntent(this);
		}
		
		// slidein moves from one screen width to the right into place; slideout moves from place
		// to one width to the left; fillAfter keeps each at its end position.
		slidein = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(),0,0,0);
		slideout = new TranslateAnimation(0,-getWindowManager().getDefaultDisplay().getWidth(),0,0);
		slidein.setDuration(500);
		slideout.setDuration(500);
		slideout.setFillAfter(true);
		slidein.setFillAfter(true);

		// The extras are checked in order: venueid first, then eventid, otherwise the app id.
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

		// Max height
		int windowheight = getWindowManager().getDefaultDisplay().getHeight();

		// 100 px is reserved for the ad strip, matching the height of the ad image views, plus
		// 60dp for other chrome.
		if (DB.getSize("ad") > 0)
			windowheight -= 100;
		windowheight -= Converter.convertDpToPixel(60, this);

		// Cell height
		final int celheight = (int) Converter.convertDpToPixel(125, this);

		// Counts whole cells only: a height of 1000 px with 250 px cells goes 1000, 750, 500, 250
		// and stops at 3 rows, because the last 250 is not greater than a cell.
		numRows = 0;
		while (windowheight > celheight) {
			windowheight -= celheight;
			numRows++;
		}
		// A screen too short for one whole cell still shows one row.
		if (numRows == 0)
			numRows = 1;

		// Must run after numRows is set, since the page size depends on it.
		fill();
	}

	protected void onPause() {
		// Only the multi-ad case has timers; cancelling them stops the rotation while the activity
		// is paused.
		if (adlist != null && adlist.size() > 1) {
			for (final Ad ad : adlist) {
				ad.timer.cancel();
			}
		}

		super.onPause();
	}

	public void onResume() {
		super.onResume();

		// The type goes into the path without "id", so "venueid" logs as ".../venue/launcher".
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/"
				+ type.replace("id", "") + "/launcher", "1");

		// Refills pages only when the stored launcher count differs from the list loaded by fill,
		// before the rotation below starts the ads that the refill made.
		if (list.size() != DB.getSize("launchers", type, typeid)) {
			fill();
		}

		// Every ad is stopped and hidden, then the first one slides in and starts its timer; each
		// timer's onFinish continues the chain.
		if (adlist != null && adlist.size() > 1) {
			for (final Ad ad : adlist) {
				ad.timer.cancel();
				ad.hide();
			}
			adlist.get(0).in();
			adlist.get(0).timer.start();
		}

	}

	/**
	 * Stays null when there are fewer than two ads.
	 */
	List<Ad> adlist;

	public void showAds() {
		// The "+0" makes the sort numeric on order_value, so the highest value comes first.
		List<TCObject> ads = DB.getListFromDb("ad", type, typeid, "order_value +0 DESC");
		// A refill replaces the ads shown before and stops their timers.
		if (adlist != null)
			for (Ad ad : adlist)
				ad.timer.cancel();
		adlist = null;
		((ViewGroup) findViewById(R.id.adcontainer)).removeAllViews();
		if (ads.size() > 1) {
			UI.show(R.id.adcontainer);
			final ViewGroup container = (ViewGroup)findViewById(R.id.adcontainer);
			adlist = new ArrayList<Ad>();
			
			int len = ads.size();
			// Each pass builds one image, its timer and an Ad; the Ad constructor adds the image
			// to the container.
			for(int i = 0; i<len;i++){
				final int current = i;
				final TCObject ad = ads.get(i);
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ad.has("website")) {
							TCAnalytics.log(TCLauncher.this, "/App/"+ App.id + analytics + "/ad/detail/" + ad.get("id"), "2");
							Actions.openWebview(ad.get("website"));
						}
					}
				});
				fil.getBitmap(ad.get("image", ""), new FastImageLoader.LoadBitmapListener() {

					@Override
					public void bitmapLoaded(final Bitmap bitmap) {
						if (bitmap != null) {
							iv.setImageBitmap(bitmap);
							// The top-left pixel is used as the background, so the space around a
							// centred image matches its edge.
							int color = bitmap.getPixel(0, 0);
							iv.setBackgroundColor(color);
						}
					}
				});

				// time is read in seconds with a default of 1. The tick interval equals the whole
				// duration, so only onFinish does work.
				long time = Long.parseLong(ad.get("time", "1")) * 1000;
				CountDownTimer timer = new CountDownTimer(time,time) {
					
					@Override
					public void onTick(long millisUntilFinished) {
					}
					
					@Override
					public void onFinish() {
						// Every ad is hidden and its animation cleared; then the current one is
						// shown sliding out and the next sliding in. With 3 ads, current 2 gives 3
						// > 2, so the next is 0.
						for (Ad ad : adlist) {
							ad.unset();
						}
						int nextIndex;
						adlist.get(current).out();
						if (current + 1 > adlist.size() - 1) {
							nextIndex = 0;
						} else {
							nextIndex = current + 1;
						}
						adlist.get(nextIndex).in();
						// Only the next ad's timer is started, so exactly one timer runs at a
						// time.
						adlist.get(nextIndex).start();
					}
				};
				
				adlist.add(new Ad(timer, iv, container));
				
				// Hides every ad added so far; after the loop all of them stay gone until onResume
				// brings in the first.
				for (Ad aditem : adlist) {
					aditem.hide();
				}
			}
					
		} 
		
		// A single ad is static: it has no timer or rotation, and adlist stays null.
		if (ads.size() == 1){
			UI.show(R.id.adcontainer);
			final ViewGroup container = (ViewGroup)findViewById(R.id.adcontainer);
			final ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(iv);
			final TCObject o = ads.get(0);
			
			fil.getBitmap(o.get("image", ""), new FastImageLoader.LoadBitmapListener() {

				@Override
				public void bitmapLoaded(final Bitmap bitmap) {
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
						TCAnalytics.log(TCLauncher.this, "/App/"+ App.id + analytics + "/ad/detail/" + o.get("id"), "2");
						Actions.openWebview(o.get("website"));
					}
				}
			});
		}
	}

	public void fill() {
		// set background
		if (LO.launcherBackground == null) {
			findViewById(R.id.screen).setBackgroundColor(
					LO.launcherBackgroundColor);
		} else {
			fil.getBitmap(LO.launcherBackground, new FastImageLoader.LoadBitmapListener() {
				@Override
				public void bitmapLoaded(Bitmap bitmap) {
					findViewById(R.id.screen).setBackgroundDrawable(
							new BitmapDrawable(bitmap));
				}
			});
		}

		showAds();

		// Kept as a double so the page division below keeps its fraction.
		double numlaunchers = DB.getSize("launchers", type, typeid);

		list = DB.getListFromDb("launchers", type, typeid, "order_value +0");
		// Entries with no intent are not counted, matching the ones fillLauncher drops.
		for (TCObject item : list) {
			final Intent intent = LauncherUtil.getIntent(item, type, typeid);
			if (intent == null) {
				numlaunchers--;
			}
		}

		// Amount of pages
		double pages = numlaunchers / (numRows * 3);
		long rest = Long.parseLong(("" + pages).split("\\.")[1]);
		pages = (int) pages;
		if (rest > 0)
			pages += 1;

		findViewById(R.id.header).setVisibility(View.GONE);

		ViewPagerAdapter vpadapter = new ViewPagerAdapter((int) pages, this,
				type, typeid);
		ViewPager vpager = (ViewPager) findViewById(R.id.viewerpager);
		vpager.setAdapter(vpadapter);
		vpager.setOnPageChangeListener(this);

		// One marker per page, with the first active; onPageSelected moves the active state.
		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);

		// all remove all just to be sure...
		markers.removeAllViews();

		// Only when there are 2 pages or more
		if (pages > 1) {
			// Tints both marker drawables with the launcher text colour before they are used.
			UI.getColorOverlay(R.drawable.viewpager_marker_active,
					LO.launcherTextColor);
			UI.getColorOverlay(R.drawable.viewpager_marker_inactive,
					LO.launcherTextColor);
			for (int i = 0; i < pages; i++) {
				final ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 2;
				lp.rightMargin = 2;
				iv.setLayoutParams(lp);
				iv.setBackgroundDrawable(getResources()
						.getDrawable(
								i == 0 ? R.drawable.viewpager_marker_active
										: R.drawable.viewpager_marker_inactive));
				markers.addView(iv);
			}
		}
	}

	/**
	 * Reloads all launchers, drops those without an intent, then copies one page's slice into
	 * tabs. With 3 rows, page 1 takes indices 9 to 17, or fewer on the last page.
	 */
	private void fillLauncher(final int page, String type, String typeid) {
		tabs = new ArrayList<TCLauncherItem>();

		List<TCObject> list = DB.getListFromDb("launchers", type, typeid,
				"order_value +0");
		
		List<TCObject> toRemove = new ArrayList<TCObject>();
		for (TCObject item : list) {
			final Intent intent = LauncherUtil.getIntent(item, type, typeid);
			if (intent == null) {
				toRemove.add(item);
			}
		}
		
		for (TCObject remove : toRemove) {
			list.remove(remove);
		}

		// Lees de items per pagina
		for (int i = page * (numRows * 3); i < list.size()
				&& i < ((page + 1) * (numRows * 3)); i++) {
			final TCObject tco = list.get(i);
			final Intent intent = LauncherUtil.getIntent(tco, type, typeid);

			if (intent != null) {
				String url = "";
				int resid = R.drawable.icon;
				// An icon holding http(s) is used as a URL, one holding "upload" is prefixed with
				// the base image URL, and anything else is looked up as a drawable name, which
				// yields 0 when not found.
				if (tco.get("icon") != null) {
					String u = tco.get("icon");
					if (u.contains("http://") || u.contains("https://"))
						url = u;
					else if (u.contains("upload"))
						url = App.act.getString(R.string.baseimgurl) + u;
					else
						try {
							resid = getResources().getIdentifier(u, "drawable",
									getPackageName());
						} catch (Exception e) {
						}
					// A name that matches no drawable keeps the app icon.
					if (resid == 0)
						resid = R.drawable.icon;
				}

				tabs.add(new TCLauncherItem(tco.get("title"),// text
						url, // icon
						resid, // defaulticon
						intent // intent
				));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the marker at the selected position gets the active drawable.
		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);

		int len = markers.getChildCount();

		for (int i = 0; i < len; i++) {
			ImageView iv = (ImageView) markers.getChildAt(i);
			iv.setBackgroundDrawable(getResources()
					.getDrawable(
							i == position ? R.drawable.viewpager_marker_active
									: R.drawable.viewpager_marker_inactive));
		}
	}

	/**
	 * Binds the tabs list as it is when constructed, so fillLauncher must run just before.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
		Context context;

		public TCLauncherAdapter(Context context) {
			super(context, 0, tabs);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			final TCLauncherItem t = getItem(position);

			// A new cell is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.cell_launcher, null);
			UI.setFont((ViewGroup) rowView);

			if (t.getIconurl().equals("")) {
				((ImageView) rowView.findViewById(R.id.icon))
						.setImageResource(t.defaulticon);
			} else {
				fil.DisplayImage(t.getIconurl(),
						(ImageView) rowView.findViewById(R.id.icon));
			}

			TextView tv = (TextView) rowView.findViewById(R.id.text);
			tv.setText(t.getText());
			// A launcherTextColor row in the appearance table overrides the text colour; its value
			// is stored without the leading "#".
			TCObject textcolor = DB.getObject("appearance", "controlname",
					"launcherTextColor");
			if (textcolor.has("controlname")) {
				tv.setTextColor(Color.parseColor("#" + textcolor.get("value")));
			}

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = t.getIntent();
						// The analytics suffix is forwarded only when this launcher received one
						// itself.
						if (getIntent() != null) {
							if (getIntent().hasExtra("analytics")) {
								intent.putExtra("analytics", analytics);
							}
						}
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return rowView;
		}

		/**
		 * Disabling all items leaves clicks to the listener set on each cell view.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	/**
	 * The page count is fixed at construction; fill builds a new adapter when it needs another
	 * count.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private int pages = 0;
		String type, typeid;

		public ViewPagerAdapter(int pages, Context context, String type,
				String typeid) {
			this.pages = pages;
			this.context = context;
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

			// Must precede the adapter creation, because TCLauncherAdapter wraps the tabs built
			// here.
			fillLauncher(position, type, typeid);

			((GridView) view.findViewById(R.id.grid))
					.setAdapter(new TCLauncherAdapter(context));

			viewPager.addView(view);

			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);

			View view = ((View) object);
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved; pages are rebuilt from the database.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	@Override
	protected void onStop() {
		TCAnalytics.stopSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The full launcher list loaded by fill, including entries without an intent; onResume
	 * compares its size with the database count.
	 */
	List<TCObject> list;
		
	/**
	 * Pairs one ad image with its display timer; the image joins the container when the Ad is
	 * built.
	 */
	private class Ad {

		private CountDownTimer timer;
		private ImageView imageview;

		public Ad(CountDownTimer timer, ImageView imageview, ViewGroup parent) {
			super();
			this.timer = timer;
			this.imageview = imageview;
			
			parent.addView(this.imageview);			
		}
		
		
		/**
		 * Clearing the animation drops the position that fillAfter was holding.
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
		 * Stays visible so the slide-out can be seen; unset hides it at the next rotation.
		 */
		public void out(){
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slideout);
		}
		
		public void start() {
			timer.start();			
		}
		
	}

}
