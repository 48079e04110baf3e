// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker (served by no
// registry): the member the app calls, as a no-op.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}
}
