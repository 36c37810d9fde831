// Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android), which is not served: the
// analytics service is not rebuilt, so events are only written to the Android log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Only logs, where the real FlurryAgent reports events to Flurry.
	 */
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, (timed ? "start timed event " : "event ") + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId) {
		Log.d(TAG, "end timed event " + eventId);
	}
}
