package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The festival twin of SessionDetail (app type 10): one session with its images, date, time, stage
 * and description, on the same layout, whose favourite button (addToFav) toggles the session in
 * the favorites table. A favourite gets a reminder 15 minutes before the start that opens
 * NotificationToSessionDetail; removing it cancels that reminder with the same arguments, as
 * FestivalFavorites does. The favourites list opens it with "fav" set to "off", which hides the
 * button.
 */
public class FestivalSessionDetail extends TCActivity {
	private TCObject tco;
	private boolean favorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The session is read before the layout is set, because the code right after
		// super.onCreate uses it.
		tco = DB.getObject("sessions", "id", getIntent().getStringExtra("id"));

		// The layout is set before super.onCreate, so TCActivity styles it in its onCreate.
		setContentView(R.layout.sessiondetailrealty);
		super.onCreate(savedInstanceState);

		findViewById(R.id.header).setBackgroundColor(LO.titleBackgroundColor);
		((TextView) findViewById(R.id.name)).setTextColor(LO.titleFontColor);
		((TextView) findViewById(R.id.date)).setTextColor(LO.titleFontColor);
		((TextView) findViewById(R.id.time)).setTextColor(LO.titleFontColor);
		UI.hide(R.id.confbag);
		UI.hide(R.id.textView1);

		UI.setText(R.id.name, tco.get("name", "").toUpperCase(), false);
		try {
			// The date is stored as "yyyy-MM-dd". For example, "2015-07-03" is shown in the
			// device's long date format. A missing or unparseable date hides the field.
			UI.setText(R.id.date, DateFormat.getLongDateFormat(this).format(new SimpleDateFormat("yyyy-MM-dd").parse(tco.get("date"))), false);
		} catch (Exception e) {
			UI.hide(R.id.date);
		}
		UI.setText(R.id.time, tco.get("starttime", "") + " - " + tco.get("endtime", ""), false);

		List<String> images = new ArrayList<String>();
		// The session's own image comes first, followed by the images stored in metavalues.
		if (tco.has("imageurl"))
			images.add(tco.get("imageurl"));
		for (TCObject meta : DB.getListFromDb("metavalues", "type == 'image' AND parentType == 'session' AND parentId", tco.get("id", "")))
			images.add(meta.get("value"));
		ViewPager vp = (ViewPager) findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images, (LinearLayout) findViewById(R.id.pager)));
		// With no images the pager is hidden rather than left empty.
		if (images.size() == 0)
			vp.setVisibility(View.GONE);

		if (tco.has("location"))
			UI.addCell(tco.get("location"), null, R.drawable.icon_navigate_white).setBackgroundDrawable(UI.getBackground());
		if (tco.has("description"))
			UI.addCell(tco.get("description"));

		// Comparing with "off".equals also covers a missing "fav" extra.
		if ("off".equals(getIntent().getStringExtra("fav")))
			UI.hide(R.id.addtofav);
		// The favourite state is read from the table once at open and then flipped locally by
		// addToFav.
		favorite = DB.getSize("favorites", "sessionid", tco.get("id", "")) > 0;
		setFavButton();
	}

	public void addToFav(View v) {
		String id = tco.get("id", "");
		Intent intent = new Intent(this, NotificationToSessionDetail.class);
		intent.putExtra("title", getString(R.string.detail));
		intent.putExtra("id", id);
		// The reminder time is computed once, so creating and cancelling use the same value.
		long when = com.melvovio.app.utils.Notifications.reminderTime(tco);

		if (favorite) {
			DB.remove("favorites", "sessionid", id);
			// The cancel passes the same intent, id, name, text, icon and time that
			// createNotification received.
			com.melvovio.app.utils.Notifications.cancelNotification(intent, id, tco.get("name"), "Starts in 15 minutes.", R.drawable.icon, when);
		} else {
			DB.write("favorites", "sessionid", id);
			// a show that starts within 15 minutes gets no reminder
			if (when > System.currentTimeMillis())
				com.melvovio.app.utils.Notifications.createNotification(this, intent, id, tco.get("name"), "Starts in 15 minutes.", R.drawable.icon, when);
		}
		// The flag flips after the table write, so the button label follows the stored state.
		favorite = !favorite;
		setFavButton();
	}

	private void setFavButton() {
		((TextView) findViewById(R.id.addtofav)).setText(favorite ? R.string.deletefave : R.string.favorite);
	}
}
