/*
 * A map screen base with the same start-up check as the list base, except that it starts the app's
 * launch intent without saving the incoming intent. It then makes itself App.act and applies the
 * font, and home opens the launcher.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Map base activity that keeps App.act current and shows the home button on resume. Its
 * MapActivity is a FragmentActivity, so map screens can hold fragments too.
 */
public class TCMapActivity extends MapActivity
 {
	protected String analytics = "";

	@Override
    protected boolean isRouteDisplayed() {
    	return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a running app, restart from the launcher
        if(App.act==null){
            Intent i = getBaseContext().getPackageManager()
            		.getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // finish() does not end onCreate, so App.act is still set to this activity below.
            finish();
        }

        App.act = this;

	    ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
	    UI.setFont(parent);
    }


    public void home(View v){
        startActivity(LauncherUtil.getLauncher());
    }

    protected void onResume() {
        super.onResume();
        App.act = this;
        // Because this check is in onResume, the homebutton extra (default true) is read again
        // each time the screen comes back.
        if(this.getIntent().getBooleanExtra("homebutton", true)){
            UI.show(R.id.homebutton);
            UI.getColorOverlay(R.drawable.home_arrow, LO.navigationColor);
        }
    }

    protected void onStop() {
    	try {
            // Gathers event, venue and id into params, each only when set; an exception here is
            // caught, so super.onStop still runs.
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
        } catch (Exception e) { }

		super.onStop();
    }
}
