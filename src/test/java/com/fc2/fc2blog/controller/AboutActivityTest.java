/*
 * Opens the about screen from the dashboard's menu and checks three things. The version line must
 * read as expected, each of three link buttons must start an ACTION_VIEW for its URL string, and
 * the open-source button's dialog must include the twitter4j licence text.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutFromDashboardShowsVersionLinksAndLicences() throws Exception {
		AppHost.begin();
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.menu_about);
		// The dashboard only records the intent it started, so the test builds AboutActivity from
		// that intent to follow the navigation.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();

		assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.version)).getText().toString());
		// buttons and urls are parallel arrays, and entry i of one belongs to entry i of the
		// other, so they must be edited together.
		int[] buttons = { R.id.btn_term_of_service, R.id.btn_privacy_policy, R.id.btn_dmca_copyright };
		int[] urls = { R.string.url_term_of_service, R.string.url_privacy_policy, R.string.dmca_url };
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(about.getString(urls[i]), opened.getDataString());
		}
		about.findViewById(R.id.btn_open_source_software).performClick();
		// The licence dialog is the latest one shown, and its text is read from the view with id
		// info.
		String licences = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString();
		assertTrue(licences, licences.contains(about.getString(R.string.license_twitter4j)));
	}
}
