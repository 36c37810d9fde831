/*
 * Builds the start screen for an app, venue or event, chosen from the intent extras. The screen is
 * a launcher list fragment, a paged launcher grid, or a venue info page with contact cells and a
 * map, depending on the app setting and the launcher count. Below it sits an event list grouped
 * into now, permanent, future and past sections read from the local DB. Tapping an event stores it
 * in App.curEventId and runs LoadDataTask, which fetches the event and then calls
 * startNextActivity. Ads rotate through one CountDownTimer per ad; onPause cancels the timers and
 * onResume restarts the rotation from the first ad.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCLauncherList;
import com.melvovio.app.TCLauncherListFragment;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends TCMapActivity, so the info page can host a MapView. The inner overlay and Ad classes
 * read the outer venue field and the slide animations.
 */
public class VenueAppTabs extends TCMapActivity {
	/**
	 * type is the intent key that was found ("venueid", "eventid" or the fallback "appid"), and
	 * typeid is its value. Together they filter the launcher and ad queries and form part of the
	 * analytics path.
	 */
	String type, typeid;
	TCObject venue;

	FastImageLoader fil=new FastImageLoader();
	/**
	 * Each holds the index in listitems of its section's header string, set when the section is
	 * added. A value stays 0 when its section is empty.
	 */
	int posnow=0,posperm=0,posfutur=0,pospast=0;

	/**
	 * Path fragment inserted after the app id in the analytics paths of onResume and ad clicks; it
	 * is empty unless changed.
	 */
	protected String analytics="";
	
