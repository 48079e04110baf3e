// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (served by no registry):
// the members the app calls, as no-ops.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setUserId(String userId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}
}
