/*
 * Shows the current venue's title, an optional image and its "info" text. The title comes from the
 * extra or falls back to the venue name and is capitalised as in Contact. The view for "image1" is
 * loaded when that field exists and hidden otherwise.
 */
package com.melvovio.app.modules.business;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;

public class Info extends TCActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_info);
		super.onCreate(savedInstanceState);

		final TCObject o = DB.getObject("venues", "id", App.curVenueId);

		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		// Either the extra or the venue name must be non-empty for the substring calls below.
		if (title == null) {
			title = o.get("name");
		}
		UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

		// Apply backgroud color with opacity
		TextView n = (TextView) findViewById(R.id.name);
		// Lowers the alpha byte by 18: 0xFF becomes 0xED.
		n.setBackgroundColor(LO.titleBackgroundColor - (18 * 0x1000000));
		n.setTextColor(LO.titleFontColor);

		if (o.has("image1")) {
			new ImageLoader().DisplayImage(o.get("image1"), (ImageView) findViewById(R.id.icon), -1);
		} else {
			findViewById(R.id.icon).setVisibility(View.GONE);
		}

		UI.setText(R.id.text, o.get("info"));
	}
}
