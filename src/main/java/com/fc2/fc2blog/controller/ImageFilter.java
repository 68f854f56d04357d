/*
 * Activity that applies one of many pixel filters, or a circular or rectangular tilt-shift, to an
 * image file and saves the result. On resume the image is decoded through mImageManager and copied
 * into the shared int buffer filtered. Each filter or tilt-shift step then runs on mExcecutor,
 * rewrites that buffer, turns it into filteredImage and posts cm back to the main thread to show
 * it. While a job runs, the progress view is visible and the controls are disabled; that
 * visibility serves as the busy flag checked by ready, onTouch, the tilt methods and onPause.
 * Touch and SeekBar events move, resize or rotate the current overlay on tl, and lifting or
 * releasing commits it.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonEditActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageDisplayManager;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.filter.OpenCVUtil;
import com.fc2.fc2blog.data.filter.TiltShift;
import com.fc2.fc2blog.data.filter.TiltShiftCircle;
import com.fc2.fc2blog.data.filter.TiltShiftRectanble;
import com.fc2.fc2blog.etc.ImageFilterMenu;
import com.fc2.fc2blog.etc.ImageMenu;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

/**
 * 
 * ImageFilter <br>
 * <br>
 * This class applies image filters and tilt-shift effects<br>
 * 
 * 
 */
