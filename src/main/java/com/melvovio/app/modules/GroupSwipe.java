/*
 * Pages through groups with a ViewPager, one page per row showing its name; tapping a page opens
 * another GroupSwipe with that row's id as parentid. onCreate picks the rows: the child groups of
 * parentid, or the root groups when there is no parentid. If parentid has no child groups, it uses
 * the catalog rows of the cataloggroup that shares the group's name. Otherwise it opens a catalog
 * item's image in a Webview or finishes. The adapter reads items and aantalpages, which are set
 * once in onCreate.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.List;

public class GroupSwipe extends TCActivity {
	private List<TCObject> items;
  private ViewPagerAdapter adapter;
  private Activity activity;
  private ViewPager pager;
  
  private int aantalpages = 0;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpagerswipe);
		super.onCreate(savedInstanceState);
		findViewById(R.id.header).setVisibility(View.GONE);
		// This pager view stays hidden; the adapter is attached to viewerpager below.
		findViewById(R.id.pager).setVisibility(View.GONE);
		
		final String parentid = getIntent().getStringExtra("parentid");
		
		if(getIntent().hasExtra("parentid")){
			items = DB.getListFromDb("groups", "parentid",parentid);
		    if(items.size() > 0){
		    	// The displaytype of the first child decides: "list" hands the same parentid to
		    	// GroupList.
		    	if(items.get(0).get("displaytype").equalsIgnoreCase("list") ){
		    		finish();
		    		Intent i = new Intent(this, GroupList.class);
		    		i.putExtra("parentid", parentid);
		    		startActivity(i);
		    	}
	    	}else{
	    		TCObject group = DB.getObject("groups", "id",getIntent().getStringExtra("parentid"));
				// Groups and catalog groups are linked by name: group name, then the cataloggroups
				// id, then the catalog rows with that cataloggroupid.
				final List<TCObject> catalogItems = DB.getListFromDb("catalog","cataloggroupid", DB.getObject("cataloggroups", "name", group.get("name")).get("id"));
	    		
	    		if(catalogItems.size() > 0){
	    			items = catalogItems;
	    		}else if(!group.has("id")){
	    			//no group with this id: a catalog page was tapped, opens details of this catalog object
	    			TCObject catalogItem = DB.getObject("catalog", "id",getIntent().getStringExtra("parentid"));
	    			// An existing catalog row is shown by opening its imageurl in a Webview.
	    			if(catalogItem.has("id")){
	    				finish();
	    	    		Intent i = new Intent(this, Webview.class);
	    	    		i.putExtra("url", catalogItem.get("imageurl"));
	    	    		startActivity(i);	
	    			}else{
	    				finish();
	    			}
	    		}else{
	    			finish();
	    		}
	    	}
		}else{
			//default -> 0
			items = DB.getListFromDb("groups","parentid","0");

		}

		activity = this;
		// The page count is fixed here and returned by getCount.
		aantalpages = items.size();

		adapter = new ViewPagerAdapter();

		pager = (ViewPager) findViewById(R.id.viewerpager);
    pager.setAdapter(adapter);
    
    //set custom offset
    pager.setPageMargin(-120);
	}
	
	/**
	 * Each page is inflated fresh in instantiateItem and removed in destroyItem. isViewFromObject
	 * holds because the page view itself is returned as the key.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return aantalpages;
		}
	
		@Override
		public Object instantiateItem(View collection, int position) {
			final ViewPager viewPager = ((ViewPager) collection);
			View view = activity.getLayoutInflater().inflate(R.layout.program, null);
			
			((LinearLayout)view.findViewById(R.id.linmain)).setGravity(Gravity.CENTER_HORIZONTAL);
			final TCObject tco = items.get(position);
	    view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The tapped row's id becomes the next parentid, so the next level shows that
					// row's children.
					Intent i = new Intent(GroupSwipe.this,GroupSwipe.class);
					i.putExtra("parentid", tco.get("id"));
					startActivity(i);
					
				}
	    });
	    
			((TextView)view.findViewById(R.id.name)).setText(tco.get("name"));
			viewPager.addView(view);
			return view;
		}
	
	  @Override
	  public void destroyItem(View collection, int position, Object view) {
	     ((ViewPager) collection).removeView((View) view);
	  }
	
	  @Override
	  public boolean isViewFromObject(View view, Object object) {
	     return view==object;
	  }
	  @Override
	  public void finishUpdate(View container) {}
	
	  @Override
	  public void restoreState(Parcelable state, ClassLoader loader) {}
	
	  @Override
	  public Parcelable saveState() {
		  return null;
	  }
	
	  @Override
	  public void startUpdate(View container) {}
	}
}
