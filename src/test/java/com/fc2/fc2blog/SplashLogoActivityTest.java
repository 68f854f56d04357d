package com.fc2.fc2blog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fc2.fc2blog.controller.AccountListActivity;
import com.fc2.fc2blog.controller.DashboardActivity;
import com.fc2.fc2blog.controller.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class SplashLogoActivityTest {

	@Before
	public void setUp() {
		AppHost.begin();
	}

	@Test
	public void startWithoutAccountReachesLogin() throws Exception {
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();

		assertEquals(DashboardActivity.class, AppHost.openNext().get().getClass());
		assertEquals(AccountListActivity.class, AppHost.openNext().get().getClass());
		assertEquals(LoginActivity.class, AppHost.openNext().get().getClass());
	}
}