public class ImageFilter extends CommonEditActivity implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Background job whose action is picked by mode. One instance is reused, so mode is set on the
	 * main thread just before each submit.
	 */
	private class TiltShiftFilteringManager implements Runnable {
		tfmode mode = tfmode.CANCEL;

		public void run() {
			int[] rgb;
			int w = mImageManager.getWidth();
			int h = mImageManager.getHeight();
			switch (mode) {
			case CIRCLE:
				mIsEdit = true;
				// The circle starts centred with a thickness of a tenth of the width; for example,
				// a 1000x800 image gives a centre of 500,400 and thick 100.
				int gw = w / 2;
				int gh = h / 2;
				int thick = w / 10;
				int tx = 0;
				int ty = 0;

				// Uses the blur size chosen in decode (21 or 11) and renders the starting shape
				// from the current contents of filtered.
				current = new TiltShiftCircle(gaussian);
				rgb = current.init(filtered, w, h, gw, gh, thick, tx, ty, idm);

				// change SeekBar
				sizebar.setMax(maxSize);
				// The circle's size range is maxSize, half the longer side, set from this worker
				// thread.
				sizebar.setProgress(thick);
				break;
			case RECTANBLE:
				mIsEdit = true;

				int gw1 = w / 2;
				int gh1 = h / 2;
				int thick1 = w / 10;
				int tx1 = 0;
				int ty1 = 0;

				current = new TiltShiftRectanble(gaussian);
				rgb = current.init(filtered, w, h, gw1, gh1, thick1, tx1, ty1,
						idm);

				// change SeekBar
				sizebar.setMax(255);
				// The rectangle's size bar stops at 255, so the starting thickness is clamped; a
				// 3000-wide image gives thick1 300, shown as 255.
				sizebar.setProgress(thick1 > 255 ? 255 : thick1);
				rotatebar.setProgress(0);
				break;
			case DONE:
				// DONE bakes the current shape into the buffer; touch_up only submits it when
				// current is set.
				rgb = current.strokeOff(filtered, w, h);
				mIsEdit = true;
				break;
			case CANCEL:
			default:
				// Cancel drops the shape and reruns the selected filter, so the picture returns to
				// the plain filter result.
				current = null;
				rgb = doFiltering(filterId, w, h);
			}
			// Every branch rebuilds the bitmap and then posts cm, which shows it and ends the busy
			// state.
			setImaggeFromPixcels(rgb);
			handler.post(cm);
		}
	}

	/**
	 * Background job for change: doFiltering applies filterId and, if a shape is active, draws it
	 * on top.
	 */
	private class FilteringManager implements Runnable {

		public void run() {
			int[] rgb = doFiltering(filterId, mImageManager.getWidth(),
					mImageManager.getHeight());
			setImaggeFromPixcels(rgb);
			handler.post(cm);
		}

	}

	/**
	 * Runs on the main thread to detach and release the previous bitmap; setImaggeFromPixcels
	 * waits until this clears filteredImage.
	 */
	private class NullManager implements Runnable {

		public void run() {
			mImageView.setImageBitmap(null);
			if (filteredImage != null) {
				filteredImage.recycle();
				filteredImage = null;
			}
		}

	}

	/**
	 * Last step of every job, on the main thread. It shows the new bitmap, or the original image
	 * with the filter reset to none when no bitmap was made, then hides the spinner and re-enables
	 * the controls.
	 */
	private class ChangeManager implements Runnable {

		public void run() {
			if (filteredImage != null) {
				mImageView.setImageBitmap(filteredImage);
			} else {
				mImageView.setImageBitmap(mImageManager.getImg());
				filterId = R.id.id_filter_no;
			}
			progress.setVisibility(View.GONE);
			setEnabled(true);
		}
	}

	/**
	 * Actions for TiltShiftFilteringManager; CANCEL is also the initial mode and the switch
	 * fallback.
	 */
	private enum tfmode {
		CANCEL, CIRCLE, RECTANBLE, DONE
	}

	protected TiltShift current;
	protected ImageFilterMenu menu;
	private View okBtn;
	private int cv;
	protected View progress;
	/**
	 * ARGB buffer of width*height ints, allocated in decode and overwritten in place by each job;
	 * it is null before decoding and after an idle pause.
	 */
	protected int[] filtered;
	/**
	 * Volatile because a worker thread polls it while the main thread clears it in nuller.
	 */
	protected volatile Bitmap filteredImage;
	protected ImageView tl;
	protected int[] location = new int[2];
	/**
	 * Set while one touch event is handled, so a nested event returns at once.
	 */
	protected boolean lock;
	protected SeekBar sizebar;
	protected SeekBar rotatebar;
	/**
	 * Half the image's longer side, computed in decode and reused for the circle's size range.
	 */
	private int maxSize;
	/**
	 * Blur size handed to each tilt-shift, picked from the buffer size in decode.
	 */
	private int gaussian;
	private int inSampleSize = 1;
	private Handler handler;
	/**
	 * Last requested filter; change sets it, and decode reapplies it after every re-decode.
	 */
	private int filterId = R.id.id_filter_no;
	/**
	 * True from the OK tap until the save result is posted; it stops onPause from freeing buffers
	 * and onResume from re-decoding.
	 */
	private boolean mSaving;

	/**
	 * Posted 200 ms after a resume or reload to run decode, which is skipped while mShowImage is
	 * false.
	 */
	private Runnable dsplayManager = new Runnable() {

		public void run() {
			if (mShowImage) {
				decode();
			}
		}
	};

	private FilteringManager fm = new FilteringManager();
	private TiltShiftFilteringManager tfm = new TiltShiftFilteringManager();
	private NullManager nuller = new NullManager();
	private ChangeManager cm = new ChangeManager();
	protected ImageDisplayManager idm;

	/**
	 * Called When activity occur first.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_filter);

		Logger.d("# onCreate(Bundle)");

		// The stored cv value is passed to the filter menu unchanged.
		cv = PreferenceManager.getDefaultSharedPreferences(this).getInt("cv", 0);

		inSampleSize = 1;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		mImageView = (ImageView) findViewById(R.id.image_preview);
		tl = (ImageView) findViewById(R.id.tiltShiftLayer);
		mImageView.setOnTouchListener(this);
		tl.setOnTouchListener(this);
		okBtn = findViewById(R.id.ok);
		progress = findViewById(R.id.progress);
		menu = new ImageFilterMenu(this, cv);

		okBtn.setOnClickListener(this);
		handler = new Handler();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// A max of 0 marks a bar as not yet configured; decode sets the real ranges once the image
		// size is known.
		sizebar = (SeekBar) findViewById(R.id.size_bar);
		// size setting
		sizebar.setMax(0);
		rotatebar = (SeekBar) findViewById(R.id.rotate_bar);
		// rotation setting
		rotatebar.setMax(0);
		rotatebar.setOnSeekBarChangeListener(this);

		// idm uses the window manager for the screen metrics it needs to fit the image and map
		// touch positions.
		idm = new ImageDisplayManager(wm);

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// OK acts only when idle and a filtered bitmap exists. An unedited image just closes
			// without setting a result here.
			if (progress.getVisibility() != View.VISIBLE && filteredImage != null) {
				if (!mIsEdit) {
					finish();
				} else {
					CommonUtils.showLoadingDialog(getString(R.string.loading),
							this);
					// The preview is detached before saving, so the view no longer holds
					// filteredImage while it is written on the worker.
					mImageView.setImageBitmap(null);
					mSaving = true;
					mExcecutor.execute(new Runnable() {
						public void run() {

							final Context context = getApplicationContext();
							// Saving runs off the main thread; the result intent is then built
							// back on the handler.
							save(context);
							handler.post(new Runnable() {
								public void run() {
									mSaving = false;
									CommonUtils.dismissLoadingDialog();
									mIntent = new Intent();
									mIntent.putExtra("imageFilePath",
											mFilePath);
									mIntent.putExtra("width", mNowWidth);
									mIntent.putExtra("height", mNowHeight);
									// A null path after saving reports failure, otherwise the
									// image code with the path and size.
									mResultCode = mFilePath != null ? CommonAppDef.categoryResCode.RES_DATA_IMAGE : CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									setResult(mResultCode, mIntent);
									finish();
								}
							});
						}
					});

				}
			}
			break;
		}

	}

	/**
	 * Writes filteredImage through mImageManager and records its size. When nothing was edited,
	 * nothing is written and mFilePath and the sizes keep their earlier values.
	 */
	private void save(Context context) {
		// If don't do filter effect, don't save the
		// image.
		if (mIsEdit) {
			mFilePath = mImageManager.save(this, mFilePath, filteredImage);
			mNowWidth = filteredImage.getWidth();
			mNowHeight = filteredImage.getHeight();
		}

	}

	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Drops pending display and refresh posts so they cannot touch views or bitmaps
			// released below.
			handler.removeCallbacks(cm);
			handler.removeCallbacks(dsplayManager);
		}
		if (mImageView != null) {
			mImageView.setImageBitmap(null);
		}
		// A filter, tilt-shift or save job still running reads the image, the filtered bitmap and
		// the pixel buffer, so they are kept until a pause with no job running.
		boolean idle = progress.getVisibility() != View.VISIBLE && !mSaving;

		if (mImageManager != null && idle) {
			mImageManager.recycle();
			mImageManager = null;
		}

		if (filteredImage != null && idle) {
			filteredImage.recycle();
			filteredImage = null;
		}
		if (idle) {
			filtered = null;
		}
	}

	protected void onResume() {
		super.onResume();
		// No re-decode while mOptimizeBlock is set or a save is still running.
		if (!mOptimizeBlock && !mSaving) {
			resume();
			handler.postDelayed(dsplayManager, 200);
		}
	}

	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Creates the image manager if none exists and decodes the file. A failed decode finishes with
	 * the failure code; a good one gives idm the decoded size for layout.
	 */
	private void resume() {
		if (mImageManager == null) {
			mImageManager = new ImageManager(mFilePath);
			mImageManager.setInSampleSize(inSampleSize);
		}
		if (mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK) {
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
		} else {
			int nowWidth = mImageManager.getWidth();
			int nowHeight = mImageManager.getHeight();
			idm.setNowWidth(nowWidth);
			idm.setNowHeight(nowHeight);
		}
	}

	/**
	 * Runs on the main thread. It ensures a decoded image, fills the pixel buffer once, configures
	 * the sliders once, then reapplies filterId. An Error such as running out of memory ends the
	 * activity with the failure code.
	 */
	private void decode() {
		try {
			if (mImageManager == null) {
				resume();
			}
			CommonUtils.dismissLoadingDialog();
			idm.optimize(mImageView, true);
			if (filtered == null) {
				int len = mImageManager.getWidth()
						* mImageManager.getHeight();
				filtered = new int[len];
				// A 1000x1000 image (1,000,000 pixels, above 640,000) gets blur 21; 640x480 gets
				// 11.
				gaussian = (filtered.length > 800 * 800) ? 21 : 11;
				mImageManager.getImg().getPixels(filtered, 0,
						mImageManager.getWidth(), 0, 0,
						mImageManager.getWidth(), mImageManager.getHeight());
			}
			// For example, a 1200x900 image gives maxSize 600. The listener is attached only once
			// the ranges are valid.
			if (sizebar.getMax() == 0) {
				maxSize = mImageManager.getWidth() > mImageManager.getHeight() ? mImageManager
						.getWidth() / 2 : mImageManager.getHeight() / 2;
				sizebar.setMax(maxSize);
				sizebar.setOnSeekBarChangeListener(this);
			}
			if (rotatebar.getMax() == 0) {
				rotatebar.setMax(360);
				rotatebar.setOnSeekBarChangeListener(this);
			}

			// Reapplying the chosen filter restores the edit after a resume or a rotation reload.
			change(filterId);
			mImageView.setVisibility(View.VISIBLE);
		} catch (Error e) {
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
			Log.e("ImageFilter", "decode() Error.", e);
		}
	}

	/**
	 * On rotation, the image is reloaded and laid out again through onNoSaveRotation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mImageManager != null) {
			mImageView.setImageBitmap(null);
			onNoSaveRotation();
		}

	}

	/**
	 * The overlay's screen position lets current turn raw touch coordinates into image
	 * coordinates; the old overlay bitmap is detached before the new one is set.
	 */
	protected void touch_start(float x, float y) {
		if (current != null) {
			tl.getLocationOnScreen(location);
			tl.setImageBitmap(null);
			Bitmap bm = current.strokeOn(idm, location, x, y);
			tl.setImageBitmap(bm);
		}
	}

	protected void touch_move(float x, float y) {
		if (current != null) {
			tl.getLocationOnScreen(location);
			tl.setImageBitmap(null);
			Bitmap bm = current.move(idm, location, x, y);
			tl.setImageBitmap(bm);
		}
	}

	/**
	 * Lifting commits the shape by running the DONE job, with the same busy state as a filter
	 * change.
	 */
	protected void touch_up() {
		if (current != null) {
			tl.setImageBitmap(null);
			progress.setVisibility(View.VISIBLE);
			setEnabled(false);
			tfm.mode = tfmode.DONE;
			try {
				mExcecutor.execute(tfm);
			} catch (RejectedExecutionException e) {

			}
		}
	}

	/**
	 * Uses raw screen coordinates and ignores events while a job runs. The menu is shaded on touch
	 * down and shown again on lift, and every event is consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (lock) {
			return true;
		}
		if (progress.getVisibility() != View.VISIBLE) {
			lock = true;
			float x = event.getRawX();
			float y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				menu.shade();
				if (current != null) {
					touch_start(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					touch_move(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (current != null) {
					touch_up();
				}
				menu.show();
				break;
			}
			lock = false;
		}
		return true;
	}

	/**
	 * Saves the edit, then reloads the image from the file so later edits start from the saved
	 * result.
	 */
	protected void onDecision() {
		save(this);
		onNoSaveRotation();
		mIsDecision = true;
	}

	/**
	 * Drops the current manager without recycling it, decodes again and schedules decode to
	 * redisplay.
	 */
	public void onNoSaveRotation() {
		mImageManager = null;
		resume();
		handler.postDelayed(dsplayManager, 200);
	}

	/**
	 * Checks if it is ready for processing the filter.
	 * 
	 * @param id
	 *            the id of R.id designating the filter to be applied
	 * @return true if ready, false if not
	 */
	public boolean ready(int id) {
		// Returns false while busy, before the buffer exists, or when the filter asked for is
		// already applied.
		return filtered != null && id != filterId
				&& progress.getVisibility() != View.VISIBLE;
	}

	/**
	 * Change the filter. Conducts the processing asynchronously. Shows a
	 * progress spinner for an ImageView while the processing occurs.
	 * 
	 * @param id
	 *            the id of the filter to be applied
	 */
	public void change(int id) {

		// Busy state starts here and ends when cm runs after fm finishes.
		progress.setVisibility(View.VISIBLE);
		setEnabled(false);
		this.filterId = id;
		try {
			mExcecutor.execute(fm);
		} catch (RejectedExecutionException e) {

		}

	}

	/**
	 * Reloads the original pixels into the buffer each time, so filters never stack on earlier
	 * results.
	 */
	private int[] doFiltering(int id, int w, int h) {
		// reset an array
		Arrays.fill(filtered, 0);

		mImageManager.getImg().getPixels(filtered, 0, mImageManager.getWidth(),
				0, 0, mImageManager.getWidth(), mImageManager.getHeight());

		// Any applied filter marks the image as edited; only the none case and unknown ids clear
		// it.
		mIsEdit = true;
		switch (id) {
		case R.id.id_filter_no:
			mIsEdit = false;
			break;
		case R.id.id_filter_gravure:
			OpenCVUtil.gravure(filtered, w, h);
			break;
		case R.id.id_filter_dorama_focus:
			OpenCVUtil.doramaFocus(filtered, w, h);
			break;
		case R.id.id_filter_brightness:
			OpenCVUtil.colorBalance(filtered, w, h, 50, 50, 50);
			break;
		case R.id.id_filter_tiny_dark:
			OpenCVUtil.colorBalance(filtered, w, h, -30, -30, -30);
			break;
		case R.id.id_filter_bihaku:
			OpenCVUtil.bihaku(filtered, w, h);
			break;
		case R.id.id_filter_simplegrad:
			OpenCVUtil.fantasicFocus(filtered, w, h);
			break;
		case R.id.id_filter_bright_contrast:
			OpenCVUtil.brightContrast(filtered, w, h, 30, 30, 30, 55);
			break;

		case R.id.id_filter_grayscale:
			OpenCVUtil.mono(filtered, w, h);
			break;

		case R.id.id_filter_sepia:
			OpenCVUtil.sepia(filtered, w, h);
			break;
		case R.id.id_filter_old_photo:
			OpenCVUtil.oldPhoto(filtered, w, h);
			break;
		case R.id.id_filter_vinet_grayscale:
			OpenCVUtil.vinetGrayscale(filtered, w, h);
			break;
		case R.id.id_filter_penlike:
			OpenCVUtil.sketch(filtered, w, h);
			break;
		case R.id.id_filter_manga:
			OpenCVUtil.manga(filtered, w, h);
			break;
		case R.id.id_filter_anime:
			OpenCVUtil.anime(filtered, w, h);
			break;
		case R.id.id_filter_pop:
			OpenCVUtil.pop(filtered, w, h);
			break;
		case R.id.id_filter_color_invert:
			OpenCVUtil.nega(filtered, w, h);
			break;
		case R.id.id_filter_dorama:
			OpenCVUtil.matrix(filtered, w, h, OpenCVUtil.EMBOSS);
			break;
		case R.id.id_filter_rgb_sunset_red:
			OpenCVUtil.colorBalance(filtered, w, h, 50, -38, -38);
			break;
		case R.id.id_filter_strong_color:
			OpenCVUtil.strongColor(filtered, w, h, 75, 154, 249, 50);
			break;
		case R.id.id_filter_color_change_red:
			OpenCVUtil.strongColor(filtered, w, h, 200, 0, 0, 50);
			break;
		case R.id.id_filter_color_change_blue:
			OpenCVUtil.strongColor(filtered, w, h, 0, 0, 200, 50);
			break;
		case R.id.id_filter_color_change_green:
			OpenCVUtil.strongColor(filtered, w, h, 0, 200, 0, 50);
			break;
		case R.id.id_filter_color_change_purple:
			OpenCVUtil.strongColor(filtered, w, h, 200, 0, 200, 50);
			break;
		case R.id.id_filter_color_change_yellow:
			OpenCVUtil.strongColor(filtered, w, h, 200, 200, -50, 50);
			break;
		case R.id.id_filter_vinet:
			OpenCVUtil.vinet(filtered, w, h, 0, 0, 0);
			break;
		case R.id.id_filter_tonecurve:
			OpenCVUtil.vinet(filtered, w, h, 105, 180, 105);
			break;
		case R.id.id_filter_vinet_yellow:
			OpenCVUtil.vinet(filtered, w, h, 50, 30, -46);
			break;
		case R.id.id_filter_vinet_red:
			OpenCVUtil.vinet(filtered, w, h, 50, -50, -50);
			break;
		case R.id.id_filter_cool_blue:
			OpenCVUtil.vinet(filtered, w, h, 75, 239, 249);
			break;
		default:
			// An unknown id falls back to no filter.
			filterId = R.id.id_filter_no;
			mIsEdit = false;
		}
		// An active tilt-shift is drawn over the freshly filtered pixels and always counts as an
		// edit.
		if (current != null) {
			mIsEdit = true;
			return current.strokeOff(filtered, w, h);
		}
		return filtered;
	}

	/**
	 * Runs on a worker thread. It hands the old bitmap's release to the main thread, sleeps in 1
	 * ms steps until filteredImage is null, then builds the new bitmap from rgb. If the manager
	 * has been released, filteredImage stays null.
	 */
	private void setImaggeFromPixcels(int[] rgb) {
		// Only a previous bitmap needs releasing: posted with none, nuller could run after the new
		// bitmap is set below and release that one instead.
		if (filteredImage != null) {
			handler.post(nuller);
		}
		while (filteredImage != null) {
			// wait until the previous bitmap has been released
			SystemClock.sleep(1);
		}

		if (mImageManager != null) {
			int w = mImageManager.getWidth();
			int h = mImageManager.getHeight();
			filteredImage = Bitmap.createBitmap(rgb, w, h,
					Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * The cancel, circle and rectangle entries share a pattern: act only when idle, show the busy
	 * state, submit tfm with the mode, and return true when the request was taken.
	 */
	public boolean tiltCancel() {
		if (progress.getVisibility() != View.VISIBLE && tl != null) {
			tl.setImageBitmap(null);
			progress.setVisibility(View.VISIBLE);
			setEnabled(false);
			tfm.mode = tfmode.CANCEL;
			try {
				mExcecutor.execute(tfm);
			} catch (RejectedExecutionException e) {
			}
			return true;
		}
		return false;
	}

	public boolean tiltCercle() {
		if (progress.getVisibility() != View.VISIBLE && tl != null) {
			tl.setImageBitmap(null);
			progress.setVisibility(View.VISIBLE);
			setEnabled(false);
			tfm.mode = tfmode.CIRCLE;
			try {
				mExcecutor.execute(tfm);
			} catch (RejectedExecutionException e) {

			}
			return true;
		}
		return false;
	}

	public boolean tiltRectanble() {
		if (progress.getVisibility() != View.VISIBLE && tl != null) {
			tl.setImageBitmap(null);
			progress.setVisibility(View.VISIBLE);
			setEnabled(false);
			tfm.mode = tfmode.RECTANBLE;
			try {
				mExcecutor.execute(tfm);
			} catch (RejectedExecutionException e) {

			}
			return true;
		}
		return false;
	}

	/**
	 * The sliders change the overlay only while a tilt-shift shape is active.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (current != null) {
			switch (seekBar.getId()) {
			case R.id.size_bar:
				scaleChange(progress);
				break;
			case R.id.rotate_bar:
				angleChange(progress);
				break;
			}
		}

	}

	/**
	 * The rotate bar's value, 0 to 360, is passed to current as the angle and the overlay is
	 * redrawn.
	 */
	private void angleChange(int progress) {
		if (current != null && tl != null) {

			// It is too raw
			progress = progress / 100 > progress ? progress / 100 : progress;

			tl.getLocationOnScreen(location);
			tl.setImageBitmap(null);
			Bitmap bm = current.changeAngle(idm, location, progress);
			tl.setImageBitmap(bm);
		}
	}

	/**
	 * The size bar's value is passed to current as the new size and the overlay is redrawn at the
	 * overlay's current screen position.
	 */
	protected void scaleChange(int progress) {
		if (current != null && tl != null) {

			// It is too raw
			progress = progress / 100 > progress ? progress / 100 : progress;

			tl.getLocationOnScreen(location);
			tl.setImageBitmap(null);
			Bitmap bm = current.changeScale(idm, location, progress);
			tl.setImageBitmap(bm);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Releasing either slider commits the shape, the same as lifting a finger.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		touch_up();
	}

	protected ImageMenu getMenu() {
		return menu;
	}

	/**
	 * Locks or unlocks OK and both sliders together while a job runs.
	 */
	private void setEnabled(boolean flag) {
		okBtn.setEnabled(flag);
		sizebar.setEnabled(flag);
		rotatebar.setEnabled(flag);
	}
}
