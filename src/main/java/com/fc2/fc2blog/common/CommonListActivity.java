/*
 * Base list screen that fills an AccountData from the private "pref" preferences when created, and
 * on pause closes both the shared loading dialog and any dialog a subclass stored in mDialog.
 * Subclasses can read the account through getAccountData once super.onCreate has run.
 */
package com.fc2.fc2blog.common;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fc2.fc2blog.data.AccountData;

/**
 * 共通部分に関する画面部品
 */
public class CommonListActivity extends ListActivity {

    private AccountData mAccountData;

    /**
     * Subclasses set this; onPause dismisses it so it does not stay over a screen that is no
     * longer in the foreground.
     */
    protected Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAccountData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.dismissLoadingDialog();

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** アカウント情報の取得 */
    public AccountData getAccountData() {
        return mAccountData;
    }

    /**
     * Missing keys give null strings, false for the paid flag and 0 for the genre number, so
     * callers must handle an account that was never saved.
     */
    private void loadAccountData() {
        Logger.d("", "- loadAccountData()");
        SharedPreferences pref = getSharedPreferences("pref",
            Context.MODE_PRIVATE);

        mAccountData = new AccountData();
        mAccountData.setBlogid(pref.getString("blogid", null));
        mAccountData.setUrl(pref.getString("url", null));
        mAccountData.setBlogName(pref.getString("blogName", null));
        mAccountData.setUserPass(pref.getString("userPass", null));
        mAccountData.setPaidUser(pref.getBoolean("paid_user", false));
        mAccountData.setPaidExpireDate(pref.getString("paid_expire_date", null));
        mAccountData.setGenreNumber(pref.getInt("genre_number", 0));

    }
}
