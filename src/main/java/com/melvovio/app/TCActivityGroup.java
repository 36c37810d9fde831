/*
 * Hosts child activities inside one window and keeps a stack of their ids. startChildActivity
 * pushes an id and shows that child's window. finishFromChild pops the top child and shows the one
 * below it, or ends the group once one or no children remain. onCreate makes the group the shared
 * App.act, logs an analytics event, applies LO styling and the title, and when ad rows exist for
 * App.id it chains one timer per ad into a repeating ring. Back is swallowed on key down and acted
 * on at key up.
 */
package com.melvovio.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCActivityGroup extends ActivityGroup {
	/**
	 * Ids of children started through startChildActivity, in start order; the last entry is the
	 * child on screen.
	 */
	private ArrayList<String> idList;
	protected ProgressDialog loading;
	protected List<CountDownTimer> timers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (idList == null)
			idList = new ArrayList<String>();

		App.act = this;

		// Parameters carry only non-empty values, so a blank event or venue id is left out rather
		// than logged as "".
		Map<String, String> m = new HashMap<String, String>();
		if (App.curEventId != null && !App.curEventId.equals(""))
			m.put("event", App.curEventId);
		if (App.curVenueId != null && !App.curVenueId.equals(""))
			m.put("venue", App.curVenueId);

		if (getIntent().hasExtra("id"))
			m.put("id", getIntent().getStringExtra("id"));
		FlurryAgent.logEvent(App.act.getLocalClassName(), m, true);

		// Each styling lookup is guarded separately, so a layout missing one of these views skips
		// only that step.
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception ex) {
		}
		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception ex) {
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
		if (b == null || !b.containsKey("title")) {
			UI.setTitle("img"); // show img if no title is set
		}

		// The "+0" makes SQLite sort order_value as a number, so "10" comes before "9" instead of
		// after it.
		List<TCObject> ads = DB.getListFromDb("ad", "appid", App.id, "order_value +0 DESC");
		if (ads.size() > 0) {
			UI.show(R.id.sponsor);
			timers = new ArrayList<CountDownTimer>();
			final ImageView view = (ImageView) findViewById(R.id.sponsor);

			// each ad timer starts the next one, wrapping around to the first
			for (int i = 0; i < ads.size(); i++) {
				final int index = i;
				final TCObject o = ads.get(i);
				// Tick interval equals the whole duration, so onTick does no work and only
				// onFinish matters. A "time" of 5 gives a 5000 ms timer, a missing one 1000 ms; a
				// non-numeric value throws here.
				timers.add(new CountDownTimer(Long.parseLong(o.get("time", "1")) * 1000, Long.parseLong(o.get("time", "1")) * 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						try {
							// Wraps to the first timer once the last ad's timer ends.
							if (index + 1 == timers.size()) {
								timers.get(0).start();
							} else {
								timers.get(index + 1).start();
							}
						} catch (Exception e) {
						}
					}
				});
			}
			// Only the first timer is started here, and each finish starts exactly one more, so
			// one ad timer runs at a time.
			timers.get(0).start();
		}
		// The dialog is only configured here, never shown in this class.
		loading = new ProgressDialog(App.act);
		loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loading.setMessage(getString(R.string.loading));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The ad timers start each other, so they are stopped with the group.
		if (timers != null)
			for (CountDownTimer t : timers)
				t.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		UI.hideNotification(false);
		// Reclaims App.act when the group returns to the front after another activity had taken
		// it.
		App.act = this;

	}

	@Override
	public void finishFromChild(Activity child) {
		@SuppressWarnings("deprecation")
		LocalActivityManager manager = getLocalActivityManager();
		// With ids [a, b, c], index is 2: c is destroyed and removed, then b is restarted with its
		// own intent and shown. With [a] or an empty list, index is below 1 and the whole group
		// finishes.
		int index = idList.size() - 1;
		if (index < 1) {
			finish();
		} else {
			manager.destroyActivity(idList.get(index), true);
			idList.remove(index);
			index--;
			String lastId = idList.get(index);

			// restart the previous child activity with its own intent
			Intent lastIntent = manager.getActivity(lastId).getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);

			// show that activity's view in this group
			setContentView(newWindow.getDecorView());
		}
	}

	public void startChildActivity(String id, Intent intent) {

		@SuppressWarnings("deprecation")
		Window window = getLocalActivityManager().startActivity(id, intent);
		// A null window means nothing was started, so the id is not pushed and the stack stays in
		// step with the screen.
		if (window != null) {
			idList.add(id);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the down event keeps the default back handling from running; the action
		// happens only on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Finishes whatever App.act holds at that moment, which need not be this group.
		App.act.finish();
	}

}
