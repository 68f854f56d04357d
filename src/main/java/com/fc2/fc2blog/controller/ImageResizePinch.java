/*
 * Touch handling for the resize screen built on ImageResize; only the image_preview view is
 * handled. One finger drags the image. Two fingers change the width by 0.1 px per pixel of spread,
 * clamped between orgWidth/50 and orgWidth*10, and show the size label with an animation. On
 * finger up the seek bar is moved to the current width after a zoom, or when the width is outside
 * orgWidth/10 to orgWidth.
 */
package com.fc2.fc2blog.controller;

import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.TouchMode;
import com.google.analytics.tracking.android.EasyTracker;

public class ImageResizePinch extends ImageResize {

	private static final float SCALE_RATIO = 0.1f;
	private TouchMode mode = TouchMode.NONE;
	private float downDistance;
	private TextView sizeLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);

		sizeLabel = (TextView) findViewById(R.id.text_image_size);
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//if this View is not main View, ignore touch event
		switch (v.getId()) {
		case R.id.image_preview:
			break;
		default:
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			shade();
			touchDown(v, event);
			mode = TouchMode.TRANCELATE;
			return true;

		case MotionEvent.ACTION_UP:
			final int max = getOrgWidth();
			//if touch zoom mode or size out of range
			if (mode == TouchMode.SCALE || getNowWidth() < (max / 10) || getNowWidth() > max) {
				changeSeekBarPosition(getNowWidth());
			}
			touchUp(v, event);

			anime();
			mode = TouchMode.NONE;
			return true;

		case MotionEvent.ACTION_MOVE:
			switch (mode) {
			case TRANCELATE:
				touchMove(v, event);
				return true;
			default:
				if (event.getPointerCount() >= 2) {
					// ピンチイン　ピンチアウトしてサイズを変更するアニメ
					if (sizeLabel.getVisibility() == View.GONE) {
						sizeLabel.setVisibility(View.VISIBLE);
						sizeLabel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.from_top));
					}

					//スケールを求める
					final float distance = spacing(event);
					// 0.1 px of width per pixel of spread, measured from the spread last applied,
					// so fingers held still add nothing.
					final int scale = (int) ((distance - downDistance) * SCALE_RATIO);
					// Example: downDistance 200, distance 237 gives scale 3 and downDistance 230,
					// so the unapplied 7 px of spread count on the next move.
					downDistance += scale / SCALE_RATIO;

					Logger.d("", String.format("scale=%d", scale));
					int width = getNowWidth() + scale;
					// With orgWidth 1000 the width stays between 20 and 10000.
					if (width > getOrgWidth() * 10) {
						width = getOrgWidth() * 10;
					} else if (width < getOrgWidth() / 50) {
						width = getOrgWidth() / 50;
					}
					//サイズ変更、画像を用意
					doZoom(width);
				}
				return true;
			}

		case MotionEvent.ACTION_POINTER_DOWN:
			// The spread at the moment the second finger lands is the baseline for zooming.
			downDistance = spacing(event);
			mode = TouchMode.SCALE;
			return true;

		default:
			return false;
		}
	}

	/**
	 * Straight-line distance between the first two pointers, in view pixels.
	 */
	private float spacing(MotionEvent event) {
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

}
