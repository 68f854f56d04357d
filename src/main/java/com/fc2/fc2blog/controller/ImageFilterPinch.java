/*
 * Touch handling for the filter screen built on ImageFilter. While the progress view is visible,
 * every touch is consumed and ignored. One finger drags the current item through touch_start,
 * touch_move and touch_up. A second finger turns its spread and twist into changes of sizebar and
 * rotatebar progress. The menu is shaded on finger down and shown again on finger up.
 */
package com.fc2.fc2blog.controller;

import android.view.MotionEvent;
import android.view.View;

import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.TouchMode;

public class ImageFilterPinch extends ImageFilter {

	private static final float SCALE_RATIO = 0.1f;
	private TouchMode mode = TouchMode.NONE;
	private float downDistance;
	private int downAngle;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (progress.getVisibility() == View.VISIBLE) {
			return true;
		}
		final float x = event.getRawX();
		final float y = event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The spread and angle between the two pointers become the baseline for the pinch moves
		// that follow.
		case MotionEvent.ACTION_POINTER_DOWN: {
			final float dx = event.getX(0) - event.getX(1);
			final float dy = event.getY(0) - event.getY(1);
			downDistance = CommonUtils.spacing(dx, dy);
			downAngle = CommonUtils.angling(dx, dy);
			mode = TouchMode.SCALE;
			break;
		}
		case MotionEvent.ACTION_DOWN:
			menu.shade();
			if (current != null) {
				touch_start(x, y);
				mode = TouchMode.TRANCELATE;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (mode) {
			case TRANCELATE:
				if (current != null) {
					touch_move(x, y);
				}
				break;
			default:
				if (current != null && event.getPointerCount() >= 2) {
					final float dx = event.getX(0) - event.getX(1);
					final float dy = event.getY(0) - event.getY(1);
					float distance = CommonUtils.spacing(dx, dy);
					// 0.1 progress per pixel. downDistance advances by the distance already
					// applied, so only new spread (plus any unapplied fraction) is added.
					final float addScale = (distance - downDistance) * SCALE_RATIO;
					// Example: progress 50, downDistance 100, distance 115 gives addScale 1.5 and
					// scale 51; downDistance becomes 110, so the remaining 0.5 carries into the
					// next event.
					final int scale = (int) (sizebar.getProgress() + addScale);
					downDistance += (scale - sizebar.getProgress()) / SCALE_RATIO;
					sizebar.setProgress(scale);
					final int angle = CommonUtils.angling(dx, dy);
					final int addAngle = angle - downAngle;
					rotatebar.setProgress(rotatebar.getProgress() + addAngle);
					touch_move(x, y);
					// The angle is reset after each move, so rotation adds only the change since
					// the last event.
					downAngle = angle;
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				touch_up();
			}
			menu.show();
			mode = TouchMode.NONE;
		}
		return true;
	}

}
