package com.fc2.fc2blog;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the app from SplashLogoActivity in Robolectric against the
 * stand-in servers and prints each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.begin();
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		System.out.println("screen: SplashLogoActivity");
		AppHost.runStartedServices();
		ActivityController<? extends Activity> next;
		while ((next = AppHost.openNext()) != null) {
			System.out.println("screen: " + next.get().getClass().getSimpleName() + " \"" + next.get().getTitle() + "\"");
			AppHost.runStartedServices();
		}
	}
}
