/*
 * Adds a custom title bar to a Cordova web view activity. The bar shows the "title" extra in upper
 * case, or loads LO.navbarTitleImage through FastImageLoader when no title is given. It is
 * inserted above the web content and styled from LO. The activity also stores the optional
 * "analytics" extra, becomes App.act, and shows a home button unless "homebutton" is false. home()
 * opens the launcher.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import org.apache.cordova.DroidGap;

public class TCDroidgap extends DroidGap {
	protected String analytics = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("title");

		// create custom title bar
		View titleview = View.inflate(getContext(), R.layout.title, null);
		// The bar is 60 dp high, converted to pixels for this screen's density.
		titleview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) Converter.convertDpToPixel(60, this)));
		titleview.setBackgroundColor(LO.titleBackgroundColor);

		TextView text = (TextView) titleview.findViewById(R.id.textview_header_title);
		ImageView img = (ImageView) titleview.findViewById(R.id.img);
		if (title != null) {
			// show text
			text.setTextColor(LO.navigationColor);
			text.setText(title.toUpperCase());
		} else {
			// show image
			text.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			FastImageLoader imageLoader = new FastImageLoader();
			img.setTag(LO.navbarTitleImage);
			imageLoader.DisplayImage(LO.navbarTitleImage, img);
		}

		if (LO.dNavbg != null)
			titleview.setBackgroundDrawable(LO.dNavbg);


		// Index 0 puts the bar above the web view; root exists only after super.onCreate, so this
		// must follow it.
		root.addView(titleview, 0);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		App.act = this;
		
		// The extra defaults to true, so the button shows unless a caller passes false.
		if (getIntent().getBooleanExtra("homebutton", true)) {
			View v = titleview.findViewById(R.id.homebutton); 
			v.setVisibility(View.VISIBLE);
			UI.getColorOverlay(R.drawable.home_arrow, LO.navigationColor);
		}
	}
	
	/**
	 * Public and taking a View, which is the signature a layout onClick attribute can call.
	 */
	public void home(final View v) {
		startActivity(LauncherUtil.getLauncher());
	}

}
