// Stand-in for the vendored Facebook SDK's Facebook client (com.melvovio.app.utils.facebook), which
// is not served: it keeps the access token and its expiry; the sign-in service and the Graph API
// are not rebuilt, so authorize never hands out a token and request fails with an IOException.
package com.melvovio.app.utils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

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

	/** The Graph API cannot be reached from here. */
	public String request(String graphPath) throws IOException {
		throw new IOException("Facebook Graph API is not reachable here: " + graphPath);
	}

	/** The Graph API cannot be reached from here (an upload or other call with parameters). */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		throw new IOException("Facebook Graph API is not reachable here: " + httpMethod + " " + graphPath);
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
