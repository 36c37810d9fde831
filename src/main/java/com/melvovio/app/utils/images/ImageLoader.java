package com.melvovio.app.utils.images;

import android.widget.ImageView;

import com.melvovio.app.utils.App;

/**
 * The cached image loader (TCImageLoader) under the name its callers use.
 */
public class ImageLoader extends TCImageLoader {

	public ImageLoader() {
		super(App.act);
	}

	/**
	 * A null or empty url shows the default image at once and clears the tag; any other url goes
	 * through display.
	 */
	public void DisplayImage(String url, ImageView imageview, int defaultresource) {
		if (url == null || url.equals("")) {
			imageview.setImageResource(defaultresource);
			// no url now: a download for an earlier one leaves the view alone
			imageview.setTag(null);
		} else
			display(url, imageview, defaultresource);
	}
}
