package com.melvovio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.tcanalytics.R;

/**
 * Base activity of most screens, like its siblings TCListActivity and TCFragmentActivity: records
 * itself as App.act and applies the shared background, title bar, title and home button. The
 * screen may set its layout before or after super.onCreate.
 */
public class TCActivity extends Activity {
	protected ProgressDialog loading;
	protected String analytics = "";
	public Handler confhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(App.act, "Conference bag synced!", Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a running app, save this intent and restart from the launcher
		if (App.act == null) {
			User.saveIntent(this, getIntent());
			Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		// From here on this screen is App.act. confhandler's toast and later screens rely on it.
		App.act = this;

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		// Subclasses show this dialog while they work. FindMyTent adds a cancel button to it.
		loading = new ProgressDialog(this);
		loading.setMessage(getString(R.string.loading));
		style();
	}

	@Override
	public void setContentView(int layoutResID) {
		// A layout set before super.onCreate finds App.act still pointing at the previous screen.
		// It is skipped here and styled by onCreate's own style() call.
		super.setContentView(layoutResID);
		// a layout set after super.onCreate is styled here
		if (App.act == this)
			style();
	}

	private void style() {
		View main = findViewById(R.id.main);
		if (main != null)
			main.setBackgroundColor(LO.backgroundColor);
		String title = getIntent().getStringExtra("title");
		UI.setTitle(title == null ? "img" : title);
		// The home button is shown unless the intent sets "homebutton" to false.
		if (getIntent().getBooleanExtra("homebutton", true)) {
			UI.show(R.id.homebutton);
			UI.getColorOverlay(R.drawable.home_arrow, LO.navigationColor);
		}
		UI.setFont((ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// App.act is taken back on resume, so after Back the visible screen is App.act again.
		App.act = this;
		// A pending notification is shown on every screen that resumes. Otherwise the notification
		// bar is hidden.
		if (App.notify != null && App.notify.length() > 0)
			UI.notify(App.notify, App.notifycolor);
		else
			UI.hideNotification(false);
	}

	public void home(View v) {
		startActivity(LauncherUtil.getLauncher());
	}
}
