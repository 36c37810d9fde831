/*
 * Lists the contact fields of the venue whose id is App.curVenueId, read from the "venues" table,
 * as rows under a capitalised title. A row is added only for a field the venue has. Tapping the
 * address starts navigation, the telephone starts a call, the email starts mail, and the website
 * opens in the app's web view; the fax row has no click listener.
 */
package com.melvovio.app.modules.business;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

public class Contact extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_contact);
		super.onCreate(savedInstanceState);

		final TCObject o = DB.getObject("venues", "id", App.curVenueId);

		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		// The "title" extra must be non-null and non-empty, because substring(0, 1) needs at least
		// one character; "CONTACT us" becomes "Contact us".
		UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

		// Apply backgroud color with opacity
		TextView n = (TextView) findViewById(R.id.name);
		// Subtracting 34 from the top (alpha) byte makes the color partly transparent: 0xFF336699
		// becomes 0xDD336699. This needs an alpha of at least 34.
		n.setBackgroundColor(LO.titleBackgroundColor - (34 * 0x1000000));
		n.setTextColor(LO.titleFontColor);

		if (o.has("address")) {
			final View c = UI.addCell(o.get("address"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is read again at click time from the captured venue object.
					Actions.doNavigate(o.get("address"));
				}
			}, UI.getColorOverlay(R.drawable.icon_navigate, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
		}
		if (o.has("telephone")) {
			UI.addCell(o.get("telephone"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doCall(o.get("telephone"));
				}
			}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor))
				.setBackgroundDrawable(UI.getBackground());
		}
		if (o.has("fax")) {
			UI.addCell(o.get("fax"), null, UI.getColorOverlay(R.drawable.icon_fax, LO.actionImageOverlayColor))
				.setBackgroundDrawable(UI.getBackground());
		}
		if (o.has("email")) {
			UI.addCell(o.get("email"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doMail(o.get("email"));
				}
			}, UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor))
				.setBackgroundDrawable(UI.getBackground());
		}

		if (o.has("website")) {
			// This row shows a fixed label rather than the address itself.
			UI.addCell(getString(R.string.showwebsite), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.openWebview(o.get("website"));
				}
			}, UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor))
				.setBackgroundDrawable(UI.getBackground());
		}
	}
}
