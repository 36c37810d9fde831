/*
 * Shows the current event's sessions as swipeable pages, grouped in one of four ways picked from a
 * context menu: by session group, by location, by date, or as one alphabetical page. Each show
 * method queries the sessions of App.curEventId and builds one titled SessionListFragment per
 * group. It then installs a fresh adapter and resets the shared page index to zero. The arrow
 * handlers and onPageSelected keep that index, the header text and the prev/next arrows in step.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCFragmentActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionViewType extends TCFragmentActivity implements ViewPager.OnPageChangeListener {
	SessionFragmentPagerAdapter adapter;
	ViewPager viewpager;
	List<SessionListFragment> fragments;
	/**
	 * Index of the page on screen. prev and next step it, and onPageSelected overwrites it with
	 * the pager's actual position.
	 */
	int page = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.session_viewpager);
		super.onCreate(savedInstanceState);
		
		viewpager = (ViewPager)findViewById(R.id.pager);
		// Without this listener, swiping would leave the header title and arrows showing the old
		// page.
		viewpager.setOnPageChangeListener(this);
		
		((ImageView) findViewById(R.id.prev)).setImageResource(R.drawable.icon_menu_back);
		((ImageView) findViewById(R.id.next)).setImageResource(R.drawable.icon_menu_forward);
		((TextView) findViewById(R.id.group)).setTextColor(LO.sessionHeaderTextColor);
		findViewById(R.id.navigation).setBackgroundColor(LO.sessionHeaderColor);

		UI.show(R.id.filterbtn);
		((ImageView) findViewById(R.id.filterbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.filter,LO.navigationColor));
		
	    // Grouping by session group is the default when the screen opens.
	    showType();
	}
	public void filter(View v){
		// The view is registered only while the menu opens, so a later long press on it does not
		// bring up this menu.
		registerForContextMenu(v);
		openContextMenu(v);
		unregisterForContextMenu(v);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 to 3 are the cases handled in onContextItemSelected.
		menu.add(0,0,0,"Type");
		List<TCObject> locations = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE eventid == '"+App.curEventId+"'");
		// "By Location" is left out only when the event has exactly one distinct location and that
		// location is null. Zero locations, two locations or one named location all keep the item.
		if(locations.size() != 1 || locations.get(0).get("location") != null){
			menu.add(0,1,0,"By Location");
		}
		menu.add(0,2,0,"Date/Time");
		menu.add(0,3,0,"Alphabetically");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showType();
			break;
		case 1:
			showLocation();
			break;
		case 2:
			showDateTime();
			break;
		case 3:
			showAlpha();
			break;
		default:
			break;	
		}		
		return super.onContextItemSelected(item);
	}
	private void showType(){
		UI.show(R.id.navigation);
		
		// The "+0" makes SQLite compare order_value as a number, so higher values come first. Ties
		// are ordered by name, ignoring case.
		List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0 DESC, name COLLATE NOCASE");
		
		fragments = new ArrayList<SessionListFragment>();
		SessionListFragment fr;
		for(TCObject group : groups) {
			fr = SessionListFragment.newInstance(SessionListFragment.ViewType.Type, group.get("id"));
			fr.title = group.get("name");
			fragments.add(fr);
		}
		((TextView) findViewById(R.id.group)).setText(groups.isEmpty() ? "" : groups.get(0).get("name"));
		// The pager starts at page 0, so there is never a previous page here.
		UI.hide(R.id.prev);
		// The next arrow is hidden only when there is exactly one page.
		if(groups.size()==1){
			UI.hide(R.id.next);
		}

		
		// A new adapter replaces every page of the old grouping. Resetting page to 0 matches the
		// pager restarting at its first item.
		adapter = new SessionFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		page = 0;
		viewpager.setAdapter(adapter);
	}
	public void showLocation(){

		UI.show(R.id.navigation);
		List<TCObject> locations = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE eventid == '"+App.curEventId+"'");
		
		fragments = new ArrayList<SessionListFragment>();
		SessionListFragment fr;
		for(TCObject location : locations) {
			// The location text is both the filter key and the page title. A null location gives a
			// null title, and onPageSelected then leaves the header and arrows unchanged.
			fr = SessionListFragment.newInstance(SessionListFragment.ViewType.Location, location.get("location"));
			fr.title = location.get("location");
			fragments.add(fr);
		}
		((TextView) findViewById(R.id.group)).setText(locations.isEmpty() ? "" : locations.get(0).get("location"));
		UI.hide(R.id.prev);
		if(locations.size()==1){
			UI.hide(R.id.next);
		}

		
		adapter = new SessionFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		page = 0;
		viewpager.setAdapter(adapter);
	}
	public void showDateTime(){

		UI.show(R.id.navigation);
		List<TCObject> dates = DB.getQueryFromDb("SELECT DISTINCT date FROM sessions WHERE eventid == '"+App.curEventId+"'");
		
		fragments = new ArrayList<SessionListFragment>();
		SessionListFragment fr;
		for(TCObject date : dates) {
			fr = SessionListFragment.newInstance(SessionListFragment.ViewType.DateTime, date.get("date"));
			try {
				// Dates are read as year-month-day, so "2014-03-05" becomes 5 March in the
				// locale's long form; a date that fails to parse leaves the page title null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dateobj = sdf.parse(date.get("date"));
				fr.title = DateFormat.getLongDateFormat(App.act).format(dateobj);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			fragments.add(fr);
		}
		((TextView) findViewById(R.id.group)).setText(fragments.isEmpty() ? "" : fragments.get(0).title);
		UI.hide(R.id.prev);
		if(dates.size()==1){
			UI.hide(R.id.next);
		}
		
		

		
		adapter = new SessionFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		page = 0;
		viewpager.setAdapter(adapter);
	}
	public void showAlpha(){
		// Alphabetical mode is a single page holding every session of the event, so the navigation
		// bar is hidden.
		UI.hide(R.id.navigation);
		
		fragments = new ArrayList<SessionListFragment>();
		SessionListFragment sessions = SessionListFragment.newInstance(SessionListFragment.ViewType.Alpha, App.curEventId);
		fragments.add(sessions);
		
		adapter = new SessionFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		page = 0;
	
		viewpager.setAdapter(adapter);
	}
	/**
	 * Serves pages from the given list in order, and the page count is the list size.
	 * FragmentStatePagerAdapter may destroy pages that are off screen and keep only their saved
	 * state.
	 */
	private static class SessionFragmentPagerAdapter extends FragmentStatePagerAdapter {
		List<SessionListFragment> fragments;

		public SessionFragmentPagerAdapter(FragmentManager fm, List<SessionListFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	public void prev(View v){
		// This stops at the first page. setCurrentItem reports the change through onPageSelected,
		// which then sets page again and updates the arrows.
		if(page!=0){
			viewpager.setCurrentItem(--page);
		}
	}
	public void next(View v){
		// With 3 pages the last index is 2, so a tap while on page 2 does nothing.
		if(page != adapter.getCount()-1){
			viewpager.setCurrentItem(++page);
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// page is synced even for untitled pages, so the arrow handlers keep counting from the
		// true position.
		page=position;
		SessionListFragment fr = (SessionListFragment)adapter.getItem(position);
		// The header and arrows change only for titled pages. For example, position 0 of 3 hides
		// prev and shows next.
		if(fr.title != null){
			TextView group = (TextView) findViewById(R.id.group);
			group.setText(fr.title);
			if(position!=0){
				UI.show(R.id.prev);
			} else UI.hide(R.id.prev);
			if(position!=adapter.getCount()-1){
				UI.show(R.id.next);
			} else UI.hide(R.id.next);
		}	
	}
}
