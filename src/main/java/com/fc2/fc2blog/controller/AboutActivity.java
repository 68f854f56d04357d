/*
 * Shows the app's About screen: the package's version and four buttons for documents that come
 * with the app. onCreate fills the version label and wires every button in sActionIds to this
 * activity's onClick. onClick opens three of the documents as web pages through ACTION_VIEW
 * intents and shows the open-source licenses in a dialog. onStart and onStop report the screen to
 * the analytics tracker.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class AboutActivity extends SherlockFragmentActivity implements View.OnClickListener {
    
    private Dialog mLicenseDialog;

    // アプリに付属する資料用ボタンのリソース
    private static int[] sActionIds = {
        R.id.btn_term_of_service,  // 利用規約
        R.id.btn_privacy_policy, // プライバシーポリシー
        R.id.btn_open_source_software, // オープンソース
        R.id.btn_dmca_copyright, // 著作権
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Logger.i("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);
		// The layout must be set before showVersionName and the loop below, because findViewById
		// only looks in the content view and returns null for ids it cannot find there.
		setContentView(R.layout.about);

		setTitle(R.string.infoapplication);

        // バージョン名を出力
        showVersionName();

        // Every id in this array needs a matching case in onClick, or its button is wired but does
        // nothing when tapped.
        for (int id: sActionIds) {
            findViewById(id).setOnClickListener(this);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// activityStart here and activityStop in onStop are paired, so the tracker counts the
		// screen only while it is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

    private void showVersionName() {
        TextView tv = (TextView)findViewById(R.id.version);
        tv.setText(getVersionName());
    }

	/**
	 * AndroidManifest.xmlに記載されている現在のバージョン情報を返します。
	 * 例外時にはデフォルトのフォーマットで情報が返還されます。
	 * 
	 * @return リソースのversionName
	 */
	private String getVersionName() {
        String retValue;
        // The format gets two arguments: versionName and versionCode boxed as an Integer, or
        // "unknown" and "-" on failure. Its second slot must therefore accept both, as %s does.
        // With "%s (%s)", version 1.2 and code 5 give "1.2 (5)".
        String versionNameFormat = getString(R.string.version_format);

        try {
            // versionName は AndroidManifest.xml に記述されていないと取得できない
            // 正しくバージョン番号を取得する場合には android:versionCode と
            // android:versionName をともに記述しておくこと
            String packageName = getPackageName();
            PackageManager actManager = getPackageManager();
            PackageInfo pkgInfo = actManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            retValue = String.format(versionNameFormat, pkgInfo.versionName, Integer.valueOf(pkgInfo.versionCode));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            retValue = String.format(versionNameFormat, "unknown", "-");
        }

        return retValue;
	}

    /**
     * ボタンが押下された時の処理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This stays null for the license button and for any id not listed, so the check below
        // starts no activity in those cases.
        Intent intent = null;

        switch (id) {
            case R.id.btn_term_of_service:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_term_of_service)));
                break;
            case R.id.btn_dmca_copyright:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dmca_url)));
                break;
            case R.id.btn_privacy_policy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
                break;
            case R.id.btn_open_source_software:
                showLicenseDialog();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /*
     * オープン・ソースで使用しているライセンスを表示するダイアログを生成します。
     */
    private void showLicenseDialog() {
        // A new dialog is built on each tap, so the four license texts go into a fresh view
        // instead of piling up in an old one, and this field keeps only the latest dialog.
        mLicenseDialog = new Dialog(this, R.style.Theme_OriginalDialog);
        mLicenseDialog.setContentView(R.layout.dialog_license_information);

        TextView v = (TextView)mLicenseDialog.findViewById(R.id.info);
        v.append(getString(R.string.license_json_framework));
        v.append("\n");
        v.append(getString(R.string.license_intel_open_cv));
        v.append("\n");
        v.append(getString(R.string.license_facebook_sdk));
        v.append("\n");
        v.append(getString(R.string.license_twitter4j));
        v.append("\n");

        mLicenseDialog.setOwnerActivity(this);
        mLicenseDialog.show();
    }

}
