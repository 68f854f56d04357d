/*
 * Takes a photo with the system camera app, lets the user confirm it in ImagePreview, and returns
 * the chosen image to the calling activity. onCreate makes the work folder and calls
 * startAndroidCamera, which picks a new temp file and launches the camera. onActivityResult first
 * checks that the camera wrote that file, then opens the preview; back from the preview relaunches
 * the camera. saveFullPath and saveUri are kept in the saved instance state, so a recreated
 * activity waits for the pending result instead of starting the camera again. Error and cancel
 * paths call finish(), which turns makeResultCode into the activity result unless a result intent
 * was already set.
 */
package com.fc2.fc2blog.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

/***************************************************************************
 * カメラクラス
 **************************************************************************/
public class CameraActivity extends CommonActivity {

	/** 親Activityへ返す結果コード */
	private int makeResultCode = 0;

	/** 親Activityへ返すIntent */
	private Intent retIntent = null;

	/** 作業ディレクトリ */
	private String saveDir = null;

	/** ファイルパス */
	private String saveFullPath = null;

	/** Uri */
	private Uri saveUri = null;

	/** リクエストコード:Camera起動 */
	private final int REQUEST_CAMERA = 100;
	/** リクエストコード:写真Preview */
	private final int REQUEST_PREVIEW = 200;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d("", "onSaveInstanceState(" + outState + ") Start");

		super.onSaveInstanceState(outState);

		// ワークファイルのパスとUri保存
		if (saveFullPath != null) {
			// Path and Uri are stored only as a pair, and onCreate treats the state as restored
			// only when it finds both.
			if (saveUri != null) {
				outState.putString("savepath", saveFullPath);
				outState.putParcelable("saveuri", saveUri);
			}
		}

		Logger.d("", "onSaveInstanceState() End");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate(" + savedInstanceState + ") Start");
		super.onCreate(savedInstanceState);

		// Androidバージョン
		Logger.i("", "Build.VERSION = " + Build.VERSION.SDK_INT);

