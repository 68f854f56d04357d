/*
 * Base activity that, on creation, loads the account from the private "pref" SharedPreferences
 * into an AccountData that subclasses read through getAccountData, and on pause dismisses the
 * shared loading dialog and any dialog kept in mDialog.
 */
package com.fc2.fc2blog.common;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fc2.fc2blog.data.AccountData;

public class CommonActivity extends FragmentActivity {
	protected Dialog mDialog;
	private AccountData mAccountData;  

	public AccountData getAccountData() {
		return mAccountData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAccountData();
	}

	private void loadAccountData(){
		Logger.d("", "- loadAccountData()");
		// Missing keys fall back to null strings, false and 0, so an unsaved account yields an
		// AccountData with empty fields rather than null.
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		mAccountData = new AccountData();
		mAccountData.setBlogid(pref.getString("blogid", null));
		mAccountData.setUrl(pref.getString("url", null));
		mAccountData.setBlogName(pref.getString("blogName", null));
		mAccountData.setUserPass(pref.getString("userPass", null));
		mAccountData.setPaidUser(pref.getBoolean("paid_user", false));
		mAccountData.setPaidExpireDate(pref.getString("paid_expire_date", null));
		mAccountData.setGenreNumber(pref.getInt("genre_number", 0));
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		CommonUtils.dismissLoadingDialog();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
