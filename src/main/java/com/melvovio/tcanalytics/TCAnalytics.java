package com.melvovio.tcanalytics;

import android.content.Context;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the app's usage hits to its server: a path ("/App/5/event/launcher") with its type ("1" a
 * page view, "2" a detail, "5" an action), or a key and value such as ("fbid", id).
 */
public class TCAnalytics {

	public static void log(Context c, String path, String type) {
		send("log", path, type);
	}

	public static void stopSession(Context c) {
		send("stopSession", null, null);
	}

	private static void send(final String method, final String path, final String type) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("deviceid", User.getDeviceId()));
		// type is sent only along with a path; stopSession sends just the app and the device.
		if (path != null) {
			params.add(new BasicNameValuePair("path", path));
			params.add(new BasicNameValuePair("type", type));
		}
		// The request runs on its own thread, so the caller never waits on the network; its result
		// is not read.
		new Thread(new Runnable() {
			public void run() {
				Internet.request(method, params);
			}
		}).start();
	}
}
