/*
 * A tab screen base that makes itself App.act. When an app id is set, it starts a timed Flurry
 * event named after the activity, styles the title bar, sets the title, starts a looping chain of
 * ad timers for the app's ads and builds a horizontal loading dialog. onStop ends the Flurry
 * event, onDestroy cancels the ad timers, and onResume claims App.act again. ConfHandler shows a
 * sync toast for each message it handles.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCTabActivity extends TabActivity {
	/**
	 * Each message this handler handles shows a short toast on App.act.
	 */
	ConfHandler confhandler = new ConfHandler();

	protected ProgressDialog loading;
	protected List<CountDownTimer> timers;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.act = this;
		// With an empty App.id none of the setup below runs, so loading and timers stay null.
		if(!App.id.equals("")){
			Map<String, String> params = new HashMap<String, String>();
			if(App.curEventId != null && !App.curEventId.equals("")){
				params.put("event", App.curEventId);
			}
			if(App.curVenueId != null && !App.curVenueId.equals("")){
				params.put("venue", App.curVenueId);
			}
			if(getIntent().hasExtra("id")){
				params.put("id", getIntent().getStringExtra("id"));
			}

			// The true argument starts a timed event, which onStop ends under the same class name;
			// App.act is this activity, set just above.
			FlurryAgent.logEvent(App.act.getLocalClassName(), params, true);

			try {
				findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
			} catch (Exception e) {}

			try {
				findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
			} catch (Exception e) {}

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if(extras.containsKey("title")){
					try {
						UI.setTitle(extras.getString("title"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (extras == null || !extras.containsKey("title")) {
				UI.setTitle("img");
			}

			try {
				// Here the ads are chosen by app id rather than by venue and sorted numerically by
				// order_value.
				List<TCObject> ads = DB.getListFromDb("ad", "appid", App.id, "order_value +0");
				if(ads.size()>0){
					UI.show(R.id.sponsor);
					timers = new ArrayList<CountDownTimer>();
					// The chain wraps to the first timer after the last ad's.
					ImageView view = (ImageView) findViewById(R.id.sponsor);
					for (int i = 0; i < ads.size(); i++) {
						final int index = i;
						// time has no default here. A missing or non-numeric value makes parseLong
						// throw, the outer catch skips the remaining ads, and no timer is started;
						// onDestroy still cancels any timers already in the list.
						TCObject o = ads.get(i);

						// Each ad timer starts the next one when it finishes
						timers.add( new CountDownTimer(Long.parseLong(o.get("time"))*1000, Long.parseLong(o.get("time"))*1000) {
							public void onTick(long millisUntilFinished) { }

							public void onFinish() {
								try {
									// Example with two ads: when index 1 finishes, 1+1 equals the
									// size 2, so timer 0 starts again.
									if(((index+1)==timers.size()))
										timers.get(0).start();
									else
										timers.get(index+1).start();
								} catch (Exception e) { }
							}
						});
					}
					timers.get(0).start();
				}
			} catch (Exception e) { }
			
			// Built on App.act, which is this activity; the horizontal style shows a progress bar
			// rather than a spinner.
			loading = new ProgressDialog(App.act);
			loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loading.setMessage(getString(R.string.loading));
		}
	}
	
	protected void onStop() {
        //EndFlurryEvent
		FlurryAgent.endTimedEvent(getLocalClassName());
		super.onStop();
	}

	protected void onDestroy() {
		// The ad timers start each other, so they are stopped with the screen.
		if (timers != null)
			for (CountDownTimer t : timers)
				t.cancel();
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		// Each resume calls UI.hideNotification(false) and makes this activity App.act again, so
		// App.act follows whichever tab screen is in front.
		UI.hideNotification(false);
		App.act = this;
	}



	static class ConfHandler extends Handler {
		public void handleMessage(Message msg){
			Toast.makeText(App.act, "Conference bag synced!", Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	}
	
	public Facebook.DialogListener dl = new Facebook.DialogListener() {
		@Override
		public void onFacebookError(FacebookError e) { }
		@Override
		public void onError(DialogError e) { }
		@Override
		public void onComplete(Bundle values) { }
		@Override
		public void onCancel() { }
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}



}