	@Override
	protected boolean isRouteDisplayed() {
		// Tells the map framework that no route is drawn on the map.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
				// Set before anything else because later code passes App.act as the Context for
				// dialogs, intents and adapters. onResume sets it again when the user comes back
				// from another activity.
				App.act=this;
				
				super.onCreate(savedInstanceState);
				setContentView(R.layout.venueapptabs);
				
				UI.setTitle("img");
				
				TCAnalytics.log(this,"/App/"+App.id+"/launcher","1");

				// venueid wins if both extras are present. With neither extra the whole app is the
				// context.
				if (getIntent().hasExtra("venueid")) {
					type = "venueid";
					typeid = getIntent().getStringExtra("venueid");
				} else if (getIntent().hasExtra("eventid")) {
					type = "eventid";
					typeid = getIntent().getStringExtra("eventid");
				} else {
					type = "appid";
					typeid = App.id;
				}

				// ad slide animations
				slidein = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
				// slidein moves a view from one screen width to the right into place, and slideout
				// moves it one screen width off to the left. Both last 500 ms, and fillAfter keeps
				// each view at its end position. They must exist before showAds because the Ad
				// objects start these same shared instances.
				slideout = new TranslateAnimation(0, -getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
				slidein.setDuration(500);
				slideout.setDuration(500);
				slideout.setFillAfter(true);
				slidein.setFillAfter(true);

				// Runs before the layout branch, so ads are set up whichever screen is shown.
				showAds();
				
		// Check the setting
		if (DB.getFirstObject("app", "id", App.id).equals("launcherview", "list")) {
			// List Style
			UI.show(R.id.launcherlisthost);
			// The fragment receives the same type and typeid and loads its own launchers.
			TCLauncherListFragment list = TCLauncherListFragment.newInstance(type, typeid);		
	  		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.launcherlist, list);
			transaction.commit();

		  	// Without a background image, a plain colour is set on the host view. With one, the
		  	// bitmap arrives asynchronously and is set on the inner launcherlist view instead.
		  	if (LO.launcherBackground == null) {
	  	  		findViewById(R.id.launcherlisthost).setBackgroundColor(LO.launcherBackgroundColor);
		  	} else {
		  		fil.getBitmap(LO.launcherBackground,
		  			new FastImageLoader.LoadBitmapListener() {
			  			@SuppressWarnings("deprecation")
						@Override
			  			public void bitmapLoaded(Bitmap bitmap) {
			  				findViewById(R.id.launcherlist).setBackgroundDrawable(new BitmapDrawable(bitmap));
			  		}
		  	});
		  }
		} else {
			// With one launcher or none for this type and id the venue info page is shown instead
			// of the launcher grid.
			if (DB.getSize("launchers",type,typeid)>1){
				UI.show(R.id.launcherscreen);
				
				/*
				 * LOAD LAUNCHER ITEMS ==============================================
				 */
				double numlaunchers=DB.getSize("launchers",type,typeid);
				// "order_value +0" makes SQLite compare the column as a number, so "10" sorts
				// above "9". Each launcher for which LauncherUtil.getIntent returns null is
				// subtracted, so only launchers that open something count toward the page total.
				List<TCObject> lst=DB.getListFromDb("launchers",type,typeid, "order_value +0 DESC");
				for (TCObject to : lst) {
					Intent i=LauncherUtil.getIntent(to,type,typeid);
					if (i==null) numlaunchers--;
				}
				 
				// nine launchers per page, rounded up
				double pages=numlaunchers/9;
				
				// The cast truncates the quotient; the next lines decide whether one more page is
				// needed.
				int wholePages = (int)pages;
				
				// Splits the decimal text of the quotient and rounds up when any fractional digit
				// is non-zero: 10 usable launchers give 10/9 = 1.111..., so wholePages is 1,
				// fraction is 111... and pages becomes 2; 9 give "1.0", so fraction is 0 and pages
				// stays 1. This relies on Double.toString printing a dot and no exponent, which
				// holds for these small page counts.
				long fraction=Long.parseLong((""+pages).split("\\.")[1]);
				double pagescorrected = wholePages;
				if (fraction>0){
					pagescorrected=wholePages+1;
				}
				pages = pagescorrected;
				
				TCLauncherV2 tcl=new TCLauncherV2();
				// ViewPagerAdapter is an inner class of TCLauncherV2, so Java needs an outer
				// instance to create it. tcl exists only for that purpose.
				TCLauncherV2.ViewPagerAdapter vpadapter=tcl.new ViewPagerAdapter((int)pages,this,type,typeid);
				ViewPager vpager=(ViewPager)findViewById(R.id.viewerpager);
				vpager.setAdapter(vpadapter);
			} else {
								
				// This branch shows the info page for the venue in App.curVenueId, not for typeid.
				UI.show(R.id.infopage);
				
				// A non-empty App.notify shows a notification bar in App.notifycolor; otherwise
				// any bar is hidden.
				if (App.notify.length()>0){
					UI.notify(App.notify, App.notifycolor);
				}else{
					UI.hideNotification(false);
				}
				
			
				
				venue = DB.getObject("venues", "id", App.curVenueId);
				
				UI.setText(R.id.naamEvent, venue.get("name"));
				UI.setText(R.id.address, venue.get("address"));
				
				new ImageLoader().DisplayImage(venue.get("image1"), (ImageView)findViewById(R.id.icon),
						R.drawable.icon);

				// The contact header appears when telephone, email or website is present. A fax
				// number on its own does not add it.
				if (venue.get("telephone") != null || venue.get("email") != null
						|| venue.get("website") != null)
					UI.addSep(getString(R.string.sepContact));

				// The listener reads the number again at click time from the venue field.
				UI.addCell(venue.get("telephone"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Actions.doCall(venue.get("telephone"));
					}
				}, R.drawable.icon_phone_black);

				UI.addCell(venue.get("email"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Actions.doMail(venue.get("email"));
					}
				}, R.drawable.icon_email_black);

				// The fax cell gets no click listener.
				UI.addCell(venue.get("fax"), null, R.drawable.icon_fax);

				UI.addCell(venue.get("website"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(VenueAppTabs.this, Webview.class);
						i.putExtra("url", venue.get("website"));
						startActivity(i);
					}
				}, R.drawable.icon_website_black);

