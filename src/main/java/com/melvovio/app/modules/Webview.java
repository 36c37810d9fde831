/*
 * Shows web content in a WebView, loaded from one of the intent extras: a local image path, an
 * HTML fragment wrapped in a page, or a URL. onCreate applies view settings first and then lets
 * the "noscroll", "zoom" and "nozoom" extras override them. It installs three callbacks: a chrome
 * client drives the title and progress bar, a download listener hands downloads to other apps, and
 * a view client intercepts special links and pushes each finished page onto the history stack.
 * onBackPressed consumes that stack before it falls back to the WebView's own back list.
 */
package com.melvovio.app.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.Stack;

public class Webview extends TCActivity {
    /**
     * Assigned in onCreate; onBackPressed checks it for null before using it.
     */
    WebView webview;
    /**
     * Last URL seen by shouldOverrideUrlLoading; onReceivedTitle reads it to decide whether the
     * page title may replace the screen title.
     */
    String url;
    /**
     * URLs pushed by onPageFinished and popped by onBackPressed; the same URL can appear more than
     * once, for example after a reload.
     */
    Stack<String> history = new Stack<String>();

    @Override
    public void onDestroy() {
        // Clearing App.notify to "" makes the next screen that checks its length (such as
        // Location) hide the notification rather than show it again.
        super.onDestroy();
        UI.hideNotification(false);
        App.notify = "";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from another screen logs the view again; the path
        // is "/App/" + App.id + analytics + "/dynamic/" + extra + "/view".
        if (getIntent().hasExtra("dynamic")) {
            TCAnalytics.log(this, "/App/" + App.id + analytics + "/dynamic/" + getIntent().getStringExtra("dynamic") + "/view", "2");
        }
        if (getIntent().hasExtra("form")) {
            TCAnalytics.log(this, "/App/" + App.id + analytics + "/form/" + getIntent()
                    .getStringExtra("form"), "1");
        }
    }

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview);
        super.onCreate(savedInstanceState);
		// The loading view stays visible until onPageFinished hides it.
		UI.show(R.id.loading);

        // Set here because onCreate always runs before onResume, which builds the log paths from
        // this value.
        if (getIntent().hasExtra("analytics")) {
            analytics = getIntent().getStringExtra("analytics");
        }

        findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
        findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		webview = (WebView) findViewById(R.id.wv);

        // Wide viewport plus overview mode fits the page to the screen width; the extras below may
        // turn both off.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setInitialScale(100);
        webview.getSettings().setPluginsEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title is applied only while the current activity is this class and the
				// last intercepted URL contains the given text; otherwise the title set in
				// onCreate stays.
				if (title != null && title.length() > 0) {
					if (App.act.getClass() == Webview.class) {
						if (Webview.this.url != null && Webview.this.url.contains("tap.cr")) {
							UI.setTitle(title);
						}
					}
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
                ProgressBar pr = (ProgressBar)findViewById(R.id.progress);
				pr.setProgress(progress);
                // The bar is hidden at exactly 100 and shown for any other value, so a new page
                // load shows it again.
                if(progress == 100){
                    pr.setVisibility(View.GONE);
                } else {
                    pr.setVisibility(View.VISIBLE);
                }
			}
		});
        webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
                // the subtype; a type without one (or none at all) is taken whole
                String type = mimetype.substring(mimetype.indexOf('/') + 1);
                // For example, "audio/mp3" gives "mp3" and so opens an audio player, while
                // "audio/mpeg" gives "mpeg" and takes the generic view path; only this branch
                // finishes the activity, and if the start fails the error is printed and the
                // activity stays open.
                if (type.equals("mp3")) {
                    try {
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(url), "audio/*");
                        startActivity(i);
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A generic view intent for the raw download URL; no exception is caught here.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    startActivity(viewIntent);
                }
			}
		});
        webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Recorded before any decision, so even links handled here update the title check.
                Webview.this.url = url;
				boolean override = false;
				if (url.contains("opennativelauncher")) {
					// override stays false on this branch, so the WebView still loads the link
					// after home(null) runs.
					home(null);
				} else if (url.contains("tel:")) {
					// The URL only has to contain "tel:"; the first occurrence is removed, so
					// "tel:0123" becomes "0123".
					String sTelephoneNumber = url.replaceFirst("tel:", "");
					Actions.doCall(sTelephoneNumber);
					override = true;
				}
				// false: the web view loads the link itself
				return override;
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page is pushed, including pages reached through goBack.
                history.push(url);
                findViewById(R.id.loading).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

		// The extras bundle is read below without a null check, so the intent must carry extras.
		Bundle b = getIntent().getExtras();
		String title = getIntent().getStringExtra("title");
        if(title != null){
			UI.setTitle(title);
		} else {
			UI.setTitle("img");
		}

		// Turns off wide viewport and overview mode so the page is laid out at device width.
		if (b.containsKey("noscroll")) {
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(false);
			webview.getSettings().setLoadWithOverviewMode(false);
		}
		if (b.containsKey("zoom")) {
			// setInitialScale takes a percentage, so a "zoom" of 150 starts the page at 150
			// percent.
			webview.setInitialScale(b.getInt("zoom"));
			webview.getSettings().setUseWideViewPort(false);
			webview.getSettings().setLoadWithOverviewMode(false);
		}

		// The branches below are independent, so if an intent carries more than one content key,
		// each load runs in turn: img, then html, then url.
		if (b.containsKey("img")) {
			String data = "<html><img src='file://" + new FastImageLoader().getPath(b.getString("img")) + "' /></html>";
			webview.loadDataWithBaseURL("fake://NIETNODIG", data, "text/html", "UTF-8", null);

		}
		if (b.containsKey("html")) {
			String html = "";
			html += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
			html += "<html><head>";
			// Wraps the fragment in a full document with a device-width viewport, so plain text
			// wraps to the screen.
			html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
			html += "</head>";
			html += "<body>";
			html += b.getString("html");
			html += "</body></html>";
			webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

		}
		if (b.containsKey("url")) {
			String httpurl = b.getString("url");
			if (httpurl != null) {
				if (!httpurl.startsWith("http"))
					httpurl = "http://" + httpurl;
				webview.loadUrl(httpurl);
			}
		}
		if (b.containsKey("nozoom")) {
			// Checked last, so it overrides the zoom controls turned on by default and by
			// "noscroll".
			webview.getSettings().setBuiltInZoomControls(false);
		}
    }

    @Override
    public void onBackPressed() {
        if (webview == null) {
            super.onBackPressed();
            return;
        }

        // The original URL of the current page is compared with popped entries; each match calls
        // goBack, and the first mismatch returns after consuming that entry. With history [A, B]
        // and current B, popping B calls goBack and popping A returns.
        if (!history.empty()) {

            String current = webview.getOriginalUrl();

            while (!history.isEmpty() && current != null) {
                String previous = history.pop();

                if (!current.equals(previous)) {
                    return;
                }
                webview.goBack();
            }

            // Reached when the stack runs out or the current URL is null; in either case the
            // activity closes.
            super.onBackPressed();
            return;
        }

        // With no recorded history, the WebView's own back list decides whether to go back or
        // close.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
