/*
 * Shows one speaker, looked up by the id extra: a header with name and company, an image pager fed
 * by the speaker's imageurl plus its image metavalues, and the description. Below that, cells are
 * added for telephone, email, the speaker's sessions and function when present. Cells are also
 * added for the current event's launchers with moduletypeid 60 and 61, and these appear once their
 * icon bitmap is delivered. Taps on phone and email are logged with the speaker id, as is the page
 * view in onResume.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SpeakerDetail extends TCActivity {
	/**
	 * Speaker id from the intent, set in onCreate and used by the resume log, the SQL lookups and
	 * every click handler.
	 */
	String id;

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreate, so id is already set when the view is logged.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/speakers/detail/" + id, "2");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.speaker_detail);
		super.onCreate(savedInstanceState);

		// Style
		findViewById(R.id.header).setBackgroundColor(LO.titleBackgroundColor);
		((TextView) findViewById(R.id.name)).setTextColor(LO.titleFontColor);
		((TextView) findViewById(R.id.company)).setTextColor(LO.titleFontColor);

		// Get id from extras
		id = getIntent().getStringExtra("id");

		// Get speaker with id
		final TCObject speaker = DB.getFirstObject("speakers", "id", id);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.GONE);

		TextView name = (TextView) findViewById(R.id.name), company = (TextView) findViewById(R.id.company);
		final TextView description = (TextView) findViewById(R.id.description);

		List<String> images = new ArrayList<String>();
		// The speaker's own image, when present, is the first page of the pager, ahead of the
		// metavalue images in query order.
		if(speaker.has("imageurl"))
			images.add( speaker.get("imageurl"));

		// Get more images (metastrings)
		List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'speaker' AND parentId == '" + escapeLiteral(id) + "'");
		for (TCObject meta : metastrings) {
			images.add(meta.get("value"));
		}

		ViewPager vp = (ViewPager) findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images, (LinearLayout) this.findViewById(R.id.pager)));

		// The pager is hidden when there is no image at all.
		if(images.size() == 0)
			vp.setVisibility(View.GONE);

		if (speaker.get("name") != null)
			name.setText(speaker.get("name"));
		if (speaker.get("company") != null)
			company.setText(speaker.get("company"));

		if (speaker.get("description") != null)
			description.setText(speaker.get("description"));
		else
			description.setVisibility(View.GONE);

		

		
		// Setup generic cell part
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Telephone
		if (speaker.get("telephone") != null) {
			// UI.addCell returns the Cell it built; each of these cells gets the shared background
			// and full-width, wrap-content layout params.
			Cell c = UI.addCell(speaker.get("telephone"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doCall(speaker.get("telephone"));

					TCAnalytics.log(SpeakerDetail.this, "/App/" + App.id + analytics + "/speakers/detail/" + id + "/call", "5");
				}
			}, R.drawable.icon_phone_black);
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}
		
		// Email
		if (speaker.get("email") != null) {
			Cell c = UI.addCell(speaker.get("email"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doMail(speaker.get("email"));

					TCAnalytics.log(SpeakerDetail.this, "/App/" + App.id + analytics + "/speakers/detail/" + id + "/email", "5");
				}
			}, R.drawable.icon_email_black);
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		// Sessions
		List<TCObject> sessions = DB.getQueryFromDb("SELECT * FROM " + "sessions " + "INNER JOIN speaker_session ON " + "sessions.id == speaker_session.sessionid " + "WHERE " + "speaker_session.speakerid == '" + escapeLiteral(id) + "'");
		// The session rows are only counted here; SessionsPerSeparator receives the speaker id and
		// loads them itself.
		if (sessions.size() > 0){
			Cell c = UI.addCell(getString(R.string.showsessions), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SpeakerDetail.this, SessionsPerSeparator.class);
					// "img" is the fallback title when the speaker has no name.
					intent.putExtra("title", speaker.get("name", "img"));

					if (getIntent().hasExtra("analytics"))
						intent.putExtra("analytics", analytics);
					intent.putExtra("viewtype", false);
					intent.putExtra("speakerid", id);
					startActivity(intent);
				}
			}, UI.getColorOverlay(R.drawable.icon_session, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		// function
		if (speaker.has("function")) {
			// A null listener leaves the function cell without a tap action.
			Cell c = UI.addCell(speaker.get("function"), null, UI.getColorOverlay(R.drawable.icon_function, LO.actionImageOverlayColor));

			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		FastImageLoader fil = new FastImageLoader();
		// The column argument carries the event condition, so the lookup matches launchers of the
		// current event with moduletypeid 60; the same pattern is used for 61 below.
		if (DB.getSize("launchers", "eventid == '" + App.curEventId + "' AND moduletypeid", "60") > 0) {
			final TCObject rating = DB.getFirstObject("launchers", "eventid == '" + App.curEventId + "' AND moduletypeid", "60");

			fil.getBitmap(rating.get("icon"), new FastImageLoader.LoadBitmapListener() {
				@Override
				public void bitmapLoaded(Bitmap bitmap) {
					// The cell is created only inside the bitmap callback, so it is placed
					// wherever the list stands when the icon arrives, and it is not given lp like
					// the cells above.
					Cell c = UI.addCell(rating.get("title", ""), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = rating.get("mobileurl", "");
							// The speaker is appended with a leading &; for example, id 7 adds
							// "&rateobject=speaker&rateobjectid=7" to mobileurl.
							Actions.openForm(url + "&rateobject=speaker&rateobjectid=" + id);
						}
					}, UI.getColorOverlay(new BitmapDrawable(bitmap), LO.actionImageOverlayColor));
					c.setBackgroundDrawable(UI.getBackground());
				}
			});
		}

		if (DB.getSize("launchers", "eventid == '" + App.curEventId + "' AND moduletypeid", "61") > 0) {
			final TCObject rating = DB.getFirstObject("launchers", "eventid == '" + App.curEventId + "' AND moduletypeid", "61");

			fil.getBitmap(rating.get("icon"), new FastImageLoader.LoadBitmapListener() {
				@Override
				public void bitmapLoaded(Bitmap bitmap) {
					Cell c = UI.addCell(rating.get("title", ""), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = rating.get("mobileurl", "");
							// For this launcher the speaker is passed as datasource,
							// datasourceparent and datasourceparentid instead of rateobject.
							Actions.openForm(url + "&datasource=speaker&datasourceparent=speaker&datasourceparentid=" + id);
						}
					}, UI.getColorOverlay(new BitmapDrawable(bitmap), LO.actionImageOverlayColor));
					c.setBackgroundDrawable(UI.getBackground());
				}
			});
		}

		
		// Metadata
		UI.AddMetaData("speaker", id);
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, so O'Neil becomes
	 * O''Neil. null is passed through and then concatenates as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
