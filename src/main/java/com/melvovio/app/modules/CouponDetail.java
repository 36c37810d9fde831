/*
 * Shows one coupon and lets the user redeem it. onCreate loads the coupon by the "id" extra,
 * styles the redeem button with a pressed/normal StateListDrawable, and loads the image once the
 * icon has been laid out. After confirmation, redeeming marks the id true in the "coupons"
 * preferences. It also rewrites an external-storage file with the "output" extra followed by this
 * id, and Coupons reads both to hide redeemed coupons.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class CouponDetail extends TCActivity{

	String id;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.coupons_detail_layout);
		super.onCreate(savedInstanceState);

		pref = getSharedPreferences("coupons", 0);

		id = getIntent().getStringExtra("id");
		final TCObject coupon = DB.getObject("coupons", "id", id);

		findViewById(R.id.redeem).setBackgroundDrawable(getStateListDrawable());
		((Button)findViewById(R.id.redeem)).setTextColor(LO.topTabTextColor);
		final ImageView icon =(ImageView)findViewById(R.id.icon);

		// Posting defers the load until after layout, when the icon's width and height have been
		// measured; read directly in onCreate they would still be 0.
		icon.post(new Runnable() {

			@Override
			public void run() {	
				int maxwidth = icon.getWidth();
				int maxheight = icon.getHeight();
				FastImageLoader fil = new FastImageLoader();
				fil.DisplayImage(coupon.get("image",""), icon, maxheight, maxwidth);
			}
		});

		((TextView)findViewById(R.id.subtitle)).setText(coupon.get("title",""));

		((TextView)findViewById(R.id.content)).setText(coupon.get("content",""));

	}

	public void redeem(View v){

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage("By clicking \"Ok\" you are accepting to redeem this offer. It will no longer be available for use.");

		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(id, true);
				editor.commit();
				// finish() only schedules closing, so the file write below still runs.
				finish();

				try {
					File couponfile = new File(Environment.getExternalStorageDirectory(),"MelvovioCoupon");
					if(!couponfile.exists())
						couponfile.createNewFile();

					// FileWriter without the append flag replaces the file, so the earlier list
					// must come from the output extra: output "12;" and id "15" leave "12;15;".
					// Failures are only printed.
					FileWriter out = new FileWriter(couponfile);
					BufferedWriter bw = new BufferedWriter(out);
					bw.append(getIntent().getStringExtra("output") + id + ";");
					bw.flush();
					bw.close();
				} catch (Exception e) {e.printStackTrace();}
			}
		});

		dialog.setNegativeButton(R.string.cancel, null);

		dialog.show();
	}

	/**
	 * Both states use rounded rectangles with radius 15 on every corner (eight values, x and y per
	 * corner). The pressed state is added first because a StateListDrawable takes the first
	 * matching entry, and the empty state set matches any state.
	 */
	public StateListDrawable getStateListDrawable() {
		StateListDrawable states = new StateListDrawable();
		RoundRectShape r;
		ButtonDrawable d;
		r = new RoundRectShape(new float[] { 15, 15, 15, 15, 15, 15, 15, 15 },
				null,null);
		d = new ButtonDrawable(r,LO.topTabBackgroundcolor);
		states.addState(new int[]{android.R.attr.state_pressed}, d);

		r = new RoundRectShape(new float[] { 15, 15, 15, 15, 15, 15, 15, 15 },
				null,null);
		d = new ButtonDrawable(r,LO.topTabBackgroundcolorHigh);
		states.addState(new int[]{}, d);

		return states;
	}

	/**
	 * Fills the shape and then outlines it with a stroke paint copied from the fill paint, so
	 * outline and fill share one colour; the paint passed to onDraw is ignored.
	 */
	private class ButtonDrawable extends ShapeDrawable {
		private final Paint fillpaint, strokepaint;

		public ButtonDrawable(Shape s, int fill) {
			super(s);
			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(fill);
			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			shape.draw(canvas, fillpaint);
			shape.draw(canvas, strokepaint);
		}
	}
}
