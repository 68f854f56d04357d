/*
 * Previews the picture whose path arrives in the "imageFilePath" extra, opens resize, stamp, draw
 * or filter screens on it, and returns a final image path to the caller. onCreate picks a decoder
 * runnable from the "use_opengl" and "cv" preferences. onResume runs that decoder on a thread
 * pool: it decodes through an ImageManager, may shrink the picture, and posts mDisplayManager to
 * the UI handler to show the bitmap and controls. Results from the editing screens update the
 * current path, size, rotation and the modified flag, which decides whether leaving or reverting
 * first asks through a dialog. finish() turns mResultCode into the activity result and may call
 * ImageManager.perge.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageDisplayManager;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ImagePreview extends CommonActivity implements View.OnClickListener {
	/**
	 * Delay handed to Handler.postDelayed, in milliseconds, before mDisplayManager runs; used by
	 * every decode path and by onConfigurationChanged.
	 */
	public static final int DELAYED = 200;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog to build the matching
	 * AlertDialog.
	 */
	private static final int DIALOG_OVERSIZED = 100;
	private static final int DIALOG_PAGE_LEAVE = 101;
	private static final int DIALOG_REVERT = 102;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide which result
	 * extras to read back.
	 */
	private static final int REQUEST_RESIZE = 500;
	private static final int REQUEST_STAMP = 501;
	private static final int REQUEST_DRAW = 502;
	private static final int REQUEST_FILTER = 503;

	/**
	 * "ImageEditData" preferences, created lazily by setPostImageSize or OpenCVDecoder; the use
	 * button writes "userWidth" here and the decoders read "size_over_preview".
	 */
	private SharedPreferences mSharedPrefs;

	/**
	 * Path of the image now shown and handed to the editors; it starts equal to the original path
	 * and is replaced by paths returned from editor screens and from saves.
	 */
	private String mCurrentImagePath = null;
	private String mOriginalImagePath = null;
	/**
	 * Original sizes stay 0 until a decoder first fills them; both decoders treat a zero
	 * mOriginalWidth as "first decode", so the size setup runs only once per activity.
	 */
	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mCurrentWidth;
	private int mCurrentHeight;

	/**
	 * Absolute rotation returned by the resize screen; getNowWidth and getNowHeight swap width and
	 * height when it is not a multiple of 180.
	 */
	private float mCurrentRadian;
	/**
	 * Never reassigned in this class, so 1 is what is passed to ImageManager, to the editors and
	 * in the result.
	 */
	private int mInSampleSize = 1;

	/**
	 * Set by any edit result; makes back and cancel open the leave dialog and lets the clear
	 * button open the revert dialog.
	 */
	private boolean mIsModified;
	private boolean mIsGifFile;
	/**
	 * Holds the decoded bitmap and is shared between worker threads and the UI thread; it is set
	 * to null whenever the path changes so the next decode, save or adjustImage rebuilds it from
	 * mCurrentImagePath.
	 */
	private ImageManager mImageManager;
	private ImageView mWrokingImageView = null;
	private ImageDisplayManager mImageDisplayManager;

	private Handler mHandler;
	private ExecutorService mService;
	/**
	 * Read by finish() to pick the returned result and to decide whether ImageManager.perge runs.
	 */
	private int mResultCode = RESULT_CANCELED;
	private View mControlPanel;
	private View mClearButton;
	private TextView mImageSizeLabel;

	/**
	 * Value of the default-preferences key "cv": 0 hides the filter button, and 2 selects
	 * OpenCVDecoder and the saveCv calls in controlImageSize.
	 */
	private int mUsingOpenCvFlag;
	private boolean mUsingOpenGL = false;
	/**
	 * Runnable executed by onResume and by the oversized dialog; one of Decoder or OpenCVDecoder.
	 */
	private Runnable mDecoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("", "# onCreate(Bundle)");

		super.onCreate(savedInstanceState);
		// The "pref" file holds "use_opengl"; when it is true, Decoder is used whatever "cv" says.
		SharedPreferences prefile = getSharedPreferences("pref",
				MODE_PRIVATE);
		mUsingOpenCvFlag = PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"cv", 0);
		Logger.d("", "  cv = " + mUsingOpenCvFlag);
		mUsingOpenGL = prefile.getBoolean("use_opengl", false);
		if (mUsingOpenGL) {
			mDecoder = new Decoder();
		} else {
			mDecoder = (mUsingOpenCvFlag==2) ? new OpenCVDecoder() : new Decoder() ;
		}
		// Created here, shut down in onPause and replaced in onResume, because a shut-down
		// executor rejects new tasks.
		mService = Executors.newCachedThreadPool();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mImageDisplayManager = new ImageDisplayManager(wm);

		setContentView(R.layout.image_preview);

		mHandler = new Handler();
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// always supply "imageFilePath".
		mOriginalImagePath = mCurrentImagePath = getIntent().getExtras().getString(
				"imageFilePath");
		Logger.i("", "  original path = " + mOriginalImagePath);
		mIsGifFile = ImageManager.isGif(mOriginalImagePath);
		Logger.i("", "  gif file : " + mIsGifFile);

		mControlPanel = findViewById(R.id.imagepreview_controll_panel);
		mClearButton = findViewById(R.id.capturePreview_crearButton);
		mImageSizeLabel = (TextView) findViewById(R.id.text_image_size);

		int[] buttonIds = { R.id.capturePreview_cancelButton,
				R.id.capturePreview_crearButton,
				R.id.capturePreview_drawButton,
				R.id.capturePreview_filterButton,
				R.id.capturePreview_resizeButton,
				R.id.capturePreview_stampButton,
				R.id.capturePreview_useButton };

		// All seven buttons route to onClick; onResume later reattaches or detaches only the four
		// editing buttons.
		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(this);
		}
		// With "cv" equal to 0 no filter screen is offered.
		if( mUsingOpenCvFlag==0 ){
			findViewById(R.id.capturePreview_filterButton).setVisibility(View.GONE);
		}

		mWrokingImageView = (ImageView) findViewById(R.id.image_preview);
	}

	@Override
	public void onClick(View v) {
		// The four editing buttons fill an intent and fall through to startActivityForResult
		// below; revert, cancel, use and unknown ids handle themselves and return.
		int id = v.getId();
		Intent intent = null;
		int requestCode = 0;

		Logger.d("", "+ onClick(View) : id = 0x" + Integer.toHexString(id));
		// Chooses pinch-enabled editor classes on SDK level 5 and above.
		FilterProvider provider = new FilterProvider();
		switch (id) {
		case R.id.capturePreview_resizeButton:
			Logger.d("", "  resize button pressed.");
			intent = new Intent(getApplicationContext(),
					provider.getResizeActivity());
			intent.putExtra("imageFilePath", mCurrentImagePath);
			// Once modified, the current file is given as the original so the resize screen works
			// from the edited image rather than the untouched one.
			intent.putExtra("orgFilePath", mIsModified ? mCurrentImagePath
					: mOriginalImagePath);
			intent.putExtra("inSampleSize", mInSampleSize);
			intent.putExtra("org_width", mOriginalWidth);
			intent.putExtra("org_height", mOriginalHeight);
			intent.putExtra("width", mCurrentWidth);
			intent.putExtra("height", mCurrentHeight);
			// "rotate" is a relative turn starting at 0, while "absolute_rotate" carries the
			// accumulated rotation that the resize screen sends back.
			intent.putExtra("rotate", 0f);
			intent.putExtra("absolute_rotate", mCurrentRadian);
			requestCode = REQUEST_RESIZE;
			break;

		case R.id.capturePreview_stampButton:
			Logger.d("", "  stamp button pressed.");
			intent = new Intent(getApplicationContext(),
					provider.getStampActivity());
			intent.putExtra("imageFilePath", mCurrentImagePath);
			intent.putExtra("inSampleSize", mInSampleSize);
			intent.putExtra("width", mCurrentWidth);
			intent.putExtra("height", mCurrentHeight);
			intent.putExtra("rotate", mCurrentRadian);
			requestCode = REQUEST_STAMP;
			break;

		case R.id.capturePreview_drawButton:
			Logger.d("", "  draw button pressed.");
			intent = new Intent(getApplicationContext(), ImageDraw.class);
			intent.putExtra("imageFilePath", mCurrentImagePath);
			intent.putExtra("inSampleSize", mInSampleSize);
			intent.putExtra("width", mCurrentWidth);
			intent.putExtra("height", mCurrentHeight);
			intent.putExtra("rotate", mCurrentRadian);
			requestCode = REQUEST_DRAW;
			break;

		case R.id.capturePreview_filterButton:
			Logger.d("", "  filter button pressed.");
			CommonUtils.showLoadingDialogWithoutProgressBar("", this);
			intent = new Intent(getApplicationContext(),
					provider.getFilterActivity());
			intent.putExtra("imageFilePath", mCurrentImagePath);
			intent.putExtra("inSampleSize", mInSampleSize);
			intent.putExtra("width", mCurrentWidth);
			intent.putExtra("height", mCurrentHeight);
			intent.putExtra("rotate", mCurrentRadian);
			intent.putExtra("use_opengl", mUsingOpenGL);
			requestCode = REQUEST_FILTER;
			break;

		// Without modifications the clear button does nothing.
		case R.id.capturePreview_crearButton:
			Logger.d("", "  revert button pressed.");
			if (mIsModified) {
				showDialog(DIALOG_REVERT);
			}
			return;

		case R.id.capturePreview_cancelButton:
			Logger.d("", "  cancel button pressed.");
			if (mIsModified) {
				showDialog(DIALOG_PAGE_LEAVE);
			} else {
				mResultCode = RESULT_CANCELED;
				finish();
			}
			return;

		case R.id.capturePreview_useButton:
			Logger.d("", "  use button pressed.");
			// No path means nothing to return, so the caller gets the image failure code.
			if (mCurrentImagePath == null) {
				mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				finish();
				return;
			}

			SharedPreferences.Editor editor = mSharedPrefs.edit();
			// A width is remembered only when the user chose one different from the original; e.g.
			// an original of 2000 with a chosen 800 stores 800, and setPostImageSize applies it to
			// the next preview.
			if (mCurrentWidth == mOriginalWidth) {
				editor.remove("userWidth");
			} else {
				editor.putInt("userWidth", mCurrentWidth);
			}
			editor.commit();

			// Copy kept so that if a save throws an Error, the result still carries the path held
			// before saving.
			String wkpath = new String(mCurrentImagePath);
			try {
				// Paths under "/.tmp/" first get a new temporary file via save(isTemp=true); every
				// path then gets a permanent save, so the caller always receives the permanent
				// file.
				if (mCurrentImagePath.contains("/.tmp/")) {
					mCurrentImagePath = save(getApplicationContext(), true, false);
					if( mCurrentImagePath == null ){
						mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
						finish();
						return;
					}
				}

				mCurrentImagePath = save(getApplicationContext(), false, false);
				if( mCurrentImagePath == null ){
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
					return;
				}
			} catch (Error e) {
				mCurrentImagePath = wkpath;
			}

			// mResultCode is RES_DATA_IMAGE, so finish() sets this same result again with the same
			// extras.
			Intent result = new Intent();
			result.putExtra("imageFilePath", mCurrentImagePath);
			result.putExtra("inSampleSize", mInSampleSize);
			mResultCode = CommonAppDef.categoryResCode.RES_DATA_IMAGE;
			setResult(mResultCode, result);
			finish();
			return;

		default:
			return;
		}

		// Only the four editor cases reach this point, each with a filled intent and request code.
		if ((intent != null) && (intent.getClass() != null)) {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.i("", "+ onKeyDown(int, KeyEvent)");

		if (keyCode == KeyEvent.KEYCODE_BACK && mIsModified) {
			showDialog(DIALOG_PAGE_LEAVE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		Logger.i("", "# finish() : ResultCode = " + mResultCode);

		// perge is skipped only when the code is neither cancelled nor failure and the current
		// path lies under "/.tmp/"; cancel, failure and permanent paths all trigger it.
		if (mResultCode == RESULT_CANCELED || mResultCode == CommonAppDef.categoryResCode.RES_FAILURE_IMAGE || !mCurrentImagePath.contains("/.tmp/") ) {
			Context context = getApplicationContext();
			ImageManager.perge(context);
		}

		// Only RES_DATA_IMAGE carries the path and sample size; every other code returns without
		// data.
		if( mResultCode == CommonAppDef.categoryResCode.RES_DATA_IMAGE ){
			Intent intent = new Intent();
			intent.putExtra("imageFilePath", mCurrentImagePath);
			intent.putExtra("inSampleSize", mInSampleSize);
			setResult(mResultCode,intent);
		} else {
			setResult(mResultCode);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "# onActivityResult(int, int, Intent)");

		super.onActivityResult(requestCode, resultCode, data);

		// 0 equals RESULT_CANCELED, so a cancelled editor leaves all state unchanged.
		switch (resultCode) {
		case 0:
			break;
		case CommonAppDef.categoryResCode.RES_FAILURE_IMAGE:
			CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
			break;
		// Any other result code counts as success and is dispatched by request code; the data
		// intent is read without a null check.
		default:
			switch (requestCode) {
			case REQUEST_RESIZE:
				String retpath = data.getStringExtra("imageFilePath");
				if (retpath != null) {
					mCurrentImagePath = retpath;
					// Dropping the manager makes the next decode read the newly returned file.
					mImageManager = null;
				}

				// Missing extras keep the current values through the getter defaults.
				mCurrentWidth = data.getIntExtra("width", mCurrentWidth);
				mCurrentHeight = data.getIntExtra("height", mCurrentHeight);
				mOriginalWidth = data.getIntExtra("org_width", mOriginalWidth);
				mOriginalHeight = data.getIntExtra("org_height", mOriginalHeight);

				mCurrentRadian = data
						.getFloatExtra("absolute_rotate", mCurrentRadian);

				// Rotated or resized counts as modified
				if ((mCurrentRadian > 0f)
						|| ((mCurrentWidth != mOriginalWidth) || (mCurrentHeight != mOriginalHeight))) {
					mIsModified = true;
				}
				break;

			case REQUEST_STAMP:
			case REQUEST_DRAW:
			case REQUEST_FILTER:
				// Stamp, draw and filter results always count as modified, even when the returned
				// file equals the old one.
				mIsModified = true;

				String tmppath = data.getStringExtra("imageFilePath");
				mCurrentWidth = data.getIntExtra("width", mCurrentWidth);
				mCurrentHeight = data.getIntExtra("height", mCurrentHeight);
				if (tmppath != null) {
					mCurrentImagePath = tmppath;
					mImageManager = null;
				}
				break;

			default:
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("", "# onPause()");
		if( mService != null ){
			// Interrupts a decode still running, which is why onResume builds a new executor: a
			// shut-down executor rejects every later task. The decode goes on using the image
			// manager, so it is released below only once the decode has ended.
			mService.shutdownNow();
			try {
				// Blocks the UI thread until the worker has stopped, so nothing is still using the
				// image manager when it is recycled below.
				mService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.d("", "  service shutdown");
		}

		if (mHandler != null) {
			// Drops a display still pending so it cannot run against the recycled manager.
			mHandler.removeCallbacks(mDisplayManager);
			Logger.d("", "  remove DisplayManager");
		}

		if (mWrokingImageView != null) {
			// Detaches the bitmap from the view before the manager is recycled.
			mWrokingImageView.setImageDrawable(null);
		}

		if (mImageManager != null) {
			mImageManager.recycle();
			mImageManager = null;
		}
	}

	@Override
	protected void onResume() {
		Logger.d("", "# onResume()");
		super.onResume();

		if( mService==null || mService.isShutdown() ){
			mService = Executors.newCachedThreadPool();
		}

		CommonUtils.showLoadingDialog(getString(R.string.loading), this);
		mClearButton.setVisibility(View.GONE);
		mImageSizeLabel.setVisibility(View.GONE);
		mControlPanel.setVisibility(View.GONE);

		// With low SD-card space the editing buttons stop responding; cancel, clear and use keep
		// working.
		if(! CommonUtils.isSDCardFreeSpaceAvailable()) {
			CommonUtils.showAlertDialog(getString(R.string.alert_sdcard_full), this);
	        findViewById(R.id.capturePreview_resizeButton).setOnClickListener(null);
	        findViewById(R.id.capturePreview_stampButton).setOnClickListener(null);
	        findViewById(R.id.capturePreview_drawButton).setOnClickListener(null);
	        findViewById(R.id.capturePreview_filterButton).setOnClickListener(null);
		} else {
			findViewById(R.id.capturePreview_resizeButton).setOnClickListener(this);
			findViewById(R.id.capturePreview_stampButton).setOnClickListener(this);
			findViewById(R.id.capturePreview_drawButton).setOnClickListener(this);
			findViewById(R.id.capturePreview_filterButton).setOnClickListener(this);
		}
		try {
			// A full decode runs on every resume because onPause released the manager; the size
			// setup inside the decoder runs only while mOriginalWidth is still 0.
			mService.execute(mDecoder);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
		}
	}

	/*
	 * Applies the width stored by the user, clamped to 1/10 .. original width.
	 */
	private void setPostImageSize() {
		Logger.d("", "- setPostImageSize()");

		if (mSharedPrefs == null) {
			mSharedPrefs = getSharedPreferences("ImageEditData",
					MODE_PRIVATE);
		}

		mCurrentWidth = mSharedPrefs.getInt("userWidth", mOriginalWidth);
		if (mCurrentWidth < mOriginalWidth / 10) {
			mCurrentWidth = mOriginalWidth / 10;
			mCurrentHeight = ImageManager.getHeight(mCurrentWidth,
					mOriginalWidth, mOriginalHeight);
		} else if (mCurrentWidth >= mOriginalWidth) {
			mCurrentWidth = mOriginalWidth;
			mCurrentHeight = mOriginalHeight;
		} else {
			mCurrentHeight = ImageManager.getHeight(mCurrentWidth,
					mOriginalWidth, mOriginalHeight);
		}
		Logger.d("", "  Current image size[" + mCurrentWidth + ", " + mCurrentHeight + "]");
		Logger.d("", "  Original image size[" + mOriginalWidth + ", "
				+ mOriginalHeight + "]");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.d("", "# onCreateDialog(" + id + ")");
		Dialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_OVERSIZED:
			Logger.d("", "  create oversized dialog");
			dialog = builder
			.setTitle(R.string.common_dialog_Title_Confirmation)
			.setIcon(R.drawable.edit_icon_resize)
			.setMessage(R.string.stamp_alert_size)
			.setPositiveButton(R.string.yes,mOversizedDialogListener)
			.setNegativeButton(R.string.no, mOversizedDialogListener)
			.setNeutralButton(R.string.cancel, mOversizedDialogListener)
			.setOnCancelListener(mSimpleActivityFinish)
			.create();
			break;

		case DIALOG_PAGE_LEAVE:
			Logger.d("", "  create page leave dialog");
			dialog = builder
			.setTitle(R.string.common_dialog_Title_Confirmation)
			.setIcon(R.drawable.ic_dialog_appicon)
			.setMessage(R.string.preview_alert_save)
			.setPositiveButton(R.string.yes,mPageLeaveDialogListener)
			.setNegativeButton(R.string.no, mPageLeaveDialogListener)
			.setNeutralButton(R.string.cancel, mPageLeaveDialogListener)
			.setOnCancelListener(mSimpleDialogDismiss)
			.create();
			break;

		case DIALOG_REVERT:
			Logger.d("", "  create revert dialog");
			dialog = builder
			.setTitle(R.string.common_dialog_Title_Confirmation)
			.setIcon(R.drawable.ic_dialog_appicon)
			.setMessage(R.string.stamp_alert_back)
			.setPositiveButton(R.string.ok, mRevertDialogListener)
			.setNegativeButton(R.string.cancel, mRevertDialogListener)
			.setOnCancelListener(mSimpleDialogDismiss)
			.create();
			break;
		}
		return dialog;
	}

	/**
	 * finish() builds the returned intent from mCurrentImagePath and mInSampleSize; this method
	 * only sets the success code and finishes.
	 */
	private void normalEnd(String path, int inSampleSize) {
		Logger.d("", "- normalEnd(String, int)");
		Logger.d("", "  path = " + path);

		Intent intent = new Intent();
		intent.putExtra("imageFilePath", path);
		intent.putExtra("inSampleSize", inSampleSize);
		mResultCode = CommonAppDef.categoryResCode.RES_DATA_IMAGE;
		finish();
	}

	/**
	 * Positive shrinks and decodes again on a worker, negative returns the image at its current
	 * size, neutral finishes with whatever mResultCode already holds.
	 */
	DialogInterface.OnClickListener mOversizedDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Logger.d("", "+ onClick(DialogInterface, " + which + ")");

			switch (which) {
			// Shrink the image, then decode again
			case Dialog.BUTTON_POSITIVE:
				CommonUtils.showLoadingDialog(getString(R.string.loading), ImagePreview.this);
				mWrokingImageView.setImageBitmap(null);
				try{
					// Runs on the pool because controlImageSize writes files and waits for a save;
					// clearing the manager makes the decoder rebuild from the path
					// controlImageSize set.
					mService.execute(new Runnable() {
						public void run() {
							controlImageSize();
							mImageManager = null;
							mDecoder.run();
						}
					});
				}catch (RejectedExecutionException e) {
					e.printStackTrace();
					dialog.dismiss();
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
					break;
				}
				dialog.dismiss();
				break;

			// Use the image at its original size
			case Dialog.BUTTON_NEGATIVE:
				normalEnd(mCurrentImagePath, 1);
				break;

			case Dialog.BUTTON_NEUTRAL:
				// Falls through to the empty default, so no other step follows the finish.
				finish();
			default:
			}
		}
	};

	/**
	 * Positive writes a permanent file and shows a toast, then returns RES_SAVE_IMAGE, which
	 * carries no data; negative leaves with a cancel result; neutral only closes the dialog.
	 */
	DialogInterface.OnClickListener mPageLeaveDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Logger.d("", "+ onClick(DialogInterface, " + which + ")");

			switch (which) {
			// Save the edited image before leaving
			case Dialog.BUTTON_POSITIVE:
				Context context = getApplicationContext();
				String path = save(context, false, true);
				if (path == null) {
					dialog.dismiss();
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
				} else {
					dialog.dismiss();
					mResultCode = CommonAppDef.categoryResCode.RES_SAVE_IMAGE;

					finish();
				}
				break;

			// Leave without saving
			case Dialog.BUTTON_NEGATIVE:
				mResultCode = RESULT_CANCELED;
				dialog.dismiss();
				finish();
				break;

			case Dialog.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
			default:
			}
		}
	};

	// Reverts to the original image
	DialogInterface.OnClickListener mRevertDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Logger.d("", "+ onClick(DialogInterface, " + which + ")");

			switch (which) {
				// OK
				case Dialog.BUTTON_POSITIVE:
					if (mWrokingImageView != null) {
						mWrokingImageView.setImageDrawable(null);
					}

					if (mImageManager != null) {
						mImageManager.recycle();
						mImageManager = null;
					}

					// A fresh manager for the original path, decoded on the pool below; the
					// current size is taken from its reported original dimensions.
					mCurrentImagePath = mOriginalImagePath;
					mImageManager = new ImageManager(mCurrentImagePath);
					mImageManager.setInSampleSize(mInSampleSize);

					CommonUtils.showLoadingDialog(getString(R.string.loading), ImagePreview.this);
					mClearButton.setVisibility(View.GONE);
	        		mImageSizeLabel.setVisibility(View.GONE);
	        		mControlPanel.setVisibility(View.GONE);
					try {
						mService.execute(new Runnable(){
							public void run() {
								if( mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK ){
									mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									finish();
								} else {
									Bitmap bmp = mImageManager.getImg();
									if( bmp == null ){
										mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
										finish();
									} else {
										mCurrentHeight = mImageManager.getOriginalHeight();
										mCurrentWidth = mImageManager.getOriginalWidth();
										// Display goes through the UI handler since this runs on a
										// worker thread.
										mHandler.postDelayed(mDisplayManager, DELAYED);
									}
								}
							}});
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
						mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
						finish();
						break;
					} finally {
						dialog.dismiss();
					}
					// Rotation and the modified flag are reset right after the decode is queued,
					// before it finishes.
					mCurrentRadian = 0;
					mIsModified = false;
					break;

				// Cancel
				case Dialog.BUTTON_NEGATIVE:
					dialog.dismiss();
				default:
			}
		}
	};

	/**
	 * Cancel handler for the leave and revert dialogs; it only dismisses.
	 */
	DialogInterface.OnCancelListener mSimpleDialogDismiss = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			Logger.d("", "+ onCancel(DialogInterface)");

			dialog.dismiss();
		}
	};

	/**
	 * Cancel handler for the oversized dialog; backing out of it ends the preview.
	 */
	DialogInterface.OnCancelListener mSimpleActivityFinish = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			Logger.d("", "+ onCancel(DialogInterface)");

			ImagePreview.this.finish();
		}
	};

	/**
	 * Shrinks the image in steps of 10px until its pixel count drops below 1048576.
	 */
	private void controlImageSize() {
		Logger.d("", "+ controlImageSize()");

		int l = ImageManager.THRESHOLD_SIZE;

		if (mImageManager.getOriginalHeight() < mImageManager
				.getOriginalWidth()) {
			do {
				mCurrentWidth = ImageManager.getHeight(l,
						mImageManager.getOriginalHeight(),
						mImageManager.getOriginalWidth());
				mCurrentHeight = l;
				mOriginalHeight = l;
				mOriginalWidth = mCurrentWidth;
				l -= 10;
			} while ((mOriginalWidth * mOriginalHeight) >= 1048576);

		} else {
			do {
				mCurrentWidth = l;
				mCurrentHeight = ImageManager.getHeight(l,
						mImageManager.getOriginalWidth(),
						mImageManager.getOriginalHeight());
				mOriginalWidth = l;
				mOriginalHeight = mCurrentHeight;
				l -= 10;
			} while ((mOriginalWidth * mOriginalHeight) >= 1048576);
		}

		// Without an original path there is nothing to read the format from, so this ends with a
		// failure.
		if (mOriginalImagePath == null) {
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
		} else {
			// Format is read from the original path before both paths are cleared below.
			mImageManager.getFormat(mOriginalImagePath);
			// Both paths are cleared so the wait loop below can tell when the background save has
			// stored its result.
			mOriginalImagePath = null;
			mCurrentImagePath = null;
			final Future<?> saving;
			try {
				// The original-size file is written on the pool while this thread may write a
				// second file at the preferred width.
				saving = mService.submit(new Runnable() {
					public void run() {
						Logger.d("", "+ run()");
						if( mUsingOpenCvFlag==2 ){
							mOriginalImagePath = mImageManager.saveCv(
									ImagePreview.this, mOriginalWidth,
									mOriginalHeight, 0 );
						}else{
							mOriginalImagePath = mImageManager.save(
									ImagePreview.this, mOriginalWidth,
									mOriginalHeight, 0);		
						}
					}
				});
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				finish();
				return;
			}

			// Shrunk size kept to see whether the stored user width changes it.
			int wkw = mCurrentWidth, wkh = mCurrentHeight;

			setPostImageSize();
			// A second file is written only when the stored width differs from the shrunk size.
			if (wkw != mCurrentWidth || wkh != mCurrentHeight) {
				if( mUsingOpenCvFlag==2 ){
					mCurrentImagePath = mImageManager.saveCv(this,
							mCurrentWidth, mCurrentHeight, 0 );
				}else{
					mCurrentImagePath = mImageManager.save(this,
							mCurrentWidth, mCurrentHeight, 0);	
				}

			}
			// Wait for the background save of the original-size image
			for (;;) {
				// Exits once the save has stored a path or its task has ended for any reason,
				// including a null result; polls every 10 ms.
				if (mOriginalImagePath != null || saving.isDone())
					break;

				SystemClock.sleep(10);
			}
			if (mOriginalImagePath == null) {
				mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				finish();
				return;
			}
			// Without a separate preferred-size file the current image is the shrunk original.
			if (mCurrentImagePath == null) {
				mCurrentImagePath = mOriginalImagePath;
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/* Saves the image data held by mImageManager */
	protected String save(Context context, boolean isTemp, boolean infShow) {
		Logger.d("", "+ save(Context, boolean, boolean)");

		long dateTaken = System.currentTimeMillis();
		if (mImageManager == null) {
			mImageManager = new ImageManager(mCurrentImagePath);
			if( mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK ){
				return null;
			}
		}

		String fullpath;
		File newFile;
		if (isTemp) {
			newFile = mImageManager.getNewTemporaryFile(context);
		} else {
			newFile = mImageManager.getNewFile(context, dateTaken);
		}

		if (mImageManager.save(newFile) == null) {
			return null;
		}
		if (isTemp) {
			fullpath = newFile.getAbsolutePath();
		} else {
			fullpath = newFile.getAbsolutePath();
			if (infShow) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_save_image,
						(ViewGroup) findViewById(R.id.toast_layout));

				ImageView image = (ImageView) layout.findViewById(R.id.icon);
				image.setImageBitmap(mImageManager.getImg().copy(
						Bitmap.Config.RGB_565, true));

				TextView text = (TextView) layout.findViewById(R.id.path);
				text.setText(fullpath);

				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		}
		return fullpath;
	}

	private void loadAnimation() {
		Logger.d("", "- loadAnimation()");

		// For GIF files the clear button and control panel stay hidden; only the size label is
		// shown.
		if (!mIsGifFile) {
			mClearButton.setVisibility(View.VISIBLE);
			mControlPanel.setVisibility(View.VISIBLE);
		}

		mImageSizeLabel.setVisibility(View.VISIBLE);
		Animation animFromLeft = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.from_left);
		mClearButton.setAnimation(animFromLeft);
		Animation animFromTop = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.from_top);
		mImageSizeLabel.setAnimation(animFromTop);
		Animation animFromRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.from_right);
		mControlPanel.setAnimation(animFromRight);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.d("", "+ onConfiguratinoChanged(Configration)");

		// Clear the image and lay it out again
		mWrokingImageView.setImageDrawable(null);
		// Re-posts the display so sizing and the drawable are applied again under the new
		// configuration.
		mHandler.postDelayed(mDisplayManager, DELAYED);
	}

	/**
	 * Runs on the UI thread through mHandler after each successful decode: dismisses the loading
	 * dialog, shows the size as "W x H", then sizes the view and reveals the controls.
	 */
	private Runnable mDisplayManager = new Runnable() {
		@Override
		public void run() {
			Logger.d("", "+ run()");

			CommonUtils.dismissLoadingDialog();
			mImageSizeLabel.setText(String.format("%d x %d", mCurrentWidth,
					mCurrentHeight));

			adjustImage();
			loadAnimation();
		}
	};

	/**
	 * Sizes the view with rotation-aware dimensions; if the manager was dropped, it decodes here
	 * on the UI thread, and on failure it finishes with the failure code.
	 */
	private void adjustImage() {
		Logger.d("", "+ adjustImage()");
		mImageDisplayManager.setNowWidth(getNowWidth());
		mImageDisplayManager.setNowHeight(getNowHeight());
		mImageDisplayManager.optimize(mWrokingImageView, false);

		if (mImageManager == null) {
			mImageManager = new ImageManager(mCurrentImagePath);
			mImageManager.setInSampleSize(mInSampleSize);
			if( mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK ){
				mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				finish();
				return;
			}
		}
		mWrokingImageView.setImageDrawable(new BitmapDrawable(mImageManager
				.getImg()));
	}

	/**
	 * Example: a rotation of 90 gives 90 % 180 = 90, so the on-screen width is the image height; 0
	 * and 180 keep the orientation.
	 */
	protected int getNowWidth() {
		Logger.d("", "# getNowWidth()");
		return mCurrentRadian % 180 == 0 ? mCurrentWidth : mCurrentHeight;
	}

	protected int getNowHeight() {
		Logger.d("", "# getNowHeight()");
		return mCurrentRadian % 180 == 0 ? mCurrentHeight : mCurrentWidth;
	}

	/**
	 * SDK level 5 and above gets the pinch variants; for filtering, the OpenGL screen takes
	 * precedence when "use_opengl" is set.
	 */
	private class FilterProvider {
		boolean mSupportMultiTouch = false;

		public FilterProvider() {
			mSupportMultiTouch = (5 <= Build.VERSION.SDK_INT);
		}

		public Class<?> getResizeActivity() {
			return mSupportMultiTouch ? ImageResizePinch.class : ImageResize.class;
		}

		public Class<?> getStampActivity() {
			return mSupportMultiTouch ? ImageStampPinch.class : ImageStamp.class;
		}

		public Class<?> getFilterActivity() {
			return mUsingOpenGL ? ImageFilterOGL.class
					: mSupportMultiTouch ? ImageFilterPinch.class : ImageFilter.class;
		}
	}

	/**
	 * Used only when "use_opengl" is false and "cv" is 2. Unlike Decoder it detects oversize from
	 * the RET_FILESIZE_OVER code of decodeFile() and then either asks through the dialog or, when
	 * "size_over_preview" is set, shrinks and decodes again. On the first successful decode it
	 * records the size, applies the stored width, may save a resized copy, and then posts the
	 * display.
	 */
	private class OpenCVDecoder implements Runnable{
		@Override
		public void run() {
			Logger.d("", "+ OpenCVDecoder#run()");

			if (mImageManager == null) {
				mImageManager = new ImageManager(
						(mCurrentImagePath == null) ? mOriginalImagePath
								: mCurrentImagePath);
				mImageManager.setInSampleSize(mInSampleSize);
			}

			CommonAppDef.RET_CODE ret = mImageManager.decodeFile();
			if( ret == CommonAppDef.RET_CODE.RET_FILESIZE_OVER ){
				if (mSharedPrefs == null) {
					mSharedPrefs = getSharedPreferences("ImageEditData",
							MODE_PRIVATE);
				}
				if (!mSharedPrefs.getBoolean("size_over_preview", false)) {
					// Ask the user; processing continues from the dialog
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_OVERSIZED);
						}
					});
					// Stops here; the oversized dialog decides what happens next and may run the
					// decoder again.
					return;
				} else {
					controlImageSize();
					if( mImageManager!=null ){
						mImageManager.recycle();
					}
					mImageManager = new ImageManager(mCurrentImagePath);
					ret = mImageManager.decodeFile();
					if (ret != CommonAppDef.RET_CODE.RET_OK) {
						Logger.e("", "  ret = " + ret);
						mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
						finish();
						return;
					} else {
						// Stops without a display when the activity is closing or onPause has
						// released the manager.
						if( isFinishing() || mImageManager == null ){
							return;
						}
						Bitmap bmp = mImageManager.getImg();
						if (bmp == null) {
							Logger.e("", "  bmp = null");
							mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
							finish();
							return;
						}
						setPostImageSize();
					}
				}
			}else if( ret != CommonAppDef.RET_CODE.RET_OK ){
				mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				finish();
				return;
			}

			if (!isFinishing() && mImageManager!=null) {
				Bitmap bmp = mImageManager.getImg();
				if (bmp == null) {
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
				} else {
					// Only the first decode records sizes; later decodes after editing keep the
					// stored ones.
					if (mOriginalWidth == 0) {
						mOriginalWidth = mCurrentWidth = mImageManager.getWidth();
						mOriginalHeight = mCurrentHeight = mImageManager.getHeight();

						setPostImageSize();
						// A differing width means the stored user width applies, so a resized copy
						// becomes the current path.
						if( mOriginalWidth != mCurrentWidth ){
							if( isFinishing() || mImageManager==null ){
								return;
							}else{
								mCurrentImagePath = mImageManager.save(ImagePreview.this, mCurrentWidth, mCurrentHeight,0);
								if (mCurrentImagePath == null) {
									mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									finish();
									return;
								}
							}
						}
						if( isFinishing() || mImageManager==null ){
							return;
						}else{
							mImageManager.measureOriginalSize();
						}
					}

					mHandler.postDelayed(mDisplayManager, DELAYED);
				}
			}
		}
	}

	/**
	 * Decodes with decodeFile(true); a failure reports RES_SD_FULL when free space is low and the
	 * image failure code otherwise. Oversize is detected after the decode, when mOriginalWidth
	 * differs from what measureOriginalSize reports, and is then handled like the OpenCV path: a
	 * dialog, or an automatic shrink when "size_over_preview" is set.
	 */
	private class Decoder implements Runnable {
		@Override
		public void run() {
			Logger.d("", "+ Decoder#run()");

			if (mImageManager == null) {
				mImageManager = new ImageManager(
						(mCurrentImagePath == null) ? mOriginalImagePath
								: mCurrentImagePath);
				mImageManager.setInSampleSize(mInSampleSize);
			}

			final CommonAppDef.RET_CODE ret = mImageManager.decodeFile(true);

			if (ret != CommonAppDef.RET_CODE.RET_OK) {
				// Low free space is treated as the likely cause, so the caller can tell SD full
				// from an unreadable image.
				if(!CommonUtils.isSDCardFreeSpaceAvailable()){
					mResultCode = CommonAppDef.categoryResCode.RES_SD_FULL;
				} else {
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
				}
				finish();
			} else {
				if (isFinishing() || mImageManager==null ) {
					return;
				}

				Bitmap bmp = mImageManager.getImg();
				if (bmp == null) {
					mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
					finish();
				} else {
					if (mOriginalWidth == 0) {
						mOriginalWidth = mCurrentWidth = mImageManager.getWidth();
						mOriginalHeight = mCurrentHeight = mImageManager.getHeight();

						setPostImageSize();
						if (isFinishing() || mImageManager==null ) {
							return;
						}
						if (mOriginalWidth != mCurrentWidth) {
							mCurrentImagePath = mImageManager.save(ImagePreview.this,
									mCurrentWidth, mCurrentHeight, 0 );
							if (mCurrentImagePath == null) {
								mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
								finish();
								return;
							}
						}

						mImageManager.measureOriginalSize();

						if (mOriginalWidth != mImageManager.getOriginalWidth()) {
							// mSharedPrefs is set here because setPostImageSize ran just above.
							if (!mSharedPrefs.getBoolean("size_over_preview", false)) {
								// Ask the user; processing continues from the dialog
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										showDialog(DIALOG_OVERSIZED);
									}
								});
								return;
							} else {
								// Automatic shrink: rebuild the manager from the shrunk file and
								// decode it again without the flag.
								controlImageSize();
								mImageManager.recycle();
								mImageManager = new ImageManager(mCurrentImagePath);
								if (mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK) {
									mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									if(!CommonUtils.isSDCardFreeSpaceAvailable()) {
										mResultCode = CommonAppDef.categoryResCode.RES_SD_FULL;
									} else {
										mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									}
									finish();
									return;
								} else {
									if (mImageManager.getImg() == null) {
										mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
										finish();
										return;
									}
									setPostImageSize();
								}
							}
						}
					}

					// Reached by every successful path except the dialog branch, which returns
					// earlier.
					mHandler.postDelayed(mDisplayManager, DELAYED);
				}
			}
		}
	}
}
