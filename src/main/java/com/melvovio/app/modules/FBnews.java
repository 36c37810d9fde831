/*
 * A ListActivity on the tweets layout with type-to-filter and fast scrolling on its list;
 * mUpdateResults is a Runnable with an empty run.
 */
package com.melvovio.app.modules;

import android.app.ListActivity;
import android.os.Bundle;

import com.melvovio.tcanalytics.R;

public class FBnews extends ListActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tweets);
		
		super.onCreate(savedInstanceState);
		
		getListView().setTextFilterEnabled(true);
		getListView().setFastScrollEnabled(true);
	}
	
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
			
        	
        }
	};
	
	
}
