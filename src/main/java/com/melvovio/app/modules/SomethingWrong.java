/*
 * Shows the something_wrong layout; refresh starts Splash again and finishes this screen so it
 * leaves the back stack.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.Splash;
import com.melvovio.tcanalytics.R;

public class SomethingWrong extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.something_wrong);
	}
	
	public void refresh(View v){
		startActivity(new Intent(this,Splash.class));
		finish();
	}
}
