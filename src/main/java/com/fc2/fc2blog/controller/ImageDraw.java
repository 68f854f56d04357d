/*
 * Lets the user draw freehand strokes over a displayed image and saves them as a new image file.
 * Each touch gesture builds two paths in one pen: a screen-space path painted at once onto a
 * transparent overlay bitmap, and a path rescaled into image pixels for saving. Finished strokes
 * go into a history list with a position cursor. Undo moves the cursor back and reDraw repaints
 * only the strokes before it, while a new stroke drops every entry after it. On OK the history is
 * trimmed and saved on an executor thread, and the file path and size are returned as the activity
 * result.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.fc2.fc2blog.data.Pen;
import com.fc2.fc2blog.etc.ImageDrawMenu;
import com.fc2.fc2blog.etc.ImageMenu;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ImageDraw extends CommonEditActivity implements
		View.OnClickListener,View.OnTouchListener {

	private OrientationChanger orientationChanger;
	private ImageDrawMenu menu;
	private ImageDisplayManager imageDisplayManager;
	private View okBtn,undo;
	private ImageView drawLayer;
	private Handler handler;
	/**
	 * Reused buffer for getLocationInWindow, holding the overlay's x and y offset in the window.
	 */
	private int[] location = new int[2];
	/**
	 * Canvas over the overlay bitmap made by the latest reDraw. It stays null until the first
	 * display, and onTouch ignores touches until then.
	 */
	private Canvas mCanvas;
	private static final float TOUCH_TOLERANCE = 0;
	private int inSampleSize = 1;
	private float	mX, mY,startX, startY;
	/**
	 * Number of history entries currently shown. Entries at index position or above are undone
	 * strokes.
	 */
	private int position;
	/**
	 * True while the background save runs. onPause then keeps the image manager, and onResume
	 * skips reloading.
	 */
	private boolean mSaving;

	private List<Pen>	history 					= new ArrayList<Pen>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_draw);
		inSampleSize = 1;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		mImageView 	   = (ImageView) findViewById(R.id.image_preview);
		drawLayer 	 = (ImageView) findViewById(R.id.drawLayer);

		mImageView.setOnTouchListener(this);
		drawLayer.setOnTouchListener(this);
		okBtn	= findViewById(R.id.ok);
		undo 	= findViewById(R.id.undo);
		menu		= new ImageDrawMenu(this);

		okBtn.setOnClickListener(this);
		undo.setOnClickListener(this);

		handler = new Handler();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		orientationChanger 		= new OrientationChanger(this, mImageView,drawLayer);

		imageDisplayManager 	= new ImageDisplayManager(wm);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			// With no earlier edit and no visible stroke (an empty history, or everything undone),
			// there is nothing to save, so the activity just closes.
			if(!mIsEdit && (history.isEmpty() || position == 0)) {
				// ドローしか受け付けないので、何も書いていなければ戻るのと同義。
				finish();
			} else {
				CommonUtils.showLoadingDialog(getString(R.string.loading), this);

				// 描き込み部分を破棄する
				drawLayer.setImageBitmap(null);
				mImageView.setImageBitmap(null);

				// 戻ってきたらそのアクションまでのペンのリストを作る
				mSaving = true;
				// Saving runs off the UI thread. The result is posted back through handler so the
				// dialog, setResult and finish happen on the main thread.
				mExcecutor.execute(new Runnable() {

						@Override
						public void run() {

							// この矢印より後ろの履歴は削除
							while (position < history.size()) {
								history.remove(position);
							}

							Context context = getApplicationContext();

							save(context);
							handler.post(new Runnable () {
								@Override
								public void run() {
									mSaving = false;
									CommonUtils.dismissLoadingDialog();
									mIntent = new Intent();
									mIntent.putExtra("imageFilePath", mFilePath);
									mIntent.putExtra("width", mNowWidth);
									mIntent.putExtra("height", mNowHeight);
									// A null mFilePath means the save produced no file, so a
									// failure code is returned.
									mResultCode = mFilePath != null ? CommonAppDef.categoryResCode.RES_DATA_IMAGE : CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
									setResult(mResultCode, mIntent);
									finish();

								}
							});
						}});
			}

			break;

		case R.id.undo:
			if(!history.isEmpty()){
				position--;
				// At zero the undo button is disabled and mIsEdit falls back to mIsDecision, so an
				// earlier decided change still counts as an edit.
				if(position <= 0) {
					undo.setEnabled(false);
					orientationChanger.setPrepared(false);
					mIsEdit = mIsDecision;
					position = 0;
				}

				drawLayer.setImageBitmap(null);
				// A fresh bitmap is built that holds only the strokes before the cursor.
				drawLayer.setImageBitmap(reDraw());
			}
			break;
		default:
			break;
		}
	}

	private void save(Context context) {
		mFilePath = mImageManager.save(this,mImageManager.getNewTemporaryFile(context),0,0,0,null,history);
	}


	@Override
	protected void onPause() {
		super.onPause();

		if (handler != null) {
			// Cancels a pending delayed display so it cannot run while paused.
			handler.removeCallbacks(dsplayManager);
		}

		if (mImageView != null) {
			mImageView.setImageBitmap(null);
		}
		if (drawLayer != null) {
			drawLayer.setImageBitmap(null);
		}
		// While saving, the background save still needs the manager, so it is not recycled here.
		if (mImageManager != null && !mSaving) {
			mImageManager.recycle();
			mImageManager = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// オプション実行中は無視
		if(!mOptimizeBlock && !mSaving) {
			resume();
			// 200ミリ秒後に実行
			handler.postDelayed(dsplayManager, 200);
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void resume() {

		// onPause discards the manager, so it is recreated here from mFilePath with inSampleSize
		// 1.
		if(mImageManager == null) {
			mImageManager = new ImageManager(mFilePath);
			mImageManager.setInSampleSize(inSampleSize);
		}

		// If decoding fails, the activity ends with the failure code.
		if (mImageManager.decodeFile() != CommonAppDef.RET_CODE.RET_OK) {
			mResultCode = CommonAppDef.categoryResCode.RES_FAILURE_IMAGE;
			finish();
			Logger.e("", "onCreate() End");
			return;
		}

		int nowWidth = mImageManager.getWidth();
		int nowHeight = mImageManager.getHeight();

		imageDisplayManager.setNowWidth(nowWidth);
		imageDisplayManager.setNowHeight(nowHeight);
	}

	private Runnable dsplayManager = new Runnable() {
		public void run() {
			if (mShowImage) {
				decode();
			}

		}
	};

	private void decode() {
		// Reloads the image if a pause dropped the manager before this delayed run.
		if(mImageManager == null) resume();

		CommonUtils.dismissLoadingDialog();

		imageDisplayManager.optimize(	mImageView,true);
		mImageView.setImageBitmap(mImageManager.getImg());

			if (orientationChanger.isChange()) {
			}
			orientationChanger.reset();

			drawLayer.setImageBitmap(null);
			mImageView.setVisibility(View.VISIBLE);
			drawLayer.setVisibility(View.VISIBLE);

			drawLayer.setImageBitmap(reDraw());
	}


	private Bitmap reDraw() {
		drawLayer.getLocationInWindow(location);

		// The overlay size is the display size minus the overlay's window offset. For example, a
		// 1080x1920 display with the overlay at (0,150) gives 1080x1770. ARGB_4444 keeps an alpha
		// channel so the image shows through.
		Bitmap bm = Bitmap.createBitmap(imageDisplayManager.getDspWidth() - location[0], imageDisplayManager.getDspHeight() - location[1], Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(bm);
		int i = 0;
		// Paints each stroke's edge first and its pencil on top, stopping at the cursor or at the
		// end of the list.
		while((i < position) && (i < history.size())){
			Pen p = history.get(i);
			if(p.getEdge() != null){
				mCanvas.drawPath(p.getPath(),p.getEdge());
			}
			mCanvas.drawPath(p.getPath(),p.getPencil());
			i++;
		}

		return bm;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mImageManager != null) {
			orientationChanger.onConfigurationChanged(0);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.d("", "onCreateDialog(" + id + ") Start");

		switch(id) {

		case 0:
			return orientationChanger.onCreateDialog();
		default :
			return null;
		}
	}

	private void touch_start(float x, float y) {
		if(menu == null) return;
		final Pen p;
		// The pen read after resetPen carries this stroke through touch_move and touch_up, and it
		// is the object later stored in history.
		menu.resetPen(getResources());
		p = menu.getPen();
		if(p == null) return;
		Path mPath = p.getPath();
		mPath.reset();
		mPath.moveTo(x, y);
		startX = mX = x;
		startY = mY = y;
		Path realPath = p.getRealPath();
		realPath.reset();


		int percent = imageDisplayManager.getPercent();
		LinearLayout.LayoutParams params = imageDisplayManager.getIvParams();
		// Converts overlay pixels into image pixels. At percent 50, scale is 2, so a touch at
		// (110,60) with margins (10,20) maps to (200,80).
		float scale = (float)100/percent;
		realPath.moveTo((mX - params.leftMargin)*scale, (mY - params.topMargin)*scale);

		p.setScale(scale);

		if(p.getEdge() != null){
			mCanvas.drawPath(mPath,p.getEdge());
		}
		mCanvas.drawPath(mPath,p.getPencil());
	}

	private void touch_move(float x, float y) {
		if(menu == null) return;
		Pen p = menu.getPen();
		if(p == null) return;

		Path mPath = p.getPath();

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= 0 || dy >= 0)  {
			// Curves to the midpoint with the previous point as the control, which smooths jagged
			// touch samples.
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);

			Path realPath = p.getRealPath();

			int percent = imageDisplayManager.getPercent();
			LinearLayout.LayoutParams params = imageDisplayManager.getIvParams();
			float scale = (float)100/percent;
			float nx = (x - params.leftMargin)*scale;
			float ny = (y - params.topMargin)*scale;
			float nmx = (mX -params.leftMargin)*scale;
			float nmy = (mY -params.topMargin)*scale;
			realPath.quadTo(nmx, nmy, (nx + nmx)/2, (ny + nmy)/2);

			mX = x;
			mY = y;
		}
		if(p.getEdge() != null){
			mCanvas.drawPath(mPath,p.getEdge());
		}
		mCanvas.drawPath(mPath,p.getPencil());
	}

	private void touch_up() {
		if(menu == null) return;

		Pen penType = menu.getPen();
		if(penType == null) return;

		Path mPath = penType.getPath();

		// Ends both paths at the last touched point.
		mPath.lineTo(mX, mY);
		Path realPath = penType.getRealPath();
		int percent = imageDisplayManager.getPercent();
		LinearLayout.LayoutParams params = imageDisplayManager.getIvParams();
		float scale = (float)100/percent;
		float nmx = (mX -params.leftMargin)*scale;
		float nmy = (mY -params.topMargin)*scale;
		realPath.lineTo(nmx, nmy);

		if(penType.getEdge() != null){
			mCanvas.drawPath(mPath,penType.getEdge());
		}
		mCanvas.drawPath(mPath,penType.getPencil());

		// Inserts the stroke at the cursor and advances it, then drops the redo entries. For
		// example, with 5 entries and position 3 after two undos, the stroke lands at index 3,
		// position becomes 4, and the loop trims the list to 4.
		history.add(position++,penType);

		while (position < history.size())
			history.remove(position);

		undo.setEnabled(true);
		orientationChanger.setPrepared(true);
		mIsEdit = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// There is no overlay canvas before the first display, but the event is still consumed.
		if (mCanvas == null) return true;
		drawLayer.getLocationInWindow(location);
		// Raw screen coordinates minus the overlay's window position give overlay-local
		// coordinates, the same space as the reDraw bitmap.
		float x = event.getRawX()-location[0];
		float y = event.getRawY()-location[1];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			menu.shade();
			touch_start(x, y);
			drawLayer.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			drawLayer.invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// A tap with no movement gets a one-pixel nudge, so the following segment has nonzero
			// length.
			if( startX == x && startY == y){
				mX++;
				mY++;
			}
			touch_move(x,y);
			touch_up();
			drawLayer.invalidate();
			menu.show();
			break;
		}
		return true;
	}

	@Override
	protected void onDecision() {
		// Saves the strokes so far, and onNoSaveRotation then reloads mFilePath, which now points
		// to the saved file, and clears history. The strokes become part of the base image, and
		// mIsDecision keeps undo-to-zero counted as edited.
		save(this);
		orientationChanger.setPrepared(false);

		onNoSaveRotation();
		mIsDecision = true;
	}

	@Override
	public void onNoSaveRotation() {
		// Clearing the manager forces resume to decode mFilePath again.
		mImageManager = null;
		resume();
		// ドローに関して言えば、履歴を空にするのと、画像そのものを空にできれば復元できる。
		position = 0;
		history.clear();
		// Shows the reloaded image after the same 200 ms delay used by onResume.
		handler.postDelayed(dsplayManager, 200);
	}

	@Override
	protected ImageMenu getMenu() {
		return menu;
	}
}
