/*
 * Base screen for editing one image file, whose path arrives in the intent extra imageFilePath.
 * onCreate measures the image. When its shorter side exceeds ImageManager.THRESHOLD_SIZE, a
 * background task decodes it, saves a reduced copy and then calls the onNoSaveRotation hook; a
 * confirmation dialog comes first unless the user earlier chose to skip it. mOptimizeBlock is true
 * while that work is running. Subclasses supply the slide menu through getMenu. While mIsEdit is
 * true, the back key asks for confirmation before closing. finish reports mResultCode. The task
 * executor is shut down in onPause and recreated in onResume.
 */
package com.fc2.fc2blog.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.etc.ImageMenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class CommonEditActivity extends CommonActivity
{
	// 便宜上ここに不参照エラーの温床になるグローバルを入れておく
	protected ImageView mImageView;

	/**
	 * Sent back through setResult in finish. It starts as cancelled and becomes a failure code
	 * when decoding cannot go on.
	 */
	protected int mResultCode = RESULT_CANCELED;
	/**
	 * finish calls setResult only while this is still null.
	 */
	protected Intent mIntent = null;

	protected String mFilePath;
	// 縮小処理中はtrue
	protected boolean mOptimizeBlock;
	/**
	 * Set true once the image can be shown: immediately for small images, or after optimizeSize
	 * has saved the reduced copy.
	 */
	protected boolean mShowImage;
	// 編集後の画像サイズを格納
	protected int mNowWidth;
	protected int mNowHeight;

	protected ImageManager mImageManager;

	protected SharedPreferences mPreferences;

	/**
	 * Runs decoding and saving off the UI thread. A cached pool is created in onCreate and again
	 * in onResume after onPause has shut it down.
	 */
	protected ExecutorService mExcecutor;

	/**
	 * While true, the back key shows a keep-or-discard dialog instead of closing.
	 */
	protected boolean mIsEdit;

	protected boolean mIsDecision;

	protected static final int CONFIG_CHANGE = 0;
	protected static final int ALERT_MEMORY = 999999;

	// 縮小処理の完了後に呼ばれる
	public void onNoSaveRotation()
	{
	}

	/**
	 * Empty by default, so subclasses override it only when needed.
	 */
	protected void onDecision() {};

	@Override
	public void finish()
	{
		// The result is set only the first time, with an empty Intent carrying mResultCode.
		if (mIntent == null)
		{
			mIntent = new Intent();
			setResult(mResultCode, mIntent);
		}

		Logger.d("", "###finish() call");

		super.finish();
	}

	protected abstract ImageMenu getMenu();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mExcecutor = Executors.newCachedThreadPool();

		// The same preferences file stores the size_over_edit choice read below.
		mPreferences = getSharedPreferences("ImageEditData", MODE_PRIVATE);

		mIsDecision = false;
		
		// 編集画面に来た時を判定
		mIsEdit = false;
		mShowImage = false;
		
		// Requires the launching intent to carry extras; without them getExtras() returns null and
		// this line throws.
		mFilePath = getIntent().getExtras().getString("imageFilePath");
		mImageManager = new ImageManager(mFilePath);

		// Must run before the size getters below.
		mImageManager.measureOriginalSize();
		int baseLength; // 縦or横の短い方の辺の長さ
		// 元画像の縦と横の長さから、縮小描写の基準を求める
		if(mImageManager.getOriginalHeight() < mImageManager.getOriginalWidth())
		{
			baseLength = mImageManager.getOriginalHeight();
		}
		else
		{
			baseLength = mImageManager.getOriginalWidth();
		}
		
		// 短い辺がTHRESHOLD_SIZEを超えていた場合、縮小処理
		if (baseLength > ImageManager.THRESHOLD_SIZE)
		{
			// Once the user has ticked the dialog checkbox, this branch is skipped and the else
			// branch shrinks the image without asking.
			if(!mPreferences.getBoolean("size_over_edit", false))
			{
				mOptimizeBlock = true;
				mDialog = new Dialog(CommonEditActivity.this, R.style.Theme_OriginalDialog);
				mDialog.setContentView(R.layout.dialog_image_size_over);
				
				final CheckBox check = (CheckBox)mDialog.findViewById(R.id.dialog_check);
				// Cancelling the dialog closes the screen without shrinking.
				mDialog.setOnCancelListener(new Dialog.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
						mOptimizeBlock = false;
					}
				});
				View ok = mDialog.findViewById(R.id.positive);
				View neutral = mDialog.findViewById(R.id.neutral);
				ok.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CommonUtils.showLoadingDialog(getString(R.string.loading),
														CommonEditActivity.this);
						// Releases the shown bitmap before the background decode.
						if (mImageView != null)
							mImageView.setImageBitmap(null);

						mExcecutor.execute(
							new Runnable()
							{
								@Override
								public void run()
								{
									// A ticked checkbox is stored permanently, so later launches
									// skip this dialog.
									if(check.isChecked())
									{
										if(mPreferences == null)
											mPreferences = getSharedPreferences("ImageEditData", MODE_PRIVATE);
										SharedPreferences.Editor preEd = mPreferences.edit();
										preEd.putBoolean("size_over_edit", true);
										preEd.commit();
									}
									if (!isFinishing())
									{
										if(mImageManager == null)
											mImageManager = new ImageManager(mFilePath);
										// デコードできるまで待機
										while (mImageManager.getImg() == null && !isFinishing())
										{
											decodeOrFinish();
											SystemClock.sleep(50);
											if(mImageManager == null)
												mImageManager = new ImageManager(mFilePath);
										}
										if (!isFinishing())
										{
											// The reduced copy is saved first, the block flag is
											// cleared, and only then is the subclass hook called.
											optimizeSize();
											mOptimizeBlock = false;
											if (!isFinishing())
											{
												onNoSaveRotation();
											}
										}
									}
								}
							});
						// The dialog closes right away while the work continues on the executor.
						mDialog.dismiss();
					}
				});

				// The neutral button closes the screen without shrinking.
				neutral.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
						mOptimizeBlock = false;
						mDialog.dismiss();
					}
				});
				mDialog.show();				
			}
			else
			{
				CommonUtils.showLoadingDialog(	getString(R.string.loading),
												CommonEditActivity.this);
				if (mImageView != null)
					mImageView.setImageBitmap(null);
				
				mExcecutor.execute(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Set on the worker thread, and cleared below only when the screen is
							// not finishing.
							mOptimizeBlock = true;
							if (!isFinishing())
							{
								// デコードできるまで待機
								while (mImageManager.getImg() == null && !isFinishing())
								{
									decodeOrFinish();
									SystemClock.sleep(50);
								}
								if (!isFinishing())
								{
									optimizeSize();
									if (!isFinishing())
									{
										onNoSaveRotation();

										mOptimizeBlock = false;
									}
								}
							}
						}
					});
			}
		}
		else
		{
			// 編集画面では、現状の縦横の大きさを記録
			mNowWidth = mImageManager.getOriginalWidth();
			mNowHeight = mImageManager.getOriginalHeight();
			
			mShowImage = true;
		}
	}

	// A failed decode that leaves the sample size as it was would only fail again, so the screen
	// ends with result 6 instead of retrying.
	private void decodeOrFinish()
	{
		// The sample size is read before decoding so the code can tell whether ImageManager
		// changed it after a failure. If it changed, the caller's loop decodes again; if not, the
		// loading dialog closes and the screen ends with a failure result.
		int sampleSize = mImageManager.getInSampleSize();
		if (mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK
				&& sampleSize == mImageManager.getInSampleSize())
		{
			CommonUtils.dismissLoadingDialog();
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
		}
	}

	// 短い辺をTHRESHOLD_SIZEに合わせて縮小保存する
	private void optimizeSize()
	{
		// The shorter side is set to THRESHOLD_SIZE. ImageManager.getHeight computes the other
		// side from the threshold and the two original sides, in the order passed.
		if (mImageManager.getOriginalHeight() < mImageManager.getOriginalWidth())
		{
			// THRESHOLD_SIZEは縮小の基準になる縦の長さ
			mNowWidth = ImageManager.getHeight(ImageManager.THRESHOLD_SIZE,
									mImageManager.getOriginalHeight(),
									mImageManager.getOriginalWidth());
			mNowHeight = ImageManager.THRESHOLD_SIZE;
		}
		else
		{
			// THRESHOLD_SIZEは縮小の基準になる横の長さ
			mNowWidth = ImageManager.THRESHOLD_SIZE;
			mNowHeight = ImageManager.getHeight(ImageManager.THRESHOLD_SIZE,
									mImageManager.getOriginalWidth(),
									mImageManager.getOriginalHeight());
		}

		// mFilePath now points at the saved reduced file rather than the original, and the decoded
		// image is recycled after the save.
		mFilePath = mImageManager.save(this, mNowWidth, mNowHeight, 0.0f);
		if (null != mImageManager)
			mImageManager.recycle();

		mShowImage = true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// super.onKeyDown is skipped while mIsEdit is true, so the dialog decides whether the
			// screen closes.
			if (mIsEdit)
			{
				mDialog = new Dialog(CommonEditActivity.this, R.style.Theme_OriginalDialog);
				mDialog.setContentView(R.layout.dialog_ycn);
				mDialog.setOnCancelListener(new Dialog.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// A cancelled dialog keeps the screen in edit mode.
						mIsEdit = true;
					}
				});

				TextView message = (TextView) mDialog.findViewById(R.id.message);
				message.setText(getString(R.string.stamp_alert_back));

				View positive = mDialog.findViewById(R.id.positive);
				View negative = mDialog.findViewById(R.id.negative);
				mDialog.findViewById(R.id.neutral).setVisibility(View.INVISIBLE);
				
				positive.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Leaving discards the edit and reports RESULT_CANCELED.
						mIsEdit = false;
						mResultCode = RESULT_CANCELED;

						finish();

						mDialog.dismiss();
					}
				});

				negative.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Logger.d("", "onClick() for Negative");
						mIsEdit = true;
						mDialog.dismiss();
					}
				});

				mDialog.show();
			}

			// show() does not wait for a choice, so mIsEdit is still true here whenever the dialog
			// was just opened.
			if (!mIsEdit)
				flag = super.onKeyDown(keyCode, event);
			break;

		case KeyEvent.KEYCODE_MENU:
		{
			// Each Menu press flips the menu between shown and shaded and tells it which state it
			// is now in.
			ImageMenu sldMenu = getMenu();
			if (sldMenu.isShow())
			{
				sldMenu.shade();
				sldMenu.onPushMenu(false);
			}
			else
			{
				sldMenu.show();
				sldMenu.onPushMenu(true);
			}
		}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		
		return flag;
	}
	
	protected Dialog getMemoryAlert()
	{
		// Builds the warning dialog with the memory alert text; the caller decides when to show
		// it.
		return CommonUtils.getAlertDialog(	getString(R.string.warning),
										getString(R.string.stamp_alert_memory), this);
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Stops new tasks and interrupts running ones. The wait loops stop only once isFinishing
		// turns true.
		if (null != mExcecutor)
			mExcecutor.shutdownNow();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume after the first onCreate finds a live executor, so a new one is made only after
		// onPause shut the old one down.
		if (mExcecutor == null || mExcecutor.isShutdown())
			mExcecutor = Executors.newCachedThreadPool();
	}

}
