/*
 * Builds one row by inflating cell_info into itself, then hides the icon when none is given and
 * the arrow when no click listener is given; setText and showSeparator change the row afterwards.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.tcanalytics.R;

/**
 * A row of a detail screen (layout cell_info): an icon, a text, and an arrow when it can be tapped.
 */
public class Cell extends LinearLayout {
	private TextView text;

	public Cell(Context context, String text, View.OnClickListener l, Drawable icon) {
		super(context);
		setOrientation(VERTICAL);
		// Inflating with attach set to true makes this layout the parent, so findViewById below
		// finds text, icon, arrow and sep.
		LayoutInflater.from(context).inflate(R.layout.cell_info, this, true);
		this.text = (TextView) findViewById(R.id.text);
		setText(text);
		ImageView iv = (ImageView) findViewById(R.id.icon);
		if (icon != null)
			iv.setImageDrawable(icon);
		else
			iv.setVisibility(GONE);
		if (l != null)
			setOnClickListener(l);
		else
			findViewById(R.id.arrow).setVisibility(GONE);
	}

	public void setText(String s) {
		text.setText(s);
	}

	public void showSeparator() {
		findViewById(R.id.sep).setVisibility(VISIBLE);
	}
}
