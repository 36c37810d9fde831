/*
 * Shows two swipeable pages. The first is a spotlight list built from the "spotlightapps" table.
 * The second holds a login form above a list built from the "apps" table. Logging in runs a
 * "getApps" request on a background thread with the user name and the md5 of the password, stores
 * the JSON reply in the database, and then signals loginHandler, which rebuilds the my-apps list
 * on the UI thread and hides the form. Tapping an entry in either list puts its id in App.id and
 * starts Splash. The handler uses myApps and loginscreen, which are set only once the pager has
 * built page 1.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import com.melvovio.app.Splash;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppList extends TCActivity {
	private ViewPager vp;
	private ViewPagerAdapter vpa;
	/**
	 * Number of pages: getPageTitle and instantiateItem treat position 0 as spotlight and every
	 * other position as my apps.
	 */
	private static final int TABS = 2;

	private LayoutInflater li;
	private View loginscreen;
	private List<TCListObject2> myitems;
	private ListView myApps;
	List<TCListObject2> spotlightitems;
	private ProgressDialog dialog;
	// Refreshes the user's app list once the login request has finished
	private Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A fresh list replaces the one page 1 built, reading "apps" again now that the reply
			// is stored. The click listener reads the myitems field, so it sees the new rows.
			myitems = new ArrayList<TCListObject2>();
			List<TCObject> items = DB.getListFromDb("apps");
			for(int i = 0; i < items.size(); i++){
				TCObject tco = items.get(i);

				TCListObject2 tlo = new TCListObject2();
				tlo.id = tco.get("id");
				tlo.setField(R.id.text, tco.get("name"));
				tlo.setField(R.id.sub1, null);
				tlo.setField(R.id.sub2, null);
				tlo.img = tco.get("app_icon");
				tlo.celLayout = R.layout.cell_tcobject;
				tlo.defaultImage = R.drawable.icon;

				myitems.add(tlo);
			}

			myApps.setAdapter(new TCListObject2.TCListObjectAdapter2(myitems));

			loginscreen.setVisibility(View.GONE);

			// The dialog may already be closed or its window gone, so any error from dismissing it
			// is ignored.
			try{
				if(dialog.isShowing())dialog.dismiss();
			}catch(Exception e){}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spotlightapplist);

		super.onCreate(savedInstanceState);

		li = getLayoutInflater();

		vpa = new ViewPagerAdapter(); 
		vp = (ViewPager)findViewById(R.id.viewpager);
		vp.setAdapter(vpa);		

		dialog = new ProgressDialog(App.act);
	}

	public void login(View v){
		String name = DB.getObject("app", "id", App.id).get("name");
		String text = getString(R.string.loading);

		// Not indeterminate and cancelable, so back can close the dialog while the request runs.
		dialog = ProgressDialog.show(App.act, name, text, false, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("user", ((EditText)findViewById(R.id.user)).getText()+""));
				// Only the result of Converter.md5 over the password is sent.
				params.add(new BasicNameValuePair("pass", Converter.md5(((EditText)findViewById(R.id.pass)).getText()+"")));

				// The database is opened and its tables created before the reply is written into
				// it.
				DB.openDataBase();
				DB.createTables();

				DB.jsonToDB(Internet.request("getApps", params));

				// The message content is unused: it only tells the UI thread that the reply is
				// stored.
				loginHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.spotlight) : getString(R.string.myapps);
		}

		@Override
		public int getCount() {
			return TABS;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Each page is a vertical container that fills the pager, and the spotlight list
			// reuses the same fill-parent params.
			LinearLayout ll = new LinearLayout(App.act);
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);

			if(position == 0){
				ListView lv = new ListView(App.act);
				lv.setLayoutParams(lp);
				lv.setCacheColorHint(Color.TRANSPARENT);

				spotlightitems = new ArrayList<TCListObject2>();
				List<TCObject> items = DB.getListFromDb("spotlightapps");
				for(int i = 0; i < items.size(); i++){
					TCObject tco = items.get(i);

					// The first spotlight app gets the larger cell_spotlight layout with its
					// "info" text. All later ones use the plain cell with no sublines.
					if(i == 0){
						TCListObject2 tlo = new TCListObject2();
						tlo.id = tco.get("id");
						tlo.setField(R.id.text, tco.get("name"));
						tlo.setField(R.id.sub1, tco.get("info"));
						tlo.setField(R.id.sub2, null);
						tlo.img = tco.get("app_icon");
						tlo.celLayout = R.layout.cell_spotlight;
						tlo.defaultImage = R.drawable.icon;

						spotlightitems.add(tlo);
					}else{
						TCListObject2 tlo = new TCListObject2();
						tlo.id = tco.get("id");
						tlo.setField(R.id.text, tco.get("name"));
						tlo.setField(R.id.sub1, null);
						tlo.setField(R.id.sub2, null);
						tlo.img = tco.get("app_icon");
						tlo.celLayout = R.layout.cell_tcobject;
						tlo.defaultImage = R.drawable.icon;

						spotlightitems.add(tlo);
					}
				}

				lv.setAdapter(new TCListObject2.TCListObjectAdapter2(spotlightitems));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The chosen app's id goes into the static App.id before Splash is
						// started.
						App.id = spotlightitems.get(position).id;

						startActivity(new Intent(App.act, Splash.class));
					}
				});

				ll.addView(lv);
			}else{
				// Inflated without a parent; the container it is added to next becomes its parent.
				loginscreen = li.inflate(R.layout.loginscreen, null);

				ll.addView(loginscreen);

				myApps = new ListView(App.act);
				myApps.setCacheColorHint(Color.TRANSPARENT);
				myApps.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

				myitems = new ArrayList<TCListObject2>();
				List<TCObject> items = DB.getListFromDb("apps");
				for(int i = 0; i < items.size(); i++){
					TCObject tco = items.get(i);

					TCListObject2 tlo = new TCListObject2();
					tlo.id = tco.get("id");
					tlo.setField(R.id.text, tco.get("name"));
					tlo.setField(R.id.sub1, null);
					tlo.setField(R.id.sub2, null);
					tlo.img = tco.get("app_icon");
					tlo.celLayout = R.layout.cell_tcobject;
					tlo.defaultImage = R.drawable.icon;

					myitems.add(tlo);
				}

				myApps.setAdapter(new TCListObject2.TCListObjectAdapter2(myitems));
				myApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						App.id = myitems.get(position).id;

						startActivity(new Intent(App.act, Splash.class));
					}
				});

				ll.addView(myApps);
			}

			((ViewPager) collection).addView(ll);

			// The container itself is the key object, which isViewFromObject compares by identity.
			return ll;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}



		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override public void finishUpdate(View container) {}


		@Override public void restoreState(Parcelable state, ClassLoader loader) {}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		@Override public Parcelable saveState() { return null; }

		@Override public void startUpdate(View container) {}
	}
}
