/*
 * Touch handling for stamp placement built on ImageStamp. One finger places and drags the stamp
 * through touchStampDown, touchStampMove and touchStampUp. A second finger cancels the stamp and
 * switches to pinch mode. In pinch mode, changes in spread scale mCurrentStamp and changes in
 * angle rotate it. The bitmap is decoded again after each scale change so mStampWidth and
 * mStampHeight match the new size.
 */
package com.fc2.fc2blog.controller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.TouchMode;

public class ImageStampPinch extends ImageStamp {

	/**
	 * 0.001 scale per pixel, measured from the spread last applied, so fingers held still add
	 * nothing.
	 */
	private static final float SCALE_RATIO = 0.001f;
	private float downDistance;
	private int downAngle;
	private TouchMode mode = TouchMode.NONE;

	@Override
	protected boolean touchStamp(View v, MotionEvent event) {
		final int touchMode = event.getAction() & MotionEvent.ACTION_MASK;
		switch (touchMode) {
		case MotionEvent.ACTION_POINTER_DOWN: {
			// A pointer-down with fewer than two pointers is consumed without changing mode.
			if (event.getPointerCount() < 2) {
				return true;
			}
			//スタンプをキャンセル
			cancelStamp();
			//ダウン
			final float dx = event.getX(0) - event.getX(1);
			final float dy = event.getY(0) - event.getY(1);
			downDistance = CommonUtils.spacing(dx, dy);
			downAngle = CommonUtils.angling(dx, dy);
			mode = TouchMode.SCALE;
			break;
		}
		case MotionEvent.ACTION_DOWN:
			touchStampDown(event);
			mode = TouchMode.TRANCELATE;
			break;
		case MotionEvent.ACTION_MOVE:
			switch (mode) {
			case TRANCELATE:
				touchStampMove(event);
				break;
			default:
				//ピンチによる処理
				if (event.getPointerCount() < 2) {
					return true;
				}
				final float dx = event.getX(0) - event.getX(1);
				final float dy = event.getY(0) - event.getY(1);
				final float distance = CommonUtils.spacing(dx, dy);
				// Example: spread 300 after 250 adds 0.05 to the scale. downDistance is reset to
				// the full distance, so no fraction carries over.
				final float scale = (distance - downDistance) * SCALE_RATIO;
				downDistance = distance;
				//気持ちスムーズ
				mCurrentStamp.setScale(mCurrentStamp.getScale() + scale);
				try {
					// Decoding again gives the stamp's size at the new scale; if the resource is
					// missing, the rotation and move for this event are skipped.
					Bitmap bm = mCurrentStamp.decode(getApplicationContext());
					mStampWidth = bm.getWidth();
					mStampHeight = bm.getHeight();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					return true;
				}
				//角度の計算
				final int angle = CommonUtils.angling(dx, dy);
				final int addAngle = angle - downAngle;
				//気持ちスムーズ
				mCurrentStamp.setRotate(mCurrentStamp.getRotate() + addAngle);
				//移動
				touchStampMove(event);
				// Rotation adds only the change since the previous move event.
				downAngle = angle;
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			touchStampUp(event);
			mode = TouchMode.NONE;
			break;
			
		default:
			return false;
		}
		return true;
	}

}
