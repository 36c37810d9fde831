/*
 * An Android activity that shows one exhibitor record from the local database: name, booth,
 * description, an image pager and a column of action cells, each added only when the record or a
 * configured launcher supports it. Toggle cells for the conference bag and the personal programme
 * keep their state in the favorite and persprog flags. onResume reloads those flags from the
 * database and relabels the cells, so changes made on other screens show up on return. When the
 * record has an address, a background GetLatLon task geocodes it, and showPlaces passes the
 * coordinates to a chosen places launcher. A notes panel slides up from the bottom of the screen
 * and saves a note against the exhibitor.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorDetail extends TCActivity {

	/**
	 * The exhibitor row shown on this screen, set in onCreate from the "id" or "name" extra; every
	 * later method reads it without a null check.
	 */
	private TCObject tco;
	/**
	 * Null unless a launcher with moduletypeid 42 exists, which setFavCell relies on to skip
	 * relabelling.
	 */
	private Cell confcell;
	private boolean favorite = false;
	private boolean persprog = false;
	/**
	 * Null unless a launcher with moduletypeid 43 exists; setPersCell checks for this.
	 */
	private Cell persprogcell;
	/**
	 * Written by GetLatLon on its background thread and read by showPlaces; both stay 0.0 until
	 * geocoding succeeds.
	 */
	double lat, lon;
	String id, placelauncherid;
	/**
	 * Null when the exhibitor has no address, so onMenuItemSelected checks it before reading its
	 * status.
	 */
	GetLatLon getLatLon;
	ProgressDialog dialog;
	/**
	 * locationerror is set when geocoding throws; showplaces is set only after the user picks a
	 * places menu item, so showPlaces does nothing when GetLatLon finishes before any choice.
	 */
	boolean locationerror, showplaces;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout must be in place before the findViewById and UI helper calls below look views
		// up by id.
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);

		// One shared LayoutParams object (full width, wrap height) is applied to every action cell
		// added below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));

		UI.hide(R.id.date);
		UI.hide(R.id.time);
		UI.hide(R.id.sepInfo);

		TextView save = (TextView) findViewById(R.id.savebtn);
		save.setBackgroundColor(LO.seperatorBackgroundColor);
		save.setTextColor(LO.separatorTextColor);
		// the title's search button slides the note panel in (search)
		UI.show(R.id.searchbtn);
		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_notes, LO.navigationColor));
		
		
		findViewById(R.id.LinearLayout2).setBackgroundColor(LO.titleBackgroundColor);
		((TextView)findViewById(R.id.name)).setTextColor(LO.titleFontColor);
		((TextView)findViewById(R.id.location)).setTextColor(LO.titleFontColor);
		((TextView)findViewById(R.id.country)).setTextColor(LO.titleFontColor);

		// The intent must carry "id" or "name" matching an exhibitor, or tco stays null and the
		// name lookup below fails.
		Bundle b = getIntent().getExtras();
		if (b.containsKey("id")) {
			id = b.getString("id");
			tco = DB.getObject("exhibitors", "id", id);
		}
		// Name matching ignores case and apostrophes, so "O'Neil Ltd" matches "oneil ltd"; it runs
		// after the id lookup and overrides it, and with several matches the last one in the list
		// wins.
		if (b.containsKey("name")) {
			String name = b.getString("name").toLowerCase().replace("'", "");
			List<TCObject> exhibitors = DB.getListFromDb("exhibitors");
			for (TCObject o : exhibitors) {
				if (o.get("name").toLowerCase().replace("'", "").equals(name)) {
					tco = o;
				}
			}
		}

		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle(getString(R.string.detail));

		((TextView) findViewById(R.id.name)).setText(Html.fromHtml(tco.get("name", "")).toString());

		if (tco.has("booth"))
			UI.setText(R.id.location,
					getString(R.string.location) + tco.get("booth", "null"),
					false);
		else
			UI.setText(R.id.location, "", false);

		String text = Converter.unicodeToString(Html.fromHtml(
				tco.get("description", "")).toString());
		// A description of two characters or fewer counts as empty and hides the info section and
		// its separator.
		if (text.length() > 2) {
			UI.setText(R.id.info, text);
			UI.show(R.id.sepInfoLine);
		}else{
			findViewById(R.id.sepInfo).setVisibility(View.GONE);
			findViewById(R.id.info).setVisibility(View.GONE);
		}	

		List<TCObject> groupItems = DB.getListFromDb("groupitems", "itemid",
				tco.get("id"));

		UI.getColorOverlay(R.drawable.l_def_exhibitors,
				LO.placeholderOverlayColor);
		
		// The large image comes first, followed by every image metavalue stored for this
		// exhibitor; with none at all the pager is hidden.
		List<String> images = new ArrayList<String>();
		
		if(tco.has("image_large"))
			images.add(tco.get("image_large"));
		
		List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'exhibitor' AND parentId == '" + escapeSql(tco.get("id")) + "'");
		
		for(TCObject meta : metastrings) {
			images.add(meta.get("value"));
		}
		
		ViewPager vp = (ViewPager)findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images, (LinearLayout)findViewById(R.id.pager)));
		
		if(images.size() == 0)
			vp.setVisibility(View.GONE);
		
		// The floor plan cell appears only when x1 exists and is not "0"; the Map screen gets the
		// x1/y1 position and the mapid, with type "id" marking that value as a map id.
		if (tco.has("x1") && !tco.get("x1").equalsIgnoreCase("0")) {
			Cell c = UI.addCell(getString(R.string.showfloorplan) + " "
					+ DB.getFirstObject("launchers", "moduletypeid", "5").get("title"),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(App.act, Map.class);
							
							if(getIntent().hasExtra("analytics"))
								i.putExtra("analytics", analytics);
							
							i.putExtra("x", tco.get("x1"));
							i.putExtra("y", tco.get("y1"));
							i.putExtra("title", tco.get("name"));
							i.putExtra("id", tco.get("mapid"));
							i.putExtra("type", "id");
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_map_white, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (tco.has("web")) {
			Cell c = UI.addCell(getString(R.string.showwebsite),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// The analytics path splices the inherited analytics prefix (copied
							// from the intent above) between the app id and the exhibitor path.
							TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/website", "5");
							
							Intent i = new Intent(App.act, Webview.class);
							i.putExtra("url", tco.get("web"));
							startActivity(i);
							
						}
					}, UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (tco.has("tel")) {
			Cell c = UI.addCell(tco.get("tel"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/call", "5");
					
					Actions.doCall(tco.get("tel"));
				}
				
			}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (tco.has("email")) {
			Cell c = UI.addCell(Html.fromHtml(tco.get("email", ""))
					.toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/email", "5");
					
					Actions.doMail(tco.get("email"));
				}
			}, UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (tco.has("address")) {
			// Geocoding starts at creation so that coordinates are usually ready before the user
			// picks a places entry from the address menu.
			getLatLon = new GetLatLon();
			getLatLon.execute();

			Cell c = UI.addCell(Html.fromHtml(tco.get("address", ""))
					.toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With at least one places launcher (moduletypeid 54), a tap opens the context
					// menu built in onCreateContextMenu; the view is registered only for this
					// call, so the cell gets no lasting long-press menu.
					if (DB.getSize("launchers", "moduletypeid", "54") > 0) {
						registerForContextMenu(v);
						openContextMenu(v);
						unregisterForContextMenu(v);
					} else {
						
						TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/travelinfo", "2");
						
						Actions.doNavigate(tco.get("address"));
					}
				}
			}, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (groupItems.size() > 0) {
			Cell c = UI.addCell(getString(R.string.exhiartists),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(App.act, GroupListNEW.class);
							i.putExtra("title",
									getString(R.string.categorieen));
							i.putExtra("groupitemsid", tco.get("id"));
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_categories, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		// Fields the record lacks are passed to the contact as empty strings.
		if (tco.has("tel") || tco.has("email") || tco.has("address")) {
			Cell c = UI.addCell(getString(R.string.add_to_contacts),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/addtocontacts", "5");
							
							Actions.addToContacts(tco.get("name", ""),
									tco.get("tel", ""), tco.get("email", ""),
									tco.get("address", ""));
						}
					}, UI.getColorOverlay(R.drawable.icon_contacts, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}

		if (DB.getSize("launchers", "moduletypeid", "42") > 0) {
			// The label's "**replace**" placeholder is filled with the title of the first
			// moduletypeid 42 launcher, as in setFavCell.
			confcell = UI.addCell(getString(R.string.addtoconferencebag).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "42").get("title")),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removal does not delete the row: it marks it deleted and unsynced,
							// and onResume's query counts only rows with deleted == '0'.
							if (favorite) {
								ContentValues cv = new ContentValues();
								cv.put("deleted", "1");
								cv.put("synced", "0");
								DB.update("personal", cv, "type == 'confbag' AND tableid =='"
												+ escapeSql(tco.get("id")) + "'");
								favorite = false;
								setFavCell();
							} else {
								// addToConferenceBag is invoked by name once the user's e-mail is known
								try {
									// addToConferenceBag is found by its exact name with no
									// parameters; renaming it or adding parameters makes
									// getDeclaredMethod throw, and the exception is only printed.
									User.getUserEmail(ExhibitorDetail.this, ExhibitorDetail.class
											.getDeclaredMethod("addToConferenceBag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Sync is requested on every tap, whichever branch ran.
							Internet.synchConferencebag(confhandler);
							
						}
					}, UI.getColorOverlay(R.drawable.icon_confbag, LO.actionImageOverlayColor));
			confcell.setBackgroundDrawable(UI.getBackground());
			confcell.setLayoutParams(lp);
		}

		if (DB.getSize("launchers", "moduletypeid", "43") > 0) {
			persprogcell = UI.addCell(getString(R.string.addtopersprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "43").get("title")),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Adding writes a persprog row keyed by exhibitorid and shows a dialog
							// whose negative button opens the personal programme; OK only closes
							// it.
							if (persprog) {
								DB.remove("persprog", "exhibitorid",
										tco.get("id", ""));
								persprog = false;
							} else {
								DB.write("persprog", "exhibitorid",
										tco.get("id", ""));
								
								TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/personalProgramma", "5");
								
								persprog = true;
								AlertDialog.Builder alertbox = new AlertDialog.Builder(ExhibitorDetail.this);
								alertbox.setMessage(getString(R.string.addedtopersprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "43").get("title")));
								alertbox.setPositiveButton(R.string.conf_pos,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
	
											}
										});
								alertbox.setNegativeButton(
										getString(R.string.showprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "43").get("title")),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(getApplicationContext(), PersonalProgramma.class);
												
												if(getIntent() != null && getIntent().hasExtra("analytics"))
													intent.putExtra("analytics", analytics);
												
												ExhibitorDetail.this.startActivity(intent);
											}
										});
	
								alertbox.show();
							}
							// Relabels the cell after either branch so it matches the new persprog
							// value.
							setPersCell();
						}
					}, UI.getColorOverlay(R.drawable.icon_persprog, LO.actionImageOverlayColor));
			persprogcell.setBackgroundDrawable(UI.getBackground());
			persprogcell.setLayoutParams(lp);
		}
		
		UI.AddMetaData("exhibitor", tco.get("id"));
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each places launcher becomes a menu item whose item id is the launcher id parsed as an
		// integer, so those ids must be numeric; "Maps" takes item id 0.
		List<TCObject> places = DB.getListFromDb("launchers", "moduletypeid", "54");
		for (TCObject place : places)
			menu.add(0, Integer.valueOf(place.get("id")), 0, getString(R.string.showin) + " " + place.get("title"));
		menu.add(0, 0, 0, "Maps");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// Item 0 navigates with maps; any other item id is a places launcher id
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Actions.doNavigate(tco.get("address"));
			break;
		// The chosen launcher id is kept in placelauncherid; if geocoding is still running, the
		// progress dialog is shown and GetLatLon.onPostExecute calls showPlaces when it finishes.
		default:
			showplaces = true;
			placelauncherid = "" + item.getItemId();
			if (getLatLon != null
					&& getLatLon.getStatus() == AsyncTask.Status.RUNNING) {
				dialog.show();
			} else
				showPlaces();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Launches the places launcher picked in the menu with the geocoded lat/lon, the exhibitor
	 * name and an id of the form "exhibitor:<id>"; it shows a toast instead if geocoding failed.
	 */
	public void showPlaces() {
		if (locationerror && showplaces) {
			Toast.makeText(
					this,
					"Service to retrieve location is not available, please try again later...",
					Toast.LENGTH_SHORT).show();
		} else if (showplaces) {
			TCObject launcher = DB.getFirstObject("launchers", "id",
					placelauncherid);
			Intent intent = LauncherUtil.getIntent(launcher);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("title", tco.get("name"));
			intent.putExtra("id", "exhibitor:" + tco.get("id"));
			startActivity(intent);
		}
	}

	/**
	 * Runs once the user's e-mail is known: it inserts a conference bag row for this exhibitor
	 * marked not deleted and unsynced, sets favorite, and shows a dialog whose negative button
	 * opens Favorites.
	 */
	public void addToConferenceBag() {
		String email = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", "");

		// Quotes in the e-mail and the exhibitor id are doubled so they stay inside the SQL string
		// literals.
		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('"
				+ Utils.generateId() + "', '" + App.id + "', '" + App.curEventId + "', '" + email.replace("'", "''") + "', 'exhibitors', '"
				+ escapeSql(tco.get("id")) + "', '', 'confbag', '0', '0')";

		DB.getQueryFromDb(query);
		
		favorite = true;
		
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id") + "/confbag", "5");
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(
				getString(R.string.addedtoconferencebag).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "42").get("title")));
		alertbox.setPositiveButton(R.string.conf_pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.setNegativeButton(getString(R.string.showprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "42").get("title")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(ExhibitorDetail.this, Favorites.class);
						
						if(getIntent() != null && getIntent().hasExtra("analytics"))
							intent.putExtra("analytics", analytics);
						
						ExhibitorDetail.this.startActivity(intent);
					}
				});
		alertbox.show();
		setFavCell();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A page view is logged on every resume, not only on first display.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/detail/" + tco.get("id"), "2");
		
		// Both flags are rebuilt from the database on each resume, so a removal done in Favorites
		// or the personal programme shows up here.
		List<TCObject> favorites = DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND tableid == '"
				+ escapeSql(tco.get("id")) + "' AND deleted == '0'");
		if (favorites.size() > 0) {
			favorite = true;
		} else {
			favorite = false;
		}
		setFavCell();

		if (DB.getSize("persprog", "exhibitorid", tco.get("id", "")) > 0) {
			persprog = true;
		} else {
			persprog = false;
		}
		setPersCell();
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, e.g. a'b becomes a''b; null is
	 * returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets the personal programme label to remove or add, depending on persprog, filling in the
	 * launcher title.
	 */
	private void setPersCell() {
		if (persprogcell != null) {
			
			String name = DB.getFirstObject("launchers", "moduletypeid", "43").get("title");
			if (persprog) {
				persprogcell.setText(getString(R.string.removepersprog).replace("**replace**", name));
			} else {
				persprogcell.setText(getString(R.string.addtopersprog).replace("**replace**", name));
			}
		}
	}

	/**
	 * Sets the conference bag label to add or remove, depending on favorite, filling in the
	 * moduletypeid 42 launcher title.
	 */
	private void setFavCell() {
		if (confcell != null){
			String name = DB.getFirstObject("launchers", "moduletypeid", "42").get("title");
			if (!favorite) {
				confcell.setText(getString(R.string.addtoconferencebag).replace("**replace**", name));
			} else {
				confcell.setText(getString(R.string.removeconferencebag).replace("**replace**", name));
			}
		}
	}

	/**
	 * Geocodes the exhibitor address off the UI thread into lat/lon; onPostExecute runs on the UI
	 * thread, closes the progress dialog and calls showPlaces.
	 */
	private class GetLatLon extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Geocoder coder = new Geocoder(ExhibitorDetail.this);
			List<Address> address;
			try {
				// Asks for up to five matches and uses only the first; an empty result makes
				// get(0) throw, which is caught and sets locationerror, while a null result
				// returns without changing any field.
				address = coder.getFromLocationName(tco.get("address"), 5);
				if (address == null)
					return null;

				Address location = address.get(0);
				lat = location.getLatitude();
				lon = location.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
				locationerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			showPlaces();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Set while a slide animation is running, so search ignores taps until the panel has finished
	 * moving.
	 */
	boolean notesAnimating;
	/**
	 * Bound to the title's notes button: it slides the note panel up from one screen height below
	 * to its place, or back down, over 500 ms; with a 1920 px display the panel starts 1920 px
	 * lower.
	 */
	public void search(View v)
	{
		if (!notesAnimating) {
			final View note = findViewById(R.id.note);
			Display display = getWindowManager().getDefaultDisplay(); 
			int h = display.getHeight();
			if (note.getVisibility() == View.GONE) {
				TranslateAnimation in = new TranslateAnimation(0, 0, h, 0);
				in.setDuration(500);
				in.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						notesAnimating = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						notesAnimating = false;
					}
				});
				note.setVisibility(View.VISIBLE);
				note.startAnimation(in);
			} else {
				TranslateAnimation out = new TranslateAnimation(0, 0, 0, h);
				out.setDuration(500);
				out.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						notesAnimating = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The panel is hidden only after the slide ends, and the keyboard opened
						// for the message is then closed.
						note.setVisibility(View.GONE);
						notesAnimating = false;
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
					}
				});
				note.startAnimation(out);
			}
		}
	}
	
	/**
	 * Saves a non-empty message as a note for this exhibitor and slides the panel away; an empty
	 * message leaves the panel open and saves nothing.
	 */
	public void save(View v) {
		EditText eTmessage = (EditText)findViewById(R.id.message);
		String message = eTmessage.getText().toString();
		if(message.length() > 0) {
			final View note = findViewById(R.id.note);
			Display display = getWindowManager().getDefaultDisplay(); 
			int h = display.getHeight();
			TranslateAnimation out = new TranslateAnimation(0, 0, 0, h);
			out.setDuration(500);
			out.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					notesAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					note.setVisibility(View.GONE);
					notesAnimating = false;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
				}
			});
			note.startAnimation(out);
			// The note is stored under the "exhibitors" table with the exhibitor's id and name,
			// while the slide-out animation is still running.
			Notes.addNote("exhibitors", tco.get("id"), tco.get("name"), message);
			Toast.makeText(this, "Your note has been saved.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Back closes an open notes panel with the same slide-out as search, and leaves the screen
	 * only when the panel is hidden.
	 */
	@Override
	public void onBackPressed() {
    	final View note = findViewById(R.id.note);
    	if (note.getVisibility() == View.VISIBLE) {
    		Display display = getWindowManager().getDefaultDisplay(); 
    		int h = display.getHeight();
	    	TranslateAnimation out = new TranslateAnimation(0, 0, 0, h);
			out.setDuration(500);
			out.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					notesAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					note.setVisibility(View.GONE);
					notesAnimating = false;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
				}
			});
			note.startAnimation(out);
    	} else {
    		super.onBackPressed();
    	}
	}

}
