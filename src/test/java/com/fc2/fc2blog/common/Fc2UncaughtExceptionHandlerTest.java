/*
 * Checks the crash handler the app installs when SplashLogoActivity starts. The test first sets a
 * recording default handler, lets the app replace it, then feeds two throwables to whatever
 * handler is now installed. It checks what reaches the recording handler. The ja-rJP qualifier
 * fixes the locale that appears in the report.
 */
package com.fc2.fc2blog.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.SplashLogoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class Fc2UncaughtExceptionHandlerTest {

	@Test
	public void crashAtRunTimeReachesPreviousHandlerWithDeviceDetails() {
		AppHost.begin();
		// Records what the installed handler passes on, in call order.
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler system = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn.add(ex);
			}
		};
		// The earlier handler is put back in finally, so a failed assert does not leave the
		// recording handler in place for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(system);
		try {
			Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
			// Whatever is the default after setup is the app's handler, and it passes on to the
			// recording one.
			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			IllegalStateException crash = new IllegalStateException("boom");
			// ArrayStoreException has no (String, Throwable) constructor to rewrap it in.
			ArrayStoreException plain = new ArrayStoreException("bad store");
			installed.uncaughtException(Thread.currentThread(), crash);
			installed.uncaughtException(Thread.currentThread(), plain);

			assertEquals(2, passedOn.size());
			// The first crash comes back as a new exception of the same class, with the original
			// as its cause. Its message is the original text, then a newline and tab, then device
			// details: locale, fingerprint and model.
			assertEquals(IllegalStateException.class, passedOn.get(0).getClass());
			assertSame(crash, passedOn.get(0).getCause());
			String details = passedOn.get(0).getMessage();
			assertTrue(details, details.startsWith("boom\n\t"));
			assertTrue(details, details.contains("Lang:ja, Country:JP"));
			assertTrue(details, details.contains("FINGERPRINT=" + Build.FINGERPRINT));
			assertTrue(details, details.contains("MODEL=" + Build.MANUFACTURER + " " + Build.MODEL));
			// The second crash cannot be rebuilt this way, so the handler falls back to a
			// RuntimeException with the same message layout.
			assertEquals(RuntimeException.class, passedOn.get(1).getClass());
			assertSame(plain, passedOn.get(1).getCause());
			assertTrue(passedOn.get(1).getMessage().startsWith("bad store\n\t"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
