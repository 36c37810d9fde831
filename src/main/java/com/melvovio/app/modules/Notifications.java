package com.melvovio.app.modules;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen for stored push messages; an edit mode switches rows to checkbox cells so several
 * messages can be deleted or marked unread together.
 */
public class Notifications extends TCListActivity {
	TCListObjectAdapter adapter;
	int layout;
	/**
	 * Ids ticked in edit mode; created only when edit mode starts, so trash or unread before that
	 * would iterate a null list.
	 */
	List<String> ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate so the base class can find views in this
		// layout.
		setContentView(R.layout.listview_notifications);
		super.onCreate(savedInstanceState);

		GradientDrawable back = new GradientDrawable(GradientDrawable.Orientation.BL_TR,new int[2]);
		back.setCornerRadius(15);
		back.setStroke(4, LO.navigationColor);

		// The two overlay results are discarded; only the checkmark drawable below is kept.
		UI.getColorOverlay(R.drawable.trash, LO.navigationColor);
		
		UI.getColorOverlay(R.drawable.icon_notes, LO.navigationColor);
		
		TextView tv = (TextView) findViewById(R.id.titlebutton);
		tv.setBackgroundDrawable(back);
		tv.setTextColor(LO.navigationColor);
		tv.setText("Edit");
		
		ImageView iv = (ImageView) findViewById(R.id.searchbtn);
		Drawable d = UI.getColorOverlay(R.drawable.icon_vinkje, LO.navigationColor);
		iv.setImageDrawable(d);
		
		UI.show(R.id.titlebutton);

