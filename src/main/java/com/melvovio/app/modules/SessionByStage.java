/*
 * onCreate groups the current event's sessions by location into stages and copies its keys into
 * names, so page i shows the sessions under names.get(i). StageAdapter builds each page's list
 * from that map. onPageSelected rewrites the three header labels from names, and prev and next
 * move the pager by one page. Both collections are filled once, before the adapter is set.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The line-up by stage (FestivalSession's second tab): a page per stage, the locations of the
 * current event's sessions, listing its sessions in time order. The header names the stage in view
 * between its neighbours, which page to it when tapped. A tap on a session opens it.
 */
public class SessionByStage extends TCActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Insertion order keeps the stages in the order the query sorts locations; a session without a
	 * location goes under the empty-string stage.
	 */
	LinkedHashMap<String, List<TCObject>> stages = new LinkedHashMap<String, List<TCObject>>();
	List<String> names;
	ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionbystage);
		super.onCreate(savedInstanceState);

		findViewById(R.id.header).setBackgroundColor(LO.sessionHeaderColor);
		UI.setTextColor(R.id.stage, LO.sessionHeaderTextColor);
		UI.setTextColor(R.id.stage_header_left, LO.sessionHeaderTextColor);
		UI.setTextColor(R.id.stage_header_right, LO.sessionHeaderTextColor);

		// Locations sort case-insensitively but are grouped by exact text, so "Main" and "main"
		// become two neighbouring pages.
		for (TCObject session : DB.getListFromDb("sessions", "eventid", App.curEventId,
				"location COLLATE NOCASE, date, starttime")) {
			String stage = session.get("location", "");
			if (!stages.containsKey(stage))
				stages.put(stage, new ArrayList<TCObject>());
			stages.get(stage).add(session);
		}
		names = new ArrayList<String>(stages.keySet());

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new StageAdapter());
		viewpager.setOnPageChangeListener(this);
		// The pager does not report its first page, so the header is set here; with no stages all
		// three labels stay empty.
		onPageSelected(0);
	}

	/**
	 * At the first or last page the pager keeps the index in range, so nothing moves.
	 */
	public void prev(View v) {
		viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
	}

	public void next(View v) {
		viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
	}

	@Override
	public void onPageSelected(int position) {
		// With names A, B and C, page 1 shows B with A on the left and C on the right; page 0
		// leaves the left label empty.
		UI.setText(R.id.stage, position < names.size() ? names.get(position) : "", false);
		UI.setText(R.id.stage_header_left, position > 0 ? names.get(position - 1) : "", false);
		UI.setText(R.id.stage_header_right, position + 1 < names.size() ? names.get(position + 1) : "", false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void open(TCObject session) {
		// An App.typeid of "10" picks the festival detail screen.
		Intent intent = new Intent(this, App.typeid.equals("10") ? FestivalSessionDetail.class : SessionDetail.class);
		intent.putExtra("id", session.get("id"));
		intent.putExtra("title", getString(R.string.detail));
		startActivity(intent);
	}

	private class StageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final List<TCObject> sessions = stages.get(names.get(position));
			ListView lv = (ListView) getLayoutInflater().inflate(R.layout.page_stagesession, container, false);
			// The resource id 0 is never used, because getView inflates cell_lineup itself.
			lv.setAdapter(new ArrayAdapter<TCObject>(SessionByStage.this, 0, sessions) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TCObject session = getItem(position);
					View v = getLayoutInflater().inflate(R.layout.cell_lineup, null);
					((TextView) v.findViewById(R.id.time)).setText(session.get("date", "") + "\n"
							+ session.get("starttime", "") + " - " + session.get("endtime", ""));
					((TextView) v.findViewById(R.id.text)).setText(session.get("name"));
					UI.setFont((ViewGroup) v);
					return v;
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// sessions is the list the adapter shows, so the row position picks the tapped
					// session.
					open(sessions.get(position));
				}
			});
			// The page's ListView is both the added child and the key that isViewFromObject and
			// destroyItem receive.
			container.addView(lv);
			return lv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
