/*
 * Shows one news item chosen by the "id" extra: its title, an image pager, body text and, when it
 * has a url, a read-more button that opens that url in a web view. Pager images are the item's own
 * image followed by the image rows in metavalues for that newsitem. An item with no body but a url
 * skips this screen and opens Webview directly.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class NewsDetail extends TCActivity {

	/**
	 * Returns null for every image source it is asked for.
	 */
	static Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return null;
		}
	};

	TCObject tco;
	String id;

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate, so id is already set. The path also holds the analytics
		// value, which an "analytics" extra replaces.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/news/detail/" + id, "2");
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_newsdetail);
		super.onCreate(savedInstanceState);

		// The intent must carry extras, or getExtras() returns null here.
		id = getIntent().getExtras().getString("id");
		if(getIntent().hasExtra("analytics")) {
			analytics = getIntent().getStringExtra("analytics");
		}
		tco = DB.getObject("news", "id", id);

		UI.setTitle(getString(R.string.detail));

		UI.setText(R.id.name, tco.get("title","").toString());
		
		List<String> images = new ArrayList<String>();
		// The item's own image is added first, so it is the first pager page.
		if(tco.has("image")) {
			images.add(tco.get("image", false));
		}
		// quotes are doubled so the id can't break out of the SQL string literal
		String safeId = id == null ? null : id.replace("'", "''");
		List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'newsitem' AND parentId == '" + safeId + "'");
		for(TCObject object: metastrings) {
			images.add(object.get("value"));
		}
		
		ViewPager vp = (ViewPager)findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images, (LinearLayout)findViewById(R.id.pager)));
		// With no images at all, the pager is hidden rather than left empty.
		if(images.size() == 0) vp.setVisibility(View.GONE);
		
		TextView n = (TextView)findViewById(R.id.name);
		n.setBackgroundColor(LO.titleBackgroundColor);
		n.setTextColor(LO.titleFontColor);

		if (tco.has("url")) {
			TextView tv = (TextView)findViewById(R.id.action);
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundColor(LO.titleBackgroundColor);
			tv.setTextColor(LO.titleFontColor);
			tv.setText(getString(R.string.readmore).toString().toUpperCase());
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This path has no analytics segment, unlike the one logged in onResume.
					TCAnalytics.log(NewsDetail.this, "/App/" + App.id + "/news/detail/" + id + "/website", "2");
					Actions.openWebview(tco.get("url"));
				}});
		}

		// A missing txt counts as empty through the "" default. finish() does not end onCreate, so
		// the lines below still run before the activity closes.
		if (tco.get("txt","").equals("") && tco.has("url")){
			Intent intent = new Intent(this, Webview.class);
			intent.putExtra("url", tco.get("url"));
			startActivity(intent);

			finish();
		}

		((TextView) findViewById(R.id.text)).setText(tco.get("txt",""));			
		((TextView) findViewById(R.id.text)).setTextColor(LO.textcolor);
		
		UI.AddMetaData("newsitem", id);
	}

}
