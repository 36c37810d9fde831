/*
 * Lists the current venue's unredeemed coupons, one page per coupon in a ViewPager with dot
 * markers. Each onResume rereads the semicolon-separated id file on external storage and keeps its
 * raw text in output. It then filters the DB coupons against both that file and the "coupons"
 * preferences written by CouponDetail. Tapping a coupon image opens CouponDetail with its id and
 * the current output, so redeeming there can rewrite the file with the new id appended.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class Coupons extends TCActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Raw file contents from the last onResume, handed to CouponDetail as the "output" extra.
	 */
	String output = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.coupons_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// read file
		List<String> ids = new ArrayList<String>();
		try {
			File couponfile = new File(Environment.getExternalStorageDirectory(),"MelvovioCoupon");
			
			// Creating an empty file lets the read below succeed on first run; any exception
			// empties the id list, so no coupon is filtered by file.
			if (!couponfile.exists())
				couponfile.createNewFile();

			FileReader fr = new FileReader(couponfile);
			BufferedReader reader = new BufferedReader(fr);
			String line = null;

			output = "";
			while ( (line = reader.readLine()) != null )
				output+=line;
			reader.close();
			
			// Lines are joined without separators and then split; trailing empty pieces are
			// dropped, so "3;7;" gives ids "3" and "7".
			String[] coupons = output.split(";");
			
			for(String id:coupons){
				ids.add(id);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ids = new ArrayList<String>();
		}
		
		SharedPreferences pref = getSharedPreferences("coupons", 0);

		List<TCObject> list = DB.getListFromDb("coupons", "venueid",
				App.curVenueId);
		List<TCObject> coupons = new ArrayList<TCObject>();
		// A coupon is shown only if neither its preference flag nor the file lists its id.
		for (TCObject coupon : list)
			if (!pref.getBoolean(coupon.get("id"), false) && !ids.contains(coupon.get("id")))
				coupons.add(coupon);

		if (coupons.size() == 0)
			UI.show(R.id.nocoupons);

		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);

		ViewPagerAdapter adapter = new ViewPagerAdapter(coupons);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);

		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);
		markers.removeAllViews();
		int pages = coupons.size();
		// Markers appear only for two or more pages, one dot per coupon with the first active,
		// matching the pager's start page.
		if (pages > 1) {
			UI.getColorOverlay(
					R.drawable.viewpager_marker_active,
					LO.launcherTextColor);
			UI.getColorOverlay(
					R.drawable.viewpager_marker_inactive,
					LO.launcherTextColor);

			for (int i = 0; i < pages; i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 2;
				lp.rightMargin = 2;

				iv.setLayoutParams(lp);
				iv.setBackgroundDrawable(getResources().getDrawable(
						i == 0 ? R.drawable.viewpager_marker_active
								: R.drawable.viewpager_marker_inactive));
				markers.addView(iv);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Marks the dot at the selected position active and every other dot inactive; with no
		// markers the loop does nothing.
		LinearLayout markers = (LinearLayout) findViewById(R.id.pager);
		int len = markers.getChildCount();
		for (int i = 0; i < len; i++) {
			ImageView iv = (ImageView) markers.getChildAt(i);
			iv.setBackgroundDrawable(getResources().getDrawable(i == position ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		List<TCObject> coupons;
		FastImageLoader fil;
		LayoutInflater li;

		public ViewPagerAdapter(List<TCObject> coupons) {
			this.coupons = coupons;
			fil = new FastImageLoader();
			li = LayoutInflater.from(getBaseContext());
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View view = li.inflate(R.layout.coupon_cell_layout, null);
			ImageView image = (ImageView) view.findViewById(R.id.icon);
			// Image width is the display width less 50 pixels, so a 720-pixel display gives 670.
			int maxwidth = getWindowManager().getDefaultDisplay().getWidth() -50;
			fil.DisplayImage(coupons.get(position).get("image",""), image, 0, maxwidth);
			
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Coupons.this, CouponDetail.class);
					intent.putExtra("id", coupons.get(position).get("id"));
					intent.putExtra("title", DB.getObject("launchers", "moduletypeid", "47").get("title"));
					intent.putExtra("output", output);
					startActivity(intent);
				}
			});

			// The page must be added to the container; the view itself is returned as the page
			// key, which isViewFromObject compares by identity.
			container.addView(view);
			
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved, so restoreState has nothing to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

}
