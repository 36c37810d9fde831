/*
 * Shows a two-page swipeable sponsor promo and opens a web page that depends on the page currently
 * visible. The pager adapter inflates the same sponsorpromo layout for each page.
 * MyPageChangeListener copies the selected position into the shared page field, which sponsorshow
 * reads to choose the URL.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvovio.app.TCActivity;
import com.melvovio.tcanalytics.R;

public class SponsorViewPager extends TCActivity {
	private ViewPager awesomePager;
	private ViewPagerAdapter awesomeAdapter;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		// The activity is kept so that the inner adapter can use its layout inflater.
		activity = this;

		findViewById(R.id.header).setVisibility(View.GONE);
		findViewById(R.id.pager).setVisibility(View.GONE);
		findViewById(R.id.sponor).setVisibility(View.GONE);

		// Viewpager
		awesomeAdapter = new ViewPagerAdapter();
		awesomePager = (ViewPager)findViewById(R.id.viewerpager);
		awesomePager.setAdapter(awesomeAdapter);
		awesomePager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Starts at 0 to match the pager's first page before any swipe has happened. After that it is
	 * updated only by onPageSelected.
	 */
	private int page = 0;
	/**
	 * Page 0 and page 1 each open their own promo URL in Webview, and any other value does
	 * nothing. Because getCount is 2, only those two values occur.
	 */
	public void sponsorshow(View v){
		if (page == 0) {
			Intent i = new Intent(SponsorViewPager.this, Webview.class);
			i.putExtra("url", "http://sponsors.example/promo1");
			startActivity(i);
		} else if (page == 1) {
			Intent i = new Intent(SponsorViewPager.this, Webview.class);
			i.putExtra("url", "http://sponsors.example/promo2");
			startActivity(i);
		}
	}

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			page = position;
		}

	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two branches in sponsorshow.
			return 2;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = ((ViewPager) collection);
			// The view is inflated without a parent and then added to the pager by hand. The view
			// itself is returned as the page key.
			View view = activity.getLayoutInflater().inflate(R.layout.sponsorpromo, null);
			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = (View) object;
			// Removes the view that instantiateItem added for this page.
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			View objectView = (View) object;
			// Because the key object is the page view itself, an identity check is enough.
			return view == objectView;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

}
