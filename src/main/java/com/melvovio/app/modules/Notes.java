/*
 * Lists and edits user notes stored in the notes table, in two modes chosen by the "typeid" extra.
 * Without it, the list shows a header plus one row per exhibitor that has notes, and tapping a row
 * starts a new Notes screen in per-item mode for that exhibitor. With it, the list holds the notes
 * for that type and typeid, and a sliding panel edits an existing note or writes a new one.
 * activenote records which note the panel edits, null meaning a new one, and is kept across
 * recreation. Saving writes the row and rebuilds the list by calling onResume.
 */
package com.melvovio.app.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class Notes extends TCListActivity {

	/**
	 * When null, save() inserts a new note; otherwise it holds the id of the note being edited.
	 */
	String activenote;
	String typeid, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		
		// type and typeid are set only in per-item mode; save() stores new and edited notes under
		// them.
		if(getIntent().hasExtra("typeid")) {
			type = getIntent().getStringExtra("type");
			typeid = getIntent().getStringExtra("typeid");
			
			// In this mode searchbtn shows a tinted notes icon, and its handler, search(), opens
			// an empty panel for a new note.
			UI.show(R.id.searchbtn);
			((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_notes, LO.navigationColor));
		}
		if(savedInstanceState != null) {
			activenote = savedInstanceState.getString("activenote");
		}
		TextView save = (TextView)findViewById(R.id.savebtn);
		save.setBackgroundColor(LO.buttonBackgroundColor);
		save.setTextColor(LO.textcolorButtons);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("activenote", activenote);
	}

	@Override
	public void onResume() {
		super.onResume();

		List<Object> list = new ArrayList<Object>();
		// Per-item rows get 0 as the default resource instead of the app icon.
		int defaultresource = R.drawable.icon;
		if(getIntent().hasExtra("typeid")) {
			defaultresource = 0;
			String type = getIntent().getStringExtra("type");
			String typeid = getIntent().getStringExtra("typeid");

			List<TCObject> notes = DB.getQueryFromDb("SELECT * FROM notes WHERE type == '" + escape(type) + "' AND typeid == '" + escape(typeid) + "'");
			for(TCObject note: notes)
				list.add(new TCListObject(note.get("id"), note.get("title"), null, null, null));

		} else {
			List<TCObject> notes = DB.getQueryFromDb("SELECT * FROM notes ORDER BY type");
			// Notes of any type other than "exhibitors" are skipped in this overview.
			for(TCObject note : notes) {
				// The note's type names the table that holds the object it belongs to, and its
				// typeid is that object's id.
				TCObject tco = DB.getFirstObject(note.get("type"), "id", note.get("typeid"));
				if(note.get("type").equals("exhibitors")) {

					// The title of the launcher with moduletypeid "2" is added as a plain String
					// ahead of the first exhibitor row; contains() compares by equals, so it is
					// added only once.
					if(!list.contains(DB.getFirstObject("launchers", "moduletypeid", "2").get("title"))) {
						list.add(DB.getFirstObject("launchers", "moduletypeid", "2").get("title"));
					}

					// The id packs type and object id, such as "exhibitors:15", which
					// onListItemClick splits apart again.
					TCListObject row = new TCListObject("exhibitors:" + tco.get("id"), tco.get("name"), null, null, tco.get("imageurl",""), true);

					// Several notes on one exhibitor give rows with the same id, so only the first
					// is kept.
					boolean add = true;
					for(Object o: list) {
						if(o instanceof TCListObject) {
							if(((TCListObject) o).getId().equals(row.getId())) add = false;
						}
					}

					if(add) list.add(row);
				}
			}
		}

		TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(list, defaultresource);
		setListAdapter(adapter);

	}

	// Doubles single quotes so a value can't break out of an SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Header strings fail the class check below, so tapping them does nothing.
		Object obj = l.getItemAtPosition(position);

		if(obj.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) obj;

			if(getIntent().hasExtra("typeid")) {

				activenote = tlo.getId();
				TCObject note = DB.getFirstObject("notes", "id", activenote);
				show(note.get("title"), note.get("text"));
			} else {
				// "exhibitors:15" gives type "exhibitors" and typeid "15".
				String type = tlo.getId().split(":")[0];
				String typeid = tlo.getId().split(":")[1];

				Intent intent = new Intent(Notes.this, Notes.class);
				intent.putExtra("type", type);
				intent.putExtra("typeid", typeid);
				intent.putExtra("title", tlo.getText());
				startActivity(intent);


			}
		}
	}

	public void show(String title, String text) {
		EditText eTmessage = (EditText)findViewById(R.id.message);
		EditText eTtitle = (EditText)findViewById(R.id.notetitle);
		View note = findViewById(R.id.note);

		// The panel slides up over 500 ms, from one display height below its place to its final
		// position.
		int noteHeight = getWindowManager().getDefaultDisplay().getHeight();
		TranslateAnimation anim = new TranslateAnimation(0, 0, noteHeight, 0);
		anim.setDuration(500);
		note.setVisibility(View.VISIBLE);
		note.startAnimation(anim);

		eTmessage.setText(text);
		eTtitle.setText(title);
	}

	public void hide() {
		final View note = findViewById(R.id.note);

		// The panel stays visible during the slide down and is set to GONE only when the animation
		// ends; the keyboard is closed before the slide starts.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getWindowManager().getDefaultDisplay().getHeight());
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				note.setVisibility(View.GONE);
			}
		});
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
		note.startAnimation(anim);
	}

	public void save(View v) {
		EditText eTmessage = (EditText)findViewById(R.id.message);
		EditText eTtitle = (EditText)findViewById(R.id.notetitle);
		String message = eTmessage.getText().toString();
		String title = eTtitle.getText().toString();

		// If either field is empty, nothing is saved and the panel stays open.
		if((message.length() > 0) && (title.length() > 0)) {
			if(activenote == null) {//add new

				addNote(type, typeid, title, message);

			} else {//edit
				editNote(activenote, title, message, type, typeid);
			}

			hide();
			Toast.makeText(this, "Your note has been saved.", Toast.LENGTH_SHORT).show();
			// onResume is called directly to rebuild the list so the saved note shows up.
			onResume();
			
		}
	}

	@Override
	public void onBackPressed() {
		View note = findViewById(R.id.note);
		// Back closes an open panel first and leaves the screen only when no panel is showing.
		if(note.getVisibility() == View.VISIBLE) {
			hide();
		} else {
			super.onBackPressed();
		}
	}

	public void search(View v) {
		show("", "");
		activenote = null;
		//activenote == null: when saving the note, add a new one
		//activenote == whatevs: when saving the note, save activenote
	}
	
	
	
	public static void addNote(String type, String typeid, String title, String text) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("typeid", typeid);
		cv.put("title", title);
		cv.put("text", text);
		
		String id = "";
		// A new id is one more than the highest numeric id. Ordering by "id +0 DESC" sorts
		// numerically, so with ids "9" and "10" the first row is "10" and the new id is "11"; a
		// text sort would pick "9". An empty table starts at "1".
		if(DB.getSize("notes") == 0) {
			id = "1";
		} else {
			id = String.valueOf(Long.valueOf(DB.getFirstObject("notes", "id +0 DESC").get("id")) + 1);
		}
		
		cv.put("id", id);
		DB.write("notes", cv);
	}
	
	public static void editNote(String id, String title, String text, String type, String typeid) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("title", title);
		cv.put("text", text);
		cv.put("type", type);
		cv.put("typeid", typeid);
		
		
		// Matches the row by id, and every column, including type and typeid, is overwritten.
		DB.update("notes", cv, "id = " + id);
	}

}
