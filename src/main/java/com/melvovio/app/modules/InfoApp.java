/*
 * Shows venue contact details taken from the first "app" record in the local database. Each detail
 * is a row with an icon: address, optional info, telephone, website and email. Tapping the
 * address, telephone, website or email row logs an analytics event and then passes that row's
 * value to the matching action. Each resume logs a view of the same "/venueinfo" path.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class InfoApp extends TCActivity {
	/**
	 * Set once in onCreate; the click listeners read it later, when a row is tapped.
	 */
	TCObject appObject;
	@Override
	public void onResume(){
		super.onResume();
		TCAnalytics.log(InfoApp.this, "/App/" + App.id + analytics + "/venueinfo", "2");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.infoapp);
		super.onCreate(savedInstanceState);
		// When present, this extra becomes the suffix in every logged path; for example, App.id
		// "7" with suffix "/x" gives "/App/7/x/venueinfo".
		if(getIntent().hasExtra("analytics")){
			analytics = getIntent().getStringExtra("analytics");
		}
		// Tints each row icon drawable with LO.actionImageOverlayColor before the rows are built.
		UI.getColorOverlay(R.drawable.icon_navigate_white,
				LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_attachment,
				LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor);
		
		appObject = DB.getFirstObject("app");
		UI.addCell(appObject.get("address"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TCAnalytics.log(InfoApp.this, "/App/" + App.id + analytics + "/venueinfo/navigation", "2");
						Actions.doNavigate(appObject.get("address"));
					}
				}, R.drawable.icon_navigate_white).showSeparator();

		// Only the info row is conditional, and it has no click action; the other four rows are
		// added even if their key is missing.
		if (appObject.has("info")) {
			UI.addCell(appObject.get("info"), null,
					R.drawable.icon_attachment).showSeparator();
		}

		UI.addCell(appObject.get("telephone"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Call taps are logged with "5"; every other tap, and the resume view,
						// uses "2".
						TCAnalytics.log(InfoApp.this, "/App/" + App.id + analytics + "/venueinfo/call", "5");
						Actions.doCall(appObject.get("telephone"));
					}
				}, R.drawable.icon_tel).showSeparator();

		UI.addCell(appObject.get("website"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TCAnalytics.log(InfoApp.this, "/App/" + App.id + analytics + "/venueinfo/website", "2");
						Actions.openWebview(appObject.get("website"));
					}
				}, R.drawable.icon_website).showSeparator();

		UI.addCell(appObject.get("email"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TCAnalytics.log(InfoApp.this, "/App/" + App.id + analytics + "/venueinfo/email", "2");
						Actions.doMail(appObject.get("email"));
					}
				}, R.drawable.icon_email).showSeparator();
	}

}
