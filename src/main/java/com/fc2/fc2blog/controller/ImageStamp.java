/*
 * Lets the user lay stamp images over a loaded photo, drag each one into place, resize or rotate
 * it in a separate activity, delete placed stamps and save the result. Touches on the photo or
 * stamp layer are routed by mOperationMode. In STAMP mode, down, move and up drag a preview stamp
 * around mPutPoint; lifting the finger starts a PUT_DELAY timer whose task commits the stamp into
 * mStampHistoryList at mPutPosition. redraw rebuilds the layer bitmap from that history. onResume
 * loads the file through resume() and then runs mDisplayTask after 200 ms. OK saves through
 * mImageManager on mExcecutor and returns the new file path to the caller.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonEditActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageDisplayManager;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.OrientationChanger;
import com.fc2.fc2blog.data.Stamp;
import com.fc2.fc2blog.data.StampCategory;
import com.fc2.fc2blog.data.StampPoint;
import com.fc2.fc2blog.etc.ImageMenu;
import com.fc2.fc2blog.etc.ImageStampMenu;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ImageStamp extends CommonEditActivity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * SHOW_MANUAL is a dialog id for onCreateDialog; SELECT and SIZE are the request codes that
	 * onActivityResult uses to tell the selection result from the size result.
	 */
	private static final int SHOW_MANUAL = 200;
	private static final int SELECT = 100;
	private static final int SIZE = 101;
	protected static final float TOUCH_TOLERANCE = 4;
	/**
	 * Milliseconds between lifting the finger and committing a pre-placed stamp; touchStampDown
	 * and onClick cancel the pending commit.
	 */
	protected static final long PUT_DELAY = 10000;

	/**
	 * Screen position of the stamp layer (or of the image view, after decode). Raw touch
	 * coordinates minus this give layer-local drawing coordinates, so it is refreshed before each
	 * use.
	 */
	private int[] mImageLocation = new int[2];

	/** スタンプの操作種類 */
	private enum OperationMode {
		/** 未設定 */
		NONE,

		/** サイズ変更 */
		STAMP_SIZE,

		/** スタンプの貼り付け */
		STAMP,

		/** 削除 */
		DELETE,
	}

	private Handler mHandler;
	private OperationMode mOperationMode = OperationMode.NONE;
	private ImageDisplayManager mImageDisplayManager;
	private int mInSampleSize = 1;
	private ImageStampMenu mImageStampMenu;

	/**
	 * Pixel size of mCurrentStamp as decoded at its current scale. Half of each value centres the
	 * stamp on the touch point; inDeleteCircle uses the full size as the hit box.
	 */
	protected int mStampWidth;
	protected int mStampHeight;

	/**
	 * Template for the next stamp to place; an id of 0 means no stamp is selected.
	 */
	protected Stamp mCurrentStamp = new Stamp();
	/**
	 * Committed stamps in placement order. Only the first mPutPosition entries are drawn or
	 * hit-tested; addStamp inserts at that index and advances it, and touchDelete lowers it.
	 */
	private List<StampPoint> mStampHistoryList = new ArrayList<StampPoint>();
	private int mPutPosition;
	private ImageView mStampLayerView;
	private ImageButton mStampButton;
	private ImageButton mEditButton;
	private ImageButton mDeleteButton;
	private View mOkButton;

	/**
	 * Position handed back from the size activity, consumed in onResume; both coordinates equal to
	 * Float.MIN_VALUE means no position.
	 */
	private PointF mResultPoint = new PointF();

	/**
	 * mDownPoint is the last raw touch point; mPutPoint is the raw screen centre of the stamp
	 * being placed, with Float.MIN_VALUE in both coordinates marking no position.
	 */
	private PointF mDownPoint = new PointF();
	private PointF mPutPoint = new PointF();

	/**
	 * Layer bitmap holding only committed stamps; the preview is drawn onto a copy so it never
	 * becomes part of this bitmap.
	 */
	private Bitmap mStampBitmap;
	private OrientationChanger mOrientationChanger;

	/** 決定中かどうか */
	private boolean mIsPrePut;

	/**
	 * Lets showManual open the manual dialog at most once per activity instance.
	 */
	private boolean mIsShowingManual;

	/**
	 * Set on the UI thread before the background save; while true, onPause keeps mImageManager and
	 * onResume skips reloading.
	 */
	private volatile boolean mIsSaving;

	/**
	 * 仮置きしたスタンプを確定するタスク
	 */
	private Runnable mPutFinishTask = new Runnable() {
		// Runs either from mHandler after PUT_DELAY or directly on the UI thread when a touch or
		// button forces an early commit.
		@Override
		public synchronized void run() {
			decisionPutPosition();
		}
	};

	/**
	 * 画像を読み込んで表示するタスク
	 */
	private Runnable mDisplayTask = new Runnable() {

		// Posted 200 ms after a reload so the views can be laid out before decode measures them;
		// skipped unless mShowImage is set.
		@Override
		public void run() {
			if (mShowImage) {
				CommonUtils.showLoadingDialog(getString(R.string.loading), ImageStamp.this);
				decode();
				showManual();
			}
		}
	};

	/**
	 * 要素を確定する
	 */
	private void decisionPutPosition() {
		// Draws the committed stamp onto the layer, unlike the hidden commit used by onDecision.
		addStamp(true);
	}

	/**
	 * Commits the pre-placed stamp. mIsPrePut is cleared before the position check, so a pre-put
	 * with no valid position is simply dropped. Example: put point (300,400), stamp 100x80 and
	 * layer at (0,50) give raw (250,360) and local (250,310); with percent 50 the scale is 2, and
	 * a leftMargin of 10 gives xOnPic (250-10)*2 = 480.
	 */
	private void addStamp(boolean isVisible) {
		if (!mIsPrePut) {
			return;
		}

		if (null == mStampBitmap) {
			return;
		}

		mIsPrePut = false;
		if (Float.MIN_VALUE == mPutPoint.x && Float.MIN_VALUE == mPutPoint.y) {
			return;
		}

		// タッチ座標からスタンプ描画座標を算出
		float rawX = mPutPoint.x - (mStampWidth / 2);
		float rawY = mPutPoint.y - (mStampHeight / 2);

		// 画像からの相対値　をビットマップに対する値に変換
		float downX = rawX - mImageLocation[0];
		float downY = rawY - mImageLocation[1];

		// The screen coordinates and the layer location at commit time are stored together, so
		// redraw can subtract them later to get layer-local positions.
		StampPoint sp = new StampPoint();
		// 画面への対応するための座標情報
		sp.setLocation(mImageLocation);
		sp.setX(rawX);
		sp.setY(rawY);

		// 画像に対する割合
		int percent = mImageDisplayManager.getPercent();
		LinearLayout.LayoutParams ivParams = mImageDisplayManager.getIvParams();

		// percent is the displayed size as a percentage of the image, so this factor maps
		// displayed pixels back to image pixels for saving.
		float scale = 100.0f / percent;
		sp.setxOnPic((downX - ivParams.leftMargin) * scale);
		sp.setyOnPic((downY - ivParams.topMargin) * scale);
		sp.setScale(scale);

		// Copies id, scale and rotate into a fresh Stamp, so later changes to mCurrentStamp leave
		// committed entries untouched.
		Stamp newStamp = new Stamp();
		newStamp.setId(mCurrentStamp.getId());
		newStamp.setScale(mCurrentStamp.getScale());
		newStamp.setRotate(mCurrentStamp.getRotate());
		sp.setStamp(newStamp);

		mStampHistoryList.add(mPutPosition++, sp);
		// Resets the position so the next touchStampDown starts a new preview at the finger.
		mPutPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);

		// スタンプの表示位置をビットマップに設定
		if (isVisible) {
			Bitmap bmp = mStampBitmap;
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(newStamp.decode(this), downX, downY, null);
			mStampLayerView.setImageBitmap(bmp);
		}
		// 編集済みにする
		mIsEdit = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// The caller must pass the source image path as the "imageFilePath" extra.
		mFilePath = bundle.getString("imageFilePath");
		mInSampleSize = 1;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		setContentView(R.layout.image_stamp);

		mImageView = (ImageView) findViewById(R.id.image_preview);
		mStampLayerView = (ImageView) findViewById(R.id.stampLayer);
		ImageView upBtn = (ImageButton) findViewById(R.id.up);
		ImageView downBtn = (ImageButton) findViewById(R.id.down);

		mStampButton = (ImageButton) findViewById(R.id.stamp);
		mEditButton = (ImageButton) findViewById(R.id.edit);
		mDeleteButton = (ImageButton) findViewById(R.id.delete);
		mOkButton = findViewById(R.id.ok);

		mStampButton.setOnClickListener(this);
		mOkButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);

		upBtn.setOnClickListener(this);
		downBtn.setOnClickListener(this);

		mHandler = new Handler();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mOrientationChanger = new OrientationChanger(this, mImageView,
				mStampLayerView);

		mImageStampMenu = new ImageStampMenu(this);
		mImageDisplayManager = new ImageDisplayManager(wm);

		SharedPreferences pref = getSharedPreferences("ImageEditData",
				MODE_PRIVATE);

		// スタンプの表示設定を制作前と同じにする
		int id = pref.getInt("stamp_id", R.drawable.vstp_cat_cut_wrm_001);
		// setStampImage resets scale and rotation to their defaults, so the stored values are
		// applied after it and the stamp is decoded again to measure the stored size.
		setStampImage(id);
		mCurrentStamp.setScale(pref.getFloat("stamp_scale", 0.5f));
		mCurrentStamp.setRotate(pref.getFloat("stamp_rotate", 0));


		// ビットマップをデコード
		Bitmap bm = mCurrentStamp.decode(this);
		// スタンプのサイズを取得
		mStampWidth = bm.getWidth();
		mStampHeight = bm.getHeight();


		// Starts in placement mode and arms the one-time manual dialog; mPutPoint starts with no
		// position.
		mOperationMode = OperationMode.STAMP;
		mIsShowingManual = true;
		mCurrentStamp.setPrepared(true);
		mPutPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports activity start and stop to the analytics tracker.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Shows the manual only after the image is displayed, only once, and never after the user has
	 * set the "manuala_stamp" preference from the dialog's checkbox.
	 */
	private void showManual() {
		if (!mShowImage) {
			return;
		}

		if (!mIsShowingManual) {
			return;
		}

		if (mPreferences.getBoolean("manuala_stamp", false)) {
			return;
		}
		showDialog(SHOW_MANUAL);
		mIsShowingManual = false;
	}

	/**
	 * Wraps touch handling to recover from OutOfMemoryError. It detaches listeners, drops all
	 * bitmaps and discards the pre-put. A background task then runs the GC, waits 2.5 s and calls
	 * onDecision to save and reload. The memory alert is shown and the listeners are reattached on
	 * the UI thread. If recovery throws, the activity finishes with RES_FAILURE_IMAGE.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouch = false;
		try {
			isTouch = touch(v, event);
		} catch (OutOfMemoryError e) {
			// メモリ不足時はタッチを止めて画像を解放し、編集状態を保存し直す
			mImageView.setOnTouchListener(null);
			mStampLayerView.setOnTouchListener(null);
			mImageView.setImageBitmap(null);
			mStampLayerView.setImageBitmap(null);

			mPutPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);
			mIsPrePut = false;
			CommonUtils.showLoadingDialog(getString(R.string.loading), this);
			mExcecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// システムのGC
						System.gc();
						SystemClock.sleep(2500);
						// 現在の編集状態を保存させる.
						ImageStamp.this.onDecision();
						// 保存した後って事で(メモリ足りないかもしれないけれど)ダイアログ表示
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(999999);
								mImageView.setOnTouchListener(ImageStamp.this);
								mStampLayerView
										.setOnTouchListener(ImageStamp.this);
							}
						});
					} catch (Throwable e) {
						mIntent = new Intent();
						setResult(CommonAppDef.categoryResCode.RES_FAILURE_IMAGE, mIntent);
						finish();
					}
				}
			});
		}

		return isTouch;
	}

	/**
	 * Dispatches by mode. In STAMP mode, touches on the image or layer views drag stamps and other
	 * views go to touchDelete. STAMP_SIZE returns false, so those touches are not consumed.
	 */
	private boolean touch(View v, MotionEvent event) {

		switch (mOperationMode) {

		case NONE:
			// 操作なし
			return true;

		case STAMP:
			// スタンプ貼り付け
			mStampLayerView.getLocationOnScreen(mImageLocation);
			switch (v.getId()) {
			case R.id.image_preview:
			case R.id.stampLayer:
			case R.id.editStampLayer:
				return touchStamp(v, event);

			case R.id.up:
			case R.id.down:
			default:
				return touchDelete(v, event);
			}
		case STAMP_SIZE:
			// サイズ変更中は処理しない
			break;

		case DELETE:
			return touchDelete(v, event);
		}

		return false;
	}

	/**
	 * Renders the preview: a mutable ARGB_8888 copy of the committed layer with the current stamp
	 * centred on mPutPoint. The layer is rebuilt lazily if it was released. Integer halving means
	 * a 101 px wide stamp is offset by 50.
	 */
	protected void putPreStamp() {
		// タッチ座標からスタンプ描画座標を算出
		float rawX = mPutPoint.x - (mStampWidth / 2);
		float rawY = mPutPoint.y - (mStampHeight / 2);

		if (null == mStampBitmap) {
			mStampBitmap = redraw();
		}
		Bitmap bmp = mStampBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);

		// 画像からの相対値　をビットマップに対する値に変換
		float downX = rawX - mImageLocation[0];
		float downY = rawY - mImageLocation[1];

		canvas.drawBitmap(mCurrentStamp.decode(this), downX, downY, null);

		// スタンプの表示位置をビットマップに設定
		mStampLayerView.setImageBitmap(bmp);
	}

	/**
	 * スタンプ貼り付け時の操作を行う
	 * 
	 * @param v
	 * @param event
	 * @return 処理したかどうか
	 */
	protected boolean touchStamp(View v, MotionEvent event) {

		// Returns false for any action other than down, move and up.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStampDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchStampMove(event);
			break;
		case MotionEvent.ACTION_UP:
			touchStampUp(event);
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * A touch inside the current preview's box keeps dragging the same stamp; a touch outside
	 * commits it first. Example: put point (300,400) and stamp 100x80 give the box x 250..350, y
	 * 360..440. A down at (320,430) keeps dragging; a down at (360,430) commits, and because
	 * addStamp resets mPutPoint, a new preview starts at (360,430).
	 */
	protected void touchStampDown(MotionEvent event) {
		// 描画開始はDOWNイベントから
		mImageStampMenu.shade();
		mDownPoint.set(event.getRawX(), event.getRawY());

		// 決定待機していたら削除し直し
		mHandler.removeCallbacks(mPutFinishTask);

		// 範囲から外れているかどうか
		boolean out = false;
		// 仮置き中
		if (mIsPrePut) {
			// 決定位置が有効か否か
			if ((mPutPoint.x == Float.MIN_VALUE)
					|| (mPutPoint.y == Float.MIN_VALUE)) {
				// 決定位置が無効なので、範囲外とする
				out = true;
			} else {
				// 座標が範囲内か
				int diffX = mStampWidth / 2;
				int diffY = mStampHeight / 2;
				if (((mPutPoint.x - diffX) <= mDownPoint.x)
						&& (mDownPoint.x <= (mPutPoint.x + diffX))
						&& ((mPutPoint.y - diffY) <= mDownPoint.y)
						&& (mDownPoint.y <= (mPutPoint.y + diffY))) {
					// 範囲内
				} else {
					// 決定の実行
					out = true;
					mPutFinishTask.run();
				}
			}
		} else {
			// 決定していないので、範囲外とする
			out = true;
		}
		
		if (out) {
			// 範囲外であれば決定位置を上書きする
			if ((mPutPoint.x == Float.MIN_VALUE)
					&& (mPutPoint.y == Float.MIN_VALUE)) {
				// 初回は現在のポイントを初期値とする
				mPutPoint.set(mDownPoint);
			}
		}

		// スタンプをImageViewにセット
		putPreStamp();

	}

	/**
	 * Cancels only the timer; mIsPrePut and the preview stay as they are.
	 */
	protected void cancelStamp() {
		// 決定待機していたら削除
		mHandler.removeCallbacks(mPutFinishTask);
	}

	/**
	 * Moves the stamp by the finger's delta instead of snapping its centre to the finger, so the
	 * grab offset is kept.
	 */
	protected void touchStampMove(MotionEvent event) {
		PointF neo = new PointF(event.getRawX(), event.getRawY());
		computeNewPoint(mPutPoint, mDownPoint, neo);

		// スタンプをImageViewにセット
		putPreStamp();
	}

	protected void touchStampUp(MotionEvent event) {
		// 仮置き状態にして、一定時間後に確定する
		mIsPrePut = true;
		mOrientationChanger.setPrepared(true);
		mStampLayerView.getLocationOnScreen(mImageLocation);
		mHandler.postDelayed(mPutFinishTask, PUT_DELAY);

		mImageStampMenu.show();
	}

	/**
	 * 削除時の操作を行う
	 * 
	 * @param v
	 * @param event
	 * @return 処理したかどうか
	 */
	private boolean touchDelete(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mImageStampMenu.shade();
			float dx = event.getRawX();
			float dy = event.getRawY();
			for (int i = (mPutPosition - 1); i >= 0; i--) {
				StampPoint sp = mStampHistoryList.get(i);
				if (inDeleteCircle(sp, dx, dy)) {
					mStampHistoryList.remove(sp);
					mPutPosition--;
					mStampBitmap = redraw();
					mStampLayerView.setImageBitmap(mStampBitmap);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// do nothing
			break;
		case MotionEvent.ACTION_UP:
			// 要素がなければ、削除モードから抜ける
			if (mStampHistoryList.isEmpty()) {
				mOperationMode = OperationMode.NONE;
				mPutPoint.x = Float.MIN_VALUE;
				mPutPoint.y = Float.MIN_VALUE;
				mDeleteButton.setEnabled(true);
				if (0 != mCurrentStamp.getId()) {
					mOperationMode = OperationMode.STAMP;
				}
				mIsEdit = false;
				mOrientationChanger.setPrepared(false);
				mStampBitmap = redraw();
				mStampLayerView.setImageBitmap(mStampBitmap);
			}
			mImageStampMenu.show();
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * タッチ座標がスタンプの描画範囲内にあるか
	 * 
	 * @param sp
	 * @param rawX
	 * @param rawY
	 * @return 範囲内であればtrue
	 */
	private boolean inDeleteCircle(StampPoint sp, float rawX, float rawY) {
		int width = mStampWidth;
		int height = mStampHeight;
		return (sp.getX() <= rawX) && (rawX <= (sp.getX() + width))
				&& (sp.getY() <= rawY) && (rawY <= (sp.getY() + height));
	}



	/**
	 * While a stamp is pre-placed, any button except edit commits it at once. Edit shows the layer
	 * without the preview and leaves mIsPrePut set, so showSizeActivity can pass the pending
	 * position to the size screen.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// 仮置き中に他ボタンが押された場合
		if (mIsPrePut) {
			mHandler.removeCallbacks(mPutFinishTask);
			if (id != R.id.edit) {
				mPutFinishTask.run();
			} else {
				mStampLayerView.setImageBitmap(mStampBitmap);
			}
		}
		switch (id) {
		case R.id.ok: {
			// Nothing edited and nothing placed: close without saving and without setting a result
			// here.
			if ((!mIsEdit) && mStampHistoryList.isEmpty()) {
				// 編集していないのであれば閉じる
				finish();
				break;
			}
			CommonUtils.showLoadingDialog(getString(R.string.loading), this);
			mIsSaving = true;
			// 保存前に表示中の画像を外す
			mStampLayerView.setImageBitmap(null);
			mImageView.setImageBitmap(null);
			mExcecutor.execute(new Runnable() {

				@Override
				public void run() {
					Context context = getApplicationContext();
					save(context);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							CommonUtils.dismissLoadingDialog();

							mIntent = new Intent();
							mIntent.putExtra("imageFilePath", mFilePath);
							mIntent.putExtra("width", mNowWidth);
							mIntent.putExtra("height", mNowHeight);
							mResultCode = mFilePath != null ? CommonAppDef.categoryResCode.RES_DATA_IMAGE : CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
							setResult(mResultCode, mIntent);
							finish();
						}
					});
				}
			});
			break;
		}
		case R.id.stamp: {
			// 削除モードであればスタンプ貼り付けに戻す
			if (mOperationMode == OperationMode.DELETE) {
				mOperationMode = OperationMode.STAMP;
				mStampLayerView.setImageBitmap(mStampBitmap);
			}
			// スタンプセレクト画面に飛ばす
			Intent sendIntent = new Intent(getApplicationContext(),
					ImageStampSelect.class);
			startActivityForResult(sendIntent, SELECT);
			break;
		}
		case R.id.edit: {
			if (mOperationMode == OperationMode.DELETE) {
				mOperationMode = OperationMode.STAMP;
				mStampLayerView.setImageBitmap(mStampBitmap);
			}
			// スタンプ未選択であればサイズ変更しない
			if (mCurrentStamp.getId() == 0) {
				break;
			}
			// 選択中のスタンプのサイズを変更する
			mResultPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);
			showSizeActivity();
			break;
		}
		case R.id.delete: {
			if (mStampHistoryList.isEmpty()) {
				// 要素なしは削除することがない
				break;
			}
			// Toggles delete mode, with the delete button disabled while the mode is on. The layer
			// is redrawn so the grey shade appears or disappears.
			if (mOperationMode == OperationMode.DELETE) {
				mOperationMode = OperationMode.NONE;
				mDeleteButton.setEnabled(true);
				if (0 != mCurrentStamp.getId()) {
					mOperationMode = OperationMode.STAMP;
				}
			} else {
				mOperationMode = OperationMode.DELETE;
				mDeleteButton.setEnabled(false);
			}
			CommonUtils.showLoadingDialog(getString(R.string.loading), this);
			// 削除モードの際にはスタンプ描画範囲を覆うように矩形を描く
			mStampBitmap = redraw();
			CommonUtils.dismissLoadingDialog();
			mStampLayerView.setImageBitmap(mStampBitmap);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * スタンプを画像に書き込んで保存する
	 * 
	 * @param context
	 */
	private void save(Context context) {
		mFilePath = mImageManager.save(this,
				mImageManager.getNewTemporaryFile(context), 0, 0, 0,
				mStampHistoryList);
	}

	/**
	 * 相対ポイント
	 * 
	 * @param base
	 *            -> dest
	 * @param down
	 *            -> src
	 * @param neo
	 *            -> accumulator
	 */
	private void computeNewPoint(PointF base, PointF down, PointF neo) {
		float x = base.x + neo.x - down.x;
		float y = base.y + neo.y - down.y;
		// 再計算
		base.set(x, y);
		down.set(neo);
	}

	/**
	 * スタンプの書き直し
	 * 
	 * @return スタンプを描画したビットマップ
	 */
	private Bitmap redraw() {
		mStampLayerView.getLocationInWindow(mImageLocation);
		Bitmap stamps = Bitmap.createBitmap(
				mImageDisplayManager.getDspWidth() - mImageLocation[0],
				mImageDisplayManager.getDspHeight() - mImageLocation[1],
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(stamps);

		if (mOperationMode == OperationMode.DELETE) {
			// 削除モードの場合は対象範囲を覆うように矩形を表示する
			canvas.drawARGB(0x88, 0x42, 0x45, 0x42);
		}

		boolean shadow = (mOperationMode == OperationMode.DELETE);
		for (int i = 0; i < mPutPosition && i < mStampHistoryList.size(); i++) {
			StampPoint sp = mStampHistoryList.get(i);
			if (!shadow) {
				sp.getStamp().setPrepared(false);
			}
			
			int[] tmp = sp.getLocation();
			
			// ビットマップをデコード
			Bitmap stamp = sp.getStamp().decode(this);
			canvas.drawBitmap(stamp, sp.getX() - tmp[0], sp.getY() - tmp[1], null);
		}
		
		return stamps;
	}

	/**
	 * 画像データのデコード
	 */
	private void decode() {
		if (mImageManager == null) {
			resume();
		}
		float beforeWidth = (float) mImageDisplayManager.getScaledWidth();
		// 画像の最適化
		mImageDisplayManager.optimize(mImageView, true);
		int scaledWidth = mImageDisplayManager.getScaledWidth();
		mImageView.setImageBitmap(mImageManager.getImg());
		mImageView.getLocationOnScreen(mImageLocation);

		// 座標再計算
		if (mOrientationChanger.isChange()) {
			// beforeWidth is read before optimize and scaledWidth after it.
			float newScaleWidth = (float) scaledWidth / beforeWidth;
			mCurrentStamp.setScale(mCurrentStamp.getScale() * newScaleWidth);

			// ビットマップをデコード
			Bitmap bm = mCurrentStamp.decode(this);
			// スタンプのサイズを取得
			mStampWidth = bm.getWidth();
			mStampHeight = bm.getHeight();
		}
		mOrientationChanger.reset();

		mStampLayerView.setImageBitmap(null);

		// スタンプの重ね直し
		mStampBitmap = redraw();
		mStampLayerView.setImageBitmap(mStampBitmap);

		// 各タグの表示設定
		mImageView.setVisibility(View.VISIBLE);

		mStampLayerView.setVisibility(View.VISIBLE);
		mImageStampMenu.show();
		// ダイアログを消す
		CommonUtils.dismissLoadingDialog();
		
		mImageView.setOnTouchListener(this);
		mStampLayerView.setOnTouchListener(this);
	}

	/**
	 * Skipped in STAMP_SIZE so the image and layer survive while the size screen is on top.
	 * mImageManager is kept while mIsSaving because the background save still uses it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// サイズ変更時の場合は処理スキップ
		if (mOperationMode != OperationMode.STAMP_SIZE) {
			if (null != mHandler) {
				// 実行中のタスクを全てキャンセル
				mHandler.removeCallbacks(mDisplayTask);
				mHandler.removeCallbacks(mPutFinishTask);

			}
			// タッチを不能にする
			mImageView.setOnTouchListener(null);
			mStampLayerView.setOnTouchListener(null);

			// イメージの解放
			if (mImageView != null) {
				mImageView.setImageBitmap(null);
			}
			if (mStampLayerView != null) {
				mStampLayerView.setImageBitmap(null);
			}

			if (mImageManager != null && !mIsSaving) {
				mImageManager.recycle();
				mImageManager = null;
			}

			if (mStampBitmap != null) {
				mStampBitmap.recycle();
				mStampBitmap = null;
			}
		}

	}

	/**
	 * After the size screen, pre-places the stamp at the returned position and schedules its
	 * commit; OutOfMemoryError shows the memory alert. In other cases it reloads the file and
	 * shows it after 200 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mOptimizeBlock || mIsSaving) {
			return;
		}
		// サイズ変更時の場合は処理スキップ
		if (mOperationMode == OperationMode.STAMP_SIZE) {
			try {
				mOperationMode = OperationMode.STAMP;
				if (mResultPoint.x == Float.MIN_VALUE
						&& mResultPoint.y == Float.MIN_VALUE) {
					// do nothing
				} else {
					float x = mResultPoint.x;
					float y = mResultPoint.y;
					mPutPoint.set(x, y);
					mIsPrePut = true;
					mHandler.postDelayed(mPutFinishTask, PUT_DELAY);
					putPreStamp();
					mResultPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);
				}
			} catch (OutOfMemoryError e) {
				// メモリ不足の警告を表示する
				showDialog(999999);
			}
		} else {
			// ダイアログなしでアクティビティ再開させ
			resume();
			// 200ms 後に mDisplayTaskを実行する
			mHandler.postDelayed(mDisplayTask, 200);
		}

	}

	/**
	 * Creates the image manager lazily and decodes the file. On failure it finishes with
	 * RES_FAILURE_IMAGE; on success it passes the image dimensions to the display manager for
	 * layout.
	 */
	private void resume() {
		if (mImageManager == null) {
			// ディスク・画像の読み込み
			mImageManager = new ImageManager(mFilePath);
			mImageManager.setInSampleSize(mInSampleSize);
		}
		if (mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK) {
			// 画像の読み込み失敗
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
			Logger.e("", "onCreate() End");
		} else {
			// 画像の処理
			int nowWidth = mImageManager.getWidth();
			int nowHeight = mImageManager.getHeight();

			mImageDisplayManager.setNowWidth(nowWidth);
			mImageDisplayManager.setNowHeight(nowHeight);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Delegates only once an image is loaded; 0 is the dialog id that onCreateDialog maps to
		// the orientation changer's dialog.
		if (null != mImageManager) {
			// ダイアログ表示
			mOrientationChanger.onConfigurationChanged(0);
		}
	}

	/**
	 * Dialog 0 comes from the orientation changer and 999999 is the memory alert. SHOW_MANUAL
	 * shows a thumbnail scaled to stamp_size on each axis, so a 200x150 bitmap at size 96 becomes
	 * 96x96. Tapping either the OK button or the layout dismisses the dialog and, if checked,
	 * stores the opt-out.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.d("", "onCreateDialog(" + id + ") Start");
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = mOrientationChanger.onCreateDialog();
			break;
		}
		case SHOW_MANUAL: {
			dialog = new Dialog(this, R.style.Theme_OriginalDialog);
			dialog.setContentView(R.layout.dialog_image_stamp_manual);

			ImageView dialogStampBtn = (ImageView) dialog
					.findViewById(R.id.stamp);
			Bitmap bmp = StampCategory.decode(this, mCurrentStamp.getId());
			int size = getResources().getDimensionPixelSize(R.dimen.stamp_size);
			Matrix matrix = new Matrix();
			float scaleX = (float) size / (float) bmp.getWidth();
			float scaleY = (float) size / (float) bmp.getHeight();
			matrix.postScale(scaleX, scaleY);
			dialogStampBtn.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true));

			final CheckBox check = (CheckBox) dialog
					.findViewById(R.id.dialog_check);
			final SharedPreferences mypref = mPreferences;
			final Dialog dialogrev = dialog;
			View okBtn = dialog.findViewById(R.id.dialog_ok);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (check.isChecked()) {
						SharedPreferences.Editor edit = mypref.edit();
						edit.putBoolean("manuala_stamp", true);
						edit.commit();
					}
					dialogrev.dismiss();
				}
			});

			View layout = dialog.findViewById(R.id.imageStampManual);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (check.isChecked()) {
						SharedPreferences.Editor edit = mypref.edit();
						edit.putBoolean("manuala_stamp", true);
						edit.commit();
					}
					dialogrev.dismiss();
				}
			});
			break;
		}
		case 999999: {
			dialog = getMemoryAlert();
			break;
		}
		}
		return dialog;
	}

	/** 
	 * スタンプ選択画面・サイズ変更画面の結果を反映する
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ボタンを押せるようにする
		mImageStampMenu.show();
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_CANCELED:
			if (requestCode == SELECT) {
				if (0 != mCurrentStamp.getId()) {
					mOperationMode = OperationMode.STAMP;
				}
			}
			if (requestCode == SIZE) {
				float x = mPutPoint.x;
				float y = mPutPoint.y;
				mResultPoint.set(x, y);
			}
			break;
		case CommonAppDef.categoryResCode.RES_FAILURE_IMAGE:
			CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
			break;
		default:
			switch (requestCode) {
			case SELECT: {
				// スタンプ画像の更新
				int id = data.getIntExtra("stampId", 0);
				setStampImage(id);

				// リソースの保存　処理中にメモリ不足でエラーが発生しても操作はなかったことなるけど大丈夫かな？
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putInt("stamp_id", id);
				edit.commit();

				mOperationMode = OperationMode.STAMP;
			}
			case SIZE:
				// スタンプサイズの更新
				mCurrentStamp.setScale(data.getFloatExtra("scale",
						mCurrentStamp.getScale()));
				mCurrentStamp.setRotate(data.getFloatExtra("rotate",
						mCurrentStamp.getRotate()));

				// ビットマップをデコード
				Bitmap bm = mCurrentStamp.decode(this);
				// スタンプのサイズを取得
				mStampWidth = bm.getWidth();
				mStampHeight = bm.getHeight();

				// リソースの保存　処理中にメモリ不足でエラーが発生しても操作はなかったことなるけど大丈夫かな？
				SharedPreferences.Editor edits = mPreferences.edit();
				edits.putFloat("stamp_scale", mCurrentStamp.getScale());
				edits.putFloat("stamp_rotate", mCurrentStamp.getRotate());
				edits.commit();


				mResultPoint.set(//
						data.getFloatExtra("stamp_x", Float.MIN_VALUE), //
						data.getFloatExtra("stamp_y", Float.MIN_VALUE));
				break;

			}
		}
	}

	/**
	 * An id of 0 only switches to NONE and keeps the previous stamp. Any other id selects that
	 * stamp at default scale and rotation, measures it, and puts a stamp_size thumbnail on the
	 * stamp button.
	 */
	private void setStampImage(int id) {
		if (0 == id) {
			mOperationMode = OperationMode.NONE;
		} else {
			mCurrentStamp.setId(id);
			mCurrentStamp.setScale(0.5f);
			mCurrentStamp.setRotate(0f);

			// ビットマップをデコード
			Bitmap bm = mCurrentStamp.decode(this);
			// スタンプのサイズを取得
			mStampWidth = bm.getWidth();
			mStampHeight = bm.getHeight();

			// ボタン用にスタンプ画像を縮小する
			Bitmap bmp = StampCategory.decode(this, id);

			int size = getResources().getDimensionPixelSize(R.dimen.stamp_size);
			Matrix matrix = new Matrix();
			float scaleX = (float) size / (float) bmp.getWidth();
			float scaleY = (float) size / (float) bmp.getHeight();
			matrix.postScale(scaleX, scaleY);
			mStampButton.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true));
		}
	}

	/**
	 * Enters STAMP_SIZE so onPause and onResume skip releasing and reloading while the size screen
	 * runs. SDK 5 and above gets the pinch version. The pending position is sent only when a stamp
	 * is pre-placed and its x is valid.
	 */
	private void showSizeActivity() {
		mImageStampMenu.shade();
		mOperationMode = OperationMode.STAMP_SIZE;
		Intent sizeIntent = null;
		if (Build.VERSION.SDK_INT >= 5) {
			sizeIntent = new Intent(getApplicationContext(),
					ImageStampSizePinch.class);
		} else {
			sizeIntent = new Intent(getApplicationContext(),
					ImageStampSize.class);
		}
		sizeIntent.putExtra("stampId", mCurrentStamp.getId());
		sizeIntent.putExtra("scale", mCurrentStamp.getScale());
		sizeIntent.putExtra("rotate", mCurrentStamp.getRotate());
		boolean prePut = mIsPrePut;
		if (!(mPutPoint.x == Float.MIN_VALUE) & prePut) {
			sizeIntent.putExtra("stamp_x", mPutPoint.x);
			sizeIntent.putExtra("stamp_y", mPutPoint.y);
		}
		startActivityForResult(sizeIntent, SIZE);
	}

	/**
	 * Commits a pending stamp without drawing it, saves, and then reloads the saved file with the
	 * history cleared, so the stamps are now part of the image pixels.
	 */
	@Override
	protected void onDecision() {
		if (mIsPrePut) {
			mHandler.removeCallbacks(mPutFinishTask);
			addStamp(false);
		}

		save(this);
		
		mOrientationChanger.setPrepared(false);
		onNoSaveRotation();
		mIsDecision = true;
	}

	/**
	 * Reloads from mFilePath and discards every placed stamp; when called after save, that path
	 * points at the saved file.
	 */
	@Override
	public void onNoSaveRotation() {
		// 画像データとスタンプ情報を破棄し、再デコード
		mImageManager = null;
		resume();
		mPutPosition = 0;
		mStampHistoryList.clear();
		mHandler.postDelayed(mDisplayTask, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a stamp is pre-placed counts as an edit even if nothing was committed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mIsEdit) {
				if (mIsPrePut) {
					// 仮置き中に動いたことにする
					mIsEdit = true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected ImageMenu getMenu() {
		// Gives the base class the stamp menu that this activity shows and hides around touches.
		return mImageStampMenu;
	}

}
