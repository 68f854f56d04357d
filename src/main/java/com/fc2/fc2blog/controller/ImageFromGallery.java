/*
 * Opens the system picker for any image, resolves the chosen Uri to a file path, and sends that
 * path to ImagePreview. A confirmed preview passes its path and inSampleSize back to the caller
 * with RES_DATA_IMAGE. A cancelled preview reopens the picker. Every other outcome finishes with
 * result code 0.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class ImageFromGallery extends CommonActivity {

	private Intent retIntent = null;
	private int makeResultCode = 0;

	private static final int REQUEST_GALLERY = 100;
	private static final int REQUEST_PREVIEW = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The picker is launched only on a fresh create, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			request();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); //Google Analytics
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); //Google Analytics
	}

	/**
	 * アクセスしてギャラリーの項目を取得
	 */
	private void request() {
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intentImagePreview;
		switch (requestCode) {
		case REQUEST_GALLERY: // ギャラリーから
			if (resultCode != RESULT_OK || data == null) {
				makeResultCode = 0;
				finish();
				return;
			}
			final Uri uri = data.getData();

			if (uri == null) {
				makeResultCode = 0;
				finish();
				return;
			}
			final String path = ImageManager.searchMyPath(this, uri);
			Logger.d("", "return:" + uri.toString() + ", path:" + path);
			// A Uri that does not resolve to a file path ends the activity with a toast and result
			// code 0.
			if (path == null || path.length() == 0) {
				Toast.makeText(this, R.string.imagechooser_images_no_exists, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// プレビュー画面へ
			intentImagePreview = new Intent(getApplicationContext(), ImagePreview.class);
			intentImagePreview.putExtra("imageFilePath", path);
			startActivityForResult(intentImagePreview, REQUEST_PREVIEW);
			break;

		case REQUEST_PREVIEW: // プレビューから
			// プレビューを取り消して、ギャラリー一覧に戻った場合
			if (resultCode != CommonAppDef.categoryResCode.RES_DATA_IMAGE) {
				request();
				return;
			}

			// プレビューから戻った場合
			retIntent = new Intent();
			retIntent.putExtra("imageFilePath", data.getStringExtra("imageFilePath"));
			// If the preview sent no sample size, 1 is used.
			retIntent.putExtra("inSampleSize", data.getIntExtra("inSampleSize", 1));

			makeResultCode = CommonAppDef.categoryResCode.RES_DATA_IMAGE;
			setResult(makeResultCode, retIntent);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// If retIntent is still null, no image was confirmed, so an empty intent is sent with
		// makeResultCode, which is 0 in every such path here.
		if (retIntent == null) {
			retIntent = new Intent();
			setResult(makeResultCode, retIntent);
		}
		// Clears any requested orientation before the activity closes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Logger.d("", "finish() ###call");
		super.finish();
	}
}
