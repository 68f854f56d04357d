/*
 * Robolectric tests that drive the PIN lock screen from start to end: setting a PIN on the
 * settings screen, being asked for it by the splash screen on the next start and going on to the
 * dashboard, and turning away a confirmation that differs or a wrong PIN. Each test builds its
 * activities in order and carries intents and result codes between them by hand through the
 * shadows. The stored PIN, read and written through PreferenceProvider, is the state the screens
 * share.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.util.PreferenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	private Context context;

	@Before
	public void setUp() {
		AppHost.begin();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pinSetInSettingsIsAskedAtTheNextStart() throws Exception {
		Activity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
		// Clicking the password-lock preference starts the lock screen, and its started intent is
		// reused so the lock screen gets whatever extras the settings screen put in it.
		AppSettingsActivityTest.click((PreferenceActivity) settings, R.string.pref_key_password_lock);
		Activity lock = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		enter(lock, "4711");
		// The same PIN typed twice, an entry and then a matching confirmation, is what lets the
		// screen finish with RESULT_OK.
		enter(lock, "4711");
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		// Gives the splash screen a stored account whose id and password agree between the
		// database and the preferences.
		new AccountDatabase(context).writeDB(null, "bob", "http://bob.blog.fc2.com/", "Bob at Home", "bobpass22");
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "bob").putString("userPass", "bobpass22").commit();
		Activity splash = Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The lock request is looked for only after the services started by the splash screen have
		// been run.
		AppHost.runStartedServices();
		ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(LockScreenActivity.class.getName(), asked.intent.getComponent().getClassName());
		lock = Robolectric.buildActivity(LockScreenActivity.class, asked.intent).setup().get();
		enter(lock, "4711");
		// Robolectric does not carry results between activities, so the lock screen's result code
		// is handed back to the splash screen by hand.
		shadowOf(splash).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);

		assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPinsDoNotPass() throws Exception {
		// A second entry that differs stores nothing.
		Intent set = new Intent().putExtra("state", 1);
		Activity lock = Robolectric.buildActivity(LockScreenActivity.class, set).setup().get();
		enter(lock, "1234");
		enter(lock, "1243");
		// A screen that is not finishing is still waiting for input.
		assertFalse(lock.isFinishing());
		assertEquals("", new PreferenceProvider(context).readString(R.string.pref_key_pin_code, ""));

		new PreferenceProvider(context).writeString(R.string.pref_key_pin_code, "1234");
		ActivityController<LockScreenActivity> check =
				Robolectric.buildActivity(LockScreenActivity.class, new Intent().putExtra("state", 3)).setup();
		enter(check.get(), "9999");
		assertFalse(check.get().isFinishing());
		assertEquals(context.getString(R.string.lock_screen_wrong_pin),
				((TextView) check.get().findViewById(R.id.lock_message)).getText().toString());
		// Backing out cancels and leaves the PIN stored above unchanged.
		check.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check.get()).getResultCode());
		assertEquals("1234", new PreferenceProvider(context).readString(R.string.pref_key_pin_code, ""));
	}

	/**
	 * Types a PIN into the field and presses OK; each call counts as one submission.
	 */
	private static void enter(Activity lock, String pin) {
		((EditText) lock.findViewById(R.id.field_pin)).setText(pin);
		lock.findViewById(R.id.btn_pin_ok).performClick();
	}
}
