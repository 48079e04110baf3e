// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker (served by
// no registry): the members the app calls, as no-ops.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
