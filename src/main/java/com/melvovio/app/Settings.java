/*
 * Lists the rows of the "languages" table and lets the user pick one. Tapping a row saves its
 * shown text under "language" in the "MelvoVio" preferences, applies it through
 * TCApplication.updatelanguage and starts Splash.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class Settings extends TCListActivity {

	String eventid = App.curEventId;
	Activity act;
	private Drawable defaultIcon;
	List<TCObject> listitems;
	
	private boolean searchVisi = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
			showshizzle();
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void showshizzle() {
		listitems = DB.getListFromDb("languages");
		List<TCListObject> tlist = new ArrayList<TCListObject>();
		for (TCObject langs : listitems) {			
				// Each row keeps the table row's id and shows its language name; the other three
				// fields are left null.
				tlist.add(new TCListObject(langs.get("id"),langs.get("language"),null,null, null));
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(tlist, 0, false));
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, int position, long id) {
		final Object o = l.getItemAtPosition(position);
		// Only list rows built above are handled; any other item is ignored.
		if(o instanceof TCListObject){
			final Intent i = new Intent(this, Splash.class);
			//stores the chosen language in the prefs
            SharedPreferences pref = getSharedPreferences("MelvoVio",MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            // The displayed language name is stored, not the row id.
            edit.putString("language", ((TCListObject) o).getText());
            edit.commit();
            TCApplication.updatelanguage(this);
            startActivity(i);
		}
	}

	
}
