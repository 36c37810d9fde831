package com.melvovio.app.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

// SKELETON: to be written
public class DetailImageViewpagerAdapter extends PagerAdapter {
	public DetailImageViewpagerAdapter(Context c, List<String> urls, LinearLayout dots) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
