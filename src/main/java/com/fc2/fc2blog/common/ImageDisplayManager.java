/*
 * Scales an ImageView so that it fits on the screen from its current on-screen position, and then
 * centres it in the space that remains. The caller first sets the source size through setNowWidth
 * and setNowHeight, then calls optimize, which reads the display size and walks a percentage scale
 * up or down. All results are kept in fields for the getters. The returned location array is the
 * same instance on every call.
 */
package com.fc2.fc2blog.common;

import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 画像を画面サイズにあわせるクラス
 * @extend Object
 */
public class ImageDisplayManager {
	private WindowManager wm;

	public ImageDisplayManager(WindowManager wm) {
		super();
		this.wm = wm;
	}

	/** imageView に対するoptimizeの実行
	 * @param imageView optimizeの対象となるView
	 * @param flgAllowManyEnlarge optimize実行で比率を大きくするかのフラグ
	 * @return 座標が入った配列
	 */
	public int[] optimize(ImageView imageView, boolean flgAllowManyEnlarge) {
		// The display size is re-read on each call, and the scale restarts at 100 percent of the
		// now size.
		Display disp = wm.getDefaultDisplay();
		dspWidth = disp.getWidth();
		dspHeight = disp.getHeight();
		scaledWidth = nowWidth;
		scaledHeight = nowHeight;
		percent = 100;
		// An ivParams set earlier through setIvParams or a previous call is reused; otherwise the
		// view's own params are cast, so they must be LinearLayout params.
		ivParams = ivParams == null ? (LinearLayout.LayoutParams) imageView.getLayoutParams() : ivParams;
		ivParams.leftMargin = 0;
		ivParams.topMargin = 0;
		// The view is laid out at its unscaled size at the origin before its screen position is
		// read.
		imageView.layout(0, 0, scaledWidth, scaledHeight);

		imageView.getLocationOnScreen(location);
		if (flgAllowManyEnlarge) {
			// Growing continues while either side still fits, so it stops only when both sides
			// overflow. For example, with a 480x800 screen at (0,0) and a 200x100 image, it stops
			// at percent 801.
			while(dspWidth - location[0] >= scaledWidth || dspHeight - location[1] >= scaledHeight){
				percent++;
				scaledWidth = nowWidth * percent / 100;
				scaledHeight = nowHeight * percent / 100;
			}
		}
		// 小さくする場合は必ず一回はループに入る
		while(dspWidth - location[0] <= scaledWidth || dspHeight - location[1] <= scaledHeight){
			// Integer division truncates. Continuing the example, shrinking stops at percent 239,
			// which gives 478x239, the first size with both sides strictly inside.
			percent--;
			scaledWidth = nowWidth * percent / 100;
			scaledHeight = nowHeight * percent / 100;
		}
		ivParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		imageView.setLayoutParams(ivParams);
		// Half of the leftover space on each axis becomes the margin. In the example, left =
		// (480-478)/2 = 1 and top = (800-239)/2 = 280.
		int left = (dspWidth - location[0] - scaledWidth) / 2;
		int top = (dspHeight - location[1] - scaledHeight) / 2;
		ivParams.leftMargin = left;
		ivParams.topMargin = top;
		imageView.layout(left, top, scaledWidth + left, scaledHeight + top);

		return location;
	}

	public int getNowWidth() {
		return nowWidth;
	}
	public void setNowWidth(int nowWidth) {
		this.nowWidth = nowWidth;
	}
	public int getNowHeight() {
		return nowHeight;
	}
	public void setNowHeight(int nowHeight) {
		this.nowHeight = nowHeight;
	}
	public int getScaledWidth() {
		return scaledWidth;
	}
	public void setScaledWidth(int scaledWidth) {
		this.scaledWidth = scaledWidth;
	}
	public int getScaledHeight() {
		return scaledHeight;
	}
	public void setScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}
	public LinearLayout.LayoutParams getIvParams() {
		// Params are created lazily from the last scaled size when none are set.
		if (ivParams == null) {
			ivParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		}
		return ivParams;
	}
	public void setIvParams(LinearLayout.LayoutParams ivParams) {
		this.ivParams = ivParams;
	}
	public int getDspWidth() {
		return dspWidth;
	}
	public void setDspWidth(int dspWidth) {
		this.dspWidth = dspWidth;
	}
	public int getDspHeight() {
		return dspHeight;
	}
	public void setDspHeight(int dspHeight) {
		this.dspHeight = dspHeight;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}

	private int[] location = new int[2];
	private int nowWidth;
	private int nowHeight;
	private int scaledWidth;
	private int scaledHeight;
	private LinearLayout.LayoutParams ivParams;
	private int dspWidth;
	private int dspHeight;
	private int percent;

}
