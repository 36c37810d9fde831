package com.melvovio.app.utils;

import android.app.Activity;

// SKELETON: to be written
public class FilterActivity extends Activity {
	public static final String CHECKED = "checked";
	public static final String RESULTS = "results";
	public static final int REQUEST_CODE = 1;
}
