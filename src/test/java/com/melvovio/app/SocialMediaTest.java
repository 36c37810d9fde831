/*
 * Robolectric tests of the social media screens: the news, Twitter and Facebook tabs of a
 * launcher, news and tweet detail screens, and the Twitter post dialog. The stub server serves the
 * data and records every request, and asked() checks those records, so a test that taps an action
 * waits with waitFor until the matching request appears. Twitter actions need an access token in
 * the "twitter" shared preferences, written before the screen or dialog is used. Some tests open
 * screens directly by Intent, or write DB rows after the app has started, so the next screen reads
 * them.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvovio.app.modules.FBnews;
import com.melvovio.app.modules.News;
import com.melvovio.app.modules.NewsDetail;
import com.melvovio.app.modules.TwitterDetail;
import com.melvovio.app.modules.TwitterPost;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.restoflavor.modules.SocialMediaTabs;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.twitter.Twitter;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 8, jobs 2 to 5: the social media tabs of a venue, event or app; news and its detail; a
 * tweet's detail with reply, retweet and favourite; the Facebook screens. Then the rules: the
 * tweet's character count and the news' date order.
 */
public class SocialMediaTest extends AppTest {

	/**
	 * Collects every TextView in the tree depth-first, the node before its children; EditText and
	 * Button count too, as they extend TextView.
	 */
	static List<View> textViews(View v) {
		List<View> out = new ArrayList<View>();
		if (v instanceof TextView)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(textViews(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The social media tabs of the app's launcher, with each tab loaded. */
	static SocialMediaTabs tabs(String app) throws Exception {
		// The "Social media" tile of the app's launcher must open SocialMediaTabs.
		final SocialMediaTabs tabs = (SocialMediaTabs) tile(startApp(app), "Social media");
		final TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Selects tabs 2, 1 and 0 in turn so each tab's content is created, ending on tab 0.
		for (int i = 2; i >= 0; i--)
			host.setCurrentTab(i);
		// Done once no view with id R.id.empty in any tab's content still has blank text.
		waitFor(() -> {
			for (View v : textViews(host.getTabContentView()))
				if (v.getId() == R.id.empty && ((TextView) v).getText().length() == 0)
					return false;
			return true;
		});
		return tabs;
	}

	static ListView list(Activity tabs, int tab) {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Switching the current tab is a side effect that callers rely on, as emptyTabsSaySo does.
		host.setCurrentTab(tab);
		return (ListView) host.getCurrentView().findViewById(R.id.list);
	}

	/** The texts of the list's row. */
	static List<String> rowTexts(ListView lv, int position) {
		// Passing null as convertView makes the adapter build a fresh row.
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	static boolean asked(String path, String name, String value) {
		// Iterates while holding the list's monitor. A match needs the exact path and an equal
		// parameter value; a missing parameter never matches, since value.equals(null) is false.
		synchronized (StubServer.requests) {
			for (StubServer.Request r : StubServer.requests)
				if (r.path.equals(path) && value.equals(r.params.get(name)))
					return true;
		}
		return false;
	}

	@Test
	public void theTabsShowTheVenuesNewsTweetsAndPosts() throws Exception {
		SocialMediaTabs tabs = tabs("104");
		assertTrue(rowTexts(list(tabs, 0), 0).contains("New meeting rooms"));
		assertEquals(1, list(tabs, 1).getAdapter().getCount());
		// App 104 has one tweet, whose row shows both the text and the account name.
		assertTrue(rowTexts(list(tabs, 1), 0).containsAll(Arrays.asList("Four new meeting rooms are ready.", "dockbusiness")));
		// the page's posts; a post opens FBPost
		ListView posts = list(tabs, 2);
		assertEquals(2, posts.getAdapter().getCount());
		assertTrue(rowTexts(posts, 0).contains("Our new meeting rooms open this week."));
		// Each post row shows its age as a number of days, such as "3d".
		assertTrue(rowTexts(posts, 0).stream().anyMatch(t -> t.matches("\\d+d")));
		// Clicks position 1, the second post, which must open with id 8502.
		posts.performItemClick(null, 1, 0);
		Activity post = open(waitStarted());
		assertEquals("8502", post.getIntent().getStringExtra("id"));
		assertTrue(texts(post).contains("FACEBOOK"));
	}

	@Test
	public void emptyTabsSaySo() throws Exception {
		SocialMediaTabs tabs = tabs("105");
		// The expected texts are in tab order 0, 1, 2: news, Twitter, Facebook.
		String[] empty = { tabs.getString(R.string.noitemssocial), tabs.getString(R.string.emptyTwitter), tabs.getString(R.string.emptyFacebook) };
		for (int i = 0; i < 3; i++) {
			// Called only to switch to tab i; the empty text is then looked for in the whole
			// screen.
			list(tabs, i);
			assertTrue(texts(tabs).contains(empty[i]));
		}
	}

	@Test
	public void aNewsItemOpensItsDetailWithTextImagesAndLink() throws Exception {
		SocialMediaTabs tabs = tabs("110");
		ListView news = list(tabs, 0);
		tapRow(news, "Line-up complete");
		Activity detail = next();
		assertEquals(NewsDetail.class, detail.getClass());
		List<String> texts = texts(detail);
		assertTrue(texts.contains("Line-up complete"));
		assertTrue(texts.contains("The last three acts are in: the boulevard stage is full."));
		assertTrue(texts.contains("Photos: Harbour Photo Club"));
		// The news item has two images, so the pager's adapter holds two pages.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewerpager)).getAdapter().getCount());
		detail.findViewById(R.id.action).performClick();
		Intent web = started();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost/pages/welcome.html", web.getStringExtra("url"));
		// Following the link also logs a request whose path names the app, the news item and
		// "website".
		waitFor(() -> asked("/api/log", "path", "/App/110/news/detail/8101/website"));
	}

	@Test
	public void aTweetOpensItsDetailWhereReplyRetweetAndFavouriteGoThroughTwitter() throws Exception {
		// A stored access token lets reply, retweet and favourite run without a login step.
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter", 0).edit().putString("access_token", "token8").commit();
		SocialMediaTabs tabs = tabs("110");
		tapRow(list(tabs, 1), "Gates open at noon & the first act starts at one!");
		Activity tweet = next();
		assertEquals(TwitterDetail.class, tweet.getClass());
		List<String> texts = texts(tweet);
		assertTrue(texts.contains("Boulevard Festival"));
		assertTrue(texts.contains("@boulevardfest"));
		assertTrue(texts.contains("Gates open at noon & the first act starts at one!"));
		assertTrue(texts.contains("3"));
		// the photo of entities.media (an array) and the date after it
		assertEquals("http://localhost/img/tw_media.png", tweet.findViewById(R.id.media).getTag());
		// Expects a 12-hour time, then the day, a month word and a two-digit year, such as
		// "07:30PM - 5 May 24".
		assertTrue(((TextView) tweet.findViewById(R.id.date)).getText().toString().matches("(0\\d|1[0-2]):\\d\\d[AP]M - \\d+ \\w+ 24"));

		tweet.findViewById(R.id.reply).performClick();
		settle();
		Dialog post = ShadowDialog.getLatestDialog();
		// The reply dialog starts with the author's handle in the message.
		assertEquals("@boulevardfest", ((EditText) post.findViewById(R.id.message)).getText().toString());
		((EditText) post.findViewById(R.id.message)).append(" see you there");
		post.findViewById(R.id.tweet).performClick();
		waitFor(() -> asked("/api/twitter/updateStatus", "status", "@boulevardfest see you there"));

		tweet.findViewById(R.id.retweet).performClick();
		// Retweeting first asks for confirmation; the positive button goes on with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tweet.findViewById(R.id.favorite).performClick();
		waitFor(() -> asked("/api/twitter/retweetStatus", "id", "8401") && asked("/api/twitter/favorStatus", "id", "8401"));
		// Both buttons must end up selected, marking the tweet as retweeted and favourited.
		assertTrue(tweet.findViewById(R.id.retweet).isSelected());
		assertTrue(tweet.findViewById(R.id.favorite).isSelected());
	}

	@Test
	public void fbNewsOpensWithItsLayout() throws Exception {
		Activity launcher = startApp("110");
		// nothing in the app opens FBnews
		FBnews news = (FBnews) open(new Intent(launcher, FBnews.class));
		// The test expects no adapter on the list after opening.
		assertEquals(null, news.getListView().getAdapter());
	}

	@Test
	public void thePostDialogCountsDownFrom140LessTheLinkAndTakesNoMore() throws Exception {
		Activity a = startApp(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter", 0).edit().putString("access_token", "token8").commit();
		String link = "http://localhost/pages/welcome.html";
		new Twitter(a, false).makePost("boulevardfest", link);
		Dialog post = ShadowDialog.getLatestDialog();
		EditText message = (EditText) post.findViewById(R.id.message);
		TextView left = (TextView) post.findViewById(R.id.numchars);
		assertEquals("@boulevardfest", message.getText().toString());
		// The counter starts at 140 minus the handle (14), the space before the link (1) and the
		// link (35), so it shows 90.
		assertEquals(String.valueOf(140 - 14 - 1 - link.length()), left.getText().toString());
		StringBuilder more = new StringBuilder();
		for (int i = 0; i < 150; i++)
			more.append('x');
		// Setting 150 characters must be cut to 140 - 1 - 35 = 104, and the counter must stop at
		// 0.
		message.setText(more);
		assertEquals(140 - 1 - link.length(), message.length());
		assertEquals("0", left.getText().toString());
		post.findViewById(R.id.tweet).performClick();
		// The posted status is the message, a space and the link.
		waitFor(() -> asked("/api/twitter/updateStatus", "status", message.getText() + " " + link));
	}

	@Test
	public void aNewsRowReusedForAnotherShowsItsOwnTitleAndPicture() throws Exception {
		Activity festival = startApp("110");
		// the newest news item has no title
		ContentValues cv = new ContentValues();
		cv.put("id", "8104");
		cv.put("eventid", "3101");
		// The far-future date makes this untitled item sort first, since news comes newest first.
		cv.put("datum", "2099-01-01 10:00:00");
		cv.put("txt", "Doors close at midnight.");
		DB.write("news", cv);
		// the pictures come in only after the rows were reused
		final List<Runnable> downloads = new ArrayList<Runnable>();
		// AsyncTask work is queued in downloads rather than run, so picture loads finish only
		// after the rows have been reused.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		// nothing in the app opens News: its Intent
		ListView lv = ((News) open(new Intent(festival, News.class))).getListView();
		// rows: the untitled one, "Gates open at noon", "Free ferry to the festival" (a picture) ...
		View untitled = lv.getChildAt(0), ferry = lv.getChildAt(2);
		// Reuses the untitled item's row for position 1 and checks that it now shows that item's
		// title.
		assertTrue(texts(lv.getAdapter().getView(1, untitled, lv)).contains("Gates open at noon"));
		// Reuses the ferry row, whose picture is still loading, for the untitled item at position
		// 0.
		lv.getAdapter().getView(0, ferry, lv);
		// Running the queued loads afterwards must not put the ferry picture into the reused row;
		// its icon must remain default_news.
		for (Runnable r : downloads)
			r.run();
		settle();
		ImageView icon = (ImageView) ferry.findViewById(R.id.icon);
		assertEquals(R.drawable.default_news, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void twitterPostShowsTheTweet() throws Exception {
		Activity launcher = startApp("110");
		// nothing in the app opens TwitterPost: its Intent
		final Activity post = open(new Intent(launcher, TwitterPost.class).putExtra("id", "8402;boulevardfest"));
		waitFor(() -> texts(post).contains("The line-up is complete."));
		assertTrue(texts(post).contains("boulevardfest"));
	}

	@Test
	public void aTweetThatFailsToGoSaysSo() throws Exception {
		Activity a = startApp(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter", 0).edit().putString("access_token", "token8").commit();
		new Twitter(a, false).makePost("boulevardfest");
		// Failing is switched on after the dialog opens, so only the post request fails and must
		// end in the error toast.
		StubServer.failing = true;
		ShadowDialog.getLatestDialog().findViewById(R.id.tweet).performClick();
		waitFor(() -> a.getString(R.string.somethingwrong).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newsComesNewestFirst() throws Exception {
		ListView news = list(tabs("110"), 0);
		String[] titles = { "Gates open at noon", "Free ferry to the festival", "Line-up complete" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((com.melvovio.app.utils.TCListObject) news.getAdapter().getItem(i)).getText());
	}
}
