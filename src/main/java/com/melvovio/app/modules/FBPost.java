/*
 * Sets the fbpost layout before the base onCreate, titles the screen "Facebook" and stores the
 * "id" extra; the post field is not assigned here.
 */
package com.melvovio.app.modules;

import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

public class FBPost extends TCActivity{
	
	String id;
	TCListObject2 post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fbpost);
		
		super.onCreate(savedInstanceState);
		UI.setTitle("Facebook");
		
		id = getIntent().getExtras().getString("id");
		
		
	}
	
	
}
