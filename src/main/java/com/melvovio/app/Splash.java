/*
 * Startup screen that chooses the app record and hands over to its launcher. onCreate records the
 * activity as App.act, shows the version name and opens the database before load runs. load does
 * the network request and the database reads on a worker thread, and posts every view change and
 * the next screen back to the UI thread. Each of its three outcomes ends the worker: an error
 * screen, a message with the spinner hidden, or the launcher.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.modules.SomethingWrong;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: loads the current app's data from the server into the database (App.id when set,
 * else the app of this build, known by its bundle id), applies its look and opens its root screen.
 * Offline it starts with the stored data, or says that there is none.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Recorded first, as TCActivity does for its screens; TCActivity.onCreate treats a null
		// App.act as an app that is not running.
		App.act = this;
		try {
			((TextView) findViewById(R.id.version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		DB.openDataBase();
		load();
	}

	private void load() {
		// Connectivity is checked once, on the UI thread. The worker reuses this value, so when
		// offline it skips the request and goes straight to stored data.
		final boolean online = Check.isConnectedToInternet();
		status(online ? R.string.noti_updating : R.string.nointernet);
		new Thread(new Runnable() {
			public void run() {
				String json = null;
				if (online) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid", App.id));
					params.add(new BasicNameValuePair("bundleid", getPackageName()));
					params.add(new BasicNameValuePair("language", getSharedPreferences("MelvoVio", MODE_PRIVATE).getString("language", "")));
					json = Internet.request("getApp", params);
					// A null response while online opens SomethingWrong rather than falling back
					// to stored data.
					if (json == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								startActivity(new Intent(Splash.this, SomethingWrong.class));
								finish();
							}
						});
						return;
					}
					DB.jsonToDB(json);
				}
				// An empty App.id picks the first stored app row; otherwise the row with that id
				// is used.
				TCObject app = App.id.equals("") ? DB.getFirstObject("app") : DB.getObject("app", "id", App.id);
				// A row without an id means neither the server nor the database supplied the app,
				// so the spinner stops and this screen stays open.
				if (!app.has("id")) {
					runOnUiThread(new Runnable() {
						public void run() {
							status(R.string.nointernetanddb);
							findViewById(R.id.progressBar1).setVisibility(View.GONE);
						}
					});
					return;
				}
				// These globals are set before LO.SetLO, LO.downloadImages and
				// LauncherUtil.getLauncher run on this worker.
				App.id = app.get("id");
				App.typeid = app.get("apptypeid", "");
				LO.SetLO();
				LO.downloadImages();
				runOnUiThread(new Runnable() {
					public void run() {
						if (online)
							status(R.string.noti_updated);
						startActivity(LauncherUtil.getLauncher());
						finish();
					}
				});
			}
		}).start();
	}

	private void status(int res) {
		findViewById(R.id.updatebox).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.updatetext)).setText(res);
	}
}
