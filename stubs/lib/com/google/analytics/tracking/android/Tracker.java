/*
 * Stand-in for the Google Analytics v2 tracker (an analytics service that is not rebuilt here).
 * Only the members the app calls; nothing is recorded or sent.
 */
package com.google.analytics.tracking.android;

public interface Tracker {

	void trackEvent(String category, String action, String label, Long value);

	void trackException(String description, Throwable throwable, boolean fatal);
}
