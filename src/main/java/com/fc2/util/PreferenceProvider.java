package com.fc2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences (the same file the settings screen uses).
 * The int-key overloads take a string resource id whose text is the key.
 */
public class PreferenceProvider {

	private Context mContext;

	private SharedPreferences mPref;

	public PreferenceProvider(Context context) {
		mContext = context;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String readString(String key) {
		return mPref.getString(key, null);
	}

	public String readString(int keyResId, String defValue) {
		return mPref.getString(mContext.getString(keyResId), defValue);
	}

	public void writeString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public void writeString(int keyResId, String value) {
		writeString(mContext.getString(keyResId), value);
	}

	public int readInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public int readInt(int keyResId, int defValue) {
		return readInt(mContext.getString(keyResId), defValue);
	}

	public void writeInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public void writeInt(int keyResId, int value) {
		writeInt(mContext.getString(keyResId), value);
	}

	public boolean readBoolean(int keyResId, boolean defValue) {
		return mPref.getBoolean(mContext.getString(keyResId), defValue);
	}

	public void writeBoolean(int keyResId, boolean value) {
		mPref.edit().putBoolean(mContext.getString(keyResId), value).commit();
	}
}
