/*
 * Turns configuration rows into Android Intents that open the app's screens. getLauncher picks the
 * start screen from App.typeid and the "app" row, and sets App.curVenueId or App.curEventId on the
 * way. getIntent(tco) maps a launcher's moduletypeid and displaytype to an activity class with its
 * extras. getIntent(tco, type, typeid) wraps that mapping and adds the shared extras: title, tag,
 * url with optional device id, parent group and the caller's id. It also falls back to a Webview
 * for unmapped launchers that carry a mobileurl. Many screen classes read App.curEventId, so
 * getLauncher or other code must set it before categories launchers are resolved.
 */
package com.melvovio.app.utils;

import android.content.Intent;

import com.melvovio.app.TCEventList;
import com.melvovio.app.TCLauncher;
import com.melvovio.app.TCLauncherList;
import com.melvovio.app.TCLauncherRestoTabs;
import com.melvovio.app.modules.ArtistList;
import com.melvovio.app.modules.AttendeeList;
import com.melvovio.app.modules.BasketList;
import com.melvovio.app.modules.Coupons;
import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.EventTagsList;
import com.melvovio.app.modules.ExhiCats;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.FestivalFavorites;
import com.melvovio.app.modules.FestivalSession;
import com.melvovio.app.modules.FindFriends;
import com.melvovio.app.modules.FindMyTent;
import com.melvovio.app.modules.FlashLight;
import com.melvovio.app.modules.Form;
import com.melvovio.app.modules.GroupList;
import com.melvovio.app.modules.GroupListNEW;
import com.melvovio.app.modules.InfoApp;
import com.melvovio.app.modules.InfoEvent;
import com.melvovio.app.modules.InfoMap;
import com.melvovio.app.modules.InfoVenue;
import com.melvovio.app.modules.Map;
import com.melvovio.app.modules.PersonalProgram;
import com.melvovio.app.modules.PersonalProgramma;
import com.melvovio.app.modules.PhotoSharer;
import com.melvovio.app.modules.Places;
import com.melvovio.app.modules.QR;
import com.melvovio.app.modules.SessionListAll;
import com.melvovio.app.modules.SessionsPerLocation;
import com.melvovio.app.modules.SessionsPerSeparator;
import com.melvovio.app.modules.SessionsPerSessionGroup;
import com.melvovio.app.modules.Sponsors;
import com.melvovio.app.modules.TimeLine;
import com.melvovio.app.modules.VenueAppTabs;
import com.melvovio.app.modules.VenueList;
import com.melvovio.app.modules.VenuesEventsTabs;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.modules.business.Contact;
import com.melvovio.app.modules.business.Info;
import com.melvovio.app.modules.business.Location;
import com.melvovio.app.restoflavor.modules.Catalog;
import com.melvovio.app.restoflavor.modules.SocialMediaTabs;
import com.melvovio.tcanalytics.R;

