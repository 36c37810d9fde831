/*
 * Shows the venue whose id is App.curVenueId: image, address and phone, free text, opening hours,
 * fax, website, email, travel info and a Facebook link. Each row, with its separator, becomes
 * visible only when its field is present. The tap handlers below all read the same info object
 * that onCreate sets, so onCreate must run before any of them. They open Webview for the website,
 * travel text, the app's about URL or Facebook, or start mail, call, navigation or add-to-contacts
 * actions. Five of them log the tap under a path built from App.id and the analytics value.
 */
package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.List;

public class Info extends TCActivity {
	
	/**
	 * Venue record fetched once in onCreate and shared by every tap handler.
	 */
	TCObject info;
	
	@Override
	public void onResume() {
		super.onResume();
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo", "2");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_info);
		super.onCreate(savedInstanceState);
		
		UI.getColorOverlay(R.drawable.icon_hours, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_fax, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.sesfb, LO.actionImageOverlayColor);
		UI.getColorOverlay(R.drawable.icon_contacts, LO.actionImageOverlayColor);


		info = DB.getFirstObject("venues", "id", App.curVenueId);
		
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		
		if(info.has("image1")){
			String img = info.get("image1");
			// Values longer than six characters that start with "upload" in any case get the base
			// image URL prepended. For example, "upload/x.png" becomes baseimgurl plus
			// "upload/x.png"; other values are used as given.
			if(img.length() > 6 && ((String)img.subSequence(0, 6)).equalsIgnoreCase("upload"))
				img = getString(R.string.baseimgurl) + img;
			FastImageLoader imgloader;
			imgloader = new FastImageLoader();
			ImageView image =  (ImageView)findViewById(R.id.icon);
			imgloader.DisplayImage(img,  image);
		}

		View addressphonewrapper = findViewById(R.id.addressphonewrapper);
		TextView address = (TextView)findViewById(R.id.address);
		TextView phone = (TextView)findViewById(R.id.phone);

		// The shared address/phone block appears if either field exists; the separator between
		// them appears only when both exist.
		if(info.get("address") != null){
			addressphonewrapper.setVisibility(View.VISIBLE);
			address.setVisibility(View.VISIBLE);
			address.setText(info.get("address"));
		}

		if(info.get("telephone") != null){
			addressphonewrapper.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);
			phone.setText(info.get("telephone"));
		}

		if(info.get("telephone") != null && info.get("address") != null)
			findViewById(R.id.addressphonesep).setVisibility(View.VISIBLE);

		TextView infotv = (TextView)findViewById(R.id.info);

		if(info.get("info") != null){
			infotv.setVisibility(View.VISIBLE);
			infotv.setText(info.get("info"));
		}

		// Each schedule row adds its key to the days column and its caption to the times column,
		// so the two columns line up by row order. An empty list leaves the section and its
		// separator hidden.
		List<TCObject> schedule = DB.getListFromDb("schedules", "venueid", App.curVenueId);
		if(schedule.size() > 0){
			findViewById(R.id.schedule).setVisibility(View.VISIBLE);
			findViewById(R.id.sepschedule).setVisibility(View.VISIBLE);
		}
		

		LinearLayout days = (LinearLayout)findViewById(R.id.days);
		LinearLayout times = (LinearLayout)findViewById(R.id.times);
		for(TCObject day : schedule){
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.parseColor("#8a8989"));
			tv.setTextSize(14);
			tv.setText(day.get("key"));
			UI.setFont(tv);
			days.addView(tv);

			tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.parseColor("#8a8989"));
			tv.setTextSize(14);
			tv.setText(day.get("caption"));
			UI.setFont(tv);
			times.addView(tv);
		}

		if(info.get("fax") != null){
			findViewById(R.id.fax).setVisibility(View.VISIBLE);
			findViewById(R.id.sepfax).setVisibility(View.VISIBLE);
			TextView fax = ((TextView)findViewById(R.id.faxtv));
			fax.setText(info.get("fax"));
		}

		if(info.get("website") != null){
			findViewById(R.id.website).setVisibility(View.VISIBLE);
			findViewById(R.id.sepwebsite).setVisibility(View.VISIBLE);
			TextView website = ((TextView)findViewById(R.id.websitetv));
			website.setText(info.get("website"));
			website.setBackgroundDrawable(UI.getBackground());
		}

		if(info.get("email") != null){
			findViewById(R.id.email).setVisibility(View.VISIBLE);
			findViewById(R.id.sepemail).setVisibility(View.VISIBLE);
			TextView email = ((TextView)findViewById(R.id.emailtv));
			email.setText(info.get("email"));
			email.setBackgroundDrawable(UI.getBackground());
		}

		if(info.get("travelinfo") != null){
			findViewById(R.id.travel).setVisibility(View.VISIBLE);
			findViewById(R.id.septravel).setVisibility(View.VISIBLE);
			TextView travel = ((TextView)findViewById(R.id.traveltv));
			travel.setText(info.get("travelinfo"));
			travel.setBackgroundDrawable(UI.getBackground());
		}

		// The Facebook row gets no text; its tap handler reads facebookurl directly from info.
		if(info.has("facebookurl")){
			findViewById(R.id.sepfb).setVisibility(View.VISIBLE);
			findViewById(R.id.facebook).setVisibility(View.VISIBLE);
			findViewById(R.id.facebook).setBackgroundDrawable(UI.getBackground());
		}

		// The button appears when either email or telephone exists; addtocontacts passes an empty
		// string for any missing field.
		if(info.has("email") || info.has("telephone"))
			(findViewById(R.id.addtocontacts)).setVisibility(View.VISIBLE);

	}

	public void website(View v){
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("noscroll", true);
		intent.putExtra("title", info.get("name"));
		intent.putExtra("url", info.get("website"));
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo/website", "2");
		startActivity(intent);
	}

	public void travel(View v){
		String travinfo = info.get("travelinfo");

		// fromHtml followed by toString strips the markup, so Webview receives plain text under
		// the "html" extra.
		travinfo = Html.fromHtml(travinfo).toString();

		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("html", travinfo);
		intent.putExtra("title", "Travel Info");
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo/travelinfo", "2");
		startActivity(intent);
	}

	/**
	 * The URL comes from aboutbuttonurl of the first app record, not from the venue.
	 */
	public void about(View v){
		TCObject app = DB.getFirstObject("app");
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("url", app.get("aboutbuttonurl"));
		startActivity(intent);
	}

	public void email(View v){
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo/email", "5");
		Actions.doMail(info.get("email"));
	}

	/**
	 * The number is the tapped view's own text, so this handler works only on a TextView; any
	 * other view fails the cast.
	 */
	public void call(View v){
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo/call", "5");
		TextView tv = (TextView)v;
		Actions.doCall(tv.getText().toString());
	}

	public void facebook(View v){
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("url", info.get("facebookurl"));
		startActivity(intent);
	}

	/**
	 * The contact's name is the app name from the first app record, not the venue name.
	 */
	public void addtocontacts(View v){
		Actions.addToContacts(DB.getFirstObject("app").get("name"), info.get("telephone", ""), info.get("email", ""), info.get("address", ""));
	}

	/**
	 * The destination is the tapped view's text, normally the address TextView, so the handler
	 * needs a TextView like call does.
	 */
	public void navigate(View v){
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venueinfo/navigation", "2");
		TextView tv = (TextView)v;
		Actions.doNavigate(tv.getText().toString());
	}

}
