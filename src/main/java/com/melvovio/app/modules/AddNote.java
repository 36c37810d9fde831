/*
 * Edits a note row in the "notes" table, and fills the box with the saved text when an "id" extra
 * is given. On save, the "table" and "value" extras together write a row that ties the note to
 * that column and value. An "id" extra makes the row with that id take the typed text, and the
 * screen then closes.
 */
package com.melvovio.app.modules;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

public class AddNote extends TCActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addnote);
		
		super.onCreate(savedInstanceState);

		UI.show(R.id.save);

		if(getIntent().hasExtra("id")){
			TCObject tco = DB.getObject("notes", "id", getIntent().getStringExtra("id"));
			
			EditText et = (EditText)findViewById(R.id.text);
			
			et.setText(tco.get("text"));
			
			// Puts the cursor after the last character of the loaded text.
			et.setSelection(et.getText().length());
		}
	}
	
	public void save(View v){
		if(getIntent().hasExtra("table") && getIntent().hasExtra("value")){
			ContentValues cv = new ContentValues();
			
			if(getIntent().hasExtra("id"))
				cv.put("id", getIntent().getStringExtra("id"));
				else
				cv.put("id", System.currentTimeMillis());
			
			cv.put(getIntent().getStringExtra("table"), getIntent().getStringExtra("value"));
			cv.put("text", ((TextView)findViewById(R.id.text)).getText().toString());
			
			DB.write("notes", cv);
		}
		
		if(getIntent().hasExtra("id")){
			ContentValues cv = new ContentValues();
			
			cv.put("text", ((TextView)findViewById(R.id.text)).getText().toString());
			
			String noteId = getIntent().getStringExtra("id");
			// Single quotes are doubled, so an id such as o'k is written as 'o''k' inside the SQL
			// condition.
			String where = noteId == null ? "id == null" : "id == '" + noteId.replace("'", "''") + "'";
			DB.update("notes", cv, where);
		}
		
		finish();
	}
}
