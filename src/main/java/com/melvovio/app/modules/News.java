/*
 * Lists news items from the local database, newest first, and opens a detail screen when one is
 * tapped. onCreate picks the filter from the launching intent and turns each row into a
 * TCListObject whose subtitle is a relative time. It then hands the list to NewsAdapter. The same
 * listitems list backs both the adapter and the click handler, so a tapped position maps straight
 * to its item. With no rows, an empty-state message is shown and no adapter is set.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News extends TCListActivity {

	List<TCObject> items;
	List<TCListObject> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// App.typeid "4" selects a different layout here and, further down, a header that shows
		// the intent's title.
		if (App.typeid.equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// A venueid extra wins over appid, and with neither the current event id is used; every
		// branch orders by datum, newest first.
		if (getIntent().hasExtra("venueid")) {
			items = DB.getListFromDb("news", "venueid", getIntent().getStringExtra("venueid"), "datum DESC");
		} else if (getIntent().hasExtra("appid")) {
			items = DB.getListFromDb("news", "appid", getIntent().getStringExtra("appid"), "datum DESC");
		} else {
			items = DB.getListFromDb("news", "eventid", App.curEventId, "datum DESC");
		}

		listitems = new ArrayList<TCListObject>();

		if (App.typeid.equals("4")) {

			UI.setTitle("img");

			String title = getIntent().getStringExtra("title");
			// Only the first letter stays upper case, so a title of "LATEST NEWS" shows as "Latest
			// news".
			UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

			TextView n = (TextView) findViewById(R.id.name);
			// Subtracting 0x22000000 lowers only the alpha byte, so an opaque 0xFF alpha becomes
			// 0xDD and the header turns slightly see-through.
			n.setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
			n.setTextColor(LO.titleFontColor);
		}

		for (TCObject tco : items) {
			String datum = tco.get("datum");
	        // Expects datum as year-month-day, a space, then 24-hour time with seconds; any other
	        // shape ends in the catch below.
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
	        // Starts as the current time, which is what Converter.dateToTimeAgo receives when
	        // parsing fails.
	        Date datetime = new Date();
	        try {
	        	datetime = simpleDateFormat.parse(datum);
	        } catch (ParseException e) {
	        	e.printStackTrace();
	        }
			// The row keeps the news id for the click handler, and "default" is passed as the
			// fallback for a missing image field.
			listitems.add(new TCListObject(tco.get("id"), tco.get("title"), Converter.dateToTimeAgo(datetime), tco.get("txt"), tco.get("image", "default")));
		}
		
		// An empty result shows the upper-cased no-news message in the empty container instead of
		// a list.
		if (items.size() == 0) {
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getString(R.string.noitemsnews).toUpperCase());
		}
		else
			setListAdapter(new NewsAdapter(listitems, getListView(), R.drawable.default_news));
	}



	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions index listitems directly, the same list the adapter was built from.
		Object o = listitems.get(position);

		if(o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, NewsDetail.class);
			Bundle b = new Bundle();
			TCListObject tco = (TCListObject) o;
			// NewsDetail reads this "id" extra to load the item.
			b.putString("id", "" + tco.getId());
			intent.putExtras(b);
			startActivity(intent);
		}

	}

	/**
	 * Builds cell_newsitem rows and caches their child views in a Holder stored as the view tag,
	 * so recycled rows skip findViewById.
	 */
	public static class NewsAdapter extends ArrayAdapter<TCListObject> {
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private int defaultImage;

		public NewsAdapter(List<TCListObject> data, ListView lv, int defaultImage) {
			super(App.act, 0, data);
			imageLoader = new ImageLoader();
			mInflater = LayoutInflater.from(App.act);
			this.defaultImage = defaultImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);

			// Only exact TCListObject items are drawn; an item of any other class, including a
			// subclass, gets a blank View.
			if(o.getClass() == TCListObject.class) {
				TCListObject tlo = getItem(position);

				Holder holder;


				if (convertView == null) {

					convertView = mInflater.inflate(R.layout.cell_newsitem, null);

					holder = new Holder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
					holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);

					convertView.setTag(holder);
				} else {
					// A recycled view whose tag is not a Holder makes the cast throw, and a fresh
					// row is inflated instead.
					try {
						holder = (Holder) convertView.getTag();
					} catch (Exception e) {

						convertView = mInflater.inflate(R.layout.cell_newsitem, null);

						holder = new Holder();
						holder.text = (TextView) convertView.findViewById(R.id.text);
						holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
						holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
						holder.icon = (ImageView) convertView.findViewById(R.id.icon);

						convertView.setTag(holder);
					}
				}
				try {
					// A row with null text hides the text view; a row with text shows it again, as
					// its view may be a recycled hidden one.
					if(tlo.getText() == null) {
						holder.text.setVisibility(View.GONE);
					} else {
						holder.text.setVisibility(View.VISIBLE);
						holder.text.setText(tlo.getText());
						holder.text.setSingleLine(false);
					}

					// Rows with an image pass defaultImage to the loader along with the icon view.
					if(tlo.getImg() != null)
						imageLoader.DisplayImage(tlo.getImg(), holder.icon, defaultImage);

					holder.sub1.setText(tlo.getSub1());
					holder.sub2.setText(tlo.getSub2());
				} catch (Exception e) {
					// Any failure while filling the row is only logged, with the tag's class, and
					// the row is returned as it stands.
					Log.d("MelvoVio", "CRASH class: " + convertView.getTag().getClass());
				}
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				convertView = new View(App.act);
			}

			return convertView;
		}

		private static class Holder {
			TextView text;
			ImageView icon;
			TextView sub1;
			TextView sub2;
		}
	}
}
