/*
 * Lists the sessions whose speaker column contains the id passed in the "id" intent extra. Tapping
 * a named session opens SessionDetail. SessionAdapter draws the rows: sessions with times and
 * speakers, String separators, and description-only notes. It also builds a section index from the
 * first letters of session names.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionsOfSpeaker extends TCListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		showSessions();
	}
	
	private void showSessions() {
		try {
			sessions = new ArrayList<Object>();

			// The % on both sides matches the id anywhere in the speaker text, so id "1" also
			// matches "12" or "3,21". sqlEscapeString keeps any quote in the id inside the SQL
			// literal.
			list = DB.getQueryFromDb("SELECT * FROM sessions WHERE speaker LIKE "+DatabaseUtils.sqlEscapeString("%"+getIntent().getStringExtra("id")+"%"));
								
		 
			// The rows are copied into a List<Object> because the adapter accepts mixed row types.
			sessions.addAll(list);
					
			setListAdapter(new SessionAdapter(sessions, getListView(), R.drawable.icon));
			
		} catch (Exception e) {
			// On any failure no adapter is set, and the error is only printed.
			e.printStackTrace();
		}	
	}
	List<TCObject> list;
	List<Object> sessions;
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = sessions.get(position);
		// Get entry to get title and id
		if(o.getClass()==TCObject.class) {
			TCObject to = (TCObject)o;
			if (to.get("name") != null) {
				Intent intent = new Intent(this, SessionDetail.class);
				Bundle b = new Bundle();
				b.putString("id", to.get("id")); 
				// The title passed on is the localized "detail" string, not the session name.
				b.putString("title", this.getResources().getString(R.string.detail));
				intent.putExtras(b);
				startActivity(intent);
			}
		}

	}
	public static class SessionAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private LayoutInflater mInflater;
		private Drawable sessionTijdCel;
		private String[] sections;

		public SessionAdapter(List<Object> list, ListView listView, int defaultResource){
			super(App.act, 0 , list);
			mInflater = LayoutInflater.from(App.act);
	
			int size = list.size();
			// The loop walks backwards, so each first letter ends up mapped to its lowest index.
			// For names "Apple" at 0 and "Avocado" at 3, "A" maps to 0. "a" and "A" are separate
			// keys.
			for(int i=size-1; i >=0;i--) {
				Object o = list.get(i);
				if(o.getClass()==TCObject.class) {
					String element = ((TCObject) o).get("name");
					if(element != null && !element.equals(""))
						alphaIndexer.put(element.substring(0, 1), i);
				}
			}

			// Get keys and sort them (needed because hashmaps arent ordered)
			Set<String> keys = alphaIndexer.keySet();
			ArrayList<String> keyList = new ArrayList<String>();
			Iterator<String> it = keys.iterator();
			while ( it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}
			// Natural String order puts upper-case letters before lower-case ones.
			Collections.sort(keyList);

			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}
		private Drawable getSessionTijdCel(){ 
			// The recoloured cell is built once per adapter and shared by every row. The cast
			// expects the resource to be a bitmap.
			if(sessionTijdCel==null){
				int newColor = LO.sessionDateCellColor;

				Drawable d= App.act.getResources().getDrawable(R.drawable.sessiontijdcel);
				Bitmap src=((BitmapDrawable)d).getBitmap();

				// setPixel needs a mutable bitmap, so the work is done on a copy and the
				// resource's own bitmap stays unchanged.
				Bitmap b= src.copy(Bitmap.Config.ARGB_8888, true);

				// Recolor every pixel that is not fully transparent
				for(int x=0; x<b.getWidth(); x++)
					for(int y=0; y<b.getHeight(); y++)
					{
						int c=b.getPixel(x, y);
						// An alpha byte of zero means fully transparent. Those pixels are kept,
						// and every other pixel becomes the one cell colour, so the shape survives
						// but any shading is lost.
						boolean xparant = ((c & 0xFF000000) == 0);
						if(xparant==false){
							b.setPixel(x, y, newColor);
						}
					}
				sessionTijdCel= new BitmapDrawable(b);
			}
			return sessionTijdCel;
		}

		private static class Holder {
			TextView text, sub1, t1, t2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;


			// Change View by type
			Object o = getItem(position);
			if(o.getClass()==TCObject.class) {
				TCObject tlo = (TCObject) getItem(position);
				// A fresh row is inflated on every call, and convertView is never reused.
				view = mInflater.inflate(R.layout.cell_session, null);
				Holder holder = new Holder();
				holder.text = (TextView)view.findViewById(R.id.text);
				holder.sub1 = (TextView)view.findViewById(R.id.sub1);
				holder.t1 = (TextView)view.findViewById(R.id.t1);
				holder.t2 = (TextView)view.findViewById(R.id.t2);
				
				
				view.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(getSessionTijdCel());
				view.findViewById(R.id.seperator_agendacell).setBackgroundResource(R.drawable.seperator_agendacell);

				try {
					// A row without a name is treated as a note. Only its description shows, and
					// the time cell and arrow are hidden.
					if(tlo.get("name")==null) {
						holder.text.setVisibility(View.GONE);
						holder.sub1.setText(tlo.get("description"));
						view.findViewById(R.id.arrow).setVisibility(View.GONE);
						view.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
					} else {
						holder.text.setText(Converter.unicodeToString(tlo.get("name")));
						if(tlo.has("speaker")) {
							String[] speakers = tlo.get("speaker").toString().split(",");
							// The speaker value is read as exhibitor ids only when every
							// comma-separated part is numeric. "3,7" becomes the names of
							// exhibitors 3 and 7 joined by ", ", while "3,Bob" is shown as
							// written.
							boolean isNumeric = true;
							for(String s : speakers){
								if(!Check.isNumeric(s)){
									isNumeric = false;
								}
							}
							if(isNumeric) {
								String names = "";
								int len = speakers.length;
								for(int i=0;i<len;i++){
									TCObject item = DB.getObject("exhibitors", "id", speakers[i]);
									names += item.get("name");
									if(i!=len-1) names += ", ";
								}
								holder.sub1.setText(names);
							} else {
								holder.sub1.setText(tlo.get("speaker",""));
							}
						} else {
							holder.sub1.setVisibility(View.GONE);
						}
						// A time such as "9h30" is shown as "9:30".
						holder.t1.setText(tlo.get("starttime").replace("h", ":"));
						holder.t1.setTextColor(LO.sessionDateCellTextColor);
						holder.t2.setText(tlo.get("endtime").replace("h", ":"));
						holder.t2.setTextColor(LO.sessionDateCellTextColor);
					}
				} catch (Exception e) {
					// An error while filling the row is only logged, and the partly filled row is
					// still returned.
					Object tag = view.getTag();
					Log.d("MelvoVio", "CRASH class: " + (tag == null ? null : tag.getClass()));
				}
			} else
				if(o.getClass() == String.class) {
					view = mInflater.inflate(R.layout.separator, null);
					TextView tv = (TextView) view.findViewById(R.id.text);
					view.setTag(tv);
					tv.setText((String) o);
				} else {
					view = new View(App.act);
					Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				}

			return view;
		}

		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];
			// A section letter maps to the first row whose name starts with it.
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}
}
