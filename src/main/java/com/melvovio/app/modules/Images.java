/*
 * Shows the images returned by the SQL in the "query" extra in two columns, placing rows
 * alternately left and right. Each cell shows the image's description. Its image is loaded once
 * the cell's ImageView is ready, sized by that view's layout params.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class Images extends TCActivity{
	/**
	 * Each height list gets one entry, starting at 0, for every item in its column.
	 */
	List<Integer> leftlistheights = new ArrayList<Integer>();
	List<Integer> rightlistheights = new ArrayList<Integer>();
	boolean disableleft;
	boolean disableright;
	ListView leftlist;
	ListView rightlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.images_layout);
		super.onCreate(savedInstanceState);
		setupLists();
	}
	
	public void setupLists() {
		
		List<TCObject> images = DB.getQueryFromDb(getIntent().getStringExtra("query"));
		
		List<TCListObject> leftListItems = new ArrayList<TCListObject>();
		List<TCListObject> rightListItems = new ArrayList<TCListObject>();
		
		for(int i=0,len=images.size();i<len;i++){
			TCObject image = images.get(i);
			TCListObject tlo = new TCListObject(image.get("id"), image.get("description"), null, null, image.get("url"));
			// Even indexes go left and odd ones go right: rows 0, 2 and 4 on the left, rows 1 and
			// 3 on the right.
			if(i%2==0){
				leftListItems.add(tlo);
				leftlistheights.add(0);
			}
			else{
				rightListItems.add(tlo);
				rightlistheights.add(0);
			}
		}
		
		addViews((ViewGroup) findViewById(R.id.leftcolumn),leftListItems);
		addViews((ViewGroup) findViewById(R.id.rightcolumn),rightListItems);
	}
	
	public void addViews(ViewGroup parent,final List<TCListObject> childeren){
		// Each column gets one loader, shared by all its cells.
		final FastImageLoader fil = new FastImageLoader();
		LayoutInflater li = LayoutInflater.from(this);
		for (final TCListObject child : childeren) {
			View v = li.inflate(R.layout.cell_images_layout, null);
			final ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(child.getText());
			// Posting defers the load until the view's message queue runs it. The size passed is
			// the height and width from the cell layout's params, not a measured size.
			icon.post(new Runnable(){
				public void run() {
					int height = icon.getLayoutParams().height;
					int width = icon.getLayoutParams().width;
					fil.DisplayImage(child.getImg(), icon,height,width);
				}
			});
			
			parent.addView(v);
		}
	}
}
