/*
 * Shows the app's venues from the local database as a list and as clustered markers on a map, with
 * text search, a tag filter from a context menu, and sorting by name or by distance. onCreate
 * builds the list rows synchronously, starts MarkerTask to plot venues that have coordinates and
 * zoom to fit them, and asks the network and GPS providers for location. The first fix stops those
 * requests and starts a background thread that writes a distance into each row. Tapping a row
 * stores its venue id and may refresh that venue from the server on a worker thread. The
 * startDetail handler then picks the screen to open from the venue's launchers.
 */
package com.melvovio.app.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.modules.VenuesEventsTabs.VenueAdapter;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.ClusteredMapView;
import com.melvovio.app.views.OverlayItemOnTapListener;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lint's HandlerLeak warning is suppressed because startDetail and refreshList are anonymous
 * Handler subclasses that hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class VenueList extends TCMapActivity implements OverlayItemOnTapListener{

	ListView listview;
	/**
	 * Rows behind the list, all TCListObject instances built in onCreate or LoadListTask;
	 * filterText only reads this full set, so widening the search brings rows back.
	 */
	List<Object> list;
	private ProgressDialog dialog;
	private MapController mapController;
	private ClusteredMapView mapView;
	/**
	 * Marker positions in microdegrees, appended by MarkerTask on its background thread and read
	 * by Zoom for the bounding box; nothing clears it, so each MarkerTask run adds to it.
	 */
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	/**
	 * updatelist waits while this task's status is RUNNING before it walks list.
	 */
	LoadListTask loadTask;
	/**
	 * Path suffix from the intent, added to the logged page name and passed on to every screen
	 * opened from here.
	 */
	private String analytics = "";
	/**
	 * Tag picked in the context menu; it stays null until then, and filterText applies no tag
	 * filter for null or for "all" in any case.
	 */
	private String tag;
	/**
	 * Latest location fix, set by MyLocationListener and read by updatelist to work out distances.
	 */
	private Location loc;
	private String filtertext = "";
	/**
	 * Whether the search panel is shown; search flips it on each call.
	 */
	private boolean searchVisi = false;
	LocationManager mlocManager;
	LocationListener mlocListener;
	/**
	 * Guard for switchexhisessions and save; each sets and clears it within the same call on the
	 * UI thread.
	 */
	private boolean sorting;
	GeoPoint oldpoint;
	GeoPoint point = null;

    /**
     * Orders rows by display text with String.compareTo, which compares UTF-16 code units: "Zoo"
     * sorts before "apple". Any element that is not a TCListObject makes the cast throw
     * ClassCastException.
     */
    public static Comparator<Object> alfasort = new Comparator<Object>() {
        public int compare(Object object1, Object object2) {

            TCListObject first = (TCListObject) object1;
            TCListObject second = (TCListObject) object2;
            return first.getText().compareTo(second.getText());
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venuetabs);

		// Created here so updatelist has a task whose status it can poll.
		loadTask = new LoadListTask();

        // This local shadows the tag field, so the context-menu filter starts unset even when the
        // list opens for a tag.
        String tag = "";
		if (getIntent().hasExtra("tag")) {
			tag = getIntent().getStringExtra("tag");
		}

		list = new ArrayList<Object>();

        String where = "v.appid == " + App.id;
		List<TCObject> venues = new ArrayList<TCObject>();

		// With a tag, the subquery keeps venues that carry it, ignoring case through COLLATE
		// NOCASE, and doubling single quotes keeps the tag one SQL literal: O'Neil becomes
		// O''Neil. Without a tag, the LEFT JOIN keeps venues that have no tags, limited to this
		// app. Both queries sort order_value as a number (+0), highest first, then by name.
		if (!tag.equals("")) {
			venues = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v INNER JOIN tags t ON v.id = t.venueid WHERE v.id IN (SELECT venueid FROM tags WHERE tag = '" + tag.replace("'", "''") + "' COLLATE NOCASE) GROUP BY v.id ORDER BY v.order_value +0 DESC, v.name");
		} else {
			venues = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v LEFT JOIN tags t ON v.id = t.venueid WHERE " + where + " GROUP BY v.id ORDER BY order_value +0 DESC, v.name");
		}

		for (TCObject tco : venues) {
			list.add(new TCListObject(tco.get("id", ""), tco.get("name", ""), tag.equals("") ? tco.get("tags", "") : null, "", "", tco.get("image1", tco.get("image_thumb1", "")), R.drawable.l_def_venues));
		}
		
		listview = (ListView) findViewById(android.R.id.list);
		listview.setFastScrollEnabled(true);

		VenueAdapter adapter = new VenueAdapter(list, listview);
		// Distances stay hidden until switchexhisessions turns them on.
		adapter.setShowDistance(false);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row comes from the adapter, not from list, so the position still matches
				// after filterText has put in a filtered adapter.
				venueid = ((TCListObject)parent.getAdapter().getItem(position)).getId();
				// the chosen venue is the one its launchers' screens (Location, Contact, Info) show
				App.curVenueId = venueid;
				// Online, the venue is refreshed through the getVenue request on a new thread
				// before it opens; offline, it opens at once from stored data.
				if (Check.isConnectedToInternet()) {
					String text = DB.getObject("app", "id", App.id).get("name");
					String waitmessage = getString(R.string.loading);
					dialog = ProgressDialog.show(App.act, text, waitmessage, false, true);
					new Thread(new Runnable() {
						public void run() {
							try {
								List<NameValuePair> pars = new ArrayList<NameValuePair>();

								pars.add(new BasicNameValuePair("appid", App.id));
								pars.add(new BasicNameValuePair("venueid", venueid));
								pars.add(new BasicNameValuePair("bundleid", App.act.getPackageName()));

								// The response is written into the local database for rows with
								// this venueid; an exception is dropped, so the screen still opens
								// with whatever is stored.
								DB.jsonToDB(Internet.request("getVenue", pars), "venueid == " + venueid);
							} catch (Exception e) {
							}

							// startDetail was created on the UI thread, so this message moves the
							// launcher lookup and startActivity back onto it.
							startDetail.sendEmptyMessage(0);
						}
					}).start();
				} else {
					startDetail.sendEmptyMessage(0);
				}
			}
		});
		
		if (getIntent().hasExtra("analytics")) {
			analytics = getIntent().getStringExtra("analytics");
		}
		
		// The title loader shows until the first location fix hides it and reveals the
		// distance-sort button.
		findViewById(R.id.titloader).setVisibility(View.VISIBLE);
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		((ImageView)findViewById(R.id.toleft)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_alfa, LO.navigationColor));
		findViewById(R.id.showexhibitors).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_radar, LO.navigationColor));
		((EditText)findViewById(R.id.search_box)).addTextChangedListener(filterTextWatcher);
		
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {}

		// Other code uses App.act as the context for dialogs and startActivity; onResume sets it
		// again when the screen comes back.
		App.act = this;

		if (getIntent().hasExtra("title")) {
			UI.setTitle(getIntent().getStringExtra("title"));
		} else {
			UI.setTitle("VenueList");
		}

		new MarkerTask().execute();
		
		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        
        // Each provider reports at most every 5000 ms or 100 m of movement; the first fix from
        // either ends both requests in MyLocationListener.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, mlocListener);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, mlocListener);
        
	}
	
	/**
	 * Fits the map to the bounding box of points and centres it on the box's midpoint, in
	 * microdegrees: latitudes 52000000 and 52100000 give a span of 100000 and a centre of
	 * 52050000. With no points, Integer.MIN_VALUE - Integer.MAX_VALUE wraps to 1 and their sum is
	 * -1, so the span is 1 and the centre is (0, 0).
	 */
	private void Zoom() {

		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		// Find the boundaries of the item set
		for (GeoPoint p : points) {
			int lat = p.getLatitudeE6();
			int lon = p.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}

		mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
		mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
	}
	
	/**
	 * Rebuilds list with the venue query in the background and adds rows one at a time through
	 * publishProgress, so the list fills as they arrive; when it ends, it sets the click handler
	 * and plots the markers again.
	 */
	private class LoadListTask extends AsyncTask<Void, TCListObject, Void> {
		
		VenueAdapter adapter;
		
		@Override
		protected void onPreExecute() {
			// Replacing list and its adapter here, on the UI thread before doInBackground, makes
			// onProgressUpdate append to the list this adapter wraps.
			list = new ArrayList<Object>();
	
			listview = (ListView) findViewById(android.R.id.list);
			listview.setFastScrollEnabled(true);
	
			adapter = new VenueAdapter(list, listview);
			adapter.setShowDistance(false);
			listview.setAdapter(adapter);	
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

	        String tag = "";
			if (getIntent().hasExtra("tag")) {
				tag = getIntent().getStringExtra("tag");
			}
	
	        String where = "v.appid == " + App.id;
			List<TCObject> venues = new ArrayList<TCObject>();
	
			if (!tag.equals("")) {
				venues = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v INNER JOIN tags t ON v.id = t.venueid WHERE v.id IN (SELECT venueid FROM tags WHERE tag = '" + tag.replace("'", "''") + "' COLLATE NOCASE) GROUP BY v.id ORDER BY v.order_value +0 DESC, v.name");
			} else {
				// Unlike onCreate, this no-tag query uses an INNER JOIN, so venues without any tag
				// are left out.
				venues = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v INNER JOIN tags t ON v.id = t.venueid WHERE " + where + " GROUP BY v.id ORDER BY order_value +0 DESC, v.name");
			}
	
			for (TCObject tco : venues) {
				publishProgress(new TCListObject(tco.get("id", ""), tco.get("name", ""), tag.equals("") ? tco.get("tags", "") : null, "", "", tco.get("image1", tco.get("image_thumb1", "")), R.drawable.l_def_venues));
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(TCListObject... values) {
			// Runs on the UI thread, so list and the adapter change only there, one row per call.
			list.add(values[0]);
			adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Works like the listener in onCreate, except that it sends no bundleid and does not
			// set App.curVenueId.
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					venueid = ((TCListObject)parent.getAdapter().getItem(position)).getId();
					if (Check.isConnectedToInternet()) {
						String text = DB.getObject("app", "id", App.id).get("name");
						String waitmessage = getString(R.string.loading);
						dialog = ProgressDialog.show(App.act, text, waitmessage, false, true);
						new Thread(new Runnable() {
							public void run() {
								try {
									List<NameValuePair> pars = new ArrayList<NameValuePair>();
	
									pars.add(new BasicNameValuePair("appid", App.id));
									pars.add(new BasicNameValuePair("venueid", venueid));
	
									DB.jsonToDB(Internet.request("getVenue", pars), "venueid == " + venueid);
								} catch (Exception e) {
								}
	
								startDetail.sendEmptyMessage(0);
							}
						}).start();
					} else {
						startDetail.sendEmptyMessage(0);
					}
				}
			});
			new MarkerTask().execute();
			super.onPostExecute(result);
		}

		
		
	}
	
	/**
	 * Sets up the map on the UI thread, gathers venues that have coordinates in the background,
	 * then hands them to the clustered map and zooms to fit them.
	 */
	private class MarkerTask extends AsyncTask<Void, Void, Void> {
		
		List<TCObject> toshow;
		
		@Override
		protected void onPreExecute() {
			mapView = (ClusteredMapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);

			mapController = mapView.getController();
			// Zoom replaces this starting level once the markers are in.
			mapController.setZoom(14); // Fixed Zoom Level
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String tag = "";
			if (getIntent().hasExtra("tag")) {
				tag = getIntent().getStringExtra("tag");
			}

			toshow = new ArrayList<TCObject>();

			String where = "v.appid == " + App.id;
			List<TCObject> locpoints;

			if (!tag.equals("")) {
				// Grouping by lat gives one row per distinct latitude, so venues that share a
				// latitude produce one marker.
				locpoints = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v INNER JOIN tags t ON v.id = t.venueid WHERE v.id IN (SELECT venueid FROM tags WHERE tag = '" + tag.replace("'", "''") + "' COLLATE NOCASE) GROUP BY lat ORDER BY v.order_value +0 DESC");
			} else {
				locpoints = DB.getQueryFromDb("SELECT v.image1, v.image_thumb1, v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v LEFT JOIN tags t ON v.id = t.venueid WHERE " + where + " GROUP BY lat ORDER BY order_value +0 DESC");
			}

			for (TCObject tco : locpoints) {
				// Rows whose lat or lon is missing or is exactly the string "0" are skipped.
				if (!tco.get("lat", "0").equals("0") && !tco.get("lon", "0").equals("0")) {
					String coordinates[] = { tco.get("lat"), tco.get("lon") };
					final double lat = Double.parseDouble(coordinates[0]);
					final double lng = Double.parseDouble(coordinates[1]);
					
					// Degrees become integer microdegrees, cut toward zero: a latitude of 4.5
					// gives 4500000.
					final GeoPoint pointer = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					
					points.add(pointer);
					toshow.add(tco);
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The map gets the venue rows, and this activity receives marker taps through onTap.
			mapView.putPoints(toshow);
			mapView.setOnTapListener(VenueList.this);
			Zoom();
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onDestroy() {
		// no fix came: the listener is still registered with both providers
		mlocManager.removeUpdates(mlocListener);
		super.onDestroy();
	}
	
	@Override
	public void onResume () {
		super.onResume();
		App.act = this;
		// Logs the page as /App/<app id><analytics>/venues/list each time the screen comes to the
		// front.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/venues/list", "1");
	}
	
	/**
	 * Marks the first tab selected and moves the switcher back to its first child; showPrevious
	 * runs only when another child is shown, so repeated taps leave it in place.
	 */
	public void clickTab1(View v) {
		UI.show(R.id.tvt1b);
		UI.show(R.id.tvt2);
		UI.hide(R.id.tvt2b);
		UI.hide(R.id.tvt1);
		
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);
		
		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() > 0)
			sw.showPrevious();
	}
	
	/**
	 * Mirror of clickTab1: marks the second tab selected and moves on only from the first child.
	 */
	public void clickTab2(View v) {
		UI.show(R.id.tvt1);
		UI.show(R.id.tvt2b);
		UI.hide(R.id.tvt2);
		UI.hide(R.id.tvt1b);
		
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		
		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() == 0)
			sw.showNext();
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The list is filtered again on every change to the search box.
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			filtertext = text.toString();
			filterText();
		}
		
		public void afterTextChanged(Editable s) {
		}

	};
	
	/**
	 * Builds a new adapter from list in two passes, first a case-insensitive substring match of
	 * each row's text with filtertext, then the tag filter: "ar" keeps "Star Bar" and drops
	 * "Cinema".
	 */
	public void filterText() {
		List<Object> newitems = new ArrayList<Object>();
		if (filtertext != null) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// The check is on the exact class, so a subclass of TCListObject takes the
					// else branch, where the item is kept, as its string, only while the search
					// text is empty.
					if (list.get(i).getClass() == TCListObject.class) {
						TCListObject o = (TCListObject) list.get(i);
						if (o.getText().toLowerCase().contains(filtertext.toLowerCase())) {
							newitems.add(o);
						}
					} else if (filtertext.equals("")) {
						newitems.add(list.get(i).toString());
					}
				}
			}
		} else {
			newitems.addAll(list);
		}
		
		List<Object> tagitems = new ArrayList<Object>();
		if (tag == null || tag.equalsIgnoreCase("all")) {
			tagitems.addAll(newitems);
		} else {
			for (int i = 0; i < newitems.size(); i++) {
				if (newitems.get(i).getClass() == TCListObject.class) {
					TCListObject tlo = (TCListObject) newitems.get(i);
					// The first sub line holds the comma-joined tags. A row passes only on an
					// exact, case-sensitive match with one of them. Rows of a list opened for one
					// tag carry no tags; that tag is the one they are known to have.
					String[] tags = (tlo.getSub1() != null ? tlo.getSub1() : getIntent().getStringExtra("tag")).split(",");
					boolean add = false;
					for (int j = 0; j < tags.length; j++) {
						if (tags[j].equals(tag)) {
							add = true;
						}
					}
					if (add) {
						tagitems.add(newitems.get(i));
					}
				} else {
					tagitems.add(newitems.get(i));
				}
			}
		}

		// A new adapter each time; list itself is left as it was.
		listview.setAdapter(new VenueAdapter(tagitems, listview));
	}
	
	public void search(View v) {
		if (searchVisi)
			UI.hide(R.id.search);
		else
			UI.show(R.id.search);

		searchVisi = !searchVisi;

	}
	
	/**
	 * Registers the tapped view each time so the tag menu from onCreateContextMenu opens on it.
	 */
	public void filter(View v) {
		registerForContextMenu(v);
		openContextMenu(v);
	}
	
	/**
	 * Switches to distance order: turns distance display on, sorts with VenuesEventsTabs.sort and
	 * swaps the radar button for the alphabetical one; save does the reverse with alfasort.
	 */
	public void switchexhisessions(View v) {
		if (!sorting) {
			sorting = true;
			VenueAdapter adap = (VenueAdapter) listview.getAdapter();
			UI.hide(R.id.showexhibitors);
			UI.show(R.id.toleft);
			adap.setShowDistance(true);
			adap.sort(VenuesEventsTabs.sort);
			adap.notifyDataSetChanged();
			sorting = false;
		}		
	}
	
	public void save(View v) {
		if (!sorting) {
			sorting = true;
			VenueAdapter adap = (VenueAdapter) listview.getAdapter();
			UI.show(R.id.showexhibitors);
			UI.hide(R.id.toleft);
			adap.setShowDistance(false);
			adap.sort(alfasort);
			adap.notifyDataSetChanged();
			sorting = false;
		}
	}
	
	/**
	 * Id of the last tapped venue, shared by the click listeners, the worker thread and
	 * startDetail.
	 */
	private String venueid = "";
	/**
	 * Chooses the screen for a tapped venue by counting its launchers that LauncherUtil turns into
	 * an intent: none opens nothing, more than one opens TCLauncherV2, exactly one opens that
	 * launcher's intent. Three launchers of which two give null leave one, so the single-launcher
	 * path runs.
	 */
	private Handler startDetail = new Handler() {
		public void dispatchMessage(Message msg) {
			// Only the online path showed a dialog; the offline path reaches here with none.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			List<TCObject> list = DB.getListFromDb("launchers", "venueid", venueid);
			int numlaunchers = list.size();

			for (TCObject item : list) {
				if (LauncherUtil.getIntent(item) == null)
					numlaunchers--;
			}

			if (numlaunchers == 0) {
				return;
			} else if (numlaunchers > 1) {
				Intent i = new Intent(App.act, TCLauncherV2.class);
				i.putExtra("analytics", analytics + "/venue/" + venueid);
				i.putExtra("venueid", venueid);
				App.act.startActivity(i);
				return;
			}

			Intent i = null;
			TCObject item = list.get(0);
			// numlaunchers is 1 here, so this scan stops at the only launcher that yields an
			// intent.
			for (int j = 0; i == null; j++) {
				item = list.get(j);
				i = LauncherUtil.getIntent(item);
			}
			
			// Module type "21" opens InfoVenue with the title "INFO" in place of the launcher's
			// own intent.
			if (item.get("moduletypeid").equals("21")) {
				i = new Intent(VenueList.this, InfoVenue.class);
				i.putExtra("title", "INFO");
			}

			i.putExtra("analytics", analytics + "/venue/" + venueid);
			i.putExtra("id", venueid);
			App.act.startActivity(i);
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// "All" comes first, then each distinct tag across all venues; the chosen title becomes
		// tag, and "All" passes the equalsIgnoreCase check, which clears the tag filter.
		menu.add("All");
		
		List<TCObject> tags = DB.getQueryFromDb("SELECT tag FROM tags GROUP BY tag");
		for (TCObject object : tags) {
			menu.add(object.get("tag"));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// filterText applies the new tag together with the current search text.
		tag = (String) item.getTitle();
		filterText();

		return true;
	}
	
	/**
	 * Fills each row's third sub line with its distance from loc. It waits in 500 ms steps while
	 * loadTask is RUNNING so that it does not walk list while rows are still being added. It only
	 * runs when loc is set, list has rows and the first row has no distance yet.
	 */
	Thread updatelist = new Thread(new Runnable() {
		public void run() {
			while (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if (loc != null && list.size() > 0 && ((TCListObject)list.get(0)).getSub3().equals("")) {
				for (Object tloobj : list) {
					TCListObject tlo = (TCListObject) tloobj;
					String distance = "";

					TCObject venue = DB.getObject("venues", "id", tlo.getId());
					if (!venue.get("lat", "0").equals("0") && !venue.get("lon", "0").equals("0")) {
						try {
							// A Location with no provider, used only to hold the venue's
							// coordinates for distanceTo.
							Location other = new Location((String) null);
							other.setLongitude(Double.valueOf(venue.get("lon")));
							other.setLatitude(Double.valueOf(venue.get("lat")));
							// distanceTo gives metres; dividing by 100 and rounding gives tenths
							// of a kilometre, and /10.0 turns that into km with one decimal: 2345
							// m becomes 23.45, then 23, then 2.3km.
							distance = Math.round(loc.distanceTo(other) / 100.0f) / 10.0 + "km";
						} catch (Exception e) {
						}
					}

					// Rows without coordinates, or whose coordinates fail to parse, get an empty
					// distance.
					tlo.setSub3(distance);
				}
			}
		}
	});
	
	/**
	 * Re-notifies whichever adapter is current, which may be a filtered one from filterText.
	 */
	Handler refreshList = new Handler() {
		public void handleMessage(Message msg) {
			VenueAdapter adap = (VenueAdapter) listview.getAdapter();
			adap.notifyDataSetChanged();
		}
	};
	
	/**
	 * Acts on the first fix only: it unregisters from both providers, shows the distance-sort
	 * button, hides the title loader, stores the fix in loc and starts updatelist.
	 */
	public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc)
        {
            mlocManager.removeUpdates(mlocListener);
    		findViewById(R.id.showexhibitors).setVisibility(View.VISIBLE);
    		findViewById(R.id.titloader).setVisibility(View.GONE);
    		
    		((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_radar, LO.navigationColor));

    		VenueList.this.loc = loc;
            // The isAlive check keeps start from being called on a thread that is still running.
            if (!updatelist.isAlive())
            	updatelist.start();
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    }
	
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
	
	@Override
	public void onTap(OverlayItem item) {
		final String venueId = item.getTitle();
		final String text = item.getSnippet();

		if (text != "current") {
			TextView tv = (TextView) findViewById(R.id.maphead);
			tv.setVisibility(View.VISIBLE);
			UI.setText(R.id.maphead, text);
			tv.setTextColor(Color.WHITE);

			if (tv.getText().equals("")) {
				TranslateAnimation hide = new TranslateAnimation(0, 0, 0, 100);
				hide.setDuration(1000);
				hide.setFillAfter(true);
			}

			// Tapping the header opens InfoVenue for this marker's venue, replacing any listener
			// set by an earlier tap.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(App.act, InfoVenue.class);
					i.putExtra("analytics", analytics + "/venue/" + venueId);
					i.putExtra("id", venueId);
					startActivity(i);
				}
			});
		} else if (text == "current") {
			// For the marker whose snippet is "current", the header is hidden and a short toast is
			// shown.
			findViewById(R.id.maphead).setVisibility(View.GONE);

			Toast.makeText(getApplicationContext(), "Dit is uw locatie", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * An ItemizedOverlay that keeps its items in a list; its onTap matches the activity's onTap
	 * but sends no analytics extra.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom puts the bottom centre of the marker image on its point.
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate makes the overlay read size and createItem again, so the new item is drawn
			// and can be tapped.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {

			OverlayItem item = mOverlays.get(index);

			final String venueId = item.getTitle();
			final String text = item.getSnippet();

			if (text != "current") {
				TextView tv = (TextView) findViewById(R.id.maphead);
				tv.setVisibility(View.VISIBLE);
				UI.setText(R.id.maphead, text);
				tv.setTextColor(Color.WHITE);

				if (tv.getText().equals("")) {
					TranslateAnimation hide = new TranslateAnimation(0, 0, 0, 100);
					hide.setDuration(1000);
					hide.setFillAfter(true);
				}

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(App.act, InfoVenue.class);
						i.putExtra("id", venueId);
						startActivity(i);
					}
				});
			} else if (text == "current") {
				findViewById(R.id.maphead).setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), "Dit is uw locatie", Toast.LENGTH_SHORT).show();
			}
			// Returning true marks the tap as handled.
			return true;
		}

	}
}
