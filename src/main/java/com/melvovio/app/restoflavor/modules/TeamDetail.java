/*
 * Shows one team member, read from the catalog table by the "id" extra. If the record has a "pdf"
 * value, it opens that value through PdfUtil and finishes when loading ends. Otherwise it loads
 * the thumbnail and fills the name and HTML description. It colors the separator and the name with
 * the title background color and adds a website cell when a url exists.
 */
package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.PdfUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class TeamDetail extends TCActivity {

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_team_detail);
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/team/detail/" + id, "2");
		// Declared final so the website click listener below can read it.
		final TCObject tco = DB.getObject("catalog", "id", id);
		
		
		if(tco.has("pdf")){
			PdfUtil pdf = new PdfUtil(this, new PdfUtil.PdfLoadFinishedListener() {
				public void onFinished() {
					finish();
				}
			});
			pdf.showPdf(tco.get("pdf"));
		} else {

		ImageView image = (ImageView)findViewById(R.id.image);
		TextView name = (TextView)findViewById(R.id.name);
		TextView description = (TextView)findViewById(R.id.content);
		

		findViewById(R.id.separator).setBackgroundColor(LO.titleBackgroundColor);
		
		
		FastImageLoader imgloader;
		imgloader = new FastImageLoader();
		String img = tco.get("imagethumb", "");
		// Values longer than six characters that start with "upload" in any case get the base
		// image URL prepended; others are passed on unchanged.
		if(img.length() > 6 && ((String)img.subSequence(0, 6)).equalsIgnoreCase("upload"))
			img = getString(R.string.baseimgurl) + img;
		imgloader.DisplayImage(img, image);
		image.setBackgroundResource(R.drawable.resto_stroke_thumbs);


		name.setText(tco.get("name", ""));
		name.setTextColor(LO.titleBackgroundColor);

		// Unlike the name, the description is rendered from HTML.
		description.setText(Html.fromHtml(tco.get("description", "")));

		if(tco.has("url")){
			// The label falls back to the showwebsite string when urltitle is absent; a tap opens
			// url in Webview.
			Cell c = UI.addCell(tco.get("urltitle", getString(R.string.showwebsite)), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(App.act, Webview.class);
					i.putExtra("url", tco.get("url"));
					startActivity(i);
				}
			},UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
		}
		}
	}

}
