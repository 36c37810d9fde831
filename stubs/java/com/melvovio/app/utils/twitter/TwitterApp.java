// Stand-in for the vendored Twitter client TwitterApp (com.melvovio.app.utils.twitter), which is
// not served: the sign-in service is not rebuilt, so authorize never grants access; a token can
// only come from the "twitter" preferences (key "access_token"), and with one the status calls are
// POSTed to the app's own server (R.string.basecallurl + "twitter/<method>").
package com.melvovio.app.utils.twitter;

import android.content.Context;

import com.melvovio.tcanalytics.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TwitterApp {
	private final Context context;

	public TwitterApp(Context context) {
		this.context = context;
	}

	public boolean hasAccessToken() {
		return accessToken() != null;
	}

	/** Sign-in is not available here: reports an error to the listener and grants nothing. */
	public void authorize(TwDialogListener listener) {
		if (listener != null) listener.onError("Twitter sign-in is not available here");
	}

	/** The server's answer for the tweet; a failed request throws UncheckedIOException. */
	public String getTweet(String id) {
		try {
			return call("getTweet", "id", id);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String updateStatus(String status) throws IOException {
		return call("updateStatus", "status", status);
	}

	public String retweetStatus(String id) throws IOException {
		return call("retweetStatus", "id", id);
	}

	public String destroyRetweetStatus(String id) throws IOException {
		return call("destroyRetweetStatus", "id", id);
	}

	public String favorStatus(String id) throws IOException {
		return call("favorStatus", "id", id);
	}

	public String destroyFavorStatus(String id) throws IOException {
		return call("destroyFavorStatus", "id", id);
	}

	private String accessToken() {
		String token = context.getSharedPreferences("twitter", Context.MODE_PRIVATE).getString("access_token", null);
		return token == null || token.length() == 0 ? null : token;
	}

	/** POSTs access_token and name=value to the server and returns the answer text. */
	private String call(String method, String name, String value) throws IOException {
		String token = accessToken();
		if (token == null) throw new IllegalStateException("No Twitter access token; sign in first");
		byte[] body = ("access_token=" + URLEncoder.encode(token, "UTF-8") + "&" + name + "="
				+ URLEncoder.encode(value == null ? "" : value, "UTF-8")).getBytes("UTF-8");
		URL url = new URL(context.getString(R.string.basecallurl) + "twitter/" + method);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int code = connection.getResponseCode();
			String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
			if (code >= 400) throw new IOException("twitter/" + method + " failed with HTTP " + code + ": " + answer);
			return answer;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}
}
