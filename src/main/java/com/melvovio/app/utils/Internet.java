package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.melvovio.tcanalytics.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the app's server.
 */
public class Internet {

	/**
	 * Posts the parameters to the server's method (a bare name goes to R.string.basecallurl, a
	 * full url is used as it is; without parameters it is a GET) and returns the answer, or null
	 * when the server can't be reached or fails.
	 */
	@SuppressWarnings("deprecation")
	public static String request(String method, List<NameValuePair> params) {
		// A method with "://" is a full url; anything else is appended to basecallurl unchanged.
		String url = method.contains("://") ? method : App.act.getString(R.string.basecallurl) + method;
		try {
			HttpUriRequest req;
			if (params == null) {
				req = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				// A form-encoded body in UTF-8.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				req = post;
			}
			HttpResponse res = new DefaultHttpClient().execute(req);
			// The body is read before the status check, so the answer is consumed either way.
			String body = EntityUtils.toString(res.getEntity(), "UTF-8");
			// Any status other than 200, even another 2xx, counts as failure.
			return res.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the conference-bag rows not yet synced (added or removed) with the user's e-mail, marks
	 * them synced once the server has them, and tells the handler. Runs in the background.
	 */
	public static void synchConferencebag(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// Gives WHERE type == 'confbag' AND synced == '0'; the TEXT column matches '0'.
				List<TCObject> rows = DB.getListFromDb("personal", "type == 'confbag' AND synced", "0");
				// Nothing to send: the handler is not told.
				if (rows.isEmpty())
					return;
				JSONArray items = new JSONArray();
				for (TCObject row : rows)
					items.put(new JSONObject(row.vars));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", App.id));
				params.add(new BasicNameValuePair("email", App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", "")));
				params.add(new BasicNameValuePair("items", items.toString()));
				// On failure the rows stay unsynced and go out again on the next call; the handler
				// is not told.
				if (request("synchConferencebag", params) == null)
					return;
				ContentValues cv = new ContentValues();
				cv.put("synced", "1");
				// Only the rows sent are marked; rows added meanwhile stay at 0.
				for (TCObject row : rows)
					DB.update("personal", cv, "id", row.get("id", false));
				// Message 0 arrives on the handler's thread after the marking.
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
