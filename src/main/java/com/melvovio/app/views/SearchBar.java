package com.melvovio.app.views;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.melvovio.app.modules.ExhiBrands;
import com.melvovio.app.modules.ExhiCatsByExhi;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.R;

/**
 * The search header of a list screen (layout search_bar): what is typed filters the screen's list
 * adapter, an empty box shows every row again. In the exhibitor list its buttons browse the
 * event's exhibitor categories and brands, when the event has them.
 */
public class SearchBar extends LinearLayout {

	public SearchBar(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);

		((EditText) findViewById(R.id.search_box)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The context must be a ListActivity, or the cast throws. An adapter that can't
				// filter leaves the list as it is.
				Object adapter = ((ListActivity) context).getListAdapter();
				if (adapter instanceof Filterable)
					((Filterable) adapter).getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The category and brand buttons stay hidden unless the current event has rows in those
		// tables.
		if (context instanceof ExhibitorList) {
			if (DB.getSize("exhibitorcategories", "eventid", App.curEventId) > 0)
				button(R.id.search_cat, ExhiCatsByExhi.class);
			if (DB.getSize("exhibitorbrands", "eventid", App.curEventId) > 0)
				button(R.id.search_brand, ExhiBrands.class);
		}
	}

	private void button(int id, final Class<?> screen) {
		final Button b = (Button) findViewById(id);
		b.setVisibility(VISIBLE);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getContext(), screen);
				// The next screen takes the button's label as its title.
				i.putExtra("title", b.getText().toString());
				getContext().startActivity(i);
			}
		});
	}
}
