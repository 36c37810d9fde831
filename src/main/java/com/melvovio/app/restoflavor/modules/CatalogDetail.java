/*
 * Shows one catalog entry chosen by the "id" intent extra. If the entry has a "pdf" value, it
 * hands that value to PdfUtil and closes the screen when loading finishes. Otherwise it fills the
 * layout with an image pager, the name, the description, an optional website cell and metadata.
 * When the intent carries basket=true and the entry has a price, a quantity counter appears; plus
 * and minus read and write that quantity in the private "basket" preferences, keyed by the entry's
 * id. getStateListDrawable and ButtonDrawable build the rounded, press-sensitive backgrounds for
 * the two counter buttons.
 */
package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.PdfUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class CatalogDetail extends TCActivity {


	/**
	 * Entry loaded in onCreate; plus and minus use its "id" value as the preferences key, so
	 * onCreate must run before either is tapped.
	 */
	TCObject tco;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_catalog_detail);
		super.onCreate(savedInstanceState);
		// Quantities are stored as ints in the "basket" preferences, keyed by catalog id; an
		// absent key reads as 0.
		pref = getSharedPreferences("basket", MODE_PRIVATE);

		String id = getIntent().getStringExtra("id");
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/catalog/detail/" + id, "2");
		tco = DB.getObject("catalog", "id", id);
		// A "pdf" value switches to the viewer branch below, and the layout views are filled only
		// when it is absent.
		if(!tco.has("pdf")){


			final TextView name = (TextView)findViewById(R.id.name);
			TextView description = (TextView)findViewById(R.id.content);

			List<String> images = new ArrayList<String>();
			
			// The main image goes first, so it becomes the pager's first page; images from
			// metavalues follow in query order.
			if(tco.has("imageurl"))
				images.add(tco.get("imageurl"));

			// sqlEscapeString quotes the id as an SQL string literal, so an id of 12 appears as
			// '12' in the WHERE clause.
			List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'catalog' AND parentId == " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
			for(TCObject object : metastrings)
				images.add(object.get("value"));


			ViewPager img = ((ViewPager)findViewById(R.id.viewerpager));
			LinearLayout pager = ((LinearLayout)findViewById(R.id.pager));


			img.setAdapter(new DetailImageViewpagerAdapter(this, images, pager));

			if(images.size() == 0)
				img.setVisibility(View.GONE);


			name.setText(Html.fromHtml(tco.get("name", "")));
			name.setTextColor(LO.titleFontColor);
			name.setBackgroundColor(LO.titleBackgroundColor);

			description.setText(tco.get("description", ""));

			// The counter starts from the stored quantity (for example 2 if two were already
			// added) and shows the price after a euro sign.
			if(getIntent().getBooleanExtra("basket", false) && tco.has("price")){
				UI.show(R.id.order);
				int count = pref.getInt(id, 0);
				((TextView)findViewById(R.id.sub1)).setText(String.valueOf(count));

				((TextView)findViewById(R.id.sub2)).setText("€ " + tco.get("price", ""));

				findViewById(R.id.plus).setBackgroundDrawable(getStateListDrawable());
				findViewById(R.id.minus).setBackgroundDrawable(getStateListDrawable());
				((Button)findViewById(R.id.plus)).setTextColor(LO.topTabTextColor);
				((Button)findViewById(R.id.minus)).setTextColor(LO.topTabTextColor);
			}

			// The cell label is urltitle, falling back to the showwebsite string; a tap opens the
			// entry's url in Webview.
			if(tco.has("url")){
				Cell c = UI.addCell(tco.get("urltitle", getString(R.string.showwebsite)), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(App.act, Webview.class);
						i.putExtra("url", tco.get("url"));
						startActivity(i);
					}
				},UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor));
				c.setBackgroundDrawable(UI.getBackground());
			}
			UI.AddMetaData("catalog", id);
		} else {

			// The listener closes this activity once PdfUtil reports that loading finished.
			PdfUtil pdf = new PdfUtil(this, new PdfUtil.PdfLoadFinishedListener() {
				public void onFinished() {
					finish();
				}
			});
			pdf.showPdf(tco.get("pdf"));

		}
	}

	/**
	 * Adds one to the stored quantity and saves it with commit before updating the label; for
	 * example, a stored 2 becomes 3.
	 */
	public void plus(View v){
		int count = pref.getInt(tco.get("id"), 0);

		SharedPreferences.Editor edit = pref.edit();

		edit.putInt(tco.get("id"), ++count);
		edit.commit();
		((TextView)findViewById(R.id.sub1)).setText(String.valueOf(count));
	}

	/**
	 * Subtracts one but never goes below zero. A stored 1 becomes 0 and its key is removed. An
	 * absent key reads as 0, gives -1, is clamped to 0 and stays removed, while getInt still
	 * returns 0 afterwards.
	 */
	public void minus(View v){
		int count = pref.getInt(tco.get("id"), 0);

		SharedPreferences.Editor edit = pref.edit();

		if(--count < 0)
			count =0;

		if(count == 0)
			edit.remove(tco.get("id"));
		else if(count > 0)
			edit.putInt(tco.get("id"), count);

		edit.commit();
		((TextView)findViewById(R.id.sub1)).setText(String.valueOf(count));
	}

	/**
	 * Pressed state uses topTabBackgroundcolor and every other state the High variant. The pressed
	 * entry is added first because StateListDrawable picks the first matching entry, and an empty
	 * state set matches any state.
	 */
	public StateListDrawable getStateListDrawable(){

		StateListDrawable states = new StateListDrawable();

		float d = 15;

		// Eight radii give each of the four corners an x and a y radius of 15 pixels; the null
		// arguments mean no inner cut-out.
		RoundRectShape shape = new RoundRectShape(new float[]{d,d,d,d,d,d,d,d}, null, null); 

		ButtonDrawable dr = new ButtonDrawable(shape, LO.topTabBackgroundcolor);
		states.addState(new int[]{android.R.attr.state_pressed}, dr ); // pressed 

		RoundRectShape shape2 = new RoundRectShape(new float[]{d,d,d,d,d,d,d,d}, null, null); 

		ButtonDrawable dr2 = new ButtonDrawable(shape2, LO.topTabBackgroundcolorHigh);
		states.addState(new int[]{}, dr2 ); // not pressed 

		return states;
	}

	/**
	 * Draws its shape with a fixed color instead of the ShapeDrawable's own paint: a fill pass,
	 * then a stroke pass in the same color along the edge.
	 */
	private class ButtonDrawable extends ShapeDrawable
	{
		private final Paint fillpaint, strokepaint;

		public ButtonDrawable(Shape shape, int color) {
			super(shape);
			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(color);
			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			// The paint argument is ignored; only the two paints built in the constructor are
			// used.
			shape.draw(canvas, fillpaint);
			shape.draw(canvas, strokepaint);
		}
	}
}
