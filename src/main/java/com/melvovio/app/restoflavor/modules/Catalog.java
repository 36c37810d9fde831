/*
 * Shows one level of a group tree: the child groups of a chosen group plus the records linked to
 * it through groupitems, all held in one shared content list. Depending on the display type, the
 * list is shown as a swipe pager with page markers, a single-line list with a name filter, or a
 * thumbnail grid. Tapping an entry opens a detail screen for catalog records, or another Catalog
 * for a group that has children. Each group screen passes on an analytics path extended with
 * "/group/<id>", which is logged on resume.
 */
package com.melvovio.app.restoflavor.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Catalog extends TCActivity implements ViewPager.OnPageChangeListener {

	/**
	 * searchVisi records whether the search bar is shown, and search() flips it on each call.
	 */
	boolean searchVisi = false,lastchild=false;
	/**
	 * content holds the child groups first and then the linked records, and each entry carries a
	 * "table" var saying where it came from. The pager, the list, the grid and the search filter
	 * all read this list.
	 */
	List<TCObject> content;

	/**
	 * Orders by order_value and then by name, compared as strings, so "10" sorts before "9". A
	 * missing value counts as "0".
	 */
	public static Comparator<TCObject> sort = new Comparator<TCObject>() {
		@Override
		public int compare(TCObject o1, TCObject o2) {
			int res = o1.get("order_value","0").compareTo(o2.get("order_value","0"));
			if(res==0)
				res = o1.get("name","0").compareTo(o2.get("name","0"));
			return res;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The logged path has the form "/App/<id><analytics>/catalog/list", so every nested group
		// screen logs its own path.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/catalog/list", "1");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_catalog);

		super.onCreate(savedInstanceState);

		// An analytics extra from the screen that opened this one replaces the current path before
		// anything is logged or passed on.
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		
		TCObject parent;

		// The parent group comes from the "id" extra, then from the "parentid" extra (both looked
		// up as a group id), and otherwise it is the root group whose parentid is "0".
		if (getIntent().hasExtra("id")) {
			String id = getIntent().getStringExtra("id");
			parent = DB.getObject("groups", "id", id);
		}else if(getIntent().hasExtra("parentid")){
			String groupid = getIntent().getStringExtra("parentid");
			parent = DB.getObject("groups", "id", groupid);
		}else{
			parent = DB.getObject("groups", "parentid", "0");
		}

		// A displaytype extra overrides the display type stored on the group row.
		String type = parent.get("displaytype");
		if(getIntent().hasExtra("displaytype"))
			type = getIntent().getStringExtra("displaytype");
		String parentid = parent.get("id");

		// Child groups are sorted by name and tagged "group", which makes every click handler
		// treat them as groups to open as a nested Catalog.
		content = DB.getListFromDb("groups", "parentid", parentid, "name");
		int len = content.size();
		for(int i=0;i<len;i++){
			content.get(i).vars.put("table", "group");
		}

		// Each groupitems row names a table and an id. The record it points to is loaded from that
		// table, tagged with the table name and appended after the groups.
		List<TCObject> groupitems = DB.getListFromDb("groupitems", "groupid", parentid);
		for(TCObject groupitem : groupitems){
			TCObject item = DB.getObject(groupitem.get("itemtable"), "id", groupitem.get("itemid"));
			item.vars.put("table", groupitem.get("itemtable"));
			content.add(item);
		}

		// "menu" and "slider" both show the pager in menu mode, and "team" shows the pager in team
		// mode. Any other type shows none of the three views.
		if(type.equals("menu") || type.equals("slider"))
			showSlider("menu");
		else if(type.equals("list"))
			showMenu("list");
		else if(type.equals("thumbs"))
			showThumbs();
		else if(type.equals("team")){
			showSlider("team");
		}
	}

	@SuppressLint("UseSparseArrays")
	public void showMenu(final String displaytype){
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);

		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		// The keyboard follows focus: it opens when the search box gains focus and hides when
		// focus leaves, for example when search() clears it.
		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}else{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		List<TCListObject2> tclo = new ArrayList<TCListObject2>();
		for(TCObject item : content){	
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			// The label joins prefix, name, price and unit. The price is skipped when it is
			// "0.00", or missing, since it defaults to "0.00". For example, prefix "No.", name
			// "Soup", price "4.50" and unit "EUR" give "No. Soup 4.50 EUR".
			String name = "";

			if(item.has("prefix"))
				name = name +  item.get("prefix") + " ";
			if(item.has("name"))
				name = name + item.get("name");
			if(!item.get("price", "0.00").equals("0.00"))
				name = name + " " + item.get("price") + " ";
			if(item.has("unit"))
				name = name + item.get("unit");

			map.put(R.id.text, name);
			// The row id packs the record id and its table as "id:table", for example
			// "12:catalog", so the click handler can recover both.
			tclo.add(new TCListObject2(item.get("id") + ":" + item.get("table"), map, R.layout.resto_cell_singleline, 0, null, true));
		}

		TCListObject2.TCListObjectAdapter2 adapter;
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = new TCListObject2.TCListObjectAdapter2(tclo);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				TCListObject2 to = (TCListObject2) parent.getAdapter().getItem(position);
				String table = to.id.split(":")[1];
				String id = to.id.split(":")[0];
				Intent intent = null;

				// Records from the catalog table open CatalogDetail; every other table is treated
				// as a group.
				if(table.equalsIgnoreCase("catalog")){
					if(displaytype.equals("team")){
						intent = new Intent(Catalog.this, TeamDetail.class);
						intent.putExtra("title", "Detail");
					}
					intent = new Intent(Catalog.this, CatalogDetail.class);
					intent.putExtra("title", "Detail");
				}else{
					// A group with neither linked items nor child groups is not opened, so the tap
					// does nothing.
					if(DB.getSize("groupitems", "groupid", id)
							+ DB.getSize("groups", "parentid", id) == 0)
						return;

					intent = new Intent(Catalog.this, Catalog.class);
					intent.putExtra("title", to.params.get(R.id.text));
					// The group path goes to the child screen only, not into this screen's own field
					intent.putExtra("analytics", analytics + "/group/" + id);
				}

				// Detail screens inherit the current analytics path unchanged, while groups
				// already carry the extended path.
				if(!intent.hasExtra("analytics"))
					intent.putExtra("analytics", analytics);
				// The id extra makes the nested Catalog take the first branch in onCreate and load
				// this group as its parent.
				intent.putExtra("id", id);

				startActivity(intent);
			}
		});
	}

	public void search(View v){
		EditText tv = ((EditText)findViewById(R.id.search_box));
		View search = findViewById(R.id.search);
		// Hiding the bar clears the text, which runs the filter with an empty string. That matches
		// every name and refills the list, but with name-only labels.
		if(searchVisi){
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			searchVisi = false;
		}else{
			// Requesting focus triggers the focus listener in showMenu, which opens the keyboard.
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@SuppressLint("UseSparseArrays")
		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			// Each keystroke rebuilds the list from content, keeping entries whose name contains
			// the typed text, ignoring case. Matching rows show only the name, without prefix,
			// price or unit.
			if(str != null && content != null){
				List<TCListObject2> newitems = new ArrayList<TCListObject2>();
				for(TCObject item : content){
					if(item.get("name").toLowerCase().contains(str.toString().toLowerCase())){
						HashMap<Integer, String> map = new HashMap<Integer, String>();
						map.put(R.id.text, item.get("name"));

						// same "id:table" form as in showMenu, which the item click listener splits
						newitems.add(new TCListObject2(item.get("id") + ":" + item.get("table"), map, R.layout.resto_cell_singleline, 0, null, true));
					}
				}
				TCListObject2.TCListObjectAdapter2 adapter;
				ListView lv = (ListView) Catalog.this.findViewById(R.id.list);

				adapter = new TCListObject2.TCListObjectAdapter2(newitems);
				lv.setAdapter(adapter);
			}
		}
	};

	/**
	 * Pages come straight from content, and one marker view is added per entry in the same order,
	 * so marker i stands for page i.
	 */
	public void showSlider(String displaytype){
		findViewById(R.id.vpcontainer).setVisibility(View.VISIBLE);

		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		CatalogViewpageAdapter adapter = new CatalogViewpageAdapter(content, displaytype);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);

		LinearLayout markers = (LinearLayout) findViewById(R.id.markers);
		for(int i=0,len=content.size();i<len;i++){
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 2;
			lp.rightMargin = 2;
			iv.setLayoutParams(lp);
			// Only the first marker starts active, matching the pager's initial page 0.
			iv.setBackgroundDrawable(getResources().getDrawable(i==0?R.drawable.viewpager_marker_active:R.drawable.viewpager_marker_inactive));
			markers.addView(iv);
		}
	}

	public void showThumbs(){
		// An empty group shows the placeholder view instead of an empty grid.
		if (content.size() == 0) {
			UI.show(R.id.empty);
			((ImageView) findViewById(R.id.emptyicon)).setImageResource(R.drawable.photo_default);
			((TextView) findViewById(R.id.emptytitle)).setText("No Photos");
			((TextView) findViewById(R.id.emptysub)).setText("This photo set contains no photos.");
		}else{
			GridView grid = (GridView) findViewById(R.id.grid);
			grid.setVisibility(View.VISIBLE);

			ThumbsAdapter adapter = new ThumbsAdapter(content);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					TCObject to = (TCObject) parent.getAdapter().getItem(position);
					String table = to.get("table");
					Intent intent = null;

					// Grid taps route like the list: catalog records open CatalogDetail, and
					// groups open a nested Catalog only if they have children.
					if(table.equalsIgnoreCase("catalog")){
						intent = new Intent(Catalog.this, CatalogDetail.class);
						intent.putExtra("title", "Detail");
					}else{
						if(DB.getSize("groupitems", "groupid", to.get("id"))
								+ DB.getSize("groups", "parentid", to.get("id")) == 0)
							return;

						intent = new Intent(Catalog.this, Catalog.class);
						intent.putExtra("title", to.get("name"));
						intent.putExtra("analytics", analytics + "/group/" + to.get("id"));
					}

					if(!intent.hasExtra("analytics"))
						intent.putExtra("analytics", analytics);
					intent.putExtra("id", to.get("id"));

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Grid adapter over its own copy of the list, so later changes to content do not alter the
	 * grid.
	 */
	private class ThumbsAdapter extends BaseAdapter{

		int width;
		FastImageLoader il = new FastImageLoader();
		List<TCObject> list;

		public ThumbsAdapter(List<TCObject> list) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Cells are a quarter of the screen width minus 12 pixels; a 720-pixel-wide display
			// gives 168.
			width = (metrics.widthPixels / 4 - 12);

			List<TCObject> newList = new ArrayList<TCObject>();
			for(TCObject item : list){
				newList.add(item);
			}
			this.list = newList;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Ids must parse as long integers, or this throws NumberFormatException.
			return Long.parseLong(list.get(position).get("id"));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout;
			ImageView view;
			// A recycled view is always a cell built here, a padded LinearLayout whose first child
			// is the ImageView.
			if (convertView == null) {
				linearLayout = new LinearLayout(Catalog.this);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(lp);
				linearLayout.setBackgroundResource(R.drawable.resto_stroke_thumbs);
				linearLayout.setPadding(3, 3, 3, 3);

				view = new ImageView(Catalog.this);
				linearLayout.addView(view);
				view.setLayoutParams(new LinearLayout.LayoutParams(width,width));
			} else {
				linearLayout = (LinearLayout) convertView;
				view = (ImageView) linearLayout.getChildAt(0);
			}

			TCObject item = list.get(position);
			// The thumbnail URL falls back from imagethumb to imageurl to an empty string. It is
			// loaded at width minus 6 to leave room for the 3-pixel padding on each side, so 168
			// becomes 162.
			il.DisplayImage(item.get("imagethumb",item.get("imageurl","")), view, width-6, width-6);

			return linearLayout;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Sets the marker at the selected index active and all others inactive; this relies on
	 * showSlider having added exactly one marker per page.
	 */
	@Override
	public void onPageSelected(int pageid) {
		LinearLayout ll = ((LinearLayout)findViewById(R.id.markers));
		for(int i=0,len=ll.getChildCount();i<len;i++){
			ImageView iv = (ImageView)ll.getChildAt(i);
			iv.setBackgroundDrawable(getResources().getDrawable(i==pageid?R.drawable.viewpager_marker_active:R.drawable.viewpager_marker_inactive));
		}
	}

	/**
	 * Pager adapter reading the shared content list directly, with one inflated page per entry.
	 */
	private class CatalogViewpageAdapter extends PagerAdapter {
		List<TCObject> tco;
		LayoutInflater li;

		FastImageLoader il = new FastImageLoader();

		String displaytype;

		public CatalogViewpageAdapter(List<TCObject> tco, String displaytype) {
			this.tco = tco;
			this.displaytype = displaytype;
			li = getLayoutInflater();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tco.get(position).get("name");
		}

		@Override
		public int getCount() {
			return tco.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			View view = li.inflate(R.layout.cell_catalog_viepager, null);
			final TCObject to = tco.get(position);

			TextView tv = (TextView) view.findViewById(R.id.text); 
			String name = "";

			if(to.has("prefix"))
				name = name +  to.get("prefix") + " ";
			if(to.has("name"))
				name = name + to.get("name");
			if(!to.get("price", "0.00").equals("0.00"))
				name = name + " " + to.get("price") + " ";
			if(to.has("unit"))
				name = name + to.get("unit");

			// The label is built as in showMenu, and Html.fromHtml turns any markup or entities in
			// it into plain text.
			tv.setText(Html.fromHtml(name).toString());
			UI.setFont(tv);
			final ImageView iv = (ImageView) view.findViewById(R.id.image);

			String img;

			// Image paths that do not start with "http" are treated as relative and prefixed with
			// the baseimgurl string resource.
			if(!to.get("imageurl","").startsWith("http"))
				img = getString(R.string.baseimgurl) + to.get("imageurl","");
			else
				img = to.get("imageurl","");

			final String s = img;

			// The size is read in a posted runnable so it runs after layout; before layout the
			// view reports 0 for both dimensions.
			iv.post(new Runnable() {
				public void run() {
					int height = iv.getHeight();
					int width = iv.getWidth();

					il.DisplayImage(s,iv,height,width);
				}
			}); 

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;

					String table = to.get("table");

					// In team mode, catalog records open TeamDetail instead of CatalogDetail.
					if(table.equalsIgnoreCase("catalog") && displaytype.equals("team")){
						intent = new Intent(Catalog.this, TeamDetail.class);
						intent.putExtra("title", "Detail");
					}else if(table.equalsIgnoreCase("catalog")){
						intent = new Intent(Catalog.this, CatalogDetail.class);
						intent.putExtra("title", "Detail");
					}else{
						if(DB.getSize("groupitems", "groupid", to.get("id"))
								+ DB.getSize("groups", "parentid", to.get("id")) == 0)
							return;

						intent = new Intent(Catalog.this, Catalog.class);
						intent.putExtra("title", to.get("name"));
						intent.putExtra("analytics", analytics + "/group/" + to.get("id"));
					}

					if(!intent.hasExtra("analytics"))
						intent.putExtra("analytics", analytics);
					intent.putExtra("id", to.get("id"));

					startActivity(intent);
				}
			});

			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity and destroyItem removes that same view.
			collection.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState receives nothing to apply.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
