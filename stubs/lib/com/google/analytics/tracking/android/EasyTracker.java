/*
 * Stand-in for the Google Analytics v2 EasyTracker (an analytics service that is not rebuilt here).
 * Only the members the app calls; nothing is recorded or sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker implements Tracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	@Override
	public void trackEvent(String category, String action, String label, Long value) {
	}

	@Override
	public void trackException(String description, Throwable throwable, boolean fatal) {
	}
}
