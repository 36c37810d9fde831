package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.FBPost;
import com.melvovio.app.modules.News;
import com.melvovio.app.modules.NewsDetail;
import com.melvovio.app.modules.TwitterDetail;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.tcanalytics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The social media of an event, venue or app (extras id and type: eventid, venueid or appid) in
 * three tabs: its news, the tweets of its Twitter name and the posts of its Facebook page (table
 * metadata, keys twitter and facebook). A row opens NewsDetail, TwitterDetail or FBPost; an empty
 * tab says so.
 */
public class SocialMediaTabs extends TCActivity implements TabHost.OnTabChangeListener {

	String id, type;
	TabHost tabHost;
	/**
	 * Made on the UI thread with the activity, so the fetch threads post their results back
	 * through it.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.socialmediatabs);
		super.onCreate(savedInstanceState);

		id = getIntent().getStringExtra("id");
		// Required: one of "eventid", "venueid" or "appid", which also names the news column.
		type = getIntent().getStringExtra("type");

		// "eventid" gives the metadata rows of table_value "event"
		String twitter = null, facebook = null;
		for (TCObject m : DB.getListFromDb("metadata", "identifier", id)) {
			// Rows of the other tables that share this identifier are skipped. replace removes
			// every "id" in the type.
			if (!m.equals("table_value", type.replace("id", "")))
				continue;
			// When a key occurs twice, the last row read wins.
			if (m.equals("key", "twitter"))
				twitter = m.get("value");
			if (m.equals("key", "facebook"))
				facebook = m.get("value");
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		// Each returned view is the tab's content, filled below once its rows are ready.
		View news = addTab(getString(R.string.cell_news));
		View tweets = addTab("Twitter");
		View posts = addTab("Facebook");
		// Paints the tabs once for the tab now current, before any change.
		onTabChanged(null);

		// News is read from the database at once; tweets and posts load on their own threads,
		// showing the loading bar until then.
		showNews(news);
		showTweets(tweets, twitter);
		showPosts(posts, facebook);
	}

	/**
	 * Adds a tab (its name in layout mediatab_tabcontent) whose content is a list with its
	 * loading bar and empty text (layout mediatab_listview).
	 */
	View addTab(String name) {
		// Made once and handed to the factory, so the filled view and the shown tab are the same.
		final View content = getLayoutInflater().inflate(R.layout.mediatab_listview, null);
		View indicator = getLayoutInflater().inflate(R.layout.mediatab_tabcontent, null);
		((TextView) indicator.findViewById(R.id.text)).setText(name);
		tabHost.addTab(tabHost.newTabSpec(name).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return content;
			}
		}));
		return content;
	}

	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++)
			tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(i == tabHost.getCurrentTab() ? R.drawable.social_tab_active : R.drawable.social_tab_inactive);
	}

	/**
	 * Fills the tab's list, or shows the empty text when it has no rows; a row opens the screen
	 * with its value as the extra.
	 */
	void fill(View tab, ListAdapter adapter, int empty, final Class<?> screen, final String extra, final List<String> values) {
		// Runs on the UI thread only, which is why the fetch threads post it through handler.
		tab.findViewById(R.id.loading).setVisibility(View.GONE);
		TextView tv = (TextView) tab.findViewById(R.id.empty);
		tv.setText(empty);
		ListView lv = (ListView) tab.findViewById(R.id.list);
		// The empty text shows whenever the adapter has no rows.
		lv.setEmptyView(tv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
				// values must follow the same order as the adapter's rows; each show method fills
				// both in the same loop.
				startActivity(new Intent(SocialMediaTabs.this, screen).putExtra(extra, values.get(position)));
			}
		});
	}

	/**
	 * The news of the event, venue or app, newest first, as News lists them.
	 */
	void showNews(View tab) {
		List<TCListObject> rows = new ArrayList<TCListObject>();
		List<String> ids = new ArrayList<String>();
		// Matched on the type's column, e.g. eventid, newest first.
		for (TCObject tco : DB.getListFromDb("news", type, id, "datum DESC")) {
			// A datum that doesn't match "yyyy-MM-dd HH:mm:ss" falls back to the current time.
			Date datetime = new Date();
			try {
				datetime = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss").parse(tco.get("datum"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			rows.add(new TCListObject(tco.get("id"), tco.get("title"), Converter.dateToTimeAgo(datetime), tco.get("txt"), tco.get("image", "")));
			ids.add(tco.get("id"));
		}
		fill(tab, new News.NewsAdapter(rows, (ListView) tab.findViewById(R.id.list), R.drawable.default_news), R.string.noitemssocial, NewsDetail.class, "id", ids);
	}

	/**
	 * The tweets of the Twitter name from the search (the url TwitterPost reads too); a tweet
	 * opens TwitterDetail with its JSON.
	 */
	void showTweets(final View tab, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<TCListObject2> rows = new ArrayList<TCListObject2>();
				final List<String> json = new ArrayList<String>();
				try {
					// Without a Twitter name the list is empty. A failure part-way keeps the
					// tweets read so far, and rows and json stay paired, since both are added
					// after every field is read.
					JSONArray ar = name == null ? new JSONArray() : new JSONObject(Internet.request("http://search.twitter.com/search.json?q=from:@" + name, null)).getJSONArray("results");
					for (int i = 0; i < ar.length(); i++) {
						JSONObject t = ar.getJSONObject(i);
						HashMap<Integer, String> params = new HashMap<Integer, String>();
						// fromHtml turns the tweet's HTML entities into plain text.
						params.put(R.id.text, Html.fromHtml(t.getString("text")).toString());
						params.put(R.id.sub1, t.getString("from_user"));
						params.put(R.id.sub2, Converter.timeToTimeAgo(t.getString("created_at")));
						rows.add(new TCListObject2(t.getString("id"), params, R.layout.cell_tweet, 0, t.getString("profile_image_url"), true));
						json.add(t.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						fill(tab, new TCListObject2.TCListObjectAdapter2(rows), R.string.emptyTwitter, TwitterDetail.class, "json", json);
					}
				});
			}
		}).start();
	}

	/**
	 * The posts of the Facebook page, through the Facebook client; a post opens FBPost.
	 */
	void showPosts(final View tab, final String page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<TCListObject2> rows = new ArrayList<TCListObject2>();
				final List<String> ids = new ArrayList<String>();
				try {
					// Without a page the list is empty. A post without a message throws and ends
					// the list there, keeping the earlier posts and their ids.
					JSONArray ar = page == null ? new JSONArray() : new JSONObject(new Facebook(getString(R.string.fb_appid)).request(page + "/feed")).getJSONArray("data");
					for (int i = 0; i < ar.length(); i++) {
						JSONObject p = ar.getJSONObject(i);
						HashMap<Integer, String> params = new HashMap<Integer, String>();
						params.put(R.id.text, p.getString("message"));
						params.put(R.id.timeago, Converter.timeToTimeAgo(p.getString("created_time")));
						rows.add(new TCListObject2(p.getString("id"), params, R.layout.cell_fbstatus, 0, null, true));
						ids.add(p.getString("id"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						fill(tab, new TCListObject2.TCListObjectAdapter2(rows), R.string.emptyFacebook, FBPost.class, "id", ids);
					}
				});
			}
		}).start();
	}
}
