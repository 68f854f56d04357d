/*
 * Starts the app with a stored account whose local paid flag is true and runs the services the
 * splash screen starts. It then checks that the dashboard reflects the StandInServer's current
 * state for carol: not paid, genre 7, banner shown. The ja qualifier selects Japanese resources
 * for the run.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.data.AccountData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class AccountCheckServiceTest {

	@Test
	public void startChecksStoredAccountAndDashboardReadsNewPaidState() throws Exception {
		AppHost.begin();
		Context context = RuntimeEnvironment.getApplication();
		new AccountDatabase(context).writeDB(null, "carol", "http://carol.blog.fc2.com/", "Carol", "carolpass3");
		// carol was paid when she logged in; on the server her paid time has run out since.
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "carol").putString("userPass", "carolpass3")
				.putString("url", "http://carol.blog.fc2.com/").putBoolean("paid_user", true).commit();

		// The stored login and the paid_user flag are in place before start, so the account check
		// runs against carol.
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();
		Activity dashboard = AppHost.openNext().get();

		assertEquals(DashboardActivity.class, dashboard.getClass());
		// loadFromLocal reads stored account data, so these asserts show the service wrote the
		// server's answer back locally.
		AccountData shown = new AccountData();
		shown.loadFromLocal(dashboard);
		assertFalse(shown.isPaidUser());
		assertEquals(7, shown.getGenreNumber());
		// With the account now free, the dashboard shows the banner.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.image_banner).getVisibility());
	}
}
