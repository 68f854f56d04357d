/*
 * Shows a full-screen preview where the user resizes, rotates and drags a stamp, then returns the
 * scale, rotation and position to the caller. onCreate reads the stamp id, scale, rotation and
 * optional position from the extras, or finishes at once if the stamp id is 0. The two seek bars
 * change the Stamp and redraw the preview. Dragging the preview moves putPoint and hides the
 * control panels until the finger lifts. OK and a configuration change both return the edited
 * values, while cancel returns only the original position when one was supplied.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.Stamp;
import com.google.analytics.tracking.android.EasyTracker;

public class ImageStampSize extends CommonActivity
implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, Runnable {

	/**
	 * The rotate bar's maximum, so rotation progress runs from 0 to 360.
	 */
	protected static final int DEFAULT_ROTATE = 360;
	private int resultCode = RESULT_CANCELED;
	private Intent intent = null;
	private ImageView iv = null;
	private int dspHeight, dspWidth;
	/**
	 * Static, so it is computed from the first display size seen in the process and kept after
	 * that.
	 */
	private static int maxsize;
	private View title, sizePanel, rotatePanel, btnPanel;
	protected SeekBar sizeBar, rotateBar;
	protected Stamp stamp = new Stamp();
	private Handler handler;
	/**
	 * Holds the position passed in by the caller. It stays null when none was given, and cancel
	 * then returns no position.
	 */
	private PointF defaultPoint = null;
	/**
	 * The stamp's center, in the same raw screen coordinates that touchMove reads with getRawX and
	 * getRawY.
	 */
	private PointF putPoint = new PointF();
	private PointF downPoint = new PointF();
	private int[] location = new int[2];
	/**
	 * Calls okFinish when run; touchMove cancels it when the finger moves 4 px or more.
	 */
	private Runnable putter = new Runnable() {
		@Override
		public void run() {
			okFinish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		
		int stampId = bundle.getInt("stampId");
		float scale = bundle.getFloat("scale");
		float rotate = bundle.getFloat("rotate");
		// Float.MIN_VALUE marks a missing coordinate. It is tested below to choose between a
		// computed center and the caller's point.
		putPoint.set(bundle.getFloat("stamp_x", Float.MIN_VALUE), bundle.getFloat("stamp_y", Float.MIN_VALUE));
		if (stampId != 0) {
			stamp.setId(stampId);
			stamp.setScale(scale);
			stamp.setRotate(rotate);
			stamp.setPrepared(true);

			setContentView(R.layout.image_stamp_size);

			iv = (ImageView)findViewById(R.id.stamp_sample);

			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			dspWidth = disp.getWidth();
			dspHeight = disp.getHeight();

			if (maxsize == 0) {
				// Half the larger display side. For example, 720x1280 gives 1280 / 2 = 640.
				maxsize = dspWidth > dspHeight ? dspWidth : dspHeight;
				maxsize = maxsize / 2;
			}
			stamp.setMaxSize(this, maxsize);

			sizeBar = (SeekBar)findViewById(R.id.stamp_size_bar);
			// The bar works in hundredths of scale. A max scale of 3.0 gives a max of 300, and
			// scale 1.5 gives progress 150.
			sizeBar.setMax((int)(stamp.getMaxscale() * 100));
			sizeBar.setProgress((int)(stamp.getScale() * 100));

			rotateBar = (SeekBar)findViewById(R.id.stamp_rotate_bar);
			rotateBar.setMax(DEFAULT_ROTATE);
			rotateBar.setProgress((int)stamp.getRotate());
			
			sizeBar.setOnSeekBarChangeListener(this);
			rotateBar.setOnSeekBarChangeListener(this);

			View cancel = findViewById(R.id.stamp_size_cancel);
			View ok = findViewById(R.id.stamp_size_ok);
			cancel.setOnClickListener(this);
			ok.setOnClickListener(this);

			title = findViewById(R.id.title);
			sizePanel = findViewById(R.id.stamp_size);
			rotatePanel = findViewById(R.id.stamp_rotate);
			btnPanel = findViewById(R.id.buttons);

			// サンプルのコントロールを有効にする
			iv.setOnTouchListener(this);
			title.setOnTouchListener(this);
			sizePanel.setOnTouchListener(this);
			rotatePanel.setOnTouchListener(this);
			cancel.setOnTouchListener(this);
			ok.setOnTouchListener(this);
			btnPanel.setOnTouchListener(this);
			// Every view here shares this listener, but onTouch consumes only touches on the
			// sample view and returns false for the rest, so the buttons and bars keep their usual
			// handling.
			sizeBar.setOnTouchListener(this);
			rotateBar.setOnTouchListener(this);

			if (putPoint.x == Float.MIN_VALUE) {
				iv.getLocationInWindow(location);
				// With no given position, the center is half the area from the sample view's
				// window location to the display edge, using integer division. For example, (720 -
				// 0) / 2 = 360.
				putPoint.x = (dspWidth - location[0]) / 2;
				putPoint.y = (dspHeight - location[1]) / 2;
			} else {
				defaultPoint = new PointF(putPoint.x, putPoint.y);
			}
		} else {
			// With no stamp id, finish runs before any views are set, so the caller gets
			// RESULT_CANCELED.
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Googleアナリティクス
        EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Googleアナリティクス
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void finish() {
		// This keeps a result already set by okFinish or cancel, and otherwise reports a cancel.
		if (intent == null) {
			intent = new Intent();
			setResult(resultCode, intent);
		}
		Logger.d("", "###finish() call");
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.stamp_size_cancel:
			// Cancel reports RESULT_OK with the original coordinates so the caller can restore
			// them. Without a starting point, it finishes as a cancel.
			if (defaultPoint != null) {
				intent = new Intent();
				intent.putExtra("stamp_x", defaultPoint.x);
				intent.putExtra("stamp_y", defaultPoint.y);
				resultCode = RESULT_OK;
				setResult(resultCode, intent);
			}
			finish();
			break;
		case R.id.stamp_size_ok:
			okFinish();
			break;
		default:
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 画面向き変更された場合も、編集したものを適用する
		okFinish();
	}

	/**
	 * 編集したスタンプをセットして処理を終える。
	 */
	private void okFinish() {
		intent = new Intent();
		intent.putExtra("scale", stamp.getScale());
		intent.putExtra("rotate", stamp.getRotate());
		intent.putExtra("stamp_x", putPoint.x);
		intent.putExtra("stamp_y", putPoint.y);
		resultCode = RESULT_OK;
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.stamp_size_bar:
			// The progress is divided by 100 to get the scale, so 150 becomes 1.5. Rotation
			// progress is used directly as degrees.
			stamp.setScale((float)progress/100);
			break;
		case R.id.stamp_rotate_bar:
			stamp.setRotate(progress);
			break;
		}
		refresh();
	}

	protected void refresh() {
		iv.getLocationInWindow(location);
		// The preview bitmap covers the area from the sample view's window position to the
		// display's right and bottom edges.
		Bitmap iconBmp = Bitmap.createBitmap(dspWidth - location[0], dspHeight - location[1], Bitmap.Config.ARGB_8888);

		Bitmap stampBmp = stamp.decode(ImageStampSize.this);

		// スタンプの中心が配置位置にくるようにし、サンプルビューの位置分ずらして描画する
		float rawX = putPoint.x - stampBmp.getWidth() / 2; 
		float rawY = putPoint.y - stampBmp.getHeight() / 2;
		Canvas bmpCanvas = new Canvas(iconBmp);
		float downX = rawX - location[0];
		float downY = rawY - location[1];
		bmpCanvas.drawBitmap(stampBmp, downX, downY, null);
		iv.setImageBitmap(iconBmp);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// ドラッグ移動は見えなくする
		switch (seekBar.getId()) {
		case R.id.stamp_size_bar:
			rotatePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.to_bottom));
			// While the size bar is dragged, the rotate panel, title and buttons are hidden so the
			// stamp stays visible. For the rotate bar, the size panel is hidden instead.
			rotatePanel.setVisibility(View.INVISIBLE);
			break;
		case R.id.stamp_rotate_bar:
			sizePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.to_top));
			sizePanel.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		title.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_top));
		btnPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_bottom));
		title.setVisibility(View.INVISIBLE);
		btnPanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 補助メニューを見えるようにする
		switch (seekBar.getId()) {
		case R.id.stamp_size_bar:
			// This restores exactly the panels that onStartTrackingTouch hid for the same bar.
			rotatePanel.setVisibility(View.VISIBLE);
			rotatePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.from_bottom));
			break;
		case R.id.stamp_rotate_bar:
			sizePanel.setVisibility(View.VISIBLE);
			sizePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.from_top));
			break;
		default:
			break;
		}
		title.setVisibility(View.VISIBLE);
		btnPanel.setVisibility(View.VISIBLE);

		title.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_top));
		btnPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_bottom));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 少し待ってから描画をセット
		new Handler().postDelayed(this, 200);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = true;
		switch (view.getId()) {
		case R.id.stamp_sample:
			// できればthis.onTouchだけで動かしたい。
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDown(view, event);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(view, event);
				break;
			case MotionEvent.ACTION_UP:
				show();
				break;
			default:
				// Other actions, such as CANCEL, are left unconsumed, so the panels hidden on DOWN
				// are not shown again here.
				consumed = false;
				break;
			}
			break;
		default:
			consumed = false;
		}
		return consumed;
	}

	protected void touchDown(View view, MotionEvent event) {
		shade();
		// Raw screen coordinates are used, so the deltas stay correct however the view is laid
		// out.
		downPoint.set(event.getRawX(), event.getRawY());
	}

	protected void touchMove(View view, MotionEvent event) {
		float dx = event.getRawX();
		float dy = event.getRawY();
		float mx = Math.abs(dx - downPoint.x);
		float my = Math.abs(dy - downPoint.y);
		if (mx >= 4.0f
				|| my >= 4.0f) {
			// 移動した場合は保留中の確定処理を取り消す
			handler = handler == null ? new Handler() : handler;
			handler.removeCallbacks(putter);
		}

		// Each move adds only the change since the last event, because downPoint is reset below.
		// From putPoint (300, 400) with down (100, 100) and a move to (110, 95), the result is
		// (310, 395).
		float x = putPoint.x + dx - downPoint.x;
		float y = putPoint.y + dy - downPoint.y;
		putPoint.set(x, y);
		downPoint.set(dx, dy);
		refresh();
	}

	protected void show() {
		title.setVisibility(View.VISIBLE);
		sizePanel.setVisibility(View.VISIBLE);
		rotatePanel.setVisibility(View.VISIBLE);
		btnPanel.setVisibility(View.VISIBLE);

		title.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_top));
		sizePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_top));
		rotatePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_bottom));
		btnPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.from_bottom));
	}

	protected void shade() {
		title.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_top));
		sizePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_top));
		rotatePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_bottom));
		btnPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.to_bottom));

		// GONE takes the panels out of the layout, unlike the INVISIBLE used while a seek bar is
		// being dragged.
		title.setVisibility(View.GONE);
		sizePanel.setVisibility(View.GONE);
		rotatePanel.setVisibility(View.GONE);
		btnPanel.setVisibility(View.GONE);
	}

	@Override
	public void run() {
		// The Runnable posted from onResume draws the first preview.
		refresh();
	}
}
