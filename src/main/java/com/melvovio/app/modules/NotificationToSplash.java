/*
 * Opens the database, sets LO state and starts image downloads, then always opens SessionDetail
 * with the "id" extra and a fixed "DETAIL" title. It finishes itself right after.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.tcanalytics.R;

public class NotificationToSplash extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);

		DB.openDataBase();
		LO.SetLO();
		LO.downloadImages();

		Intent i = new Intent(this, SessionDetail.class);
		i.putExtra("id", getIntent().getStringExtra("id"));
		i.putExtra("title", "DETAIL");
		startActivity(i);

		finish();
	}
}
