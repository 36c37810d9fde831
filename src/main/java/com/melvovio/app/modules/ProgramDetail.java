/*
 * Shows one session from the "sessions" table, chosen by the "id" extra, with its times, location,
 * date, description and image. The add-favourite button is hidden when the session already has a
 * row in "favorites". result and startlist open the session's "url" or "twitter" value in Webview
 * when it is set and non-empty. addToFav stores the favourite, hides the button and offers to open
 * the favourites list.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;

public class ProgramDetail extends TCActivity {

	private TCObject session;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.programdetail);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String sessionId = extras.getString("id");

		session = DB.getObject("sessions", "id", sessionId);
		
		// A count above zero means this session is already a favourite, so the button is hidden
		// and the same session is not added again from here.
		int favCount = DB.getSize("favorites", "sessionid", sessionId);
		
		if(favCount > 0){
			findViewById(R.id.favo).setVisibility(View.GONE);
		} else {
			findViewById(R.id.favo).setVisibility(View.VISIBLE);
		}
		
		// A missing location hides its field rather than throwing; any other exception is
		// swallowed, so the fields after the failing one stay unfilled.
		try {
			UI.setTitle(getString(R.string.detail));
			UI.setText(R.id.name, session.get("name"));
			UI.setText(R.id.sub1, session.get("starttime")+" - "+session.get("endtime"));
			UI.setText(R.id.sub2, session.get("location", "").toUpperCase());
			UI.setText(R.id.sub3, session.get("date"));
			UI.setText(R.id.info, Converter.unicodeToString(session.get("description")));
			new ImageLoader().DisplayImage(session.get("imageurl"), (ImageView) findViewById(R.id.img), R.drawable.icon);


			// A session without a url only gets a different colour on its result label; result()
			// then does nothing when tapped.
			if (session.get("url") == null) {
				TextView tv = (TextView) findViewById(R.id.result);
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}

			if (session.get("twitter") == null) {
				TextView tv = (TextView) findViewById(R.id.startlist);
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}
		} catch (Exception e) {
		}
	}

	public void result(View v) {
		// Both a null and an empty url leave the screen as it is; otherwise Webview opens with the
		// value under "url".
		if (session.get("url") != null) {
			if (!session.get("url").equalsIgnoreCase("")) {
				Intent intent = new Intent(this, Webview.class);
				Bundle b = new Bundle();
				b.putString("url", session.get("url"));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	public void startlist(View v) {
		// Works like result(), but uses the twitter value, which is also passed to Webview under
		// "url".
		if (session.get("twitter") != null) {
			if (!session.get("twitter").equalsIgnoreCase("")) {
				Intent intent = new Intent(this, Webview.class);
				Bundle b = new Bundle();
				b.putString("url", session.get("twitter"));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}
	
	public void addToFav(View v){
		// Stores the favourite before hiding the button, so the count check in onCreate hides it
		// on later visits.
		DB.write("favorites", "sessionid", session.get("id"));
		findViewById(R.id.favo).setVisibility(View.GONE);

		new AlertDialog.Builder(this).setMessage(getString(R.string.favo_added)).setTitle(getString(R.string.favo_title))
		.setPositiveButton(R.string.favo_pos,new DialogInterface.OnClickListener() {
			// The positive button only dismisses the dialog; the negative button opens the
			// favourites list.
			public void onClick(DialogInterface dialog,int whichButton) {}
		})
		.setNegativeButton(R.string.favo_neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startActivity(new Intent(getApplicationContext(),Favorites.class));
			}
		}).show();

	}

}