		View v = findViewById(R.id.innercontainer);
		v.setBackgroundColor(LO.titleBackgroundColor);
		if(LO.dNavbg != null)
			v.setBackgroundDrawable(LO.dNavbg);
	}
	
	@Override
	public void onResume() {
		// The adapter is rebuilt from the push table on every resume, so edits made elsewhere, and
		// by trash and unread, show up here.
		List<TCObject> pushes = DB.getListFromDb("push");
		
		List<TCListObject> list = new ArrayList<TCListObject>();
		for(TCObject p:pushes) {
			list.add(new TCListObject(p.get("id"),p.get("message"),null,null,null));
		}
		
		super.onResume();
		
		adapter = new TCListObjectAdapter(list, 0);
		
		// Keeps the checkbox layout when the screen resumes while still in edit mode; zero means
		// the default cell.
		if(layout != 0) {
			adapter.setLayout(layout);
		}
		
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		TCListObject tlo = (TCListObject) l.getItemAtPosition(position);
		
		// The message is written back alongside the read flag, so the update carries both columns.
		ContentValues cv = new ContentValues();
		cv.put("message", tlo.getText());
		cv.put("read", "1");
		// The id is concatenated into the where clause inside quotes, so an id containing a quote
		// would break the statement.
		DB.update("push", cv, "id == '" + tlo.getId() + "'");

		Intent i = new Intent(this, CatalogDetail.class);
		i.putExtra("title", getString(R.string.detail));
		i.putExtra("text", tlo.getText());
		startActivity(i);
	}
	
	/**
	 * Rows are either TCListObject messages, String section separators, or blank views for any
	 * other type.
	 */
	public class TCListObjectAdapter extends ArrayAdapter<Object> {
		private int layout = R.layout.cell_tcobject;
		private List<Object> items;
		private List<Object> filtered;
		private LayoutInflater mInflater;
		public boolean showSections = false;

		/**
		 * rowResId is accepted but not used; the row layout comes from the layout field or
		 * setLayout.
		 */
		public TCListObjectAdapter(List items, int rowResId, boolean showSections) {
			super(App.act, 0, items);
			this.showSections = showSections;
			this.items = new ArrayList<Object>();
			filtered = new ArrayList<Object>();
			this.items.addAll(items);
			filtered.addAll(items);
			mInflater = LayoutInflater.from(App.act);
		}
		
		public TCListObjectAdapter(List items, int rowResId) {
			this(items, rowResId, true);
		}
		
		public void setLayout(int layout) {
			this.layout = layout;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = filtered.get(position);

			if (o.getClass() == TCListObject.class) {
				final TCListObject tco = (TCListObject) o;

				// Recycled views are reused only if tagged "tlo"; separator rows carry "sep" and
				// are inflated fresh.
				if (convertView == null || convertView.getTag() == null	|| !convertView.getTag().equals("tlo")) {
					convertView = mInflater.inflate(layout, null);
					UI.setFont((TextView) convertView.findViewById(R.id.text));
					UI.setFont((TextView) convertView.findViewById(R.id.sub1));
					UI.setFont((TextView) convertView.findViewById(R.id.sub2));
					convertView.setTag("tlo");
				}

				Holder holder = new Holder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
				holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

				try {
					if(tco.getText()==null)
						holder.text.setVisibility(View.GONE);
					else
						holder.text.setText(Converter.unicodeToString((Html.fromHtml(tco.getText()).toString())));
					
					// The read state is looked up in the database per row, not taken from the list
					// object; any value other than "0" counts as read, and unread rows are bold.
					boolean read = DB.getObject("push", "id",tco.getId()).get("read").equals("0") ? false:true;
					
					if(read)
						holder.text.setTypeface(Typeface.DEFAULT);
					else
						holder.text.setTypeface(Typeface.DEFAULT_BOLD);
					
					holder.sub1.setVisibility(View.GONE);

					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
					lp.setMargins(10, 15, 10, 15);
					holder.text.setLayoutParams(lp);

					holder.sub2.setVisibility(View.GONE);
					holder.icon.setVisibility(View.GONE);

					if (!tco.showArrow())
						holder.arrow.setVisibility(View.GONE);
					else
						holder.arrow.setVisibility(View.VISIBLE);
					
					// The listener is attached on every bind, so a recycled checkbox drops the
					// previous row's listener; its tick is this row's, set while no listener hears.
					if(layout == R.layout.cell_tcobject_checkbox) {
						CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
						cb.setOnCheckedChangeListener(null);
						cb.setChecked(ids.contains(tco.getId()));
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked) {
								if(isChecked) 
									ids.add(tco.getId());
								else
									ids.remove(tco.getId());
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while binding, such as a missing push row, yields an empty view
					// instead of a crash.
					convertView = new View(getContext());
				}

			} else if (o.getClass() == String.class) {
				convertView = mInflater.inflate(R.layout.separator, null);
				TextView tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag("sep");
				UI.setFont(tv);
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				tv.setText((String)o);

			} else {
				convertView = new View(App.act);
			}

			 return convertView;
		}

		private class Holder {
			TextView text;
			TextView sub1;
			TextView sub2;
			ImageView icon;
			ImageView arrow;
		}
	}
	
	/**
	 * Enters edit mode: swaps the title button for the confirm icon, starts a fresh selection and
	 * shows the action bar.
	 */
	public void titleButtonClicked(View v) {
		UI.hide(R.id.titlebutton);
		UI.show(R.id.searchbtn);
		ids = new ArrayList<String>();
		layout = R.layout.cell_tcobject_checkbox;
		adapter.setLayout(layout);
		setListAdapter(adapter);
		show();
	}
	
	/**
	 * Leaves edit mode and returns rows to the plain cell layout; the selection list is left as it
	 * is.
	 */
	public void search(View v) {
		UI.show(R.id.titlebutton);
		UI.hide(R.id.searchbtn);
		layout = R.layout.cell_tcobject;
		adapter.setLayout(layout);
		setListAdapter(adapter);
		hide();
	}
	
	public void show() {
		View v = findViewById(R.id.actionbuttons);
		// Slides the action bar up from 70dp below its resting place over 300 ms.
		TranslateAnimation a = new TranslateAnimation(0, 0, Converter.convertDpToPixel(70, this), 0);
		a.setDuration(300);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}
	
	public void hide() {
		View v = findViewById(R.id.actionbuttons);
		TranslateAnimation a = new TranslateAnimation(0, 0, 0, Converter.convertDpToPixel(70, this));
		a.setDuration(300);
		v.startAnimation(a);
		// Hidden immediately after the animation starts, so the slide-out may not be visible.
		v.setVisibility(View.GONE);
	}
	
	public void trash(View v) {
		for(String id:ids) 
			DB.remove("push", "id", id);
		ids = new ArrayList<String>();
		// Calling onResume rebuilds the adapter so deleted rows vanish.
		onResume();
	}
	
	public void unread(View v) {
		for(String id: ids) {
			ContentValues cv = new ContentValues();
			// The existing message is copied in so the update keeps that column while clearing the
			// read flag.
			cv.put("message", DB.getFirstObject("push", "id", id).get("message"));
			cv.put("read", "0");
			DB.update("push", cv, "id == '" + id + "'");
		}
		ids = new ArrayList<String>();
		onResume();
	}
}
