/*
 * Lists the artists of the app in App.id, with the highest numeric order_value first and then by
 * name, and opens ArtistDetail with the tapped row's id. A search button shows or hides a text
 * box, and each change to the box filters the list adapter. The soft keyboard is shown or hidden
 * along with the box.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistList extends TCListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);

		((EditText)findViewById(R.id.search_box)).addTextChangedListener(textWatcher);
		
		// Thumbnails are all or nothing. If any artist has an imageurl, every row gets its
		// imagethumb (empty when missing); otherwise every row gets null.
		boolean hasimg = false;
		
		// The +0 turns order_value into a number, so in descending order 10 comes before 9 instead
		// of after it as text would.
		List<TCObject> artists = DB.getListFromDb("artists", "appid", App.id, "order_value +0 DESC, name");
		List<TCListObject> list = new ArrayList<TCListObject>();
		for(TCObject object : artists){
			if(object.has("imageurl"))hasimg = true;
		}
		
		for(TCObject artist : artists){
			list.add(new TCListObject(artist.get("id"), artist.get("name"), null, null, hasimg ? artist.get("imagethumb",""):null));
		}
		
		UI.getColorOverlay(R.drawable.l_attendees,LO.placeholderOverlayColor);
		// l_attendees is the placeholder image given to the adapter.
		setListAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.l_attendees));
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is read from the adapter, not from the source list, so the position matches the
		// filtered rows.
		TCListObject tlo = (TCListObject)l.getAdapter().getItem(position);
		Intent intent = new Intent(this, ArtistDetail.class);
		intent.putExtra("title", getString(R.string.detail));
		intent.putExtra("id", tlo.getId());
		startActivity(intent);
	}
	
	TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
			TCListObject.TCListObjectAdapter adapter = ((TCListObject.TCListObjectAdapter)getListAdapter());
			// Filters with the whole current text of the box on every change.
			adapter.getFilter().filter(s);
		}
       
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
       
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    public void search(View v){
    	final EditText et = (EditText) findViewById(R.id.search_box);
    	final View search = findViewById(R.id.search);
		
		if(search.getVisibility() == View.VISIBLE){
			// Clearing the text fires onTextChanged, so the filter runs again with empty text
			// before the box is hidden.
			et.setText("");
			
			et.clearFocus();
			search.setVisibility(View.GONE);
			
			
			// Posted 200 ms later, so the keyboard is hidden after focus has left and the box is
			// gone.
			et.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	           	 	InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	           	 	keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
	            }
	        },  200);
		}else{
			et.requestFocus();
			search.setVisibility(View.VISIBLE);
		
			// The same 200 ms delay lets the box become visible and focused before the keyboard is
			// asked to show.
			et.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	 InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	 keyboard.showSoftInput(et,0);
	            }
	        },  200);
		}
    }

}
