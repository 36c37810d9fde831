/*
 * Hosts three tabs, timeline, by stage and alphabetical, each launching its own activity, with
 * custom tab indicators inflated from a layout. onCreate must set the content view and find the
 * TabHost before setupTabs runs, because setup() has to precede any addTab. On every tab change,
 * each tab is repainted with rounded top corners in the normal colours, then the current one is
 * repainted in the highlight colours.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melvovio.app.TCTabActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class FestivalSession extends TCTabActivity implements
		TabHost.OnTabChangeListener {

	private TabHost tabHost;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		setContentView(R.layout.festival_session_tabs);

		super.onCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);

		findViewById(R.id.sep).setBackgroundColor(
				LO.topTabBackgroundcolorHigh);

		setupTabs();
	}

	/**
	 * Paints the shape twice with the same colour, a fill and then a stroke, since the stroke
	 * paint is a copy that differs only in style.
	 */
	private class TabDrawable extends ShapeDrawable {
		private final Paint fillpaint, strokepaint;

		public TabDrawable(Shape s, int fill) {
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

	public void setupTabs() {
		tabHost.setup();

		// Each tab's tag is its label, so the three label strings must differ to be told apart.
		tabHost.addTab(newTab(getString(R.string.timeline), new Intent(this,
				TimeLine.class)));

		tabHost.addTab(newTab(getString(R.string.bystage), new Intent(this,
				SessionByStage.class)));
		tabHost.addTab(newTab(getString(R.string.alphabetically), new Intent(this,
				SessionListAll.class)));

		final TabWidget tabWidget = tabHost.getTabWidget();
		final int tabChildrenCount = tabWidget.getChildCount();

		for (int i = 0; i < tabChildrenCount; i++) {
			final View currentView = tabWidget.getChildAt(i);
			// TabWidget is a LinearLayout, so its children carry LinearLayout params; 5px side
			// margins leave gaps between tabs.
			final LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView
					.getLayoutParams();
			currentLayout.setMargins(5, 0, 5, 0);
		}

		tabWidget.requestLayout();
		
		// Called by hand once all three tabs exist, so every tab gets its custom background on
		// first display.
		onTabChanged(tabHost.getCurrentTabTag());
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAnalytics.log(this, "/App/" + App.id + "/sessions", "2");
	}

	public TabHost.TabSpec newTab(String tabname, Intent intent) {
		final View view = getLayoutInflater().inflate(R.layout.tab_layout,
				null);
		final TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(tabname);
		final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabname);
		tabSpec.setIndicator(view);
		tabSpec.setContent(intent);

		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		int len = tabHost.getTabWidget().getTabCount();
		for (int i = 0; i < len; i++) {
			View myTab = tabHost.getTabWidget().getChildTabViewAt(i);
			    
			 // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
			 // bottom-left corners, giving 15px rounding on top and square bottoms.
			 float[] outerR = new float[] { 15, 15, 15, 15, 0, 0, 0, 0 };
		     RoundRectShape shape = new RoundRectShape(outerR, null, null);
			    
			ShapeDrawable sd = new TabDrawable(shape, LO.topTabBackgroundcolor);

			myTab.setBackgroundDrawable(sd);

			final TextView tv = (TextView) myTab.findViewById(R.id.title);
			tv.setTextColor(LO.topTabTextColor);
		}

		// The current tab is overwritten after the loop, so exactly one tab carries the highlight
		// colours.
		View highlight = tabHost.getCurrentTabView();
		
		float[] outerR = new float[] { 15, 15, 15, 15, 0, 0, 0, 0 };
	    RoundRectShape shape = new RoundRectShape(outerR, null, null);
		
		ShapeDrawable sd = new TabDrawable(shape, LO.topTabBackgroundcolorHigh);
		highlight.setBackgroundDrawable(sd);

		final TextView tv = (TextView) highlight.findViewById(R.id.title);
		tv.setTextColor(LO.topTabTextColorHigh);
	}

}
