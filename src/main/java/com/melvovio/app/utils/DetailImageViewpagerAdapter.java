/*
 * Backs a ViewPager with one inflated page per image url, each loaded by one FastImageLoader
 * shared across the adapter. When a dots layout is given, the adapter fills it with one dot per
 * image and, each time the pager reports its current page, marks that page's dot active. Pages are
 * added to the container on creation and removed on destruction, and their views serve as the
 * pager's keys.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.List;

/**
 * The images of a detail screen, one page each (layout detailviewpager_cell), with a dot per
 * image in the given LinearLayout that marks the page in view.
 */
public class DetailImageViewpagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> urls;
	private LinearLayout dots;
	private FastImageLoader loader = new FastImageLoader();

	public DetailImageViewpagerAdapter(Context context, List<String> urls, LinearLayout dots) {
		this.context = context;
		this.urls = urls;
		this.dots = dots;
		// A null dots layout turns all dot handling off, here and in setPrimaryItem.
		if (dots != null) {
			dots.removeAllViews();
			// Dots are made only for two or more images, so a single image shows none and
			// select(0) then finds no children.
			for (int i = 0; urls.size() > 1 && i < urls.size(); i++) {
				ImageView dot = new ImageView(context);
				dot.setPadding(3, 0, 3, 0);
				dots.addView(dot);
			}
			select(0);
		}
	}

	private void select(int page) {
		// Every dot is reset on each call, so only one is ever active.
		for (int i = 0; i < dots.getChildCount(); i++)
			((ImageView) dots.getChildAt(i)).setImageResource(i == page ? R.drawable.viewpager_marker_active
					: R.drawable.viewpager_marker_inactive);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.detailviewpager_cell, container, false);
		// The image loads into the page's R.id.icon view through the loader shared by all pages.
		loader.DisplayImage(urls.get(position), (ImageView) v.findViewById(R.id.icon));
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (dots != null)
			select(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the match.
		return view == object;
	}
}