public class LauncherUtil {
	/**
	 * Create Intent for a launcher and add the given type and id as extra.
	 */
	public static Intent getIntent(TCObject tco, String type, String typeid) {
		// This writes into the launcher object itself, so the type/typeid pair stays on tco after
		// the call and is visible to the getIntent(tco) call below.
		tco.vars.put(type, typeid);
		Intent i;
		if (tco.get("displaytype","").equals("none")) {
			i = null;
		} else {
			// The module mapping runs first, so extras it already set win over the generic ones
			// added after it. Module 0 and the form modules put their own "url", and the hasExtra
			// checks below leave that url in place.
			i = getIntent(tco);
			if (i != null) {
				if (tco.get("displaytype") != null)
					i.putExtra("displaytype", tco.get("displaytype"));
				
				if (tco.get("tag") != null)
					i.putExtra("tag", tco.get("tag"));
				
				// Only the generic title path upper-cases it, so a module-specific title from
				// module 0 is replaced by the upper-cased one.
				if (tco.get("title") != null)
					i.putExtra("title", tco.get("title").toUpperCase());
				
				if (tco.get("url") != null) {
					// "url" is checked before "mobileurl", so when a row has both, the url field
					// wins and mobileurl is skipped because the extra already exists.
					if (!i.hasExtra("url")) {
						String url = tco.get("url", false);
						if(tco.get("extragetparams", "").equals("1")) {
							// Appended with "&", so a url such as "a?x=1" becomes
							// "a?x=1&deviceid=" followed by the device id.
							url += "&deviceid=" + User.getDeviceId();
						}
						i.putExtra("url", url);
					}
				}
				
				if (tco.get("mobileurl") != null) {
					if (!i.hasExtra("url")) {
						String url = tco.get("mobileurl", false);
						if(tco.get("extragetparams", "").equals("1")) {
							url += "&deviceid=" + User.getDeviceId();
						}
						i.putExtra("url", url);
					}
				}
				
				// A groupid of "0" counts as no parent and is not forwarded.
				if (tco.has("groupid") && !tco.equals("groupid", "0")) {
					i.putExtra("parentid", tco.get("groupid"));
				}
				
				// The caller's id is put last, so it overrides any extra of the same name set by
				// the module mapping.
				i.putExtra(type, typeid);
				
			} else {
				// Fallback for module types getIntent(tco) does not map: any launcher with a
				// non-empty mobileurl opens as a web page, except moduletypeid 28, 29 and 49.
				if(tco.has("mobileurl") &&
					!tco.get("moduletypeid", "").equals("28")&&
					!tco.get("moduletypeid", "").equals("29") &&
					!tco.get("moduletypeid", "").equals("49")) {
					i = new Intent(App.act, Webview.class);
					String url = tco.get("mobileurl", false);
					if(tco.get("extragetparams", "").equals("1")) {
						url += "&deviceid=" + User.getDeviceId();
					}
					i.putExtra("url", url);
				}
			}
		}

		return i;
	}

	/**
	 * Builds the app's first screen, choosing by App.typeid. Typeids 1, 2, 4 and 8 also store the
	 * app's venue in App.curVenueId, and typeid 10 and single-event typeid 3 store the root event
	 * in App.curEventId. An unknown typeid returns null. The "launcherview" value "list" selects
	 * TCLauncherList; any other value selects the TCLauncher grid.
	 */
	public static Intent getLauncher() {
		TCObject app;
		Intent i = null;
		app = DB.getFirstObject("app", "id", App.id);
		if (App.typeid.equals("1")) {
			App.curVenueId = DB.getObject("venues", "appid", App.id).get("id");
			i = new Intent(App.act, VenueAppTabs.class);
			i.putExtra("venueid", App.curVenueId);
			
		} else if (App.typeid.equals("2")) {
			App.curVenueId = DB.getObject("venues", "appid", App.id).get("id");
			if(app.equals("launcherview", "list")) {
				i = new Intent(App.act, TCLauncherList.class);
			} else {
				i = new Intent(App.act, TCLauncher.class);
			}
			i.putExtra("venueid", App.curVenueId);
			
		} else if (App.typeid.equals("3")) {
			// With more than one event the user picks one from TCEventList, so no current event is
			// set here. With zero or one event the root event, the one whose parentid is "0",
			// becomes current.
			int amount = DB.getSize("events", "appid", App.id);
			if (amount > 1) 
				i = new Intent(App.act, TCEventList.class);
			else {
				App.curEventId = DB.getObject("events", "appid == " + App.id+" AND parentid", "0").get("id");
				if(app.equals("launcherview", "list")) {
					i = new Intent(App.act, TCLauncherList.class);
				} else {
					i = new Intent(App.act, TCLauncher.class);
				}
				i.putExtra("eventid", App.curEventId);
				// The event name is passed as a title only when no navbar title image is set.
				if(LO.navbarTitleImage == null) {
					i.putExtra("title", DB.getObject("events", "id", App.curEventId).get("name"));
				}
			}
			
		} else if (App.typeid.equals("4")) {
			App.curVenueId = DB.getObject("venues", "appid", App.id).get("id");
			if(app.equals("launcherview", "list")) {
				i = new Intent(App.act, TCLauncherList.class);
			} else {
				i = new Intent(App.act, TCLauncher.class);
			}
			i.putExtra("venueid", App.curVenueId);

		} else if (App.typeid.equals("5")) {
			if(app.equals("launcherview", "list")) {
				i = new Intent(App.act, TCLauncherList.class);
			} else {
				i = new Intent(App.act, TCLauncher.class);
			}
			i.putExtra("appid", App.id);

		} else if (App.typeid.equals("7")) {
			i = new Intent(App.act, TCLauncherRestoTabs.class);
			
		} else if (App.typeid.equals("8")) {
			App.curVenueId = DB.getObject("venues", "appid", App.id).get("id");
			i=new Intent(App.act,TCLauncherRestoTabs.class);
			
		} else if (App.typeid.equals("10")) {
			App.curEventId = DB.getObject("events", "appid == " + App.id+" AND parentid", "0").get("id");
			if(app.equals("launcherview", "list")) {
				i = new Intent(App.act, TCLauncherList.class);
			} else {
				i = new Intent(App.act, TCLauncher.class);
			}
			i.putExtra("eventid", App.curEventId);
		}
		
		// Every start screen gets homebutton false.
		if(i != null) {
			i.putExtra("homebutton", false);
		}
		
		return i;
	}

