/*
 * Shows one sponsor's detail screen, identified by the "id" extra: name, description, an optional
 * website cell and an image pager. A sponsor without a description gets no screen of its own. Its
 * website opens in Webview if it has one, and this activity finishes straight away. Images come
 * from the sponsor's own image first, then from image rows in metavalues that belong to this
 * sponsor.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SponsorDetail extends TCActivity{

	private String id;

	@Override
	public void onResume(){
		super.onResume();

		TCAnalytics.log(this, "/App/"+ App.id + analytics + "/sponsors/detail/"+id, "2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		setContentView(R.layout.sponsordetail);
		super.onCreate(savedInstanceState);

		// The activity must be started with extras holding "id", because getExtras() is
		// dereferenced directly.
		id = getIntent().getExtras().getString("id");

		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		final TCObject o = DB.getObject("sponsors", "id", id);

		// finish() plus return stops the rest of onCreate from filling views for a sponsor that
		// only redirects, or that has nothing to show.
		if( !o.has("description") ){

			if( o.has("website") ){
				Intent i = new Intent(this, Webview.class);
				i.putExtra("url",o.get("website"));
				i.putExtra("title", getString(R.string.detail));
				startActivity(i);
			}

			finish();
			return;
		}

		UI.setText(R.id.name, o.get("name"));

		findViewById(R.id.name).setBackgroundColor(LO.titleBackgroundColor);
		((TextView)findViewById(R.id.name)).setTextColor(LO.titleFontColor);

		UI.hide(R.id.sub1);
		UI.hide(R.id.sub2);
		UI.hide(R.id.sub3);
		UI.setText(R.id.info, o.get("description"));

		if(o.has("website")){
			findViewById(R.id.sep).setBackgroundColor(LO.seperatorBackgroundColor);
			Cell c = UI.addCell(getString(R.string.showwebsite), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click logs a path ending in the sponsor id and "/website" before opening
					// the page.
					TCAnalytics.log(SponsorDetail.this, "/App/"+ App.id + analytics + "/sponsors/detail/"+o.get("id")+"/website", "5");
					Intent i = new Intent(App.act, Webview.class);
					i.putExtra("url",o.get("website"));
					startActivity(i);
				}
			}, UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor)); 
			c.setBackgroundDrawable(UI.getBackground());
		}

		// Order matters for the pager: the main image comes first, followed by metavalue images in
		// query order.
		List<String> images = new ArrayList<String>();

		if(o.has("image"))
			images.add(o.get("image"));

		String metaQuery = "SELECT value " +
				"FROM metavalues " +
				"WHERE type == 'image' AND  parentType == 'sponsor' AND parentId == "+ DatabaseUtils.sqlEscapeString(String.valueOf(id));

		List<TCObject> metastrings = DB.getQueryFromDb(metaQuery);

		for (TCObject object : metastrings) {
			images.add(object.get("value"));
		}

		final ViewPager vp = (ViewPager)findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images, (LinearLayout)findViewById(R.id.pager)));
		// The adapter is still set when the list is empty, but the pager is hidden so no blank
		// area shows.
		if(images.size()==0)
			vp.setVisibility(View.GONE);

		UI.AddMetaData("sponsor", id);
	}
	
	public void action(View v){
		
	}
}
