/*
 * Builds the app preference screen from the app_settings XML, shows the stored thumbnail width and
 * height in their summaries, and limits edits to them to whole numbers 1 to 9999. Tapping the
 * password lock checkbox opens LockScreenActivity. onCreate attaches this activity as change
 * listener for the two size keys and as click listener for the lock key, and onResume recomputes
 * the lock checkbox from whether a PIN is stored.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.util.PreferenceProvider;

/**
 * アプリケーション設定画面のクラス.
 */
public class AppSettingsActivity extends SherlockPreferenceActivity
	 implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * サマリ文字+ { px }表示対象のパラメータIDリストです.
	 */
	private static int[] sShowSummaryIds = {
		R.string.pref_key_thumbnail_width,
		R.string.pref_key_thumbnail_height
	};

	/**
	 * クリック処理対象のパラメータIDリストです.
	 */
	private static int[] sClickableIds = {
		R.string.pref_key_password_lock
	};

	/**
	 * Listeners go only to the keys in the two id arrays, so onPreferenceChange and
	 * onPreferenceClick only ever see those preferences.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.app_settings);

		for (int id : sShowSummaryIds) {
			// The summary shows the stored value, or "300" when nothing is stored, with " px"
			// appended.
			showSummary(id, "300");
			Preference p = findPreference(getString(id));
			p.setOnPreferenceChangeListener(this);
		}

		for (int id : sClickableIds) {
			Preference p = findPreference(getString(id));
			p.setOnPreferenceClickListener(this);
		}
	}

	/**
	 * onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The checkbox is rederived from the stored PIN on every resume, so returning from the
		// lock screen shows whether a PIN now exists; a missing or empty PIN unchecks it.
		PreferenceProvider prefProvider = new PreferenceProvider(this);
		String pin = prefProvider.readString(R.string.pref_key_pin_code, "");
		boolean isset = pin != null && pin.length() > 0;
		prefProvider.writeBoolean(R.string.pref_key_password_lock, isset);

		CheckBoxPreference pref;
		pref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_password_lock));
		pref.setChecked(isset);
	}

	/**
	 * サマリを表示します.
	 * @param keyId キーID
	 * @param defValue デフォルト値
	 */
	private void showSummary(final int keyId, final String defValue) {
		String key = getString(keyId);
		Preference preference = findPreference(key);
		SharedPreferences prefs = preference.getSharedPreferences();
		// For the two thumbnail keys " px" is appended, so a stored 300 shows as "300 px".
		String value = prefs.getString(key, defValue);
		if ((keyId == R.string.pref_key_thumbnail_width)
				|| (keyId == R.string.pref_key_thumbnail_height)) {
			value = value + " px";
		}

		preference.setSummary(value);
	}

	/**
	 * preferenceの値チェック.
	 *
	 * @param preference Preference
	 * @param newValue newValue
	 * @return 継続可否(true:継続 / false:中断)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		boolean ret = false;
		// A null or empty value is rejected without any message.
		if ((newValue == null) || (newValue.toString().length() <= 0)) {
			return ret;
		}

		final String key = preference.getKey();
		// Only the two thumbnail keys are accepted; any other key shows a toast and is rejected.
		if (!key.equals(getString(R.string.pref_key_thumbnail_width))
				&& !key.equals(getString(R.string.pref_key_thumbnail_height))) {
			Toast.makeText(this, R.string.newid_NotRequiredField, Toast.LENGTH_SHORT).show();
			return ret;
		}

		// A non-numeric value leaves size at 0 and fails the range check. For example, "0" and
		// "10000" are rejected with the width or height toast, while "640" is stored and shown as
		// "640 px".
		int size = 0;
		try {
			size = Integer.parseInt(newValue.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if ((size <= 0) || (size >= 10000)) {
			if (key.equals(getString(R.string.pref_key_thumbnail_width))) {
				Toast.makeText(this, R.string.ResizeNumEntryWidthOutMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.ResizeNumEntryHeightOutMessage, Toast.LENGTH_SHORT).show();
			}
		} else {
			// OK
			preference.setSummary(newValue.toString() + " px");
			ret = true;
		}

		return ret;
	}

	/**
	 * preferenceのクリック処理.
	 *
	 * @param preference preference
	 * @return 継続可否(true:継続 / false:中断)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		final String key = preference.getKey();
		if (key.equals(getString(R.string.pref_key_password_lock))) {
			boolean checked = ((CheckBoxPreference)preference).isChecked();
			Intent intent = new Intent(this, LockScreenActivity.class);
			// チェック状態に応じてロック画面の状態を指定する
			if (checked) {
				intent.putExtra("state", 1);
			} else {
				intent.putExtra("state", 3);
			}
			startActivity(intent);
		}

		// Returning false leaves the click to normal processing; the extra sent is 1 when the box
		// is checked and 3 when it is unchecked.
		return false;
	}
}