				// The travel cell opens a Webview with the text passed as the "html" extra. A null
				// value opens nothing.
				if (venue.has("travelinfo")) {
					UI.addSep(getString(R.string.sepTravelInfo));
					UI.addCell(getString(R.string.travel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(App.act, Webview.class);
									String travinfo = venue.get("travelinfo");
									if (travinfo!=null){
										// The text is decoded twice so that escaped markup becomes
										// plain text. For example, "&lt;b&gt;Hi&lt;/b&gt;" first
										// becomes "<b>Hi</b>" and then "Hi".
										travinfo = Html.fromHtml(Html.fromHtml(travinfo).toString()).toString();
										i.putExtra("html",travinfo);
										startActivity(i);
									}
								}
							});
				}

				if (venue.get("info") != null)
					UI.addSep(getString(R.string.sepInfo));

				UI.setText(R.id.info, venue.get("info"));

				mapView = (MapView) findViewById(R.id.mapviewtje);
				mapView.setBuiltInZoomControls(true);
				mapController = mapView.getController();
				// The zoom level is set before centring, so animateTo lands at level 14.
				mapController.setZoom(14);

				// The map is centred and marked only when both coordinates exist. A value that is
				// not numeric makes parseDouble throw NumberFormatException.
				if (venue.has("lon") && venue.has("lat")) {
					String[] coordinates = new String[] { venue.get("lat"),
							venue.get("lon") };

					double lat = Double.parseDouble(coordinates[0]);
					double lng = Double.parseDouble(coordinates[1]);

					// GeoPoint takes microdegrees, so a latitude of 52.37 becomes the int
					// 52370000.
					point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

					mapController.animateTo(point);
					mapView.invalidate();

					List<Overlay> mapOverlays;
					mapOverlays = mapView.getOverlays();
					Drawable drawable;
					
					// The bundled pointer is the default marker; an app-defined navigationMarker
					// replaces it.
					drawable = getResources().getDrawable(R.drawable.pointer);
					 
					if (LO.navigationMarker != null){
						FastImageLoader fil = new FastImageLoader();
						drawable = fil.getDrawable(LO.navigationMarker);
					}


					HelloItemizedOverlay itemizedoverlay;
					// boundCenterBottom sets the marker's bounds so that its bottom centre sits on
					// the coordinate.
					itemizedoverlay = new HelloItemizedOverlay(drawable, this);
					point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					OverlayItem overlayitem = new OverlayItem(point,
							App.curVenueId, venue.get("name"));
					itemizedoverlay.addOverlay(overlayitem);

					// Adding the overlay makes the marker tappable, and onTap offers navigation to
					// the venue address.
					mapOverlays.add(itemizedoverlay);
				}
			}
		}
				
				
			// The event list is built after every branch, whichever screen layout was chosen.
			listitems = new ArrayList<Object>();
			
			Date d = new Date();
			String dnow="";
			// Uses Date's old getters: getYear counts from 1900, and getMonth is zero-based, hence
			// the +1. The padding gives yyyy-MM-dd, so a month index of 2 becomes "03" and day 5
			// becomes "05".
			dnow=(d.getYear()+1900)+"-";
			if ((d.getMonth()+1)<10) dnow+="0";
			dnow+=(d.getMonth()+1)+"-";
			if ((d.getDate())<10) dnow+="0";
			dnow+=d.getDate();

			// Dates are compared as strings. This orders correctly only because both sides are
			// zero-padded yyyy-MM-dd. "now" means datefrom <= today <= dateto, and "futur" means a
			// start after today. "past" means an end before today, excluding the 1970-01-01
			// marker. "ongoing" means events whose datefrom is that marker.
			List<TCObject> now = DB.getQueryFromDb("select * from events where datefrom <= '"+dnow+"' AND dateto >= '"+dnow+"' AND appid == "+App.id+" ORDER BY order_value +0 DESC, datefrom ASC, dateto ASC");
			List<TCObject> futur = DB.getQueryFromDb("select * from events where datefrom > '"+dnow+"' AND appid == "+App.id+" ORDER BY order_value +0 DESC, datefrom ASC");
			List<TCObject> past = DB.getQueryFromDb("select * from events where dateto < '"+dnow+"' AND datefrom != '1970-01-01' AND appid == "+App.id+" ORDER BY order_value +0 DESC");
			List<TCObject> ongoing = DB.getQueryFromDb("select * from events where datefrom == '1970-01-01' AND appid == "+App.id+" ORDER BY order_value +0 DESC");

			// Sections appear in the order now, permanent, future, past. A section's header string
			// is added only when it has events, so an empty list gets no headers.
			if (now.size()>0) {
				listitems.add(getString(R.string.eventsnow));
				posnow=listitems.size()-1;

			for (TCObject tco : now) {
				String logo= "";
				if (tco.has("eventlogo"))
					logo = tco.get("eventlogo");

				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),"", logo));
			}
			}
			
			if (ongoing.size()>0) {
				listitems.add(getString(R.string.permanentevents));
				posperm=listitems.size()-1;

			for (TCObject tco : ongoing) {
				String logo= "";
				if (tco.has("eventlogo"))
					logo = tco.get("eventlogo");

				// Permanent events show a fixed "permanent" label instead of a date range.
				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),getString(R.string.permanent),"", logo));
			}
			}
			
			if (futur.size()>0) {
				listitems.add(getString(R.string.futurevents));
				posfutur=listitems.size()-1;

			for (TCObject tco : futur) {
				String logo= "";
				if (tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),"", logo));
			}
			}
			
			// A displaytype extra containing "-past" hides the past section; otherwise it is
			// shown.
			boolean showpast=true;
			
			if (getIntent().hasExtra("displaytype"))
				if (getIntent().getStringExtra("displaytype").contains("-past"))
					showpast=false;
					
			if (showpast)
				if (past.size()>0) {
					listitems.add(getString(R.string.pastevents));
					pospast=listitems.size()-1;

					for (TCObject tco : past) {
						String logo= "";
						if (tco.has("eventlogo"))
							logo = tco.get("eventlogo");
						listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),null, logo));
					}
				}
			
			((ListView)findViewById(R.id.eventlist)).setAdapter(new TCListObject.TCListObjectAdapter(listitems,R.drawable.l_def_events));
			((ListView)findViewById(R.id.eventlist)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Header rows are Strings, so tapping them does nothing. Only event rows store
					// their id and start the load.
					Object o=listitems.get(position);
					if (o.getClass()==TCListObject.class){
						TCListObject tlo=(TCListObject)o;
						App.curEventId=tlo.getId();
						
						new LoadDataTask().execute();
						
					}					
				}
				
			});
	}
	
	private void startNextActivity(){
		
		// This mirrors the rule in onCreate. More than one launcher for the event opens a launcher
		// screen, as a list or a grid per the app's launcherview setting. Otherwise InfoEvent
		// opens.
		if (DB.getSize("launchers", "eventid", App.curEventId)>1){
			Intent i=null;

				// Check the setting
				if (DB.getFirstObject("app", "id", App.id).equals("launcherview", "list")) {
					i=new Intent(this,TCLauncherList.class);
				} else {
					i=new Intent(App.act,TCLauncherV2.class);
				}
			i.putExtra("title",DB.getObject("events", "id", App.curEventId).get("name","img"));
			i.putExtra("eventid", App.curEventId);
			i.putExtra("analytics", "/event/"+App.curEventId);
			App.act.startActivity(i);
			
		}else{
			Intent i=new Intent(App.act,InfoEvent.class);
			i.putExtra("title","INFO");
			i.putExtra("analytics", "/event/"+App.curEventId);
			App.act.startActivity(i);
		}
		
	}
	
	// INFOPAGE VARS
	 private MapController mapController;
	 private MapView mapView;
	 private GeoPoint point;
	 
	 
	 //  ==========EVENTS ==========
	 private List<Object> listitems;
	 
	 // ========== ADS ===========
	 List<Ad> adlist;
	 TranslateAnimation slidein;
	 TranslateAnimation slideout;
	 
	 // ==========================
	public void clickTab1(View v){
		UI.show(R.id.tvt1b);
		UI.show(R.id.tvt2);
		
		UI.hide(R.id.tvt2b);
		UI.hide(R.id.tvt1);
		
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);
		
		ViewSwitcher sw=(ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild()>0)
			sw.showPrevious();
	}
	
	/**
	 * Mirror of clickTab1. The switcher advances only from the first child, so a second tap does
	 * not cycle back.
	 */
	public void clickTab2(View v){
		UI.show(R.id.tvt1);
		UI.show(R.id.tvt2b);
		
		UI.hide(R.id.tvt2);
		UI.hide(R.id.tvt1b);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		
		ViewSwitcher sw=(ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild()==0)
			sw.showNext();
		
	}
	
	  @Override
	  protected void onPause() {
		  
		  // The check counts every ad row in the DB, not only those for this type and id.
		  // Cancelling keeps a pending onFinish from sliding ads while the screen is paused.
		  if (adlist != null && DB.getSize("ad")>1){
			  for (Ad a : adlist){
				  a.timer.cancel();
			  }
		  }
		  
	    super.onPause();
	  }

		@Override
		public void onResume() {
			super.onResume();
			// type loses its "id" suffix in the path, so "venueid" logs under ".../venue/launcher"
			// and "appid" under ".../app/launcher".
			TCAnalytics.log(this,"/App/"+App.id+analytics+"/"+type.replace("id", "")+"/launcher","1");
			
			// Also runs right after onCreate, which is how rotation first starts: showAds leaves
			// every ad hidden. Each resume cancels and hides all ads, then slides in the first one
			// and starts its timer.
			if (adlist != null && DB.getSize("ad")>1){
			  for (Ad a : adlist){
				  a.timer.cancel();
				  a.hide();
			  }
			  adlist.get(0).in();
			  adlist.get(0).timer.start();
			}
			
			App.act=this;
			if (App.notify.length()>0){
				UI.notify(App.notify, App.notifycolor);
			}else{
				UI.hideNotification(false);
			}
		}
		
		/**
		 * Holds the map markers. populate() runs after each add so that ItemizedOverlay rereads
		 * size() and createItem().
		 */
		public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
			private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
			
			public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			  super(boundCenterBottom(defaultMarker));
			
			}
			
			public void addOverlay(OverlayItem overlay) {
			    mOverlays.add(overlay);
			    populate();
			}
			
			@Override
			protected OverlayItem createItem(int i) {
			  return mOverlays.get(i);
			}
			
			@Override
			public int size() {
			  return mOverlays.size();
			}
			/**
			 * Any tapped marker opens the same dialog. Confirming navigates to the outer venue's
			 * address, and "no" just closes the dialog. Returning true marks the tap as handled.
			 */
			@Override
	        protected boolean onTap(int index) {
	  
	          AlertDialog.Builder alertbox;
	          alertbox = new AlertDialog.Builder(App.act);  
	          alertbox.setMessage(App.act.getString(R.string.startnavigation)); 
	  
	          alertbox.setPositiveButton(App.act.getString(R.string.donavigate), new DialogInterface.OnClickListener()
	          {   
	              public void onClick(DialogInterface dialog, int which)
	              { 
	            	  Actions.doNavigate(venue.get("address"));
	              }
	          });
	  
	          alertbox.setNegativeButton(App.act.getString(R.string.no), new DialogInterface.OnClickListener(){
	              @Override
	              public void onClick(DialogInterface arg0, int arg1) {
	              }
	          });
	  
	          // show it
	          alertbox.show();      
	            
	        return true;
	        }
		}
		
		
		
		/**
		 * Runs on an event-row tap. It shows a progress dialog, downloads the event into the DB
		 * off the UI thread, and then calls startNextActivity.
		 */
		public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

			private ProgressDialog dialog=new ProgressDialog(App.act);

			protected void onPreExecute() {

				// This replaces the dialog built in the field initialiser. The last argument makes
				// it cancelable by the user.
				dialog = ProgressDialog.show(App.act,
				DB.getFirstObject("app").get("name"),
				getString(R.string.loading), false, true);

			}

			@Override
			protected Boolean doInBackground(Void... args) {
				
				List<NameValuePair> postparams=new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("appid",App.id));
				postparams.add(new BasicNameValuePair("eventid",App.curEventId));
				// Posts appid and eventid to the "getEvent" request. DB.jsonToDB receives the
				// response along with a condition string for this event.
				DB.jsonToDB(Internet.request("getEvent",postparams),"eventid == "+App.curEventId);
				
				List<TCObject> maps = DB.getListFromDb("map","eventid",App.curEventId);
				
				// For every map row of the event, downloadIfNotExists is called for image1 through
				// image4.
				for (TCObject to : maps){
					FastImageLoader fil=new FastImageLoader();
					
					fil.downloadIfNotExists(to.get("image1"));
					fil.downloadIfNotExists(to.get("image2"));
					fil.downloadIfNotExists(to.get("image3"));
					fil.downloadIfNotExists(to.get("image4"));
				
				}
				
				return true;
		    }

			protected void onPostExecute(Boolean result) {
				// If the dialog is no longer showing, for example because the user cancelled it,
				// the task ends without opening the next screen.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}else return;

				startNextActivity();
				return;
			}
		}
		
		/**
		 * With several ads it builds a timed rotation. A single ad is shown statically, and no ads
		 * leave the container untouched.
		 */
		public void showAds(){

			final List<TCObject> ads = DB.getListFromDb("ad",type, typeid, "order_value +0 DESC");
			
			if(ads.size()>1) {
				ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
				adlist=new ArrayList<Ad>();

				int len = ads.size();
				for (int i=0; i<len; i++)
				{
					
					// current is copied to a final variable so the anonymous timer can read it.
					final int current = i;					
					// The index wraps to the first ad after the last: with 3 ads, current 2 gives
					// next 0.
					int next = current + 1 > (ads.size() - 1) ? 0 : current + 1;
					
					final TCObject ad = ads.get( current );
					final ImageView iv = new ImageView(this);
					iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ad.has("website")) {
								TCAnalytics.log(VenueAppTabs.this,"/App/"+App.id+analytics+"/ad/detail/"+ad.get("id"),"2");
								Actions.openWebview(ad.get("website"));
							}
						}
					});
					
					fil.getBitmap(ad.get("image", ""), 
							new FastImageLoader.LoadBitmapListener() {
								
								@Override
								public void bitmapLoaded(Bitmap bitmap) {
									if (bitmap != null){
										iv.setImageBitmap(bitmap);
										
										// The view's background takes the image's top-left pixel
										// colour, so the area CENTER_INSIDE leaves empty blends
										// with the image edge.
										int color = bitmap.getPixel(0, 0);
										iv.setBackgroundColor(color);
									}		
								}
					});
								
					// "time" is in seconds, and 1 second is used when it is absent. A non-numeric
					// value throws NumberFormatException. The tick interval equals the duration,
					// so the real work happens in onFinish.
					long time = Long.parseLong(ad.get("time","1"))*1000;
					CountDownTimer timer = new CountDownTimer(time,time) {
						
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							// Every ad is hidden and its animation cleared, then the current ad
							// slides out and the next slides in. Starting the next ad's timer
							// keeps the chain going, with each ad shown for its own time.
							for (Ad a : adlist){
								a.unset();
							}
							
							adlist.get(current).out();
							adlist.get(next).in();
							
							// timer resume
							adlist.get(next).start();
						}
					};
					// The Ad constructor adds the view to the container, so views appear in ad
					// order.
					adlist.add(new Ad(timer,iv,container));
					
					// Runs on each pass, so after the loop every ad is hidden until onResume
					// slides in the first one.
					for (Ad aditem : adlist){
						aditem.hide();
					}
				}	
			}
			// A single ad needs no timer or Ad wrapper: the container is shown and the image is
			// added directly.
			if (ads.size()==1){

				UI.show(R.id.adcontainer);
				ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				container.addView(iv);
				
				final TCObject ad = ads.get(0);
				
				fil.getBitmap(ad.get("image", ""), 
						new FastImageLoader.LoadBitmapListener() {
							
							@Override
							public void bitmapLoaded(Bitmap bitmap) {
								if (bitmap != null){
									iv.setImageBitmap(bitmap);
									
									int color = bitmap.getPixel(0, 0);
									iv.setBackgroundColor(color);
								}		
							}
				});

				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (ad.has("website")) {
							TCAnalytics.log(VenueAppTabs.this,"/App/"+App.id+analytics+"/ad/detail/"+ad.get("id"),"2");
							Actions.openWebview(ad.get("website"));
						}
					}
				});
				
			}
		}
		
	
		/**
		 * Pairs an ad's view with its timer. The view is added to the container once, and rotation
		 * only changes its visibility and animation.
		 */
		private class Ad{
			
			private ImageView imageview;
			private CountDownTimer timer;

			public Ad(CountDownTimer timer, ImageView imageview, ViewGroup parent){
				this.timer = timer;
				this.imageview = imageview;
				parent.addView(this.imageview);
			}

			/**
			 * Clearing the animation drops the fillAfter transform left by the last slide, so the
			 * view does not keep an off-screen offset.
			 */
			public void unset(){
				hide();
				imageview.setAnimation(null);
			}

			public void hide(){
				imageview.setVisibility(View.GONE);
			}

			public void in(){
				imageview.setVisibility(View.VISIBLE);
				imageview.startAnimation(slidein);
			}

			public void out(){
				// The ad is made visible again after unset so its slide-out can be seen.
				imageview.setVisibility(View.VISIBLE);
				imageview.startAnimation(slideout);
			}

			public void start(){
				timer.start();
			}

		}
		
	
	     /**
	      * Renders TCListObject rows as cell_venue cells with comma-separated tags, and String
	      * items as section headers. Each row type keeps its child views in the view tag for
	      * reuse.
	      */
	     public static class VenueAdapter extends ArrayAdapter<Object> {
			
			private static class Holder
		    {
				TextView txt;
		    	ImageView icon;
				LinearLayout tagline;
				
		    }
			private ImageLoader imageLoader=new ImageLoader();
			private int defaultImage=0;
		    private LayoutInflater mInflater;

			
		   	final Handler mHandler = new Handler();

		   	public VenueAdapter(List<Object> list, android.widget.ListView mlistview, int defaultImg) {
		   		// The adapter's Context is the current App.act rather than a passed-in one.
		   		super(App.act, 0, list);
		   		mInflater = LayoutInflater.from(App.act);
		   		defaultImage=defaultImg;
		   	}

	        public View getView(int position, View convertView, ViewGroup parent){
				Object o = getItem(position);
				// Uses an exact class comparison, so subclasses of TCListObject or String fall
				// through to the empty-view branch.
				if (o.getClass() == TCListObject.class) {
			        TCListObject tlo= (TCListObject) getItem(position);
			        Holder holder;
			        if (convertView == null){
		                convertView = mInflater.inflate(R.layout.cell_venue, null);
		                holder = new Holder();
		                holder.txt = (TextView)convertView.findViewById(R.id.text);
		                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		                holder.tagline = (LinearLayout) convertView.findViewById(R.id.tagline);
		                
		                convertView.setTag(holder);
		            } else {
		            	// A recycled header view carries a TextView as its tag, so the cast to
		            	// Holder throws. In that case a fresh cell_tcobject cell is inflated.
		            	try{
		            		holder = (Holder)convertView.getTag();
		            	} catch (Exception e) {
			                convertView = mInflater.inflate(R.layout.cell_tcobject, null);
			                holder = new Holder();
			                holder.txt = (TextView)convertView.findViewById(R.id.text);
			                holder.tagline = (LinearLayout) convertView.findViewById(R.id.tagline);
			                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			                
					        convertView.setTag(holder);
		            	}
		            }
			        
			        try{
				        if (tlo.getText()==null)
				        	holder.txt.setVisibility(View.GONE);
				        else {
				        	holder.txt.setVisibility(View.VISIBLE);
				        	holder.txt.setText(tlo.getText());
				        }
				        
				        // a recycled view drops the tags of its earlier row (a plain cell has no tag line)
				        if (holder.tagline != null) holder.tagline.removeAllViews();
				        if (tlo.getSub1() != null) {
				
				        	// sub1 is split on commas without trimming, so "a, b" becomes tags "a"
				        	// and " b".
				        	String[] tags = tlo.getSub1().split(",");
				        	for (int i = 0; i < tags.length; i++) {
				        		String s = tags[i];
				        		View tag = View.inflate(App.act, R.layout.cell_tag, null);
				        		((TextView)tag.findViewById(R.id.text)).setText(s);
				        		holder.tagline.addView(tag);
				        	}
				        }
				        
				        if (tlo.getImg()==null)	holder.icon.setVisibility(View.GONE);
				        else {
				        	holder.icon.setVisibility(View.VISIBLE);
				        	imageLoader.DisplayImage(tlo.getImg(), holder.icon, defaultImage);
				        }
			        }catch(Exception e){
			        	Log.d("MelvoVio","CRASH class: "+convertView.getTag().getClass());
			        }
			        return convertView;
				} else if (o.getClass() == String.class) {
					if (position==0) position=1;
					
					TextView tv;
					
					if (convertView == null) {
				    	convertView = mInflater.inflate(R.layout.separator, null);
				    	
				    	tv = (TextView) convertView.findViewById(R.id.text);
				    	convertView.setTag(tv);
			    	} else {
			    		try{
			    			// A recycled event cell carries a Holder as its tag, so the cast
			    			// throws and a fresh separator is inflated.
			    			tv = (TextView) convertView.getTag();
			    		} catch (Exception e) {
			    			convertView = mInflater.inflate(R.layout.separator, null);
					    	
					    	tv = (TextView) convertView.findViewById(R.id.text);
			    			convertView.setTag(tv);
			    			
			    			if (position > 0)
			    				Log.d("MelvoVio","ConvertView fail - this: "+getItem(position).getClass()+"   prev:"+getItem(position-1).getClass());
			    			else
			    				Log.d("MelvoVio","ConvertView fail - pos = 0");
			    		}
			    	}
					
			        // Header colour comes from the app's layout settings each time a header is
			        // bound.
			        tv.setBackgroundColor(LO.seperatorBackgroundColor);
			        tv.setText((String) o);
			        
				    return convertView;
				} else {
					// Any other item type gets an empty placeholder View.
					Log.d("MelvoVio","Unknown type in TCListObjectAdapter");
					return new View(App.act);
				}

	        }
	    }

}
