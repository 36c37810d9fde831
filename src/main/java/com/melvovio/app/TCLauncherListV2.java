/*
 * Presents launcher entries for a venue, an event or the whole app as a list, with an optional ad
 * banner above it. The scope chosen in onCreate is stored in type and typeid and reused by
 * setupList, showAds, analytics and clicks. Two or more ads rotate: each Ad pairs an ImageView
 * with a CountDownTimer whose finish slides the current ad out and the next one in, then starts
 * the next timer, so one timer runs at a time. onPause cancels all timers and onResume restarts
 * the rotation at the first ad.
 */
package com.melvovio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherListV2 extends TCListActivity {
	FastImageLoader fil;
	String type, typeid;
	TranslateAnimation slidein, slideout;
	List<Ad> adlist;
	List<TCObject> list;
	
	public void showSettings(View v) {
		Intent i = new Intent(this, Settings.class);
		startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.launcherlist);
		super.onCreate(savedInstanceState);
		
		// Slide-in enters from one screen width to the right and slide-out leaves to one width
		// left, each in 500 ms; fillAfter holds the final position. All Ad objects share these two
		// animations.
		slidein = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(),0,0,0);
		slideout = new TranslateAnimation(0, -getWindowManager().getDefaultDisplay().getWidth(),0,0);
		slidein.setDuration(500);
		slideout.setDuration(500);
		slideout.setFillAfter(true);
		slidein.setFillAfter(true);
		
		fil = new FastImageLoader();
		
		// The venueid extra takes precedence over eventid; without either, the app id is the
		// scope.
		if(getIntent().hasExtra("venueid")) {
			type = "venueid";
			typeid = getIntent().getStringExtra(type);
		} else if(getIntent().hasExtra("eventid")) {
			type = "eventid";
			typeid = getIntent().getStringExtra(type);
		} else {
			type = "appid";
			typeid = App.id;
		}
		
		if(LO.launcherBackground == null) {
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		} else {
			fil.getBitmap(LO.launcherBackground, new FastImageLoader.LoadBitmapListener() {
				@Override
				public void bitmapLoaded(Bitmap bitmap) {
					findViewById(R.id.screen).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			});
		}
		
		// No ad timer starts here; the first one starts in onResume, which runs after onCreate.
		showAds();
		setupList();
		
		if(DB.getSize("languages") > 1) {
			UI.show(R.id.settings);
			((ImageView)findViewById(R.id.settings)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_settings, LO.navigationColor));
		}
	}

	/**
	 * Dropping entries without an Intent means every shown row can be opened. Removal happens in a
	 * second loop because changing list during its own for-each loop throws
	 * ConcurrentModificationException.
	 */
	public void setupList() {
		list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
		List<TCObject> toRemove = new ArrayList<TCObject>();
		for(TCObject item : list) {
			if(LauncherUtil.getIntent(item, type, typeid) == null) toRemove.add(item);
		}
		for(TCObject remove : toRemove) {
			list.remove(remove);
		}
		setListAdapter(new ListAdapter(list));
	}

	@Override
	protected void onPause() {
		if(adlist != null && DB.getSize("ad") > 1) {
			for(Ad ad : adlist) ad.timer.cancel();
		}
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The scope loses its "id" suffix, so "eventid" logs as .../event/launcher.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/" + type.replace("id", "") + "/launcher", "1");
		// adlist exists only for two or more ads. After hiding every ad, ad 0 slides in and its
		// timer starts, so rotation restarts from the beginning after every resume.
		if(adlist != null && adlist.size() > 1) {
			for(Ad ad : adlist) {
				ad.timer.cancel();
				ad.hide();
			}
			adlist.get(0).in();
			adlist.get(0).timer.start();
		}

		if(list.size() != DB.getSize("launchers", type, typeid))  setupList();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Every adapter item had a non-null Intent when setupList built the list.
		TCObject clicked = (TCObject) l.getAdapter().getItem(position);
		Intent i = LauncherUtil.getIntent(clicked, type, typeid);
		startActivity(i);
	}


	private class ListAdapter extends ArrayAdapter<TCObject> {
		LayoutInflater li = LayoutInflater.from(TCLauncherListV2.this);
		public ListAdapter(List<TCObject> list) {
			super(TCLauncherListV2.this, 0, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCObject current = getItem(position);
			View cell = convertView;
			if(convertView == null) {
				cell = li.inflate(R.layout.cell_tcobject, null);
			}

			cell.findViewById(R.id.sub1).setVisibility(View.GONE);
			cell.findViewById(R.id.sub2).setVisibility(View.GONE);

			ImageView icon = ((ImageView) cell.findViewById(R.id.icon));
			final TextView text = ((TextView) cell.findViewById(R.id.text));
			
			String url = current.get("icon");
			// These read 0 on a newly inflated cell that has not been laid out; a recycled cell
			// keeps its earlier size.
			int maxheight = icon.getHeight();
			int maxwidth = icon.getWidth();
			fil.DisplayImage(url, icon, maxheight, maxwidth);
			text.setText(current.get("title"));
			text.setTextColor(LO.navigationColor);

			return cell;
		}
	}	
	
	/**
	 * Zero ad rows show no banner, one gives a fixed image, and more than one gives the rotating
	 * set.
	 */
	public void showAds() {
		List<TCObject> ads = DB.getListFromDb("ad", type, typeid, "order_value +0");
		if(ads.size() > 1) {
			UI.show(R.id.adcontainer);
			ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			adlist = new ArrayList<Ad>();

			int len = ads.size();
			for(int i = 0; i < len; i++) {
				final int current = i;
				// after the last ad the rotation wraps around to the first one
				final int next = i+1 > ads.size()-1 ? 0 : i+1;
	
				final TCObject ad = ads.get(i);
	
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ad.has("website")) {
							TCAnalytics.log(TCLauncherListV2.this, "/App/" + App.id + analytics + "/ad/detail/" + ad.get("id"), "2");
							Actions.openWebview(ad.get("website"));
						}
					}
				});
				
				fil.getBitmap(ad.get("image", ""), new FastImageLoader.LoadBitmapListener() {
					@Override
					public void bitmapLoaded(Bitmap bitmap) {
						
						if(bitmap != null) {
							iv.setImageBitmap(bitmap);
							// The image's top-left pixel fills the space CENTER_INSIDE leaves
							// around it.
							int color = bitmap.getPixel(0, 0);
							iv.setBackgroundColor(color);
						}							
					}
				});
			
	
				// "time" holds seconds, defaulting to "1": "3" yields 3000 ms. A value that is not
				// a number makes parseLong throw.
				long time = Long.parseLong(ad.get("time", "1"))*1000;
				CountDownTimer timer = new CountDownTimer(time, time) {
					@Override
					public void onTick(long millisUntilFinished) {}
	
					@Override
					public void onFinish() {
						// Unsetting every ad first clears animations left in place by fillAfter,
						// so only two ads are visible during the slide. With two ads, ad 1
						// finishing slides ad 1 out, slides ad 0 in and starts ad 0's timer.
						for(Ad ad : adlist) {
							ad.unset();
						}
						adlist.get(current).out();
						adlist.get(next).in();
						adlist.get(next).start();
					}
				};
	
				// Constructing the Ad adds its view to the container; the hide loop after each add
				// leaves all ads hidden once the loop is done.
				adlist.add(new Ad(timer, iv, container));
				for(Ad aditem : adlist) {
					aditem.hide();
				}
			}
		}
		// One ad is added straight to the container without a timer, so adlist remains null and
		// onPause and onResume ignore it.
		if(ads.size() == 1) {
			UI.show(R.id.adcontainer);
			ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			final ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(iv);
			final TCObject o = ads.get(0);
			fil.getBitmap(o.get("image", ""), new FastImageLoader.LoadBitmapListener() {
				@Override
				public void bitmapLoaded(Bitmap bitmap) {
					if(bitmap != null) {
						iv.setImageBitmap(bitmap);
						int color = bitmap.getPixel(0, 0);
						iv.setBackgroundColor(color);
					}							
				}
			});
			
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(o.has("website")) {
						TCAnalytics.log(TCLauncherListV2.this, "/App/" + App.id + analytics + "/ad/detail/" + o.get("id"), "2");
						Actions.openWebview(o.get("website"));
					}
				}
			});
		}
	}
	
	/**
	 * Holds one ad's ImageView, which it attaches to the parent, and the timer that ends its turn;
	 * in and out both make the view visible before starting the shared animation.
	 */
	private class Ad {
		private CountDownTimer timer;
		private ImageView imageview;
		
		public Ad(CountDownTimer timer, ImageView imageview, ViewGroup parent) {
			this.timer = timer;
			this.imageview = imageview;
			parent.addView(this.imageview);
		}
		
		public void unset() {
			hide();
			imageview.setAnimation(null);
		}
		
		public void hide() {
			imageview.setVisibility(View.GONE);
		}
		
		public void in() {
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slidein);
		}
		
		public void out() {
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slideout);
		}
		
		public void start() {
			timer.start();
		}
		
	}
}
