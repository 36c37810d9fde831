/*
 * Shares and acts on tweets through a TwitterApp session that each instance holds. The static
 * Tweet hands text to the installed client's post screen, or to the web tweet page when no such
 * screen is found. Most instance actions check for an access token first; without one they start
 * authorization and call themselves again once it completes, while destroyFavorStatus and
 * destroyRetweetStatus skip that check. Network calls run on new threads, and failures are
 * reported back on the main thread through failed. makePost opens PostDialog, whose tweet button
 * goes through post.
 */
package com.melvovio.app.utils.twitter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.utils.twitter.TwitterApp.TwDialogListener;
import com.melvovio.tcanalytics.R;

import java.net.URLEncoder;
import java.util.List;

public class Twitter{
	private TwitterApp twitter;
	private Context context;
	
	/**
	 * @param context
	 * @param text
	 * Use official twitter client to make a tweet
	 */
	public static void Tweet(Context context, String text){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		PackageManager pm = context.getPackageManager();
		// Lists the activities that accept plain-text ACTION_SEND, so only a client that can take
		// the text is matched by activity name.
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		boolean found = false;

		for (final ResolveInfo app : activityList) {
			if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
				
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK lets the start succeed from a context that is not an Activity.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);

				context.startActivity(shareIntent);
				found = true;
				break;
			}
		}

		// Falls back to the web page, with the text URL-encoded into the query string.
		if (!found) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text)));
			context.startActivity(intent);
		}
	}

	/**
	 * Constructors chain to the four-argument form; trylogin defaults to true and the listener to
	 * null.
	 */
	public Twitter(Context context){
		this(context,true);
	}

	public Twitter(Context context,Boolean trylogin) {
		this(context,trylogin,null);
	}

	public Twitter(Context context,final TwDialogListener listener) {
		this(context,true,listener);
	}
	
	public Twitter(Context context,Boolean trylogin,final TwDialogListener listener) {
		this.context = context;
		twitter = new TwitterApp(context);
		login(trylogin,listener);
	}

	/**
	 * When trylogin is false nothing happens, even without a token. Posting through new Handler()
	 * needs a Looper on the calling thread, which the main thread has.
	 */
	public void login(Boolean trylogin,final TwDialogListener listener){
		if(trylogin)
			if(!twitter.hasAccessToken()){
				twitter.authorize(listener);
			}else if(listener != null){
				// signed in already: told once the caller has its Twitter object, as after a sign-in
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete("");
					}
				});
			}
	}
	
	public String getTweet(String postid) {
		return twitter.getTweet(postid);
	}
	
	public boolean isAuthorized(){
		return twitter.hasAccessToken();
	}

	public void favorStatus(final String postid, final TwDialogListener listener){
		if(!isAuthorized()){
			// onError is empty, so a failed sign-in drops the action silently; onComplete calls
			// favorStatus again, now with a token.
			login(true,new TwDialogListener() {
				@Override
				public void onError(String value) {
				}

				@Override
				public void onComplete(String value) {
					favorStatus(postid, listener);
				}
			});
		}else{
			// Network calls run on a new thread each time; a failure is printed and told to the
			// user and to the listener.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						twitter.favorStatus(postid);
					} catch (Exception e) {
						e.printStackTrace();
						failed(listener);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs without checking for a token; if the call throws, failed reports it.
	 */
	public void destroyFavorStatus(final String postid, final TwDialogListener listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					twitter.destroyFavorStatus(postid);
				} catch (Exception e) {
					e.printStackTrace();
					failed(listener);
				}
			}
		}).start();
	}

	public void destroyRetweetStatus(final String postid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					twitter.destroyRetweetStatus(postid);
				} catch (Exception e) {
					e.printStackTrace();
					failed(null);
				}
			}
		}).start();
	}
	
	/**
	 * The context parameter only travels into the retry after sign-in; the tweet itself goes
	 * through twitter.updateStatus.
	 */
	public void post(final Context context, final String message){
		if(!isAuthorized()){
			login(true,new TwDialogListener() {
				@Override
				public void onError(String value) {
				}

				@Override
				public void onComplete(String value) {
					post(context,message);
				}
			});
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						twitter.updateStatus(message);
					} catch (Exception e) {
						e.printStackTrace();
						failed(null);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Tells the user, and the listener if there is one, that a Twitter call failed; any thread
	 * may call it.
	 */
	private void failed(final TwDialogListener listener) {
		// Posts to the main Looper because Toast and most listeners must run on the UI thread,
		// while callers are usually worker threads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.somethingwrong, Toast.LENGTH_LONG).show();
				if(listener != null)
					listener.onError("");
			}
		});
	}
	
	/**
	 * With null text, the dialog opens with an empty message.
	 */
	public void makePost(){
		makePost(null);
	}
	
	public void makePost(final String text){
		makePost(text,"");
	}
	public void makePost(final String text, final String link){
		
		
		if(!isAuthorized()){
			login(true,new TwDialogListener() {
				@Override
				public void onError(String value) {
				}

				@Override
				public void onComplete(String value) {
					makePost(text,link);
				}
			});
		}else{
				// The dialog uses the context given at construction, so showing it needs an
				// Activity context.
				PostDialog dialog = new PostDialog(context, text, link);
				dialog.show();
		}
	}
	
	public void retweet(final String postid){
		if(!isAuthorized()){
			login(true,new TwDialogListener() {
				@Override
				public void onError(String value) {
				}

				@Override
				public void onComplete(String value) {
					retweet(postid);
				}
			});
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						twitter.retweetStatus(postid);
					} catch (Exception e) {
						e.printStackTrace();
						failed(null);
					}
				}
			}).start();
		}
	}
	
	private class PostDialog extends Dialog {
		TextView numchars;
		EditText message;
		Context context;
		String text,link;
		
		public PostDialog(Context context,String text, String link) {
			super(context,R.style.transparentDialogTheme);
			this.context = context;
			this.text = text;
			this.link = link;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			final View v = getLayoutInflater().inflate(R.layout.twitter_post, null);
			
			message = (EditText) v.findViewById(R.id.message);
			numchars = (TextView) v.findViewById(R.id.numchars);
			
			message.addTextChangedListener(messagewatch);
			// Leaves room in the 140 characters for the link and a separating space, e.g. a
			// 23-character link gives 140 - 23 - 1 = 116; with an empty link the limit is 140.
			int maxlength = 140 - link.length() - (link.length()>0?1:0);
			InputFilter[] filters = new InputFilter[1];
		    filters[0] = new InputFilter.LengthFilter(maxlength);
		    message.setFilters(filters);
		    
		    if(text!=null){
		    	// Text beginning with neither "@", a quote nor "http" is treated as a user name
		    	// and gets "@" prepended.
		    	if(!text.startsWith("@")&&!text.startsWith("\"")&&!text.startsWith("http"))
		    		text = "@"+text;
		    	message.setText(text);
		    }
			
			v.findViewById(R.id.cancel).setOnClickListener(cancel);
			v.findViewById(R.id.tweet).setOnClickListener(tweet);
			
			addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostDialog.this.dismiss();
			}
		};
		
		View.OnClickListener tweet = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty message does nothing and the dialog stays open.
				if(message.length()>0){
					String text = message.getText().toString();
					// Adds the link after a space, matching the room reserved at 522.
					text += (link.length()>0?" "+link:"");
					
					// Calls the outer post, which runs the tweet on a background thread; the
					// dialog closes before the result is known.
					post(context, text);
					PostDialog.this.dismiss();
				}
			}
		};
		
		TextWatcher messagewatch = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Shows the characters left, e.g. 50 typed with a 23-character link gives 140 - 50
				// - 23 - 1 = 66.
				int length = 140 - message.length() - link.length() - (link.length()>0?1:0);
				numchars.setText(String.valueOf(length));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		};
	}
}
