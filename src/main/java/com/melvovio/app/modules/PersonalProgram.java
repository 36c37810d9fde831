package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Personal program: favourited events grouped as now, permanent, future and past, plus favourited
 * exhibitors, taken from the local database.
 */
public class PersonalProgram extends TCListActivity {
	List<Object> listitems;
	int posnow = 0;
	int posperm = 0;
	int posfutur = 0;
	int pospast = 0;
	String eventid;
	
	public PersonalProgram() {
		// Defaults to the current event; a tap on an event row replaces it before loading.
		eventid = App.curEventId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TCObject app = DB.getObject("app", "id", App.id);

		// App type 4 uses the bus layout
		if (app.get("apptypeid").equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// App type 4 also gets an image title and a capitalised heading from the "title" extra,
		// which must be present and non-empty or substring fails.
		if (app.get("apptypeid").equals("4")) {
			UI.setTitle("img");
			
			Intent in = getIntent();
			String title = in.getStringExtra("title");
			
			UI.setText(R.id.name, title.substring(0,1).toUpperCase() + title.substring(1).toLowerCase());
			TextView n = (TextView)findViewById(R.id.name);
			// Subtracting 0x22000000 lowers the alpha byte, so the heading background is a
			// translucent title colour, assuming the alpha is at least that high.
			n.setBackgroundColor(LO.titleBackgroundColor - 570425344);
			n.setTextColor(LO.titleFontColor);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		listitems = new ArrayList<Object>();

		Date d = new Date();
		// Builds today as yyyy-MM-dd, e.g. 2 March 2014 gives "2014-03-02"; zero padding keeps
		// string comparison with datefrom and dateto in date order.
		String dnow = (d.getYear() + 1900) + "-";
		if (d.getMonth() + 1 < 10) {
			dnow += "0";
		}
		dnow += d.getMonth() + 1;
		dnow += "-";
		if (d.getDate() < 10) {
			dnow += "0";
		}
		dnow += d.getDate();

		String where = "";
		
		// Create databasequery
		List<TCObject> now = DB.getQueryFromDb("select * from favorites JOIN events ON favorites.eventid == events.id "
						+ "where datefrom <= '"
						+ dnow
						+ "' AND dateto >= '"
						+ dnow
						+ "'"
						+ where
						+ " ORDER BY order_value +0 DESC, datefrom ASC, dateto ASC");
		List<TCObject> futur = DB.getQueryFromDb("select * from favorites JOIN events ON favorites.eventid == events.id "
				+ "where datefrom > '"
				+ dnow
				+ "'"
				+ where
				+ " ORDER BY order_value +0 DESC, datefrom ASC");
		// Past excludes the 1970-01-01 marker that ongoing uses for permanent events.
		List<TCObject> past = DB.getQueryFromDb("select * from favorites JOIN events ON favorites.eventid == events.id "
				+ "where dateto < '"
				+ dnow
				+ "' AND datefrom != '1970-01-01'"
				+ where
				+ " ORDER BY order_value +0 DESC, datefrom ASC, dateto ASC");
		List<TCObject> ongoing = DB.getQueryFromDb("select * from favorites JOIN events ON favorites.eventid == events.id "
				+ "where datefrom == '1970-01-01'"
				+ where
				+ " ORDER BY order_value +0 DESC");
		
		List<TCObject> exhibitors = DB.getQueryFromDb("select * from favorites JOIN exhibitors ON favorites.exhibitorid == exhibitors.id");

		// Each header's index is stored so the now, permanent and future buttons can jump to it; a
		// missing section leaves its index at 0.
		if (now.size() > 0) {
			listitems.add(getString(R.string.eventsnow));
			posnow = listitems.size() - 1;
			for (TCObject tco : now) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				// Ids are prefixed with their type and ";" so clicks and deletes can tell events
				// from exhibitors.
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), (Converter.datesToString(tco.get("datefrom"), tco.get("dateto"))),"",logo));
			}
		}
		if (ongoing.size() > 0) {
			listitems.add(getString(R.string.permanentevents));
			posperm = listitems.size() - 1;
			for (TCObject tco : ongoing) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), getString(R.string.permanent), "",logo));
			}
		}
		if (futur.size() > 0) {
			listitems.add(getString(R.string.futurevents));
			posfutur = listitems.size() - 1;
			for (TCObject tco : futur) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), (Converter.datesToString(tco.get("datefrom"), tco.get("dateto"))),"",logo));
			}
		}
		
		boolean showpast = true;
		Intent in = getIntent();
		// A displaytype containing "-past" hides past events.
		if(in.hasExtra("displaytype") && in.getStringExtra("displaytype").contains("-past"))
			showpast = false;
		if (showpast && past.size() > 0) {
			listitems.add(getString(R.string.pastevents));
			pospast = listitems.size() - 1;
			for (TCObject tco : past) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), (Converter.datesToString(tco.get("datefrom"), tco.get("dateto"))), null,logo));
			}
		}
		if (exhibitors.size() > 0) {
			// The exhibitor header has no stored jump position.
			listitems.add("GALLERIES");
			for (TCObject tco : exhibitors) {
				listitems.add(new TCListObject("exhibitorid;" + tco.get("id"), tco.get("name"), null, null,tco.get("imageurl","")));
			}
		}

		if (listitems.size() > 0) {
			setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
			registerForContextMenu(getListView());
			UI.hide(R.id.emptycontainer);
		} else {
			// the list is emptied too, so no row that is gone stays to be tapped
			setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getResources().getString(R.string.nopersprog));
			Drawable draw = getResources().getDrawable(R.drawable.no_favs_events);
			draw.setBounds(0,0,124,124);
			((TextView) findViewById(R.id.empty)).setCompoundDrawables(null, draw, null, null);		}
	}

	public void now(View v) {
		getListView().setSelection(posnow);
	}

	public void permanent(View v) {
		getListView().setSelection(posperm);
	}

	public void futur(View v) {
		getListView().setSelection(posfutur);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long rowId) {
		// Looked up in listitems by position, so it relies on the adapter holding exactly this
		// list.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) o;
			
			String type = tlo.getId().split(";")[0];
			String id = tlo.getId().split(";")[1];
			
			if(type.equals("eventid")) {
				eventid = id;
				new LoadDataTask().execute();
			} else 	if(type.equals("exhibitorid")) {
				Intent intent = new Intent(this, ExhibitorDetail.class);
				intent.putExtra("title", getString(R.string.categorieen));
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.favorites));
		menu.add(0, 0, 0, R.string.deletefave);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (listitems.get(info.position).getClass() == TCListObject.class) {

			TCListObject tco = (TCListObject) listitems.get(info.position);
			String id = tco.getId();
			
			// The type prefix doubles as the favorites column name, so "eventid;12" removes rows
			// with eventid 12.
			DB.remove("favorites", id.split(";")[0], id.split(";")[1]);
		}
		// Runs even when a header was chosen, rebuilding the list either way.
		this.onResume();

		return true;
	}
	
	private void startNextActivity() {
		int size = DB.getSize("launchers", "eventid", eventid);
		// More than one launcher opens the event launcher; otherwise it goes straight to the info
		// screen.
		if(size > 1){
			Intent i = new Intent(App.act, TCLauncherEvent.class);
			i.putExtra("eventid", eventid);
			App.act.startActivity(i);
		}else{
			Intent i = new Intent(App.act, InfoEvent.class);
			i.putExtra("title", "INFO");
			i.putExtra("eventid", eventid);
			App.act.startActivity(i);
			}
	}
	
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;

		public LoadDataTask() {
			dialog = new ProgressDialog(App.act);
		}

		@Override
		protected void onPreExecute() {
			String name = DB.getObject("app", "id", App.id).get("name");
			String text = getString(R.string.loading);
			dialog = ProgressDialog.show(App.act, name, text, false, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid", eventid));
			DB.jsonToDB(Internet.request("getEvent", postparams), "eventid == " + eventid);
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);
			for(TCObject map: maps){
				FastImageLoader fil = new FastImageLoader();
				fil.downloadIfNotExists(map.get("image1"));
				fil.downloadIfNotExists(map.get("image2"));
				fil.downloadIfNotExists(map.get("image3"));
				fil.downloadIfNotExists(map.get("image4"));
			}
	        return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Navigation happens only if the dialog is still showing; dismissing the cancelable
			// dialog first skips startNextActivity.
			if (dialog.isShowing()) {
				dialog.dismiss();
				startNextActivity();
			}
		}
	}
}