		// 作業フォルダを作成
		final File dir = new File(Environment.getExternalStorageDirectory(), "/DCIM/fc2blog");
		// mkdirs() also returns false when the folder already exists, so the exists() check below
		// decides success, not this result.
		if (dir.mkdirs()) {
			Logger.i("", "DirectoryHasCreated!");
		} else {
			Logger.i("", "Cannot Create Directory");
		}
		if (!dir.exists()) {
			Logger.e("", "not exist " + dir);
			// SDカードが無い場合はエラー
			makeResultCode = CommonAppDef.categoryResCode.RES_ERROR;
			// No storage folder means no camera launch; finish() reports RES_ERROR to the caller.
			finish();
		} else {
			saveDir = dir.getPath();

			String savePath = null;
			Uri saveUri = null;
			if (savedInstanceState != null) {
				savePath = savedInstanceState.getString("savepath");
				saveUri = savedInstanceState.getParcelable("saveuri");
			}
			// Both values present means the camera is still writing to the saved file, so
			// launching it again would pick a new file name and lose that one.
			if (savePath != null && saveUri != null) {
				// システム復旧
				this.saveFullPath = savedInstanceState.getString("savepath");
				this.saveUri = (Uri) savedInstanceState.getParcelable("saveuri");
				Logger.i("", "get savepath = " + this.saveFullPath + ", saveuri = " + this.saveUri);

			} else {
				// 通常起動
				startAndroidCamera(this.saveDir);
			}

			Logger.d("", "onCreate() End");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		Logger.w("", "onLowMemory() Start");
		super.onLowMemory();
		Logger.w("", "onLowMemory() End");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d("", "onConfigurationChanged() Start");
		super.onConfigurationChanged(newConfig);
		Logger.d("", "onConfigurationChanged() End");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Logger.d("", "onResume() Start");
		super.onResume();
		Logger.d("", "onResume() End");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		Logger.d("", "onPause() Start");
		super.onPause();
		Logger.d("", "onPause() End");
	}
	

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Logger.d("", "onDestroy() Start");
		super.onDestroy();
		Logger.d("", "onDestroy() End");
	}

	/**
	 * カメラアプリ起動
	 * 
	 * @param workDir
	 *            作業ディレクトリ
	 */
	private void startAndroidCamera(String workDir) {
		Logger.d("", "startAndroidCamera(" + workDir + ") Start");

		// ミリ秒
		final String saveName = "tmp_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";

		// 作業ファイル
		final File mTmpFile = new File(workDir, saveName);
		// ファイルパス設定
		saveFullPath = mTmpFile.getPath();
		Logger.i("", "saveFullPath = " + saveFullPath);
		// ユーリ設定
		saveUri = Uri.fromFile(mTmpFile);
		Logger.i("", "uri = " + saveUri);

		// カメラ起動Intent生成
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uri渡す
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		// 書き込み許可
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			// 起動
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// When no app handles the capture intent, only an alert is shown and no request is
			// left pending.
			CommonUtils.showAlertDialog(getString(R.string.commonutils_alert_error), this);
		}

		Logger.d("", "startAndroidCamera() End");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ") Start");

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			// Any result other than RESULT_OK, including back, ends this activity with
			// RESULT_CANCELED.
			if (resultCode != RESULT_OK) {
				// Back時
				this.makeResultCode = RESULT_CANCELED;
				finish();
				return;
			} else {
				// 成功時
				try {
					if (data != null) {
						Logger.i("", "get Uri = " + data.getData());
					} else {
						Logger.e("", "data = null");
					}

					// 指定パスにファイルが生成されているか確認
					Logger.i("", "savepath = " + this.saveFullPath + ", saveuri = " + this.saveUri);
					File tmp = new File(this.saveFullPath);
					// A RESULT_OK from the camera does not prove a file was written; a missing
					// file ends with RES_NO_IMAGE.
					if (!tmp.exists()) {
						// 存在しない場合
						Logger.e("", "file no exist");
						this.makeResultCode = CommonAppDef.categoryResCode.RES_NO_IMAGE;
						// NO Photo!
						finish();
						return;
					}

					// 存在する場合
					Logger.i("", "file size = " + tmp.length());

					// プレビュー画面へ
					startPreviewImage();
				} catch (Exception e) {
					e.printStackTrace();
					// Unknown
					this.makeResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
					return;
				}
			}
			break;
		case REQUEST_PREVIEW:
			// Previewから戻ってきた場合
			if (resultCode != CommonAppDef.categoryResCode.RES_DATA_IMAGE) {
				Logger.d("", "preview cancel Start");
				// back時はカメラ再起動
				startAndroidCamera(this.saveDir);
				Logger.d("", "preview cancel End");
				return;
			} else {
				// The path and inSampleSize (default 1) come from the preview's result. Because
				// retIntent is now set, the later finish() leaves this result in place.
				this.retIntent = new Intent();
				this.retIntent.putExtra("imageFilePath", data.getStringExtra("imageFilePath"));
				this.retIntent.putExtra("inSampleSize", data.getIntExtra("inSampleSize", 1));

				this.makeResultCode = CommonAppDef.categoryResCode.RES_DATA_IMAGE;
				setResult(this.makeResultCode, this.retIntent);
				finish();
			}
			break;
		default:
			break;
		}

		Logger.d("", "onActivityResult() End");
	}

	/**
	 * カメラアクティビティエラー
	 * 
	 * @param resCode
	 *            エラーコード
	 */
	public void cameraFailure(int resCode) {
		// Lets other code end the activity with a chosen code, which finish() passes to the
		// caller.
		this.makeResultCode = resCode;
		finish();
	}

	/**
	 * プレビュー画面表示
	 * 
	 * @param urlPath
	 *            撮影した写真
	 */
	public void startPreviewImage(String urlPath) {
		// Replaces the temp path with the one ImageManager.searchMyPath gives for the parsed Uri
		// before the preview opens.
		this.saveFullPath = ImageManager.searchMyPath(this, Uri.parse(urlPath));
		startPreviewImage();
	}

	/*
	 * プレビュー画面表示
	 */
	public void startPreviewImage() {
		Logger.d("", "startPreviewImage() Start");
		final Intent intentImagePreview = new Intent(getApplicationContext(), ImagePreview.class);
		// ImagePreview receives the image under the same "imageFilePath" key that the
		// REQUEST_PREVIEW branch reads back.
		intentImagePreview.putExtra("imageFilePath", this.saveFullPath);
		startActivityForResult(intentImagePreview, REQUEST_PREVIEW);
		Logger.d("", "startPreviewImage() End");
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
	    // A result is set here only when no intent was prepared. For example, a camera cancel
	    // leaves retIntent null, so the caller gets RESULT_CANCELED with an empty intent. The
	    // success branch has already called setResult.
	    if(retIntent == null){
	        retIntent = new Intent();
	        setResult(makeResultCode, retIntent);
	    }
		// Orientation is returned to unspecified before the activity closes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// 画面回転許可

		Logger.d("", "finish() ###call");
		super.finish();
	}
}
