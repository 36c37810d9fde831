/*
 * Shows a set of exhibitors two ways inside a ViewSwitcher: as a list (child 0) and as map markers
 * (child 1), with two tab views that switch between them. onCreate loads the rows from a category
 * id, a brand id or the current event, then fills both the list adapter and a marker overlay,
 * centred and zoomed to fit the markers. Each keystroke in the search box rebuilds the list,
 * filtered and the overlay from items, so the list, the list click handler and the map all follow
 * the same name filter. search toggles the search box, and the overlay's tap handler shows a
 * clickable name banner.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorTabs extends TCMapActivity {

	/**
	 * filtered holds the exhibitors currently drawn on the map; items holds every loaded exhibitor
	 * and is never narrowed.
	 */
	List<TCObject> filtered;
	List<TCObject> items;
	/**
	 * list holds the rows currently in the adapter, and the click listener resolves positions
	 * against it; listitems holds the initial unfiltered rows.
	 */
	List<TCListObject> list; 
	List<TCListObject> listitems;
	ViewSwitcher vs;
	ListView lv;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitortabs);
		findViewById(R.id.main).setBackgroundColor(Color.rgb(26, 38, 116));
		
		vs = (ViewSwitcher)findViewById(R.id.switcher);
		
		Bundle bb = this.getIntent().getExtras();
		
			if(bb!=null)
			{
				// The optional "title" extra goes into the header's text view in white; a lookup
				// or cast failure is printed and the screen carries on.
				if(bb.containsKey("title"))
				{
					try {
		                View v = findViewById(R.id.title);
		                TextView tv = (TextView) v.findViewById(R.id.textview_header_title);
		                tv.setText(bb.getString("title"));
		                tv.setTextColor(Color.WHITE);
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
				}
			}
			
        
		
			lv = (ListView)findViewById(R.id.list);
			
	        findViewById(R.id.search).setVisibility(View.VISIBLE);
			
			filterText = (EditText)findViewById(R.id.search_box);
	        filterText.addTextChangedListener(filterTextWatcher);
	        // Shows the soft keyboard when the search box gains focus and hides it when focus
	        // leaves.
	        filterText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        	@Override
	        	public void onFocusChange(View v, boolean hasFocus) {
	        		if(!hasFocus){
	        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        		}
	        		else{
	        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	        		}
	        	}});
	        
	        Bundle b;
	        b = this.getIntent().getExtras();
	        
	        list = new ArrayList<TCListObject>();
			items = new ArrayList<TCObject>();
			listitems = new ArrayList<TCListObject>();
			filtered = new ArrayList<TCObject>();
	
		items = new ArrayList<TCObject>();
	
	// The id branches match ExhibitorList's queries; without them, all exhibitors of the current
	// event are loaded in the order DB returns.
	if(b != null && b.containsKey("categorieid"))
	{
		items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhicats ON exhibitors.id == exhicats.exhibitorid" +
				" WHERE exhicats.categoryid == CAST("+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("categorieid")))+" AS NUMERIC) GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
	}
	else if(b != null && b.containsKey("brandid"))
	{
		items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid" +
		" WHERE exhibrands.brandid == CAST("+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("brandid")))+" AS NUMERIC) GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
	}
	else
	{
		items = DB.getListFromDb("exhibitors", "eventid", App.curEventId);
	}
	
	// filtered is the same list object as items until the first keystroke replaces it with a new
	// list.
	filtered = items;
		
		for (TCObject tco : items) {
			boolean arrow = true;
			listitems.add(new TCListObject(	tco, "id", "name", "", "", "imageurl", arrow));

		}
		
		list = listitems;
		
		lv.setAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));

lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// No header view is added to lv, so the position indexes list directly; list is replaced
		// on each keystroke, so taps resolve to filtered rows.
		TCListObject o = list.get(position);
				
					Intent intent = new Intent(App.act, ExhibitorDetail.class);
					Bundle b = new Bundle();
		
					b.putString("id", o.getId());
					b.putString("title", "SHOPS");
					intent.putExtras(b);
					startActivity(intent);
	}
});
	
	MapView mapView = (MapView) findViewById(R.id.mapview); 
    mapView.setBuiltInZoomControls(true); 
    
    MapController mapController = mapView.getController(); 
    mapController.setZoom(14);
    List<Overlay> mapOverlays = mapView.getOverlays();
    Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
    HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
    
    // Starting at the opposite extremes lets the first marker set both the minimum and the maximum
    // on each axis.
    int xmin = Integer.MAX_VALUE;
	int xmax = Integer.MIN_VALUE;
	int ymin = Integer.MAX_VALUE;
	int ymax = Integer.MIN_VALUE;
  
	for (TCObject tlo : filtered) {
		
		// x1 and y1 become microdegrees, e.g. 50.85 becomes 50850000; a missing one counts as 0,
		// the value of an exhibitor with no place on the map; a non-numeric value throws.
		int x = (int)(Double.parseDouble(tlo.get("x1", "0")) * 1E6);
		if(x < xmin)
			xmin = x;
		if(x > xmax)
			xmax = x;
		
		int y = (int)(Double.parseDouble(tlo.get("y1", "0")) * 1E6);
		if(y < ymin)
			ymin = y;
		if(y > ymax)
			ymax = y;
		
		// The Maps GeoPoint takes latitude then longitude in microdegrees, so x1 is used as
		// latitude and y1 as longitude.
		GeoPoint point = new GeoPoint(x,y);
		OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));
		itemizedoverlay.addOverlay(overlayitem);
	}
	
	// Adding half the span to the minimum avoids summing two large ints; e.g. 50850000 and
	// 50870000 give 50860000.
	int xmid = xmin + (xmax - xmin)/2;
	int ymid = ymin + (ymax - ymin)/2;
	
	GeoPoint midden = new GeoPoint(xmid, ymid);
	mapController.animateTo(midden);
	// The spans are the extents of the markers' bounding box, so the zoom fits every marker.
	mapController.zoomToSpan(Math.abs(xmax - xmin), Math.abs(ymax - ymin));
	
	mapView.invalidate();
	mapOverlays.add(itemizedoverlay);
	
	}
	



	/**
	 * Hides the search box only when it is visible and the list tab is showing; any other call
	 * shows it. Either way the list tab is selected afterwards.
	 */
	public void search(View v)
	{
		
		EditText tv = (EditText) findViewById(R.id.search_box);
		
		
		if(searchVisi&&vs.getDisplayedChild()==0)
		{
			// Clearing the text fires the watcher with an empty string, which every name contains,
			// so every exhibitor that has a name is restored in both views.
			tv.setText("");
	    	tv.clearFocus();
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);
			findViewById(R.id.linsearch).setVisibility(View.GONE);
			searchVisi = false;
		}
		else
		{
			tv.setVisibility(View.VISIBLE);
			tv.requestFocus();
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			findViewById(R.id.linsearch).setVisibility(View.VISIBLE);
			searchVisi = true;
		}
		t1(v);
	}
	
	/**
	 * Marks the first tab as selected and shows the list (switcher child 0); t2 mirrors this for
	 * the map (child 1).
	 */
	public void t1(View v)
	{
		TextView tab1 = (TextView)findViewById(R.id.tab1);
		TextView tab2 = (TextView)findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1sel);
		tab2.setBackgroundResource(R.drawable.tab2unsel);
		tab2.setTextAppearance(App.act, R.style.normalText);
		tab1.setTextAppearance(App.act, R.style.boldText);	
		((ViewSwitcher)findViewById(R.id.switcher)).setDisplayedChild(0);
	}
	
	public void t2(View v)
	{
		TextView tab1 = (TextView)findViewById(R.id.tab1);
		TextView tab2 = (TextView)findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1unsel);
		tab2.setBackgroundResource(R.drawable.tab2sel);
		tab1.setTextAppearance(App.act, R.style.normalText);
		tab2.setTextAppearance(App.act, R.style.boldText);
		((ViewSwitcher)findViewById(R.id.switcher)).setDisplayedChild(1);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// filtered may be the same object as items, in which case both calls clear the same list.
		items.clear();
		filtered.clear();
		listitems.clear();
		list.clear();
		filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	/**
	 * Tracks whether the search box is shown; search reads and flips it.
	 */
	private boolean searchVisi = false;
	private EditText filterText = null;

	    private TextWatcher filterTextWatcher = new TextWatcher() {

	        public void afterTextChanged(Editable s) {

	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {

	        }

	        // Rebuilds list and filtered from items on every change, using a case-insensitive
	        // substring match on "name"; rows without a name are left out of both.
	        public void onTextChanged(CharSequence str, int start, int before, int count) {
	        	
	        	//maps
	        	filtered = new ArrayList<TCObject>();
	        	MapView mapView = (MapView) findViewById(R.id.mapview); 
	        	List<Overlay> mapOverlays = mapView.getOverlays();
	        	// All overlays on the map are removed, not only the marker overlay, before the new
	        	// one is added.
	        	mapOverlays.clear();
	        	
	        	//lijst
	        	if(str != null && items != null)
	        	{
	        	list = new ArrayList<TCListObject>();
	        	for (int i = 0; i< items.size(); i++)
	        	{
	        		Object o = items.get(i);
	        		// The exact class check skips any TCObject subclass.
	        		if(o.getClass() == TCObject.class)
	        		{
	        			TCObject exhibitor =items.get(i);
	        			
	            		if(exhibitor.vars.containsKey("name"))
	                	{
	                		if(exhibitor.get("name").toLowerCase().contains(str.toString().toLowerCase()))
	        				{
	                			// Filtered rows use the constructor without the arrow argument,
	                			// unlike the rows built in onCreate.
	                			list.add(new TCListObject(exhibitor, "id", "name", "", "", "imageurl"));
	        					filtered.add(exhibitor);
	        				}
	                	}	            		
	        		}
	        	}
	        	if(list == null){
	            	for (Object o : items) {
	            		if(o.getClass() == TCObject.class)
	            		{
	            			TCObject to = (TCObject) o;
	    					list.add(new TCListObject(to, "id", "name", "", "", "imageurl"));
	    					filtered.add(to);
	            		}
	            	}
	            }                
	        		
	        	/* Link adapter to our ListView */
	        	lv.setAdapter(new TCListObject.TCListObjectAdapter (list, R.drawable.icon) );
	        	}
	        	
	        	
	        	
	        	
	        	// The new overlay is built from the current filtered list, but the map is not
	        	// re-centred or re-zoomed to it.
	        	Drawable drawable = App.act.getResources().getDrawable(R.drawable.pointer);
	            HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, App.act);
	      
	    		for (TCObject tlo : filtered) {
	    			int x = (int)(Double.parseDouble(tlo.get("x1", "0")) * 1E6);
	    			int y = (int)(Double.parseDouble(tlo.get("y1", "0")) * 1E6);
	    			
	    			GeoPoint point = new GeoPoint(x,y);
	    			OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));
	    			itemizedoverlay.addOverlay(overlayitem);
	    		}
	    		mapOverlays.add(itemizedoverlay);
	    		
	        	
	        }
	    
	    };

	    @Override
		public boolean onKeyDown(int keycode, KeyEvent event) {
			if(keycode == KeyEvent.KEYCODE_SEARCH){
				search(null);}
			else
				return super.onKeyDown(keycode, event);
			
			return true;
		}
	    
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
		
		
		
		/**
		 * Supplies markers to the Maps ItemizedOverlay, which reads them back through size and
		 * createItem.
		 */
		public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		     private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		  public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
		    // boundCenterBottom anchors the marker image so the bottom centre of the image sits on
		    // the point.
		    super(boundCenterBottom(defaultMarker));
		    // an overlay left empty (no exhibitor matches) must be populated too before it draws
		    populate();
		  } 

		  public void addOverlay(OverlayItem overlay) {
		    mOverlays.add(overlay);
		    // ItemizedOverlay only knows about items after populate, so it runs after every add.
		    populate();
		  }

		  @Override
		  protected OverlayItem createItem(int i) {
		    return mOverlays.get(i);
		  }
		  
		  public int size() {
		    return mOverlays.size();
		  }
		  @Override
		  protected boolean onTap(int index) {
		    
			  try{
			    OverlayItem item = mOverlays.get(index);
			    final String name = item.getTitle();
			    TextView tv = (TextView) findViewById(R.id.head);
			    tv.setText(name + "   >");
			    tv.setOnClickListener(new View.OnClickListener() {

			    	public void onClick(View v) {
			    		
			    		Intent intent = new Intent(getApplicationContext(), ExhibitorDetail.class);
						Bundle b = new Bundle();
			
						b.putString("name", name);
						b.putString("title", "SHOP");
						intent.putExtras(b);
						startActivity(intent);	    		
			    	}
			    });
			  
			    if(tv.getVisibility()==View.GONE)
			    {
				    TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
		 			slide.setDuration(500);
		 			slide.setFillAfter(true);
		 			tv.setVisibility(View.VISIBLE);
		 			tv.startAnimation(slide);
			    }
			  }
			  catch(Exception e)
			  {
				  
			  }
		    return true;
		  }
		}
	    
}
