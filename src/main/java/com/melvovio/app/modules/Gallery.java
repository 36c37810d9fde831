/*
 * Screen that splits the urls extra on commas, drops entries that are blank after trimming, and
 * passes the rest to the pager adapter. For example, "a.png, b.png," yields two pages.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the "urls" extra (comma-joined, e.g. "a.png,b.png,"), a page each (layout
 * gallery); R.string.nopicsingallery when there are none.
 */
public class Gallery extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gallery);
		super.onCreate(savedInstanceState);

		List<String> urls = new ArrayList<String>();
		for (String url : getIntent().getStringExtra("urls").split(","))
			if (!url.trim().equals(""))
				urls.add(url.trim());

		// The pager still gets an adapter when the list is empty; only the text tells the user
		// there are no pictures.
		if (urls.size() == 0)
			UI.setText(R.id.text, R.string.nopicsingallery);
		((ViewPager) findViewById(R.id.viewerpager)).setAdapter(new DetailImageViewpagerAdapter(this, urls, (LinearLayout) findViewById(R.id.pager)));
	}
}
