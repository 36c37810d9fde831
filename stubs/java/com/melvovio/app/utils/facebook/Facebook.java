// Stand-in for the vendored Facebook SDK's Facebook client (com.melvovio.app.utils.facebook), which
// is not served: it keeps the access token and its expiry; the sign-in service is not rebuilt, so
// authorize never hands out a token. Graph calls go to the app's server stand-in
// (R.string.basecallurl + "facebook/<path>"): a page's public feed without sign-in, an upload only
// with a valid session.
package com.melvovio.app.utils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.utils.App;
import com.melvovio.tcanalytics.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Facebook {
	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Expiry time in milliseconds since 1970; 0 means the token does not expire. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** True when a token is set and has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Sign-in is not available here: reports an error to the listener and grants nothing. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available here (app " + appId + ")"));
	}

	/** authorize never starts a sign-in activity, so there is no pending result to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** A public Graph path (a page's feed). */
	public String request(String graphPath) throws IOException {
		return call(graphPath, new Bundle());
	}

	/** A call with parameters (an upload): only with a valid session. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		// The real SDK sends the call without a token and leaves the refusal to the server.
		if (!isSessionValid())
			throw new IOException("Facebook: not signed in");
		params.putString("access_token", accessToken);
		return call(graphPath, params);
	}

	/** Posts the parameters (a byte array as its length) and returns the answer. */
	private String call(String graphPath, Bundle params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			Object v = params.get(key);
			// The SDK uploads byte arrays as multipart data; here only their length is posted.
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(v instanceof byte[] ? String.valueOf(((byte[]) v).length) : String.valueOf(v), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(App.act.getString(R.string.basecallurl) + "facebook/" + graphPath).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		if (c.getResponseCode() >= 400)
			throw new IOException("Facebook: " + c.getResponseCode() + " for " + graphPath);
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
