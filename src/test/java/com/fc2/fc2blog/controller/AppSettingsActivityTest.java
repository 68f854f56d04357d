/*
 * Drives the settings screen's thumbnail options through the same preference calls the framework
 * makes on a tap or a dialog OK, reached by reflection. It then reads the values back through
 * PreferenceProvider. The test checks both what was accepted and what was refused.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.util.PreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

	@Test
	public void thumbnailSizeIsStoredWhereTheUploadReadsItAndOutOfRangeIsRefused() throws Exception {
		AppHost.begin();
		Context context = RuntimeEnvironment.getApplication();
		PreferenceActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();

		// Height 10000 is refused with a toast, so height keeps its default of 200. Width 0 is
		// refused too, so width stays at 640, as the asserts below show.
		click(settings, R.string.pref_key_thumbnail_size_enabled);
		enter(settings, R.string.pref_key_thumbnail_width, "640");
		enter(settings, R.string.pref_key_thumbnail_height, "10000");
		assertEquals(context.getString(R.string.ResizeNumEntryHeightOutMessage), ShadowToast.getTextOfLatestToast());
		enter(settings, R.string.pref_key_thumbnail_width, "0");

		PreferenceProvider stored = new PreferenceProvider(context);
		assertTrue(stored.readBoolean(R.string.pref_key_thumbnail_size_enabled, false));
		// The second argument is only a fallback; reading 640 here shows the first width entry was
		// stored and the later 0 was not.
		assertEquals("640", stored.readString(R.string.pref_key_thumbnail_width, "300"));
		assertEquals("200", stored.readString(R.string.pref_key_thumbnail_height, "200"));
		// The summary shows the stored width followed by px.
		assertEquals("640 px", find(settings, R.string.pref_key_thumbnail_width).getSummary().toString());
	}

	/** Types the value into the preference's dialog and presses OK, as EditTextPreference then does. */
	private static void enter(PreferenceActivity settings, int key, String value) {
		// Setting the text and calling onDialogClosed(true) is the dialog's OK path, so the value
		// goes through the same acceptance check a user's OK would.
		EditTextPreference preference = (EditTextPreference) find(settings, key);
		preference.getEditText().setText(value);
		ReflectionHelpers.callInstanceMethod(preference, "onDialogClosed", ClassParameter.from(boolean.class, true));
	}

	@SuppressWarnings("deprecation")
	static Preference find(PreferenceActivity settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	/** Taps the preference as its list row does. */
	@SuppressWarnings("deprecation")
	static void click(PreferenceActivity settings, int key) {
		// performClick takes the PreferenceScreen, as a row tap passes it. Here it turns the
		// thumbnail size option on, which the readBoolean assert confirms.
		ReflectionHelpers.callInstanceMethod(find(settings, key), "performClick",
				ClassParameter.from(android.preference.PreferenceScreen.class, settings.getPreferenceScreen()));
	}
}
