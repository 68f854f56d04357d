/*
 * Shows an image on an OpenGL ES 2.0 surface, applies the filter the user picks, and returns the
 * saved result's path to the caller. On each resume the orientation is locked while the renderer
 * is created on first pass, then dsplayManager is posted after 200 ms; it calls decode, which
 * calls change with the current filterId. change shows the progress view and runs FilteringManager
 * on the thread pool. doFiltering writes the chosen shader into the static GLCommon.mFilterData
 * and calls the renderer's changeFilter. Pressing OK saves on a worker thread, polls the renderer
 * for the new path, and finishes through handler on the main thread.
 */
package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.filter.opengl.FilterData;
import com.fc2.fc2blog.data.filter.opengl.GLCommon;
import com.fc2.fc2blog.data.filter.opengl.GLFilterRenderer;
import com.fc2.fc2blog.etc.ImageFilterMenuOGL;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageFilterOGL extends Activity implements View.OnClickListener {

	private View okBtn;
	protected String path;
	protected ImageFilterMenuOGL menu;
	protected boolean lock;
	/**
	 * Set true by doFiltering for every known filter id except id_filter_no; while it is false, OK
	 * finishes without saving or setting a result.
	 */
	protected boolean edit;
	protected boolean decision;
	protected boolean showImage;
	protected int[] location = new int[2];
	/**
	 * Its visibility serves as the busy flag: change makes it visible, and onClick and ready
	 * refuse to act while it is visible.
	 */
	protected View progress;
	protected int resultCode = 0;
	protected Intent intent = null;
	/**
	 * Cached thread pool created in onCreate; it runs both the filtering task and the save task,
	 * so neither blocks the UI thread.
	 */
	protected ExecutorService service;

	private GLSurfaceView mGLSurfaceView;
	private GLFilterRenderer mGLFilterRenderer;
	private Handler handler;
	/**
	 * The requested orientation saved by disableOrientationChange and put back by
	 * allowOrientationChange.
	 */
	private int mPrevOrientation;

	/**
	 * Read by FilteringManager when it runs; it starts at id_filter_no, so the first decode after
	 * launch applies no filter and leaves edit false.
	 */
	private int filterId = R.id.id_filter_no;
	/**
	 * One Runnable reused for every change; it reads filterId only when it runs, so it applies
	 * whatever id was stored last.
	 */
	private FilteringManager fm = new FilteringManager();

	/**
	 * Posted 200 ms after resume so the first filter is applied once the GL surface is set up. It
	 * does nothing unless showImage is true, which initGLSurface sets once the renderer exists.
	 */
	private Runnable dsplayManager = new Runnable() {

		@Override
		public void run() {
			if (showImage) {
				decode();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_filter_ogl);
		Logger.d("# onCreate(Bundle)");

		service = Executors.newCachedThreadPool();

		//Intentから画像ファイルを取得
		path = getIntent().getExtras().getString("imageFilePath");

		okBtn = findViewById(R.id.ok);
		progress = findViewById(R.id.progress);
		menu = new ImageFilterMenuOGL(this);
		okBtn.setOnClickListener(this);

		handler = new Handler();

		// センサーに従って画面を回転
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Progress visible means a filter task is still running, so the tap is ignored.
			if (progress.getVisibility() == View.VISIBLE) {
				// すでに加工中の時
				break;
			}
			if (!edit) {
				// 何の加工も行われていない場合
				// そのまま戻る
				finish();
				break;
			}
			// ローディング表示
			CommonUtils.showLoadingDialog(getString(R.string.loading), this);

			service.execute(new Runnable() {
				@Override
				public void run() {
					// 加工した画像を保存
					mGLFilterRenderer.saveFilterImage(path);
					String newPath = null;

					// 保存が終わるまで待機（生成終了を待機）
					while (newPath == null) {
						SystemClock.sleep(10L);
						newPath = mGLFilterRenderer.getNewImagePath();
					}

					// The anonymous Runnable below can capture only a final local, so the loop
					// variable is copied.
					final String newPath2 = newPath;

					// The renderer is terminated and the drawing cache dropped before the activity
					// finishes.
					mGLFilterRenderer.terminate();
					mGLSurfaceView.destroyDrawingCache();

					// メインスレッドで結果を返す
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtils.dismissLoadingDialog();

							// 変更点あり
							intent = new Intent();
							intent.putExtra("imageFilePath", newPath2);
							// RES_DATA_IMAGE tells the caller that the "imageFilePath" extra holds
							// the new file.
							resultCode = CommonAppDef.categoryResCode.RES_DATA_IMAGE;
							setResult(resultCode, intent);
							finish();
						}
					});
				}
			});
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) { 
			// Drops a pending dsplayManager so decode cannot run while the activity is paused.
			handler.removeCallbacks(dsplayManager);
		}
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause(); // GLサーフェイスは一時停止
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mGLSurfaceView != null) { // 一時停止から戻った場合
			mGLSurfaceView.onResume(); // GLサーフェイスを再開
		}
		// The orientation is pinned to the current one while the surface is set up, then the saved
		// request is restored.
		disableOrientationChange(); // 画面回転禁止
		resume(); // ファーストパースへ移行
		allowOrientationChange(); // 画面回転許可
		// The 200 ms delay lets the surface set up before decode applies the filter.
		handler.postDelayed(dsplayManager, 200);
	}

	private void allowOrientationChange() {
		setRequestedOrientation(mPrevOrientation);
	}

	/**
	 * Maps the current configuration to a fixed request: landscape gives
	 * SCREEN_ORIENTATION_LANDSCAPE, portrait gives SCREEN_ORIENTATION_PORTRAIT, and any other
	 * value gives SCREEN_ORIENTATION_NOSENSOR.
	 */
	private void disableOrientationChange() {
		mPrevOrientation = getRequestedOrientation();
		int configOrientation = getResources().getConfiguration().orientation;
		if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横幅＞縦幅
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (configOrientation == Configuration.ORIENTATION_PORTRAIT) { // 縦幅＞横幅
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}
	}

	private void resume() {
		// The renderer is null on first pass and also after the OpenGL ES 2.0 check failed, so
		// each later resume runs initGLSurface again and shows the alert again.
		if (mGLFilterRenderer == null) { // ファーストパース
			initGLSurface();
		} else {
			mGLSurfaceView.onResume(); // GLサーフェイス再開
		}
	}

	private void initGLSurface() {
		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
		boolean support = GLCommon.detectOpenGLES20((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)); // バージョン判定
		if (support) {
			// if supported OpenGL ES 2.0
		} else {
			//alert setting
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle("warning");
			alertDialog.setMessage("this device does not support OpenGLES 2.0 or has no GPU support.");
			alertDialog.setIcon(R.drawable.warning_icon);

			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.create();
			alertDialog.show();
			// Returns with the renderer null and showImage false, so dsplayManager does nothing
			// and ready returns false.
			return;
		}
		GLCommon.mIsShowGenerateDialog = true;
		// This loading dialog stays up until decode dismisses it.
		CommonUtils.showLoadingDialog(getString(R.string.loading), this);
		mGLFilterRenderer = new GLFilterRenderer(this);
		mGLFilterRenderer.setPath(path);
		// GLSurfaceView needs the client version set before setRenderer is called.
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setRenderer(mGLFilterRenderer);
		mGLFilterRenderer.setGLSurfaceView(mGLSurfaceView);
		// Gives the shared filter data a starting shader before any filter has been chosen.
		GLCommon.mFilterData = new FilterData(0, R.raw.ef_blackout, "Simple");
		mGLSurfaceView.setVisibility(View.VISIBLE);
		showImage = true;
	}

	/**
	 * Dismisses the loading dialog from initGLSurface, then reapplies the stored filterId. Any
	 * Error thrown, such as OutOfMemoryError, ends the activity with RES_FAILURE_IMAGE.
	 */
	private void decode() {
		try {
			CommonUtils.dismissLoadingDialog();
			change(filterId);
		} catch (Error e) {
			resultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			setResult(resultCode);
			finish();
			Log.e("ImageFilter", "decode() Error.", e);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onDecision() {
		// Runs the same path as a resume, so the stored filterId is applied again 200 ms later.
		onNoSaveRotation();
		decision = true;
	}

	public void onNoSaveRotation() {
		resume();
		handler.postDelayed(dsplayManager, 200);
	}

	public boolean ready(int id) {
		// The id is ignored: a change is allowed whenever the renderer exists and no filter task is
		// running.
		return mGLFilterRenderer != null && progress.getVisibility() != View.VISIBLE;
	}

	/**
	 * Shows the progress view first, so ready and OK report busy before the task starts. If the
	 * pool rejects the task, the method just returns.
	 */
	public void change(int id) {
		progress.setVisibility(View.VISIBLE);
		filterId = id;
		try {
			service.execute(fm);
		} catch (RejectedExecutionException e) {
			return;
		}
	}

	/**
	 * Runs on a pool thread. edit starts true and is cleared only for id_filter_no or an unknown
	 * id; each known id stores a FilterData naming a raw shader resource and a label.
	 */
	private void doFiltering(int filterId) {
		edit = true;
		switch (filterId) {
		// Leaves GLCommon.mFilterData as it was, so the renderer is still told to change with the
		// previous data.
		case R.id.id_filter_no:
			edit = false;
			break;
		case R.id.id_filter_original_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_simple_texmap, "Simple");
			break;
		case R.id.id_filter_art_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_art_filter, "Art");
			break;
		case R.id.id_filter_amaro_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_amaro, "Amaro");
			break;
		case R.id.id_filter_rise_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_rise, "Rise");
			break;
		case R.id.id_filter_hudson_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_rise_blue, "bldg.");
			break;
		case R.id.id_filter_xproii_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_x_pro2, "X-Pro II");
			break;
		case R.id.id_filter_deli1_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_deli1, "Deli 1");
			break;
		case R.id.id_filter_cool_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_cool, "Cool");
			break;
		case R.id.id_filter_deli2_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_deli2, "Deli 2");
			break;
		case R.id.id_filter_early_bird_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_early_bird, "Early Bird");
			break;
		case R.id.id_filter_orange_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_center_orange_light, "Orange");
			break;
		case R.id.id_filter_brannan_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_brannan, "Brannan");
			break;
		case R.id.id_filter_Mono_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_mono, "Mono");
			break;
		case R.id.id_filter_walden_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_walden, "Walden");
			break;
		case R.id.id_filter_valencia_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_valencia, "Valencia");
			break;
		case R.id.id_filter_nash_ville_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_nash_ville, "Nash Ville");
			break;
		case R.id.id_filter_1977_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_1977, "1977");
			break;
		case R.id.id_filter_kelvin_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_ins_kelvin, "Kelvin");
			break;
		case R.id.id_filter_mild_vignette_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_mild_vignette, "Mild Vignette");
			break;
		case R.id.id_filter_sepia_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_sepia, "Sepia");
			break;
		case R.id.id_filter_negative_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_negative, "Negative");
			break;
		case R.id.id_filter_lightup_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_lightup, "Lightup");
			break;
		case R.id.id_filter_blackout_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_blackout, "Blackout");
			break;
		case R.id.id_filter_soft_gl:
			GLCommon.mFilterData = new FilterData(0, R.raw.ef_soft, "Soft");
			break;
		default: // 何もしない
			// An unknown id is reset to id_filter_no, so later reapplications do not repeat it.
			this.filterId = R.id.id_filter_no;
			this.edit = false;
			break;
		}
		mGLFilterRenderer.changeFilter(this);
		// View calls must happen on the UI thread, so the OK button is re-enabled there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setEnabled(true);
			}
		});
	}

	public View getProgressView() {
		return progress;
	}

	private void setEnabled(boolean enable) {
		okBtn.setEnabled(enable);
	}

	private class FilteringManager implements Runnable {
		@Override
		public void run() {
			doFiltering(filterId);
		}
	}

}
