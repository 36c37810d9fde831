/*
 * A list screen base that, when created, makes itself App.act and applies the background, title
 * bar, title, home button and font, then prepares a loading dialog. If App.act is null at
 * creation, it saves the incoming intent and starts the app's launch intent, clearing the task.
 * onResume makes it App.act again, and home opens the launcher.
 */
package com.melvovio.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.tcanalytics.R;

import java.util.HashMap;
import java.util.Map;

public class TCListActivity extends ListActivity {
    protected ProgressDialog loading;
    /**
     * Defaults to R.drawable.icon and is replaced by the int extra "ph" when the intent has one.
     */
    int ph = R.drawable.icon;
    protected String analytics = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a running app, save this intent and restart from the launcher
        if (App.act == null) {
            User.saveIntent(TCListActivity.this, getIntent());
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // finish() does not end onCreate, so the rest of this method still runs and this
            // activity becomes App.act.
            finish();
        }

        App.act = this;

        try {
            // Collects the event, venue and intent id into params, each only when present and
            // non-empty; the try keeps a failure here from stopping creation.
            Map<String, String> params = new HashMap<String, String>();
            if (App.curEventId != null && !App.curEventId.equals("")) {
                params.put("event", App.curEventId);
            }
            if (App.curVenueId != null && !App.curVenueId.equals("")) {
                params.put("venue", App.curVenueId);
            }
            if (getIntent().hasExtra("id")) {
                params.put("id", getIntent().getStringExtra("id"));
            }
        } catch (Exception e) {
        }

        try {
            // Each styling step has its own try, so a layout that lacks main or title skips only
            // that step.
            findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
        } catch (Exception e) {
        }

        try {
            findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
        } catch (Exception e) {
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                try {
                    UI.setTitle(extras.getString("title"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (extras.containsKey("ph"))
                ph = extras.getInt("ph");
        }
        // With no title extra, the "img" title is shown instead.
        if (extras == null || !extras.containsKey("title")) {
            UI.setTitle("img");
        }
        // Built on App.act, which is this activity by now; it is not shown here.
        loading = new ProgressDialog(App.act);
        loading.setMessage(getString(R.string.loading));

        // The home button shows unless the intent sets homebutton to false.
        if (getIntent().getBooleanExtra("homebutton", true)) {
            UI.show(R.id.homebutton);
            UI.getColorOverlay(R.drawable.home_arrow, LO.navigationColor);
        }
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        UI.setFont(parent);
    }

    public void home(View v) {
        startActivity(LauncherUtil.getLauncher());
    }

    public void onResume() {
        super.onResume();
        App.act = this;
    }

    protected void onStop() {
        try {
            // Makes the same event, venue and id collection as onCreate before the activity stops;
            // an exception is caught, so super.onStop still runs.
            Map<String, String> params = new HashMap<String, String>();
            if (App.curEventId != null && !App.curEventId.equals("")) {
                params.put("event", App.curEventId);
            }
            if (App.curVenueId != null && !App.curVenueId.equals("")) {
                params.put("venue", App.curVenueId);
            }
            if (getIntent().hasExtra("id")) {
                params.put("id", getIntent().getStringExtra("id"));
            }
        } catch (Exception e) {
        }

        super.onStop();
    }
}
