/*
 * Shows a browsable menu of groups and catalog items and lets the user build a basket, storing
 * each item's quantity in the "basket" shared preferences under its catalog id. The "parentid"
 * extra picks one of two modes: a group id lists that group's subgroups and items from the
 * database, while "order" lists only basket entries with a nonzero count. Tapping a group opens
 * another instance one level deeper, and tapping an item opens its detail screen. The plus and
 * minus buttons in each row edit the stored count and refresh the header totals. A "completed"
 * flag in the same preferences makes stacked instances finish on resume, except the one started
 * with "first", which clears the basket instead.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.restoflavor.modules.CatalogDetail;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class BasketList extends TCListActivity  {
	private String parentid;
	SharedPreferences pref;
	int count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.basket_list);
		super.onCreate(savedInstanceState);
		
		// Holds catalog id to quantity pairs plus the "completed" flag; mode 0 keeps the file
		// private to the app.
		pref = getSharedPreferences("basket", 0);
		// Must be non-null, since onResume, order and the list code call equals on it.
		parentid = getIntent().getStringExtra("parentid");
		
		//Style stuff
		findViewById(R.id.header).setBackgroundColor(LO.seperatorBackgroundColor);
		((TextView)findViewById(R.id.items)).setTextColor(LO.separatorTextColor);
		((TextView)findViewById(R.id.price)).setTextColor(LO.separatorTextColor);
		((TextView)findViewById(R.id.total)).setTextColor(LO.separatorTextColor);
		
		((Button)findViewById(R.id.order)).setBackgroundDrawable(getStateListDrawable());
		((Button)findViewById(R.id.myselection)).setBackgroundDrawable(getStateListDrawable());
		((Button)findViewById(R.id.checkout)).setBackgroundDrawable(getStateListDrawable());
		((Button)findViewById(R.id.order)).setTextColor(LO.topTabTextColor);
		((Button)findViewById(R.id.myselection)).setTextColor(LO.topTabTextColor);
		((Button)findViewById(R.id.checkout)).setTextColor(LO.topTabTextColor);
	}
	
	enum ListType{Groups,Catalog};
	
	/**
	 * Builds a new selector on each call, because one drawable instance cannot back several
	 * buttons' states at once. The pressed state uses topTabBackgroundcolor and every other state
	 * uses topTabBackgroundcolorHigh. The empty state set matches any state, so it must be added
	 * last because StateListDrawable picks the first matching entry.
	 */
	public StateListDrawable getStateListDrawable() {
		  StateListDrawable states = new StateListDrawable();
		  float f = 15;
		  // Eight radii give each corner an x and y radius of 15 px; the null inset means the
		  // shape has no inner cut-out.
		  RoundRectShape r = new RoundRectShape(new float[]{f,f,f,f,f,f,f,f}, null, null); 
		  ButtonDrawable bd = new  ButtonDrawable (r ,LO.topTabBackgroundcolor);
		  
		  
		  states.addState(new int[] { android.R.attr.state_pressed }, bd);
		  
		  r = new RoundRectShape(new float[]{f,f,f,f,f,f,f,f}, null, null); 
		  bd = new  ButtonDrawable (r ,LO.topTabBackgroundcolorHigh);
		  
		  states.addState(new int[] {  }, bd );
		  return states;
		}
	
	/**
	 * Ignores the paint passed to onDraw and draws the shape twice with its own paints, filled and
	 * then outlined, both in the fill color.
	 */
	private class ButtonDrawable extends ShapeDrawable
	{
	    private final Paint fillpaint, strokepaint;

	    public ButtonDrawable(Shape s, int fill)
	    {
	        super(s);
	        // Starts from a copy of the drawable's own paint so its settings carry over, and only
	        // the color is replaced.
	        fillpaint = new Paint(this.getPaint());
	        fillpaint.setColor(fill);

	        // Copies the fill paint, color included, so the outline matches the fill; with the
	        // default stroke width of 0 it draws a hairline.
	        strokepaint = new Paint(fillpaint);
	        strokepaint.setStyle(Paint.Style.STROKE);
	        
	    }

	    @Override
	    protected void onDraw(Shape shape, Canvas canvas, Paint paint)
	    {
	        shape.draw(canvas, fillpaint);
	        shape.draw(canvas, strokepaint);
	    }
	}
	
	/**
	 * Sums quantities and price times quantity over every stored entry, and keeps the count in the
	 * field that confirm reads. For example, A=2 at "3.50" and B=1 at "4" give 3 items and €
	 * 11.00. A missing price counts as "0".
	 */
	public void updateHeader(){
		TextView items = (TextView)findViewById(R.id.items);
		TextView price = (TextView)findViewById(R.id.price);
		count = 0;
		float total = 0;
		
		// The cast assumes every stored value is an Integer, as both the counts and "completed"
		// are written with putInt.
		HashMap<String,Integer> keys = (HashMap<String, Integer>) pref.getAll();
		for(Entry<String,Integer> entry:keys.entrySet()){
			count += entry.getValue();
			TCObject catalog = DB.getFirstObject("catalog", "id", entry.getKey());
			total += entry.getValue() * Float.valueOf(catalog.get("price","0"));
		}
		items.setText(count + " " + getString(R.string.items));
		// String.format uses the default locale, so the decimal separator may be a comma.
		price.setText("€ " + String.format("%.2f",total));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// "completed" is written after a successful order. Each instance reaching this check on
		// resume either finishes, unwinding the back stack, or, if it was started with "first",
		// wipes the basket and the flag and stays open.
		if(pref.getInt("completed", 0) == 1){
			if(getIntent().getBooleanExtra("first",false)){
				SharedPreferences.Editor edit = pref.edit();
				edit.clear();
				edit.commit();
			}else{
				finish();
				return;
			}
		}
		
		// Group mode: subgroups come first, sorted by name without regard to case, followed by the
		// group's items.
		if(!parentid.equals("order")){
			UI.show(R.id.order);
			UI.hide(R.id.checkout);
			List<TCListObject> list = new ArrayList<TCListObject>();
			List<TCObject> items = DB.getListFromDb("groups","parentid",parentid,"name COLLATE NOCASE");
			for(TCObject item:items){
				list.add(new TCListObject(item.get("id"), item.get("name"),"group",null,item.get("imageurl")));
			}
			// sqlEscapeString quotes parentid as an SQL string literal. Adding +0 makes SQLite
			// compare order_value as a number, highest first, with ties broken by name.
			items = DB.getQueryFromDb("SELECT * FROM groupitems INNER JOIN catalog ON groupitems.itemid = catalog.id WHERE groupid = " + DatabaseUtils.sqlEscapeString(parentid) + " ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE");
			for(TCObject item:items){
				list.add(new TCListObject(item.get("id"), item.get("name"),"catalog",item.get("price"),item.get("imageurl")));
			}
			// A new adapter is built on every resume, so counts changed on the detail screen
			// appear on return.
			BasketAdapter adapter = new BasketAdapter(list);
			setListAdapter(adapter);
		}else{
			UI.show(R.id.checkout);
			UI.hide(R.id.order);
			List<TCListObject> list = new ArrayList<TCListObject>();
			// Basket mode: rows follow HashMap iteration order, which is not stable between
			// resumes.
			HashMap<String,Integer> keys = (HashMap<String, Integer>) pref.getAll();
			for(Entry<String,Integer> entry:keys.entrySet()){
				
				if(entry.getValue() !=0){
					TCObject catalog = DB.getFirstObject("catalog", "id", entry.getKey());
					list.add(new TCListObject(catalog.get("id"), catalog.get("name"),"catalog",catalog.get("price"),catalog.get("imageurl")));
				}
			}
			BasketAdapter adapter = new BasketAdapter(list);
			setListAdapter(adapter);
		}
		updateHeader();
		
	}
	
	/**
	 * Relies on count from the latest updateHeader call. Zero shows a dialog; otherwise it opens
	 * the order form.
	 */
	public void confirm(View v){
		if(count == 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.no_items);
			dialog.setPositiveButton("ok", null);
			dialog.show();
		}else{
			Intent i = new Intent(this,BasketOrder.class);
			i.putExtra("title", getString(R.string.order));
			startActivity(i);
		}
	}
	
	/**
	 * Opens a new instance in basket mode titled with the tapped button's label. It does nothing
	 * when already in basket mode.
	 */
	public void order(View v){
		if(!parentid.equals("order")){
			Intent i = new Intent(this,BasketList.class);
			i.putExtra("parentid", "order");
			i.putExtra("title", ((TextView)v).getText());
			startActivity(i);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject tlo = (TCListObject)l.getItemAtPosition(position);
		
		// The "group" or "catalog" tag set in onResume decides whether a deeper list or the item
		// detail opens.
		if(tlo.getSub1().equals("group")){
			Intent i = new Intent(this,BasketList.class);
			i.putExtra("parentid", tlo.getId());
			i.putExtra("title", tlo.getText());
			
			startActivity(i);
		}else if(tlo.getSub1().equals("catalog")){
			Intent i = new Intent(this,CatalogDetail.class);
			i.putExtra("id",tlo.getId());
			i.putExtra("title",getString(R.string.detail));
			i.putExtra("basket",true);
			startActivity(i);
		}		
	}
	
	/**
	 * Rows are recycled through Holder, so each bind sets every view's visibility for the row
	 * type, since a reused row may have been of the other type.
	 */
	private class BasketAdapter extends ArrayAdapter<TCListObject> {
		FastImageLoader fil = new FastImageLoader();
		public BasketAdapter(List<TCListObject> objects) {
			super(BasketList.this, 0, objects);
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent)  {
			Holder holder;
			
			if(convertView == null)  {
				convertView = getLayoutInflater().inflate(R.layout.cell_basketitem,null);
				
				holder = new Holder();
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.sub1 = (TextView)convertView.findViewById(R.id.sub1);
				holder.sub2 = (TextView)convertView.findViewById(R.id.sub2);
				holder.plus = (Button)convertView.findViewById(R.id.plus);
				holder.minus = (Button)convertView.findViewById(R.id.minus);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			final TCListObject tlo = getItem(position);
			holder.text.setText(tlo.getText());
			
			
			final Holder viewHolder = holder;
			if(tlo.getSub1().equals("catalog")){
				holder.arrow.setVisibility(View.GONE);
				// a recycled group row had these hidden
				holder.sub1.setVisibility(View.VISIBLE);
				holder.sub2.setVisibility(View.VISIBLE);
				holder.plus.setVisibility(View.VISIBLE);
				holder.minus.setVisibility(View.VISIBLE);
			
				// Read from preferences on each bind, so the label reflects the latest stored
				// count.
				int count = pref.getInt(tlo.getId(),0);
				holder.sub1.setText(String.valueOf(count));
				holder.sub2.setText("€ " + tlo.getSub2());
				
				if(tlo.getImg() != null){
					// The icon's layout size is passed as the largest size the loader should use.
					int maxheight = holder.icon.getLayoutParams().height;
					int maxwidth = holder.icon.getLayoutParams().width;
					holder.icon.setVisibility(View.VISIBLE);
					fil.DisplayImage(tlo.getImg(), holder.icon,maxheight,maxwidth);
				}else{
					holder.icon.setVisibility(View.GONE);
				}
				
				holder.plus.setBackgroundDrawable(getStateListDrawable());
				holder.plus.setTextColor(LO.topTabTextColor);
				// Listeners are replaced on each bind, so a recycled row acts on its current item
				// (tlo is captured as final). The click reads the stored count rather than the
				// label, adds one (2 becomes 3), commits synchronously, then updates the label and
				// header.
				holder.plus.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						int count = pref.getInt(tlo.getId(),0);
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt(tlo.getId(), ++count);
						edit.commit();
						viewHolder.sub1.setText(String.valueOf(count));
						updateHeader();
					}});
				
				holder.minus.setBackgroundDrawable(getStateListDrawable());
				holder.minus.setTextColor(LO.topTabTextColor);
				holder.minus.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						int count = pref.getInt(tlo.getId(),0);
						SharedPreferences.Editor edit = pref.edit();
						// Clamps at zero. Reaching zero removes the key, so basket mode and the
						// header skip the item: 1 becomes 0 and is removed, and 0 becomes -1, is
						// clamped to 0 and the key is removed again.
						if(--count < 0)count=0;
						if(count == 0){
							edit.remove(tlo.getId());
						}else if(count>0){
							edit.putInt(tlo.getId(), count);
						}
						edit.commit();
						viewHolder.sub1.setText(String.valueOf(count));
						updateHeader();
					}});
			}else{
				// Group rows show only the arrow and the name.
				holder.arrow.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.sub1.setVisibility(View.GONE);
				holder.sub2.setVisibility(View.GONE);
				holder.plus.setVisibility(View.GONE);
				holder.minus.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Caches the row's view lookups so findViewById runs only when a row is first inflated.
		 */
		private class Holder{
			public TextView text;
			public TextView sub1;
			public TextView sub2;
			public ImageView icon;
			public ImageView arrow;
			public Button plus;
			public Button minus;
		}
	}
}
