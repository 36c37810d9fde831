/*
 * Builds a session's detail screen from the local database, keyed by the "id" intent extra. It
 * shows a header, an image pager, the date and time, and then a column of cells: description,
 * speakers, location, website, attachments, rating forms and metadata. Launcher rows for module
 * types 11, 42, 43, 60 and 61 decide which action cells appear. Three flags track membership:
 * favorite for the conference bag in the personal table, infavorites for the favorites toggle, and
 * persprog for the personal programme. onResume re-reads favorite and persprog and relabels their
 * cells. addToConferenceBag and addToConf2 are found by name through reflection, so they must keep
 * their names and take no parameters.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.PdfUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SessionDetail extends TCActivity {
	/**
	 * Session row loaded in onCreate; every handler and helper below reads from it.
	 */
	private TCObject tco;
	/**
	 * Session id from the intent; quotes are doubled wherever it is pasted into SQL text.
	 */
	private String id;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Module 42 cell; stays null when no such launcher exists, which setFavCell checks for.
	 */
	private Cell confcell;
	/**
	 * Module 43 cell; stays null without that launcher, which setPersCell checks for.
	 */
	private Cell persprogcell;
	/**
	 * True while a persprog row exists for this session; set in onResume and flipped by the cell's
	 * handler.
	 */
	private boolean persprog;

	/**
	 * True only while a personal row of type confbag for this session has deleted == '0'.
	 */
	private boolean favorite = false;
	// the R.id.confbag toggle's state: the session is in the favorites table (favorite holds the
	// conference bag's, from the personal table)
	private boolean infavorites = false;
	// the title of the current event's module 11 (favourites), named on the R.id.confbag toggle
	private String favname;

	/**
	 * Strips every "#" from the session's twitter metadata value and opens the mobile Twitter page
	 * for what remains; an absent value falls back to the empty string.
	 */
	public void twitter(View v){
		Actions.openWebview("https://mobile.twitter.com/" + DB.getObject("metadata", "key == 'twitter' AND table_value == 'session' AND identifier", tco.get("id")).get("value","").replace("#", "") );
	}
	/**
	 * Opens the session's facebookurl metadata value in a webview exactly as stored.
	 */
	public void facebook(View v){
		Actions.openWebview( DB.getObject("metadata", "key == 'facebookurl' AND table_value == 'session' AND identifier", tco.get("id")).get("value","") );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an "id" extra the activity is finished and nothing is looked up.
		if(!getIntent().hasExtra("id")) {
			// Android requires super.onCreate even on an activity that finishes at once, or it
			// throws.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		
		id = getIntent().getStringExtra("id");

		// Everything below assumes this lookup found the session.
		tco = DB.getObject("sessions", "id", id);
		
		// analytics is a field inherited from TCActivity; it is inserted into logged paths and
		// passed on to child screens.
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		setContentView(R.layout.sessiondetailrealty);
		super.onCreate(savedInstanceState);
		
		// One loader serves both rating cells further down.
		FastImageLoader fil = new FastImageLoader();

		findViewById(R.id.header).setBackgroundColor(LO.titleBackgroundColor);
		((TextView) findViewById(R.id.name)).setTextColor(LO.titleFontColor);
		((TextView) findViewById(R.id.date)).setTextColor(LO.titleFontColor);
		((TextView) findViewById(R.id.time)).setTextColor(LO.titleFontColor);

		UI.setText(R.id.name, tco.get("name").toUpperCase(), false);
		
		// The session's own imageurl comes first, followed by each image metavalue in query order.
		List<String> images = new ArrayList<String>();

		if(tco.has("imageurl"))
			images.add(tco.get("imageurl"));

		// Doubling quotes keeps the literal intact, for example O'Brien becomes 'O''Brien'.
		List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'session' AND parentId == '"+ id.replace("'", "''") +"'");

		for (TCObject meta : metastrings) {
			images.add(meta.get("value"));
		}

		ViewPager vp = (ViewPager) findViewById(R.id.viewerpager);
		vp.setAdapter(new DetailImageViewpagerAdapter(this, images,
				(LinearLayout) findViewById(R.id.pager)));

		// With no images at all, the pager takes no space.
		if (images.size() == 0)
			vp.setVisibility(View.GONE);

		if (tco.has("date")) {
			Date d;
			try {
				// The stored date is year first, as the lists sort it, for example "2013-05-24". It
				// is shown again in the device's long date format.
				d = new SimpleDateFormat("yyyy-MM-dd")
						.parse(tco.get("date"));
			} catch (ParseException e) {
				// If the date cannot be parsed, today's date is shown rather than leaving the row
				// empty.
				d = new Date();
				e.printStackTrace();
			}
			String t = DateFormat.getLongDateFormat(this)
					.format(d);
			UI.setText(R.id.date, t, false);
		}

		// If either stored timestamp equals that exact string, the whole time row is hidden;
		// otherwise it reads start - end.
		if(tco.get("startdate", "").equals("1970-01-01 01:00:00") || tco.get("enddate", "").equals("1970-01-01 01:00:00")) UI.hide(R.id.timecontainer);
		else{
			UI.setText(R.id.time, tco.get("starttime", "")+" - "+tco.get("endtime", ""), false);
			// When start and end are equal, for example 10:00 and 10:00, only "10:00" is shown.
			if(tco.get("starttime").equals(tco.get("endtime"))) UI.setText(R.id.time, tco.get("starttime", ""), false);
		}


		// Full width and content height; attachment and rating cells are added without these
		// params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (tco.has("description")) {
			Cell c = UI.addCell(tco.get("description", ""));
			c.setLayoutParams(lp);
		}
		final List<TCObject> speakers = DB
				.getQueryFromDb("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"+id.replace("'", "''")+"'");

		// Names are joined with ", " and no trailing comma, so three speakers give "A, B, C".
		if(speakers.size() > 0){
			String speakerlist = "";
			int len = speakers.size();

			for (int i = 0; i < len; i++) {
				speakerlist += speakers.get(i).get("name");
				if(i != len-1) speakerlist+=", ";
			}

			Cell c = UI.addCell(speakerlist, new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					// Several speakers open SpeakerList filtered by this session; exactly one
					// opens SpeakerDetail directly.
					if (speakers.size() > 1) {
						intent = new Intent(
								SessionDetail.this,
								SpeakerList.class);
						intent.putExtra("title",
								getString(R.string.speakers));
						intent.putExtra("viewtype", false);
						intent.putExtra("sessionid", id);
					} else {
						intent = new Intent(
								SessionDetail.this,
								SpeakerDetail.class);
						intent.putExtra("title", "Detail");
						// speakerid comes from the speaker_session side of the join.
						intent.putExtra("id", speakers.get(0)
								.get("speakerid"));
					}
					if (getIntent().hasExtra("analytics"))
						intent.putExtra("analytics", analytics);

					startActivity(intent);
				}
			}, UI.getColorOverlay(R.drawable.icon_speaker_small, LO.actionImageOverlayColor));

			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}
		if (tco.has("location")) {
			Cell c;

			// The location becomes a map link only when xpos is present and non-zero; xpos must be
			// numeric here, or parseFloat throws.
			if(tco.has("xpos") && Float.parseFloat(tco.get("xpos"))!=0)
				c = UI.addCell(tco.get("location", ""), new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SessionDetail.this,
								Map.class);
						intent.putExtra("x", tco.get("xpos"));
						intent.putExtra("y", tco.get("ypos"));
						intent.putExtra("type", "id");
						intent.putExtra("id", tco.get("mapid"));
						intent.putExtra("title", tco.get("location"));
						startActivity(intent);
					}
				}, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));
			else
				c = UI.addCell(tco.get("location", ""), null, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));

			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}
		if (tco.has("url")) {
			Cell c = UI.addCell("Website", new View.OnClickListener() {

				public void onClick(View v) {
					// The click is logged before the page opens.
					TCAnalytics.log(SessionDetail.this, "/App/"+App.id+"/sessions/detail/"+id+"/website","5");

					Actions.openWebview(tco.get("url"));
				}
			}, UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
			c.setLayoutParams(lp);
		}
		// Module 11 for the current event controls the R.id.confbag toggle; without it, the toggle
		// is hidden.
		if (DB.getSize(
				"launchers",
				"eventid = '" + App.curEventId + "' AND moduletypeid ",
				"11") > 0) {

			// The toggle's state comes from the favorites table.
			if (DB.getSize("favorites", "sessionid", tco.get("id")) > 0)
				infavorites = true;
			favname = DB.getFirstObject("launchers", "eventid = '" + App.curEventId + "' AND moduletypeid ", "11").get("title");

			// An empty-text cell whose click runs the same addToConf path as the toggle.
			UI.addCell("", new View.OnClickListener() {
				public void onClick(View v) {
					addToConf(v);
				}
			}, null);

			// The toggle's label depends on infavorites and names the module 11 title.
			TextView fav = (TextView) findViewById(R.id.confbag);

			if (infavorites) {
				fav.setText(getString(R.string.removeconferencebag).replace("**replace**", favname));
			} else {
				fav.setText(getString(R.string.addtoconferencebag).replace("**replace**", favname));
			}
			
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addToConf(v);
				}
			});
		} else {
			UI.hide(R.id.confbag);
		}
		// Module 42 conference bag cell; setFavCell rewrites its label whenever favorite changes.
		if (DB.getSize("launchers", "moduletypeid", "42") > 0) {
			confcell = UI.addCell(getString(R.string.addtoconferencebag).replace(
							"**replace**",
							DB.getFirstObject("launchers", "moduletypeid", "42")
									.get("title")),
					new View.OnClickListener() {
						public void onClick(View v) {
							// Removal is a soft delete: the row is marked deleted='1' and
							// synced='0' and then synced, rather than removed.
							if (favorite) {
								ContentValues cv = new ContentValues();
								cv.put("deleted", "1");
								cv.put("synced", "0");
								DB.update("personal", cv, "type == 'confbag' AND tableid =='" + tco.get("id", "").replace("'", "''") + "'");
								favorite = false;
								Internet.synchConferencebag(confhandler);
							} else {
								try {
									// The method is passed by name, so renaming addToConferenceBag
									// makes getDeclaredMethod throw; that exception is caught and
									// only printed.
									User.getUserEmail(SessionDetail.this, SessionDetail.class.getDeclaredMethod("addToConferenceBag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}

							// On the add path addToConferenceBag also sets favorite and calls
							// setFavCell itself.
							setFavCell();
						}
					},
					UI.getColorOverlay(R.drawable.icon_confbag,
							LO.actionImageOverlayColor));

			confcell.setBackgroundDrawable(UI.getBackground());
			confcell.setLayoutParams(lp);
		}
		if (DB.getSize("launchers", "moduletypeid", "43") > 0) {
			persprogcell = UI.addCell(
					getString(R.string.addtopersprog).replace(
							"**replace**",
							DB.getFirstObject("launchers", "moduletypeid", "43")
									.get("title")),
					new View.OnClickListener() {
						public void onClick(View v) {
							// Removal deletes the row and cancels the reminder, using the same
							// intent, id and time that the add branch below builds.
							if (persprog) {
								DB.remove("persprog", "sessionid", tco.get("id",""));
								persprog = false;

								Intent intent = new Intent(SessionDetail.this,
										NotificationToSessionDetail.class);
								intent.putExtra("title",
										getString(R.string.detail));
								intent.putExtra("id", id);

								// startdate is expected as "yyyy-MM-dd HH:mm:ss"; if parsing fails
								// the current time is used instead.
								String datum = tco.get("startdate");
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd' 'HH:mm:ss");

								Date startdate = new Date();
								try {
									startdate = formatter.parse(datum);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								Calendar c = Calendar.getInstance();
								c.setTime(startdate);
								// A 10:30 start gives a reminder time of 10:15.
								c.add(Calendar.MINUTE, -15);
								com.melvovio.app.utils.Notifications.cancelNotification(
												intent,
												id,
												tco.get("name"),
												"Starts in 15 minutes.",
												R.drawable.icon,
												c.getTimeInMillis());

							} else {
								// Adding writes the row, logs the action and shows a dialog; its
								// negative button opens PersonalProgramma.
								DB.write("persprog", "sessionid", tco.get("id",""));
								TCAnalytics.log(SessionDetail.this, "/App/"+App.id+analytics+"/sessions/detail/" + id + "/personalProgramma", "5");
								persprog = true;

								AlertDialog.Builder alertbox = new AlertDialog.Builder(
										SessionDetail.this);
								alertbox.setMessage(getString(
										R.string.addedtopersprogsess).replace(
										"**replace**",
										DB.getFirstObject("launchers",
												"moduletypeid", "43").get(
												"title")));
								alertbox.setPositiveButton(R.string.conf_pos,
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										});
								alertbox.setNegativeButton(getString(R.string.showprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "43").get("title")), 
										new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent(
						                                    SessionDetail.this, PersonalProgramma.class);
										if(SessionDetail.this.getIntent() != null) {
											if(SessionDetail.this.getIntent().hasExtra("analytics")) {
												intent.putExtra("analytics", analytics);
											}
										}

										startActivity(intent);
									}
								});
								alertbox.show();

								Intent intent = new Intent(SessionDetail.this,
										NotificationToSessionDetail.class);
								intent.putExtra("title",
										getString(R.string.detail));
								intent.putExtra("id", id);

								String datum = tco.get("startdate");
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd' 'HH:mm:ss");

								Date startdate = new Date();
								try {
									startdate = formatter.parse(datum);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								Calendar c = Calendar.getInstance();
								c.setTime(startdate);
								c.add(Calendar.MINUTE, -15);
								// A reminder is only scheduled if its time is still ahead; a
								// session starting in ten minutes gets none.
								if(c.getTimeInMillis() > System.currentTimeMillis()) {
									com.melvovio.app.utils.Notifications.createNotification(
											SessionDetail.this,
											intent,
											id,
											tco.get("name"),
											"Starts in 15 minutes.",
											R.drawable.icon,
											c.getTimeInMillis());
								}
								
							}
							// Relabels the cell from the persprog value just set.
							setPersCell();
						}
					},
					UI.getColorOverlay(R.drawable.icon_persprog,
							LO.actionImageOverlayColor));

			persprogcell.setBackgroundDrawable(UI.getBackground());
			persprogcell.setLayoutParams(lp);
		}

		// Attachments are confbag rows whose itemtable is 'session' and whose tableid is this
		// session's id.
		List<TCObject> confbag = DB.getListFromDb("confbag", "itemtable = 'session' AND tableid", id);

		for (final TCObject document : confbag) {

			String name = document.get("documentlink", "");

			// Takes the file name without folder or extension: "docs/Floor_plan-v2.pdf" becomes
			// "Floor plan v2".
			name = name.substring(name.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf(".");
			if (dot >= 0)
				name = name.substring(0, dot);

			name = name.replace("_", " ").replace("-", " ");

			Cell c = UI.addCell(name, new View.OnClickListener() {

				public void onClick(View v) {
					// The check is a case-sensitive suffix test, so ".PDF" links go to the webview
					// instead.
					if (document.get("documentlink", "").endsWith("pdf")) {
						final PdfUtil p = new PdfUtil(SessionDetail.this, null);
						p.showPdf(document.get("documentlink", ""));
					} else {
						Actions.openWebview(document
								.get("documentlink"));
					}
				}
			}, UI.getColorOverlay(R.drawable.icon_attachment,
					LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
		}

		// The rating cell is added from the loader callback, so it can appear after cells that
		// were added later.
		if(DB.getSize("launchers", "eventid == '"+App.curEventId+"' AND moduletypeid", "60") > 0) {
			final TCObject rating = DB.getFirstObject("launchers", "eventid == '"+App.curEventId+"' AND moduletypeid", "60");
			fil.getBitmap(rating.get("icon"), new FastImageLoader.LoadBitmapListener() {
				public void bitmapLoaded(Bitmap bitmap) {
					Cell c = UI.addCell(rating.get("title", ""), new View.OnClickListener() {
						public void onClick(View v) {
							String url = rating.get("mobileurl", "");
							// mobileurl must already carry a query string, since parameters are
							// appended starting with "&".
							Actions.openForm(url + "&rateobject=session&rateobjectid=" + id);

						}
					}, UI.getColorOverlay(new BitmapDrawable(bitmap), LO.actionImageOverlayColor));
					c.setBackgroundDrawable(UI.getBackground());
				}
			});
		}
		if(DB.getSize("launchers", "eventid == '"+App.curEventId+"' AND moduletypeid", "61") > 0) {

			final TCObject rating = DB.getFirstObject("launchers", "eventid == '"+App.curEventId+"' AND moduletypeid", "61");
			fil.getBitmap(rating.get("icon"), new FastImageLoader.LoadBitmapListener() {
				public void bitmapLoaded(Bitmap bitmap) {
					Cell c = UI.addCell(rating.get("title", ""), new View.OnClickListener() {
						public void onClick(View v) {
							String url = rating.get("mobileurl", "");
							// The same form mechanism, here pointed at this session's speakers.
							Actions.openForm(url + "&datasource=speaker&datasourceparent=session&datasourceparentid=" + id);
						}
					}, UI.getColorOverlay(new BitmapDrawable(bitmap), LO.actionImageOverlayColor));
					c.setBackgroundDrawable(UI.getBackground());
				}
			});
		}

		// Metadata cells for this session are added last.
		UI.AddMetaData("session",id);
	}

	

	/**
	 * Called by reflection from the module 42 cell. It sets favorite first so the label flips,
	 * inserts a personal row with a generated id and the stored e-mail, syncs it, and offers to
	 * open Favorites.
	 */
	public void addToConferenceBag() {
		favorite = true;
		setFavCell();
		SharedPreferences settings = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
	    String mail = settings.getString("email", "");
		// table_value 'sessions' and type 'confbag' match the tableid filter that onResume and the
		// remove path use.
		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('" + Utils.generateId() +"', '" + App.id + "', '" + App.curEventId + "', '" + mail.replace("'", "''") + "', 'sessions', '" + tco.get("id", "").replace("'", "''") + "', '', 'confbag', '0', '0')";
		DB.getQueryFromDb(query);
		// sent once the row is there (the e-mail dialog may have come first)
		Internet.synchConferencebag(confhandler);

		TCAnalytics.log(SessionDetail.this, "/App/"+App.id+analytics+"/sessions/detail/" + tco.get("id") + "/confbag","5");
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				SessionDetail.this);
		alertbox.setMessage(getString(
				R.string.addedtoconferencebag).replace(
						"**replace**",
				DB.getFirstObject("launchers",
						"moduletypeid", "42").get(
						"title")));
		alertbox.setPositiveButton(R.string.conf_pos,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		alertbox.setNegativeButton(getString(R.string.showprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "42").get("title")), 
				new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int whichButton) {
				startActivity(new Intent(SessionDetail.this, Favorites.class));
			}
		});
		alertbox.show();
	}

	@Override
	public void onResume() {
		// This local id shadows the field but reads the same extra.
		String id = getIntent().getStringExtra("id");
		TCAnalytics.log(SessionDetail.this, "/App/"+App.id+analytics+"/sessions/detail/"+id,"2");
		// Soft-deleted rows (deleted == '1') count as absent, so a removed item shows the add
		// label again.
		if (DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND tableid == '"+tco.get("id", "").replace("'", "''")+"' AND deleted == '0'").size() > 0)
			this.favorite = true;
		else
			this.favorite = false;
		setFavCell();
		
		if(DB.getSize("persprog", "sessionid", tco.get("id","")) > 0)
			this.persprog = true;
		else
			this.persprog = false;
		setPersCell();


		// The flags and labels are refreshed before the superclass resumes.
		super.onResume();
	}

	/**
	 * Writes a favorites row, shows a dialog, hides the clicked view and schedules a reminder 15
	 * minutes before the start that reopens this screen.
	 */
	public void addToFav(View v) {
		Log.d("MelvoVio", "addToFav");

		DB.write("favorites", "sessionid", tco.get("id"));

		/*die popUp der vraagt voegtoe aan favorieten*/
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				SessionDetail.this);
		alertbox.setMessage(getString(R.string.favo_added))
				.setTitle(getString(R.string.favo_title))
				.setPositiveButton(R.string.favo_pos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton(R.string.favo_neg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(getApplicationContext(),
								Favorites.class);
						if (getIntent().hasExtra("analytics"))
							intent.putExtra("analytics", analytics);
						startActivity(intent);
					}
				}).show();

		v.setVisibility(View.GONE);

		// For example, one favorites row plus one confbag row gives 2, which hides R.id.textView1.
		int countfav = DB.getSize("favorites", "sessionid",
				tco.get("id"));

		int countbag = DB.getSize("confbag", "sessionid",
				tco.get("id"));

		if (countfav + countbag > 1)
			UI.hide(R.id.textView1);


		// The reminder's intent reopens this screen for the same session id.
		Intent intent = new Intent(this, SessionDetail.class);
		intent.putExtra("title", getString(R.string.detail));
		intent.putExtra("id",id);

		String datum = tco.get("startdate");
		SimpleDateFormat formatter = new SimpleDateFormat(
		"yyyy-MM-dd' 'HH:mm:ss");

		Date startdate = new Date();
		try {
			startdate = formatter.parse(datum);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(startdate);
		// The reminder fires 15 minutes before the start.
		c.add(Calendar.MINUTE, -15);

		// The session id is the notification id, or "0" if the row has none.
		com.melvovio.app.utils.Notifications.createNotification(
				intent,
				tco.get("id","0"),
				tco.get("name"),
				"Starts in 15 minutes.",
				R.drawable.session,
				c.getTimeInMillis());


	}

	/**
	 * Nothing happens offline except the toast; online, the user's e-mail is obtained before
	 * addToConf2 runs by reflection.
	 */
	public void addToConf(View v) {
		if(Check.isConnectedToInternet()) {
			try {
				User.getUserEmail(this, this.getClass().getDeclaredMethod("addToConf2"));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(App.act, getString(R.string.confbagnointernet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Toggles the favorites state behind R.id.confbag. Both branches post the session and e-mail
	 * to pushFavourite on a background thread. Removal also deletes the local row; adding writes
	 * it, logs, shows a dialog and relabels the toggle.
	 */
	public void addToConf2(){
		final TextView fav = (TextView) findViewById(R.id.confbag);

		if (infavorites) {
			DB.remove("favorites", "sessionid", tco.get("id",""));

			infavorites = false;

			// Android forbids network calls on the main thread, so the request runs on its own
			// thread.
			new Thread(new Runnable() {
				public void run() {
					List<NameValuePair> postparams = new ArrayList<NameValuePair>();
					SharedPreferences settings = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
					// request key: md5 of a shared prefix plus the session id
					postparams
							.add(new BasicNameValuePair("key", Converter.md5("KEY_PREFIX_PLACEHOLDER"
									+ tco.get("id",""))));
					postparams
							.add(new BasicNameValuePair("email", settings.getString("email", "")));
					postparams.add(new BasicNameValuePair("sessionid", tco.get("id","")));
					postparams.add(new BasicNameValuePair("eventid", App.curEventId));

					// The endpoint is the basecallurl string resource followed by "pushFavourite";
					// the response is not read.
					Internet.request(App.act.getString(R.string.basecallurl) + "pushFavourite",
							postparams);
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					List<NameValuePair> postparams = new ArrayList<NameValuePair>();
					SharedPreferences settings = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
					postparams.add(new BasicNameValuePair("key", Converter
							.md5("KEY_PREFIX_PLACEHOLDER" + App.curEventId)));
					postparams.add(new BasicNameValuePair("email", settings.getString("email", "")));
					postparams.add(new BasicNameValuePair("sessionid", tco.get("id","")));
					postparams.add(new BasicNameValuePair("eventid", App.curEventId));

					Internet.request(App.act.getString(R.string.basecallurl) + "pushFavourite",
							postparams);

				}

			}).start();

			// The local row is written without waiting for the request started above.
			DB.write("favorites", "sessionid", tco.get("id"));

			TCAnalytics.log(SessionDetail.this, "/App/"+App.id+ "/sessions/detail/" + id + "/confbag","5");
			// The dialog is built on App.act rather than on this activity.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					App.act);
			alertbox.setTitle(App.act.getString(R.string.favo_title));
			alertbox.setMessage(App.act
					.getString(R.string.addedtoconferencebag).replace("**replace**", favname));
			alertbox.setPositiveButton(App.act
					.getString(R.string.favo_pos),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			// without a module 43 the button takes the favourites' title
			alertbox.setNegativeButton(App.act.getString(R.string.showprog).replace("**replace**", DB.getFirstObject("launchers", "moduletypeid", "43").get("title", favname)), 
					new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int whichButton) {
					Intent i = new Intent(App.act, Favorites.class);
					i.putExtra("title","Conference bag");
					App.act.startActivity(i);
				}
			});
			alertbox.show();
			// infavorites is set so the next tap takes the removal branch.
			infavorites = true;
			// Any exception while setting the label is swallowed.
			try{
				fav.setText(getString(R.string.removeconferencebag).replace("**replace**", favname));
			} catch(Exception e){

			}
		}
	}

	/**
	 * Does nothing without a module 43 cell; otherwise the module title is looked up on each call
	 * and the add or remove wording is chosen from persprog.
	 */
	private void setPersCell() {
		if(persprogcell != null) {
			String name = DB.getFirstObject("launchers", "moduletypeid", "43").get("title");
			if(persprog)
				persprogcell.setText(getString(R.string.removepersprog).replace("**replace**", name));
			else
				persprogcell.setText(getString(R.string.addtopersprog).replace("**replace**", name));
		}
	}

	/**
	 * Does nothing without a module 42 cell; the wording is chosen from favorite, using the module
	 * title.
	 */
	private void setFavCell() {
		if(confcell != null) {
			String name = DB.getFirstObject("launchers", "moduletypeid", "42").get("title");
			if(!favorite)
				confcell.setText(getString(R.string.addtoconferencebag).replace("**replace**", name));
			else
				confcell.setText(getString(R.string.removeconferencebag).replace("**replace**", name));
		}
	}
	
	/**
	 * Opens ExhibitorDetail with "name" set to the value of the metadata row that DB.getObject
	 * returns for this session's identifier, with no key filter.
	 */
	public void info(View v) {
		Intent intent = new Intent(SessionDetail.this, ExhibitorDetail.class);
		
		Bundle b = new Bundle();
		b.putString("name", DB.getObject("metadata", "identifier", tco.get("id")).get("value"));
		intent.putExtras(b);
		
		startActivity(intent);
	}
}
