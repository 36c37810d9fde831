package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen that shows an image and then opens the intent passed in the "intent" extra, either
 * after the delay or when the user skips.
 */
public class Advertisement extends Activity {
	ScheduledExecutorService exec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.advertisment);
		
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent().getParcelableExtra("intent");
		
		// The image is the one of the "launcherBackground" row, in its "value" column.
		String imgurl = DB.getFirstObject("appearance", "controlname", "launcherBackground").get("value");
		// Delay in seconds before the wrapped intent opens on its own.
		final int delay = 15;
		
		new FastImageLoader().DisplayImage(imgurl, (ImageView)findViewById(R.id.icon));
		
		// Continue to the wrapped intent automatically after the delay
		exec = Executors.newSingleThreadScheduledExecutor();
		// The task runs on the executor's thread, not the UI thread; skip() must shut the executor
		// down or the intent would be started a second time.
		exec.schedule(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, delay, TimeUnit.SECONDS);
	}
	
	public void skip(View v){
		// Stops the pending timed start so the intent is opened only once.
		exec.shutdownNow();
		
		Intent intent = getIntent().getParcelableExtra("intent");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Left with back, or done: the timed start must not open the screen later, and its thread ends.
		exec.shutdownNow();
		super.onDestroy();
	}
	
}
