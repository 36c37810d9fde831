package com.melvovio.app.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;

/**
 * The filter screen, started for a result: lists the labels it is given (the extras Dates and
 * Groups, either may be missing), ticks those in CHECKED, and on confirm returns the ticked labels
 * in RESULTS.
 */
public class FilterActivity extends TCListActivity {
	public static final String CHECKED = "checked";
	public static final String RESULTS = "results";
	/**
	 * Leaving with back sets no result: the caller gets RESULT_CANCELED and no RESULTS.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * Dates come before Groups. Ticks compare by text, so a label in both lists is ticked and
	 * unticked together.
	 */
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<String> checked = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is in place before super.onCreate runs.
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// a caller may pass none of the lists (Places passes only CHECKED)
		if (getIntent().hasExtra("Dates"))
			labels.addAll(getIntent().getStringArrayListExtra("Dates"));
		if (getIntent().hasExtra("Groups"))
			labels.addAll(getIntent().getStringArrayListExtra("Groups"));
		if (getIntent().hasExtra(CHECKED))
			checked.addAll(getIntent().getStringArrayListExtra(CHECKED));

		UI.setText(R.id.titlebutton, R.string.confirm);
		UI.setTextColor(R.id.titlebutton, LO.navigationColor);

		// Resource 0 is never used: getView builds every row itself.
		setListAdapter(new ArrayAdapter<String>(this, 0, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = getLayoutInflater().inflate(R.layout.cell_filter_layout, null);
				((TextView) v.findViewById(R.id.text)).setText(getItem(position));
				v.findViewById(R.id.tick).setVisibility(checked.contains(getItem(position)) ? View.VISIBLE : View.INVISIBLE);
				UI.setFont((ViewGroup) v);
				return v;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// a tap ticks the label, or takes its tick away
		if (!checked.remove(labels.get(position)))
			checked.add(labels.get(position));
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}

	public void titleButtonClicked(View v) {
		// Ticked labels come back in the caller's order, then in tap order, including CHECKED
		// labels not listed here.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULTS, checked));
		finish();
	}
}
