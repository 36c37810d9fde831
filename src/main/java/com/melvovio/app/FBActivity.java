/*
 * Base activity that makes sure the user is signed in to Facebook before a subclass action runs.
 * authorize restores a saved token and expiry from this activity's private preferences. If the
 * session is still not valid, it opens the sign-in dialog; otherwise it calls onAuthorize
 * directly. A successful sign-in saves the new token, calls onAuthorize with the same request
 * code, and logs the user's Facebook id from a background thread. onActivityResult passes results
 * to the Facebook object so the dialog can finish, and facebook is only created in onCreate, so
 * authorize needs onCreate to have run.
 */
package com.melvovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import org.json.JSONObject;

public abstract class FBActivity extends TCActivity {

	protected Facebook facebook;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fbappid = App.act.getString(R.string.fb_appid);

		if (facebook == null) {
			facebook = new Facebook(fbappid);
		}
	}

	protected void authorize(final int requestcode) {
		// Kept in a field because onComplete reads it later to save the new token.
		prefs = getPreferences(MODE_PRIVATE);
		String access_token = prefs.getString("access_token", null);
		long expires = prefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		// 0 is the default when no expiry was saved, so a stored expiry is only applied when one
		// exists.
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		if (!facebook.isSessionValid()) {

			facebook.authorize(App.act, new String[] { "publish_stream" },
					new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();

							onAuthorize(requestcode);
							
							// The profile request runs off the calling thread; any failure,
							// including a reply without "id", is only printed and does not affect
							// onAuthorize.
							new Thread (new Runnable() {
								
								@Override
								public void run() {
									try{
										
									    final String result = facebook.request("me");
										JSONObject json = new JSONObject(result);
										String fbid = json.getString("id");
										TCAnalytics.log(FBActivity.this, "fbid", fbid);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}).start();
						}

						// A failed sign-in is told, a cancelled one does nothing; onAuthorize is
						// never called for them.
						@Override
						public void onFacebookError(FacebookError e) {
							Toast.makeText(App.act, R.string.fberror, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onError(DialogError e) {
							Toast.makeText(App.act, R.string.fberror, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancel() {
						}
					});
		} else {
			onAuthorize(requestcode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this the sign-in dialog would not learn its result and its listener would not be
		// called.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public abstract void onAuthorize(int requestcode);
}
