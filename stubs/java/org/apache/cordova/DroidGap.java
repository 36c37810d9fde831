// Stand-in for Cordova 2.2.0's DroidGap (org.apache.cordova), which is not served: an Activity
// whose content view is a vertical LinearLayout root holding a WebView (appView) that loadUrl
// loads pages into, with JavaScript on. No Cordova plugins or JavaScript bridge.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class DroidGap extends Activity {
	protected LinearLayout root;
	protected WebView appView;

	/** Builds root and appView and sets root as the content view. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public Context getContext() {
		return this;
	}

	/** Loads url in appView, building the views first if onCreate has not. */
	public void loadUrl(String url) {
		init();
		// Loads the page at once, whereas Cordova's DroidGap first applies its splash screen,
		// background colour and KeepRunning settings.
		appView.loadUrl(url);
	}

	private void init() {
		if (root != null) return;
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// Keeps links that the page follows inside appView instead of a browser.
		appView.setWebViewClient(new WebViewClient());
		root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}
}
