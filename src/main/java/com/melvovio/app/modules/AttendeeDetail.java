/*
 * Shows one attendee's details, looked up by the "id" extra, and offers actions on that attendee.
 * onCreate loads the attendee into tco, fills the header and builds one action cell per available
 * field, plus an image pager and social links. The conference bag cell toggles membership through
 * rows in the personal table, tracked by the favorite flag. addToConferenceBag writes the row once
 * the user's e-mail is known. onResume re-reads that row so the cell label from setFavCell matches
 * the database.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AttendeeDetail extends TCActivity {
	/**
	 * Attendee record shared by onCreate, every click listener, addToConferenceBag and onResume.
	 */
	private TCObject tco;
	/**
	 * Stays null when no conference bag launcher exists; setFavCell then does nothing.
	 */
	private Cell confcell;
	private String id;
	/**
	 * True while an undeleted confbag row exists for this attendee; it chooses both the click
	 * action and the cell label.
	 */
	private boolean favorite = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);
		UI.setTitle(getString(R.string.detail));

		findViewById(R.id.LinearLayout2).setBackgroundColor(LO.titleBackgroundColor);
		((TextView)findViewById(R.id.name)).setTextColor(LO.titleFontColor);
		((TextView)findViewById(R.id.location)).setTextColor(LO.titleFontColor);
		((TextView)findViewById(R.id.country)).setTextColor(LO.titleFontColor);
		
		// getExtras() returns null when the intent carries no extras. Without an "id" key only the
		// themed header is set up.
		Bundle b = getIntent().getExtras();
		if(b.containsKey("id")){
			id = b.getString("id");

			if (getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");

			// The rest of the screen reads fields from this record; has() gates the optional
			// cells.
			tco = DB.getObject("attendees","id", id);

			
			UI.setText(R.id.name,tco.get("firstname")+" "+tco.get("name"), false);
			TextView name = (TextView) findViewById(R.id.name); name.setTextSize(17f);

			
			Drawable d = getResources().getDrawable(R.drawable.search_small);
			d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
			// The search icon is drawn in a 30 by 30 pixel box, tinted by multiplying with the
			// navigation colour.
			d.setBounds(0,0,30,30);
			((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(d);
			
			// The location line holds the company, or stays empty when there is none.
			String sub = "";
			if (tco.has("company")) sub += tco.get("company");
			UI.setText(R.id.location,sub,false); 
			TextView function = (TextView) findViewById(R.id.location); function.setTextSize(15f);

			ImageView icon = ((ImageView) findViewById(R.id.icon)); icon.setImageResource(R.drawable.icon_attendee); icon.setBackgroundResource(R.drawable.attendee_icon_background);
			UI.hide(R.id.sepInfo);
			UI.hide(R.id.sepCont);
			UI.hide(R.id.when);
			
			if(tco.has("description")) {
				UI.setText(R.id.info,tco.get("description"));
			} else {
				UI.hide(R.id.info);
				UI.hide(R.id.sepInfo);
			}

			List<String> images = new ArrayList<String>();
			// Single quotes in the id are doubled so it stays one SQL literal, e.g. O'Neil becomes
			// O''Neil.
			List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'attendees' AND parentId == '"+id.replace("'", "''")+"'");
			for(TCObject meta: metastrings) images.add(meta.get("value"));

			ViewPager vp = (ViewPager) findViewById(R.id.viewerpager);
			vp.setAdapter(new DetailImageViewpagerAdapter(this, images, ((LinearLayout)findViewById(R.id.pager))));
			// The adapter is set even with no images, but the pager is then removed from the
			// layout.
			if(images.size() == 0) vp.setVisibility(View.GONE);	
			
			// The country view is shown only when a country exists; the text defaults to ""
			// otherwise.
			if(tco.has("country")) UI.show(R.id.country);
			UI.setText(R.id.country, tco.get("country",""));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The function and e-mail cells are added unconditionally, even when those fields are
			// absent.
			Cell c = UI.addCell(tco.get("function"), null, UI.getColorOverlay(R.drawable.icon_function, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
			
			c = UI.addCell2(tco.get("email"),new View.OnClickListener() {public void onClick(View v) {
				TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/email", "5");
				Actions.doMail(tco.get("email"));
			}}, UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
			if(tco.has("linkedin")) {
				c = UI.addCell(getString(R.string.linkedinprofile),new View.OnClickListener() {public void onClick(View v) {
					Actions.openWebview(tco.get("linkedin"));
				}}, UI.getColorOverlay(R.drawable.icon_linkedin, LO.actionImageOverlayColor));
				c.setBackgroundDrawable(UI.getBackground());
				c.setLayoutParams(lp);
			}
			if(tco.has("phonenr")) {
				c = UI.addCell2(tco.get("phonenr"),new View.OnClickListener() {public void onClick(View v) {
					TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/call", "5");
					Actions.doCall(tco.get("phonenr"));
				}}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor));
				c.setBackgroundDrawable(UI.getBackground());
				c.setLayoutParams(lp);
			}
			
			c = UI.addCell(getString(R.string.add_to_contacts),new View.OnClickListener() {public void onClick(View v) {
				TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/addtocontacts", "5");
				// The e-mail and address default to "", while the phone number is passed as
				// tco.get returns it.
				Actions.addToContacts(tco.get("firstname")+" "+tco.get("name"), tco.get("phonenr"), tco.get("email",""),tco.get("address",""));
				}}, UI.getColorOverlay(R.drawable.icon_contacts, LO.actionImageOverlayColor));
				c.setBackgroundDrawable(UI.getBackground());
				c.setLayoutParams(lp);
			
			if(tco.has("address")) {
				c = UI.addCell(tco.get("address"),new View.OnClickListener() {public void onClick(View v) {
					TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/travelinfo", "2");
					Actions.doNavigate(tco.get("address"));
				}}, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));
				c.setBackgroundDrawable(UI.getBackground());
				c.setLayoutParams(lp);
			}
			
			// The conference bag cell appears only if a launcher with moduletypeid "42" exists.
			// That launcher's title replaces "**replace**" in every conference bag string.
			if(DB.getSize("launchers", "moduletypeid", "42")>0) {
				confcell = UI.addCell(getString(R.string.addtoconferencebag).replace("**replace**",DB.getFirstObject("launchers", "moduletypeid", "42").get("title")),new View.OnClickListener() {
					public void onClick(View v) {

						// Removal is a soft delete: deleted=1 marks the row gone locally, and
						// synced=0 flags it for the next sync.
						if(favorite){
							ContentValues cv = new ContentValues();
							cv.put("deleted", "1");
							cv.put("synced", "0");
							DB.update("personal", cv, "type == 'confbag' AND tableid =='"+tco.get("id")+"'");
							
							favorite = false;
							setFavCell();
						} else {
							try {
								// addToConferenceBag is invoked reflectively once the user's e-mail is known
								User.getUserEmail(AttendeeDetail.this, AttendeeDetail.class.getDeclaredMethod("addToConferenceBag"));
								// The flag flips as soon as the e-mail request is made, before
								// addToConferenceBag inserts the row.
								favorite = true;
							} catch (Exception e) { e.printStackTrace(); }
						}

						// A sync is started after either branch, so both adds and removals are
						// sent.
						Internet.synchConferencebag(confhandler);
					}
				}, UI.getColorOverlay(R.drawable.icon_confbag, LO.actionImageOverlayColor));
				confcell.setBackgroundDrawable(UI.getBackground());
				confcell.setLayoutParams(lp);
			}
			
			List<TCObject> meta =  DB.getQueryFromDb("SELECT * FROM metadata WHERE table_value == 'attendees' AND identifier == '"+id.replace("'", "''")+"'");
			for(final TCObject media: meta){
				if(!media.get("value","").equals("")){
					// The first letter of the key is upper-cased for the label, e.g. "twitter"
					// becomes "Twitter".
					final String key = media.get("key").substring(0, 1).toUpperCase() + media.get("key").substring(1);
					int mediaIcon = R.drawable.sesfb;
					// Any key other than "facebook", in any letter case, gets the sestwit icon.
					if(!media.get("key").equalsIgnoreCase("facebook")) mediaIcon = R.drawable.sestwit;
					Cell mediacel = UI.addCell(key,new View.OnClickListener() {public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/" + media.get("key"), "2");
						Actions.openWebview(media.get("value"), key);
					}}, UI.getColorOverlay(mediaIcon, LO.actionImageOverlayColor));
					// Social cells use the border resource rather than UI.getBackground() like the
					// other cells.
					mediacel.setBackgroundResource(R.drawable.border);
					mediacel.setLayoutParams(lp);
				}
			}
			
			UI.AddMetaData("attendees", id);
		}
		
	}
	
	/**
	 * Looked up by name with no parameters through getDeclaredMethod. Renaming it or adding
	 * parameters breaks the conference bag add.
	 */
	public void addToConferenceBag(){
		// The e-mail saved in the "MelvoVio" preferences is used, or "" if none is stored.
		String email = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", "");
		// The row is written with deleted '0' and type 'confbag', which is what onResume queries.
		// synced '0' leaves it for synchConferencebag to send.
		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('"+Utils.generateId()+"', '"+App.id+"', '"+App.curEventId+"', '"+email.replace("'", "''")+"', '"+"attendees"+"', '"+tco.get("id")+"', '', 'confbag', '0', '0')";
		// getQueryFromDb is also used here to execute the INSERT.
		DB.getQueryFromDb(query);
		
		favorite = true;
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/confbag", "5");

		AlertDialog.Builder alertbox = new AlertDialog.Builder(AttendeeDetail.this);
        alertbox.setMessage(getString(R.string.addedtoconferencebag).replace("**replace**",DB.getFirstObject("launchers", "moduletypeid", "42").get("title")));
        // The positive button only dismisses the dialog.
        alertbox.setPositiveButton(R.string.conf_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // The negative button opens the Favorites screen and carries the analytics path along.
        alertbox.setNegativeButton(getString(R.string.showprog).replace("**replace**",DB.getFirstObject("launchers", "moduletypeid", "42").get("title")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(AttendeeDetail.this, Favorites.class);
                if(getIntent() != null && getIntent().hasExtra("analytics")) intent.putExtra("analytics", analytics);
                startActivity(intent);
            }
        });
        alertbox.show();
		
		// Refreshes the label now that favorite is true.
		setFavCell();
	}

	//Analytics
	@Override
	public void onResume(){
		// Logs each time the screen comes to the front, not only on first creation.
		TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/"+id, "2");
		
		// Re-reading on every resume picks up removals made elsewhere, such as in Favorites, while
		// this screen was in the background.
		List<TCObject> favorites = DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND tableid == '"+tco.get("id")+"' AND deleted == '0'");
		if(favorites.size()>0) favorite = true;
		else favorite = false;
		setFavCell();
		
		super.onResume();
	}	
	
	/**
	 * Switches the label between the add and remove texts, both filled with the conference bag
	 * launcher title.
	 */
	private void setFavCell(){
		if(confcell != null){
			String name = DB.getFirstObject("launchers", "moduletypeid", "42").get("title");
			if(!favorite) confcell.setText(getString(R.string.addtoconferencebag).replace("**replace**", name));
			else confcell.setText(getString(R.string.removeconferencebag).replace("**replace**", name));
		}
	}
}
