/*
 * Shows one catalog entry, or a plain text passed in the intent. With an "id" extra it loads the
 * catalog row from DB. It then either hands the row's pdf to PdfUtil or fills the name, image,
 * description and an optional link button. With a "text" extra it shows that text instead.
 * onResume logs a view path to TCAnalytics, and shop opens the entry's url.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.PdfUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class CatalogDetail extends TCActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_detail);
		super.onCreate(savedInstanceState);

		// Only the next assignment depends on this check; the code below runs whether or not the
		// analytics extra is present.
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

			findViewById(R.id.separator).setBackgroundColor(LO.seperatorBackgroundColor);

			if(getIntent().hasExtra("id")){
				final TCObject catalog = DB.getObject("catalog", "id", getIntent().getStringExtra("id"));
				// A pdf entry takes precedence: the listener finishes the activity once PdfUtil
				// reports it is done, so none of the detail views below are filled.
				if(catalog.has("pdf")){
					PdfUtil pdf = new PdfUtil(this, new PdfUtil.PdfLoadFinishedListener() {
						
						@Override
						public void onFinished() {
							finish();
						}
					});
					pdf.showPdf(catalog.get("pdf"));
				}else {
				UI.setTitle("img");

				UI.setText(R.id.name, catalog.get("name", ""));

				if(catalog.has("imageurl")){
					ImageLoader il = new ImageLoader();
					il.DisplayImage(catalog.get("imageurl"), (ImageView)findViewById(R.id.icon), -1);
				}else{
					UI.hide(R.id.icon);
				}

				UI.setText(R.id.text, catalog.get("description", ""));

				// The action button stays as the layout defines it unless a url exists; its label
				// falls back to the readmore string and is upper-cased.
				if(catalog.has("url")){
					TextView tv = (TextView)findViewById(R.id.action);
					tv.setVisibility(View.VISIBLE);
					tv.setBackgroundColor(LO.titleBackgroundColor);
					tv.setTextColor(LO.titleFontColor);
					tv.setText(catalog.get("urltitle", getString(R.string.readmore)).toUpperCase());
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
					    	TCAnalytics.log(CatalogDetail.this, "App/"+App.id+"/news/detail/"+catalog.get("id")+"/website","2");
							Actions.openWebview(catalog.get("url"));
						}
					});
				}
				
				UI.AddMetaData("catalog", catalog.get("id"));
				}

			}else if(getIntent().hasExtra("text")){
				UI.setText(R.id.text, getIntent().getStringExtra("text"));
				if(getIntent().hasExtra("subtitle")){
					UI.setText(R.id.name, getIntent().getStringExtra("subtitle"));
				}else{
					UI.hide(R.id.header);
					UI.hide(R.id.separator);
				}
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Example: App.id "5", analytics "/a", module "m" and id "9" give
		// "/App/5/a/catalog/m/detail/9".
		TCAnalytics.log(CatalogDetail.this, "/App/"+App.id+analytics+ "/catalog/"+getIntent().getStringExtra("module") 
				+"/detail/"+getIntent().getStringExtra("id"),"2");

	}
	
	/**
	 * Looks the entry up again by the id extra; the public (View) signature fits a layout onClick
	 * handler.
	 */
	public void shop(View v){
		Actions.openWebview(DB.getObject("catalog", "id", getIntent().getStringExtra("id")).get("url"));
	}
}
