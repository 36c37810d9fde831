/*
 * Shows one artist, looked up in "artists" by the "id" extra. It shows the name in the title
 * colours, an image if there is one, the description, a phone cell that starts a call, and one
 * cell for each "metadata" row whose identifier is that id and whose table_value is 'artist'.
 * Facebook and twitter keys get their icons. A cell's value opens in a web view only if it begins
 * with "http".
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;

import java.util.List;

public class ArtistDetail extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.artist_detail);
		super.onCreate(savedInstanceState);
		
		String id = getIntent().getStringExtra("id");
		
		final TCObject artist = DB.getFirstObject("artists", "id", id);
		
		UI.setText(R.id.name, artist.get("name",""));
		
		TextView n = (TextView)findViewById(R.id.name);
		// Lower the alpha channel of the title background
		n.setBackgroundColor(LO.titleBackgroundColor-(35<<24));
		n.setTextColor(LO.titleFontColor);
		
		if(artist.has("imageurl"))
			new ImageLoader().DisplayImage(artist.get("imageurl"), (ImageView)findViewById(R.id.icon),-1);
		else
			findViewById(R.id.icon).setVisibility(View.GONE); 
		
		UI.setText(R.id.description, artist.get("description",""));
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels and are shared by every cell added below.
		lp.setMargins(10, 10, 10, 10);
		
		if(artist.has("number")){
			Cell cell = UI.addCell(artist.get("number"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Actions.doCall(artist.get("number"));					
				}
			}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor));
			cell.setBackgroundResource(R.drawable.border);
			cell.setLayoutParams(lp);
		}
		
		// Doubling single quotes keeps the id inside the quoted SQL literal.
		String safeId = id == null ? null : id.replace("'", "''");
		List<TCObject> metadata = DB.getQueryFromDb("SELECT * FROM metadata WHERE identifier = '" + safeId + "' AND table_value = 'artist'");
		
		for(final TCObject metadat : metadata){
			int drawable = 0;
			UI.getColorOverlay(R.drawable.sesfb, LO.actionImageOverlayColor);
			UI.getColorOverlay(R.drawable.sestwit, LO.actionImageOverlayColor);
			// The key match ignores case, and any other key leaves drawable at 0.
			if(metadat.get("key").equalsIgnoreCase("facebook"))drawable = R.drawable.sesfb;
			if(metadat.get("key").equalsIgnoreCase("twitter" ))drawable = R.drawable.sestwit;

			Cell cell = UI.addCell(metadat.get("key"), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(metadat.get("value").startsWith("http"))
					Actions.openWebview(metadat.get("value"));
				}
			}, drawable);
			cell.setBackgroundResource(R.drawable.border);
			cell.setLayoutParams(lp);
		}
	}
	
}
