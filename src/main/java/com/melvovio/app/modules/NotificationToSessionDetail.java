/*
 * Opens the database, sets LO state and starts LO.downloadImages. It then forwards the "id" extra
 * to FestivalSessionDetail when App.typeid is "10", or to SessionDetail otherwise.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.tcanalytics.R;

public class NotificationToSessionDetail extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);

		DB.openDataBase();
		LO.SetLO();
		LO.downloadImages();

		Intent i;
		if(App.typeid.equals("10")) {
			i = new Intent(this, FestivalSessionDetail.class);
		} else {
			i = new Intent(this, SessionDetail.class);
		}
		i.putExtra("id", getIntent().getStringExtra("id"));
		i.putExtra("title", getString(R.string.detail));
		startActivity(i);

		// Finishing here keeps this splash screen out of the back stack.
		finish();
	}
}
