package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The timeline's scroll view (R.id.twoDScrollView): it tells its listener every scroll, so the time
 * ruler, the "now" line and the location names follow it.
 */
public class ObservableScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The view scrolls first; the listener then gets the new offsets along with the old ones.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
