package com.melvovio.app.views;

import android.content.Context;
import android.widget.LinearLayout;

// SKELETON: to be written
public class SearchBar extends LinearLayout {
	public SearchBar(Context context) {
		super(context);
	}
}