	/**
	 * Returns null for displaytype "none", for moduletypeid 28 and for any moduletypeid not
	 * listed. The two-argument getIntent then decides whether a Webview fallback applies.
	 */
	public static Intent getIntent(TCObject tco) {
		Intent i = null;
		String dt = tco.get("displaytype","");
		String m = tco.get("moduletypeid", "");

		if (dt.equals("none")) {
			i = null;
		} else if (m.equals("0")) {
			i = new Intent(App.act, Webview.class);
			i.putExtra("title", tco.get("title"));
			// Raw, with the device id when asked, as getIntent(tco, type, typeid) keeps it
			String url = tco.get("url", false);
			if (url != null && tco.get("extragetparams", "").equals("1"))
				url += "&deviceid=" + User.getDeviceId();
			i.putExtra("url", url);
			i.putExtra("dynamic", tco.get("id"));
			
		} else if (m.equals("1")) {
			i = new Intent(App.act, SocialMediaTabs.class);
			// An eventid of "0" counts as absent. The social screen is scoped to the event, else
			// to the venue, else to the app.
			if (tco.has("eventid") && !tco.get("eventid", "0").equals("0")) {
				i.putExtra("id", tco.get("eventid"));
				i.putExtra("type", "eventid");
			} else if (tco.has("venueid") && !tco.get("venueid", "0").equals("0")) {
				i.putExtra("id", tco.get("venueid"));
				i.putExtra("type", "venueid");
			} else {
				i.putExtra("id", tco.get("appid"));
				i.putExtra("type", "appid");
			}
			
		} else if (m.equals("2")) {
			if (dt.equals("categories")) {
				i = new Intent(App.act, GroupListNEW.class);
				// Opens the category group tree whose group is named "exhibitorcategories" within
				// the current event, so App.curEventId must already be set.
				i.putExtra("parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorcategories").get("id"));
				i.putExtra("title", App.act.getString(R.string.categorieen));
				i.putExtra("showexhi", true);
			} else
				i = new Intent(App.act, ExhibitorList.class);
			
		} else if (m.equals("3")) {
			i = new Intent(App.act, ExhiCats.class);
			
		} else if (m.equals("5")) {
			i = new Intent(App.act, Map.class);
			
		} else if (m.equals("10")) {
			// The order of the checks matters: exact matches come first, then the case-sensitive
			// "alfa" substring. Any other displaytype, including an empty one, falls to
			// SessionsPerSeparator.
			if(dt.equalsIgnoreCase("location")){
				i=new Intent(App.act, SessionsPerLocation.class);
			}else if(dt.equalsIgnoreCase("overview")
					|| dt.equalsIgnoreCase("sessionoverview")){
				i=new Intent(App.act, SessionsPerSessionGroup.class);
			}else if(dt.equalsIgnoreCase("lineupv2")){
				i=new Intent(App.act, FestivalSession.class);
			}else if(dt.contains("alfa")){
				i=new Intent(App.act, SessionListAll.class)
				.putExtra("showtitle", true);
			}else if(dt.equalsIgnoreCase("timeline")){
				i= new Intent(App.act, TimeLine.class);
			}else{
				i=new Intent(App.act, SessionsPerSeparator.class);
			}

			
		} else if (m.equals("11")) {
			// For App.typeid 10 the festival favourites screen is used whatever the displaytype.
			if (App.typeid.equals("10"))
				i = new Intent(App.act, FestivalFavorites.class);
			else {
				if(tco.get("displaytype", "").equals("event")) {
					i = new Intent(App.act, PersonalProgram.class);
				} else {
					i = new Intent(App.act, Favorites.class);
					i.putExtra("favorites", true);
				}
			}
			
		} else if (m.equals("14")) {
			i = new Intent(App.act, AttendeeList.class);
			
		} else if (m.equals("15")) {
			i = new Intent(App.act, GroupListNEW.class);
			
		} else if (m.equals("18")) {
			i = new Intent(App.act, ArtistList.class);
			
		} else if (m.equals("19")) {
			i = new Intent(App.act, Sponsors.class);
			
		} else if (m.equals("21")) {
			// A launcher tied to an event always gets InfoEvent. Otherwise the app type decides.
			// For typeid 5, a venueid picks InfoVenue and its absence picks InfoApp.
			if(tco.has("eventid")){
				i=new Intent(App.act,InfoEvent.class);
				
			} else if(App.typeid.equals("8") || App.typeid.equals("7")){
				i=new Intent(App.act,com.melvovio.app.restoflavor.modules.Info.class);
				
			}else if (App.typeid.equals("4")) {
				i = new Intent(App.act, Info.class);
				
			} else if (App.typeid.equals("5") && tco.has("venueid")) {
				i = new Intent(App.act, InfoVenue.class);
				i.putExtra("id", tco.get("venueid"));
						
			} else if (App.typeid.equals("5")) {
				i = new Intent(App.act, InfoApp.class);
				
			} else if(App.typeid.equals("1")) {
				i = new Intent(App.act, InfoMap.class);
			
			} else {
				i = new Intent(App.act, InfoEvent.class);
			}
		} else if (m.equals("22")) {
			i = new Intent(App.act, Location.class);
			
		} else if (m.equals("23")) {
			i = new Intent(App.act, Contact.class);
			
		} else if (m.equals("24")) {
			i = new Intent(App.act, GroupList.class);
			i.putExtra("module", tco.get("module"));
			
		} else if (m.equals("25")) {
			i = new Intent(App.act, GroupList.class);
			i.putExtra("module", tco.get("module"));
			
		} else if (m.equals("26")) {
			i = new Intent(App.act, EventList.class);
			
		} else if (m.equals("27")) {
			i = new Intent(App.act, GroupList.class);
			i.putExtra("module", tco.get("module"));
			
		} else if (m.equals("28")) {
			// no intent for this module type
			
		} else if (m.equals("30")) {
			if(tco.get("displaytype", "").contains("tags")) {
				i = new Intent(App.act, EventTagsList.class);
			} else {
				i = new Intent(App.act, EventList.class);
			}
			
		} else if (m.equals("31")) {
			if(tco.get("displaytype", "").contains("+events")) {
				i = new Intent(App.act, VenuesEventsTabs.class);
			} else {
				i = new Intent(App.act, VenueList.class);
			}
		} else if (m.equals("33")) {
			if(App.typeid.equals("8") || App.typeid.equals("7")){
			    i = new Intent(App.act, Catalog.class);
			    // Restaurant app types open the catalog of the launcher's own group.
			    i.putExtra("id", tco.get("groupid"));
			} else {
			    i = new Intent(App.act, GroupListNEW.class);
			}
			
		} else if (m.equals("34")) {
			i = new Intent(App.act, QR.class);
			
		} else if (m.equals("36")) {
			i = new Intent(App.act, FindFriends.class);
		
		} else if (m.equals("37")) {
			i = new Intent(App.act, FindMyTent.class);
		
		} else if (m.equals("38")) {
			i = new Intent(App.act, FlashLight.class);

		} else if (m.equals("39")) {
			i = new Intent(App.act, PhotoSharer.class);

	    } else if (m.equals("41")) {
	        // Uses a web view when displaytype is "list" and any launcher row has moduletypeid 48.
	        // Otherwise the native catalog is used.
	        if (dt.equals("list") && DB.getSize("launchers", "moduletypeid", "48") > 0) {
	            i = new Intent(App.act, Webview.class);
	        } else {
                i = new Intent(App.act, Catalog.class);
	        }
	        
		}else if(m.equals("42")){
			i = new Intent(App.act, Favorites.class);
			
		} else if (m.equals("43")) {
			i = new Intent(App.act, PersonalProgramma.class);
			
		} else if (m.equals("44")) {
			// Form
			i = new Intent(App.act, Form.class);
			String url = tco.get("url",false);
			// Picks the separator from the url: "f" becomes "f?cordova=2__2__0", and "f?a=1"
			// becomes "f?a=1&cordova=2__2__0".
			if(url.contains("?")) {
			    url += "&cordova=2__2__0";
			} else {
			    url += "?cordova=2__2__0";
			}
			if(tco.get("extragetparams", "").equals("1")) {
			    url += "&deviceid=" + User.getDeviceId();
            }
			i.putExtra("url",url);
			// Tells the Form screen to load this exact url. The launcher id goes in "form".
			i.putExtra("overideurl", false);
			i.putExtra("form", tco.get("id"));
			
		} else if (m.equals("46")) {
			// Form
			i = new Intent(App.act, Form.class);
			// Same as module 44 but built from mobileurl, with no device id and no form id.
			String url = tco.get("mobileurl",false);
			if(url.contains("?")) {
			    url += "&cordova=2__2__0";
            } else {
                url += "?cordova=2__2__0";
            }
			i.putExtra("url", url);
			i.putExtra("overideurl", false);

		} else if (m.equals("47")) {
			i = new Intent(App.act, Coupons.class);

		} else if (m.equals("50")) {
		    // The basket (BasketList reads "first": the root of the basket clears a completed order)
		    if (DB.getSize("launchers", "moduletypeid", "48") > 0) {
		        i = new Intent(App.act, Webview.class);
		    } else {
	            i = new Intent(App.act, BasketList.class);
		    }
		    i.putExtra("first", true);
		} else if (m.equals("51")) {
			i = new Intent(App.act, Catalog.class);
		} else if (m.equals("52")) {
			i = new Intent(App.act, Catalog.class);
		} else if(m.equals("54")){
			 i = new Intent(App.act, Places.class);
			
		}else if(m.equals("60")){//session form
			i=new Intent(App.act, Form.class);
			String url=tco.get("mobileurl");
			// Points the form at session data for the launcher's event. The mobileurl here is read
			// through the HTML-decoding get.
			url+="&datasource=session&datasourceparent=event&datasourceparentid="+tco.get("eventid");
			i.putExtra("url", url);
			
		}else if(m.equals("61")){//speaker form
			i=new Intent(App.act, Form.class);
			String url=tco.get("mobileurl");
			// Same as module 60 but for speaker data.
			url+="&datasource=speaker&datasourceparent=event&datasourceparentid="+tco.get("eventid");
			i.putExtra("url", url);
			
		}

		return i;
	}
}
