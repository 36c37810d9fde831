/*
 * Base FragmentActivity that ties each screen to the shared App state. If onCreate runs while
 * App.act is null, it saves the incoming intent through User, relaunches the app's launch activity
 * as a new cleared task, and finishes itself. Either way it then registers as App.act, creates the
 * loading dialog only for a non-empty App.id, shows a tinted home button unless "homebutton" is
 * false, and applies fonts to the content root. onResume makes the activity App.act again,
 * restarts the launcher if App.act was null, and reapplies LO colors and the title.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.tcanalytics.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCFragmentActivity extends FragmentActivity
{
	protected ProgressDialog loading;
	protected List<CountDownTimer> timers;
	protected String analytics = "";
	/**
	 * The handler binds to the thread that creates the activity; each message it receives shows a
	 * short toast on App.act.
	 */
	public Handler confhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(App.act, "Conference bag synced!", Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};
	/**
	 * Every callback is empty, so Facebook dialog results passed to this listener have no effect.
	 */
	public Facebook.DialogListener dl = new Facebook.DialogListener() {
		public void onFacebookError(FacebookError e) {
		}

		public void onError(DialogError e) {
		}

		public void onComplete(Bundle values) {
		}

		public void onCancel() {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not return early, so the rest of onCreate still runs on an activity that
		// is already closing.
		if (App.act == null) {
			User.saveIntent(this, getIntent());
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		App.act = this;

		// App.id must not be null here; when it is empty, loading stays null and users of it must
		// check first.
		if (!App.id.equals("")) {
			loading = new ProgressDialog(App.act);
			loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loading.setMessage(getString(R.string.loading));
		}
		if (getIntent().getBooleanExtra("homebutton", true)) {
			UI.show(R.id.homebutton);
			UI.getColorOverlay(R.drawable.home_arrow, LO.navigationColor);
		}
		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		UI.setFont(parent);
	};

	public void home(final View v) {
		startActivity(LauncherUtil.getLauncher());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The switch has no cases, so every request code is ignored.
		switch (requestCode) {
		}
	}

	@Override
	protected void onStop() {
		try {
			Map<String, String> m = new HashMap<String, String>();
			if (App.curEventId != null && !App.curEventId.equals(""))
				m.put("event", App.curEventId);
			if (App.curVenueId != null && !App.curVenueId.equals(""))
				m.put("venue", App.curVenueId);
			
			if (getIntent().hasExtra("id"))
				m.put("id", getIntent().getStringExtra("id"));
		} catch (Exception ex) {
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		UI.hideNotification(false);
		// Unlike onCreate, this path neither saves the intent nor finishes, so this activity stays
		// open beneath the relaunched one.
		if (App.act == null) {
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		App.act = this;

		// Restyling and titling run only when an app id is set; with an empty App.id the screen
		// keeps its current look.
		if (!App.id.equals("")) {
			try {

				Map<String, String> m = new HashMap<String, String>();
				if (App.curEventId != null && !App.curEventId.equals(""))
					m.put("event", App.curEventId);
				if (App.curVenueId != null && !App.curVenueId.equals(""))
					m.put("venue", App.curVenueId);

				if (getIntent().hasExtra("id"))
					m.put("id", getIntent().getStringExtra("id"));
			} catch (Exception ex) {
			}
			try {
				findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
			} catch (Exception e) {
			}
			try {
				findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
			} catch (Exception e) {
			}

			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey("title")) {
					try {
						UI.setTitle(b.getString("title"));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// Without a "title" extra, the string "img" is passed to UI.setTitle, matching the
			// fallback in TCActivityGroup.
			if (b == null || !b.containsKey("title")) {
				UI.setTitle("img"); // show img if no title is set
			}
		}
	}

}
