package com.melvovio.app.modules;

import android.os.Bundle;

import com.melvovio.app.TCDroidgap;
import com.melvovio.app.utils.App;
import com.melvovio.tcanalytics.TCAnalytics;

/**
 * A form (launcher modules 44, 46, 60 and 61, Actions.openForm): the page of the "url" extra, as
 * LauncherUtil built it, in Cordova's web view under the app's title bar.
 */
public class Form extends TCDroidgap {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page is loaded after super.onCreate has set up the web view.
		loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// the form's id, as Webview logs it
		if (getIntent().hasExtra("form"))
			TCAnalytics.log(this, "/App/" + App.id + analytics + "/form/" + getIntent().getStringExtra("form"), "1");
	}
}
